/*
 * The constructor parses the whole body at once, and afterwards the getters only read the two
 * maps. A part with a filename attribute goes to files as raw bytes under its field name. Any
 * other part is decoded with the request's character set and appended to a Vector for that name,
 * so a repeated field keeps all its values in order. LinkedHashMap keeps names in the order they
 * were first seen.
 */
package com.sylelin.framework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Parses a multipart/form-data request body into files (name to bytes) and fields (name to
 * values), reading no more than maxBytes of the body.
 */
public class MultipartRequest {
	private LinkedHashMap files = new LinkedHashMap();
	private LinkedHashMap parameters = new LinkedHashMap();

	public MultipartRequest(HttpServletRequest request, int maxBytes) throws IOException {
		String type = request.getContentType();
		// The search ignores case, but the boundary is then cut from the original text, so its own
		// case is kept.
		int at = type == null ? -1 : type.toLowerCase().indexOf("boundary=");
		if (at == -1) {
			throw new IOException("Separation boundary was not specified");
		}
		// For example, "multipart/form-data; boundary=\"AbC\"; x=1" gives "\"AbC\"; x=1", which is
		// cut at ';' and unquoted to the delimiter "--AbC".
		String boundary = type.substring(at + "boundary=".length());
		if (boundary.indexOf(';') != -1) {
			boundary = boundary.substring(0, boundary.indexOf(';'));
		}
		String delimiter = "--" + unquote(boundary.trim());
		String encoding = request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "ISO-8859-1";

		ServletBodyReader in = new ServletBodyReader(request.getInputStream(), maxBytes);
		String line = in.readLine();
		// The body has to open with a delimiter line; a preamble before it is rejected.
		if (line == null || !line.startsWith(delimiter)) {
			throw new IOException("Corrupt form data: no leading boundary");
		}
		byte[] buf = new byte[8192];
		// Stops at the closing "--AbC--" line. line holds the boundary that ended the previous
		// part.
		while (!line.startsWith(delimiter + "--")) {
			// part headers, up to an empty line
			String name = null, filename = null;
			// Reads headers up to the blank line and only looks at Content-Disposition, so a
			// Content-Type header is ignored.
			while ((line = in.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					String[] attrs = line.substring(line.indexOf(':') + 1).split(";");
					for (int i = 0; i < attrs.length; i++) {
						String attr = attrs[i].trim();
						if (attr.startsWith("name=")) {
							name = unquote(attr.substring(5));
						} else if (attr.startsWith("filename=")) {
							filename = unquote(attr.substring(9));
						}
					}
				}
			}
			// A null line means the body ended inside a part's headers.
			if (line == null) {
				throw new IOException("Corrupt form data: premature ending");
			}
			// part content, up to the next boundary line; the CRLF before it belongs to the boundary
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			boolean lineStart = true;
			while (true) {
				int len = in.readChunk(buf, 0, buf.length);
				if (len == -1) {
					throw new IOException("Corrupt form data: premature ending");
				}
				String chunk = new String(buf, 0, len, "ISO-8859-1");
				// A boundary is recognised only at the start of a chunk whose previous chunk ended
				// in '\n'.
				if (lineStart && chunk.startsWith(delimiter)) {
					line = chunk;
					break;
				}
				content.write(buf, 0, len);
				lineStart = buf[len - 1] == '\n';
			}
			byte[] data = content.toByteArray();
			int end = data.length;
			// Strips the CRLF that precedes the boundary. For example, "hello\r\n" (7 bytes)
			// becomes "hello" (5). Empty content stays empty.
			if (end >= 2 && data[end - 2] == '\r' && data[end - 1] == '\n') {
				end -= 2;
			}
			byte[] value = new byte[end];
			System.arraycopy(data, 0, value, 0, end);
			if (filename != null) {
				// A repeated file field name keeps only the last part. filename="" still counts as
				// a file, because only null makes a part a field.
				files.put(name, value);
			} else {
				Vector values = (Vector) parameters.get(name);
				if (values == null) {
					values = new Vector();
					parameters.put(name, values);
				}
				values.addElement(new String(value, encoding));
			}
		}
	}

	private static String unquote(String s) {
		// Removes one pair of quotes only when both ends have one. A lone "\"" (length 1) is
		// returned unchanged.
		return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
	}

	public Enumeration getFileNames() {
		return Collections.enumeration(files.keySet());
	}

	public byte[] getFileBytes(String name) {
		return (byte[]) files.get(name);
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	public String[] getParameterValues(String name) {
		Vector values = (Vector) parameters.get(name);
		// Returns null for a name that never appeared.
		return values == null ? null : (String[]) values.toArray(new String[0]);
	}
}
