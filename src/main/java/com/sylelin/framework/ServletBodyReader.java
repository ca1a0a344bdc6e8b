package com.sylelin.framework;

import java.io.IOException;

import javax.servlet.ServletInputStream;

/**
 * Reads lines from a servlet input stream, never past a fixed byte limit.
 */
class ServletBodyReader {
  /**
   * Total bytes consumed so far; readChunk never lets this exceed limit.
   */
  int bytesRead = 0;
  int limit;
  ServletInputStream input;
  public ServletBodyReader(ServletInputStream input, int limit) {
    this.input = input;
    this.limit = limit;
  }

  byte[] buffer = new byte[8192];
  public String readLine() throws IOException {
    int readlen;
    StringBuffer sb = new StringBuffer();
    do {
      readlen = readChunk(buffer, 0, buffer.length);

      if (readlen != -1)
        sb.append(new String(buffer, 0, readlen, "ISO-8859-1"));
    } while (readlen == buffer.length); // look for more if our array was filled

    if (sb.length() == 0) {
      return null;
    } else {
      // Drops the line end, \r\n or a bare \n; a last line without one is kept whole.
      int len = sb.length();
      if (len >= 2 && sb.charAt(len - 2) == '\r' && sb.charAt(len - 1) == '\n') {
        sb.setLength(len - 2); // skip \r\n
      } else if (len >= 1 && sb.charAt(len - 1) == '\n') {
        sb.setLength(len - 1); // skip \n
      }
      return sb.toString();
    }
  }

  public int readChunk(byte[] buf, int offset, int length)
      throws IOException {
    if (bytesRead >= limit) {
      return -1;
    } else {
      if (length > limit - bytesRead) {
        length = limit - bytesRead;
      }
      // The stream's readLine stops at a newline, so a full buffer is the only signal readLine
      // uses to keep reading.
      int inputLen = input.readLine(buf, offset, length);
      if (inputLen > 0) {
        bytesRead += inputLen;
      }
      return inputLen;
    }

  }
}
