/*
 * Talks to a report server over plain sockets, opening a new connection per call. Each request
 * writes a command name and its text fields as raw default-charset bytes, each followed by
 * BOUNDARY, then half-closes the output so the server sees the end. Replies are either a zip
 * stream unpacked to disk through resolveEntry (ExportFile, CreatePic) or text read until the
 * server closes (GetHTMLExportStr, CreateHTMLViewer). The shared static serverAddress and
 * serverPort come from ServerConfig once at class load. Helpers save and load the data snap file
 * and start expired-file cleanup.
 */
package com.sylelin.dataset;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * RemoteFileClient send data request and binary file to the server and
 * receive the result or binary file.
 *
 */

public class RemoteFileClient {
  /**
   * Written after the command and after each text field; values carry no length prefix or
   * escaping, so this marker alone separates them on the wire.
   */
  private static final String BOUNDARY = "---BOUND---";
  private static final String CMD_SEND_DATA = "SendData";
  private static final String CMD_GET_HTML_EXPORT = "GetHTMLExportStr";
  private static final String CMD_CREATE_HTML_VIEWER = "CreateHTMLViewer";
  private static final String CMD_CREATE_PIC = "CreatePic";
  
  public static InetAddress serverAddress;
  /**
   * Default that stays in use when the host lookup below fails, since the exception also skips the
   * config port assignment; serverAddress then stays null and each call substitutes the local
   * host.
   */
  public static int serverPort = 5309;

  /**
   * Set once a cleaner thread is started, so later SetCleanUp calls do nothing; it stays null when
   * cleanup runs directly.
   */
  private static CleanupThread cleanUpTask = null;

  static
  {
      try
      {
          serverAddress = InetAddress.getByName(
              ServerConfig.getReportServer());
          serverPort = ServerConfig.getReportServerPort();

      } catch (UnknownHostException e)
         {
             Logger.error(Messages.UNKNOWN_HOST, e);
         }
  }

  /**
   * Sends the binary data snap file, export type and parameters to the
   * server over a socket connection and then retrieves and stores the file
   * data returned from the server.
   *
   * @param localPath   the path to store file after retrieving.
   * @param binData     the data snap data.
   * @param exportMode  the export type, such as PDF.
   * @param para        the export parameters.
   * @param orientation the page orientation.
   *
   * @return int     the ID returned by the server, or -1 for an error.
   */
  public static int ExportFile(String localPath, byte[] binData, String exportMode, String para, String orientation)
  {

    int clientID = -1;
    Socket socket = null;

    try
    {
      if (serverAddress == null) {
        serverAddress = InetAddress.getLocalHost();
      }
      socket = new Socket(serverAddress, serverPort);
      Logger.info(Messages.CONNECTING_EXPORT);
      DataOutputStream sock_os = new DataOutputStream(socket.getOutputStream());
      sock_os.write(CMD_SEND_DATA.getBytes());
      sock_os.write(BOUNDARY.getBytes());
      Logger.info(Messages.SENDING_FILE);
      sock_os.write(localPath.getBytes());
      sock_os.write(BOUNDARY.getBytes());
      sock_os.write(exportMode.getBytes());
      sock_os.write(BOUNDARY.getBytes());
      sock_os.write(para.getBytes());
      sock_os.write(BOUNDARY.getBytes());
      sock_os.write(orientation.getBytes());
      sock_os.write(BOUNDARY.getBytes());

      // The snap bytes follow the last boundary with no terminator; shutdownOutput below is what
      // tells the server the data has ended.
      sock_os.write(binData);

      sock_os.flush();

      socket.shutdownOutput();

      Logger.info(Messages.RECEIVING_DATA);

      DataInputStream sock_is = new DataInputStream(socket.getInputStream());
      // read client ID: two byte-swapped chars, the second one is the high word
      char charFirst = sock_is.readChar();
      char charSecond = sock_is.readChar();
      int intFirst = charFirst;
      int intSecond = charSecond;
      // readChar reads two bytes high first, so swapping each char's bytes makes the four reply
      // bytes a little-endian int: bytes 2A 00 00 00 give charFirst 0x2A00, intFirst 0x2A,
      // intSecond 0 and clientID 42.
      intFirst = (intFirst & 0xff) << 8;
      intSecond = (intSecond & 0xff) << 8;
      intFirst += charFirst >> 8;
      intSecond += charSecond >> 8;
      clientID = (intSecond << 16) + intFirst;

      // DataInputStream does no buffering of its own, so the zip stream starts exactly after the
      // four ID bytes taken from the same socket stream.
      ZipInputStream zis = new ZipInputStream(socket.getInputStream());
      ZipEntry entry;
      // Entries are unpacked into the directory that holds localPath, not into localPath itself; a
      // path with no directory part makes getParentFile null, so mkdirs throws and the call
      // returns -1.
      File tmpFile = new File(localPath);
      String dirName = tmpFile.getParent();
      File fileDir = tmpFile.getParentFile();
      fileDir.mkdirs();

      while((entry = zis.getNextEntry()) != null)
      {
        byte[] buf = new byte[2048];
        // resolveEntry throws for names that resolve outside dirName, which aborts the whole
        // export with -1 and leaves files already written in place.
        FileOutputStream fos = new FileOutputStream(
            resolveEntry(dirName, entry.getName()));

        BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);

        int count;
        try
        {
          while ((count = zis.read(buf, 0, 2048)) != -1)
          {
            dest.write(buf, 0, count);
          }

          dest.flush();
        }
        finally
        {
          dest.close();
        }
      }

      socket.shutdownInput();
      socket.close();

      Logger.info(Messages.DONE);
    }
    catch (ConnectException e) {
      Logger.info(Messages.CONNECT_FAILED_EXPORT + serverAddress + ":" +
                         serverPort);
      return -1;
    }
    catch(Exception e)
    {
      Logger.error(Messages.EXPORT_ERROR, e);
      return -1;
    }
    finally
    {
      // Also runs after a successful exchange, when the socket is already closed; closing it again
      // has no effect.
      close(socket);
    }

    // Reached only when the whole reply unpacked; a failure after the ID was read still returns -1
    // from a catch.
    return clientID;
  }

  /**
   * Sends the report file and page count, then returns the whole server reply as a string. On any
   * failure it returns whatever was received so far, possibly "".
   */
  public static String GetHTMLExportStr(String rptFile, int totalPage)
  {
    String html = "";
    Socket socket = null;

    try
    {
      if (serverAddress == null) {
        serverAddress = InetAddress.getLocalHost();
      }
      socket = new Socket(serverAddress, serverPort);
      Logger.info(Messages.CONNECTING);
      DataOutputStream sock_os = new DataOutputStream(socket.getOutputStream());
      sock_os.write(CMD_GET_HTML_EXPORT.getBytes());

      sock_os.write(BOUNDARY.getBytes());
      Logger.info(Messages.SENDING);
      sock_os.write(rptFile.getBytes());

      sock_os.write(BOUNDARY.getBytes());
      sock_os.write(String.valueOf(totalPage).getBytes());

      sock_os.write(BOUNDARY.getBytes());

      sock_os.flush();

      socket.shutdownOutput();

      Logger.info(Messages.RECEIVING);

      DataInputStream sock_is = new DataInputStream(socket.getInputStream());

      byte[] buf = new byte[2048];
      int count;
      // Reads until the server closes its side; each chunk is decoded on its own with the default
      // charset and appended to html.
      while ((count = sock_is.read(buf, 0, 2048)) != -1)
      {
        html += new String(buf, 0, count);
      }

      socket.shutdownInput();

      Logger.info(Messages.RECEIVED);
      socket.close();

    }
    catch (ConnectException e) {
      Logger.info(Messages.CONNECT_FAILED_PREFIX + serverAddress + ":" +
                         serverPort);
    }
    catch(Exception e)
    {
      Logger.error(Messages.GET_HTML_ERROR, e);
    }
    finally
    {
      close(socket);
    }

    return html;
  }

  /**
   * Create HTML Viewer
   */
  public static String CreateHTMLViewer(String reportId,String totalPage,
                                        String context,
                                        String linkType,
                                        String linkStr,
                                        String extraNum)
  {
    String htmlString="";
    Socket socket = null;
    try{
    if (serverAddress == null) {
      serverAddress = InetAddress.getLocalHost();
    }
    socket = new Socket(serverAddress, serverPort);
    Logger.info(Messages.CONNECTING_VIEWER);
    DataOutputStream sock_os = new DataOutputStream(socket.getOutputStream());
    sock_os.write(CMD_CREATE_HTML_VIEWER.getBytes());
    sock_os.write(BOUNDARY.getBytes());
    Logger.info(Messages.SENDING_VIEWER_PARAMS);
    // Each of the six arguments is written as text followed by BOUNDARY, so a null argument throws
    // before anything is read and the call returns "".
    sock_os.write(reportId.getBytes());
    sock_os.write(BOUNDARY.getBytes());
    sock_os.write(totalPage.getBytes());
    sock_os.write(BOUNDARY.getBytes());
    sock_os.write(context.getBytes());
    sock_os.write(BOUNDARY.getBytes());
    sock_os.write(linkType.getBytes());
    sock_os.write(BOUNDARY.getBytes());
    sock_os.write(linkStr.getBytes());
    sock_os.write(BOUNDARY.getBytes());
    sock_os.write(extraNum.getBytes());
    sock_os.write(BOUNDARY.getBytes());
    sock_os.flush();
    
    socket.shutdownOutput();
    Logger.info(Messages.RECEIVED_VIEWER);
    DataInputStream sock_is = new DataInputStream(socket.getInputStream());
    int CHUNK = 2048;
    byte[] buf = new byte[CHUNK];
    int count;
    // Same read-until-close loop as GetHTMLExportStr; on a mid-stream failure either catch returns
    // the text received so far.
    while ((count = sock_is.read(buf, 0, CHUNK)) != -1)
    {
      htmlString += new String(buf, 0, count);
    }
    socket.shutdownInput();
    socket.close();
    Logger.info(Messages.VIEWER_DONE);
    }catch (ConnectException e) {
    Logger.info(Messages.VIEWER_CONNECT_FAILED+ serverAddress + ":" + serverPort);
    return htmlString;
    }catch(Exception e)
    {
    Logger.info(Messages.VIEWER_CONNECT_FAILED+ serverAddress + ":" + serverPort);
    Logger.error(Messages.VIEWER_ERROR,e);
    return htmlString;
    }finally{
    close(socket);
    }
    return htmlString;
    }
    

  /**
   * Resolves a zip entry name against the given directory and makes sure
   * the resulting file lies inside that directory.
   */
  private static File resolveEntry(String dirName, String entryName)
      throws IOException
  {
    // Both paths are made canonical so that ".." parts and symbolic links are resolved before
    // comparing.
    File base = new File(dirName + File.separator).getCanonicalFile();
    File target = new File(dirName + File.separator + entryName)
        .getCanonicalFile();
    String basePath = base.getPath();
    // The trailing separator keeps a sibling such as /tmp/out2 from passing as inside /tmp/out,
    // and rejects an entry that resolves to the directory itself.
    if (!basePath.endsWith(File.separator)) {
      basePath += File.separator;
    }
    // Example: dirName /tmp/out with entry ../x.txt resolves to /tmp/x.txt, which lacks the
    // /tmp/out/ prefix and throws; entry a/b.txt gives /tmp/out/a/b.txt and passes.
    if (!target.getPath().startsWith(basePath)) {
      throw new IOException("Zip entry outside target directory: " + entryName);
    }
    return target;
  }

  /**
   * Writes the data snap bytes to DataSnap.dat under the given path.
   */
  public static String SaveDataSnap(String localPath, byte[] binData)
  {
    try
    {
      // The file name is appended to localPath as is, so localPath must end with a separator:
      // /data/r1/ gives /data/r1/DataSnap.dat, while /data/r1 gives /data/r1DataSnap.dat.
      File snapFile = new File(localPath + "DataSnap.dat");
      snapFile.getParentFile().mkdirs();
      FileOutputStream output = new FileOutputStream(snapFile);
      output.write(binData);
      output.close();
    }
    catch (Exception exception)
    {
      // Failures are reported as the exception text instead of thrown; an empty localPath makes
      // getParentFile null and ends here too.
      return exception.toString();
    }

    return ""; // success
  }
  
  public static String CreatePic(String localPath)
  {
      Socket socket = null;
      try
      {
      Logger.info("C");
      if (serverAddress == null) {
        serverAddress = InetAddress.getLocalHost();
      }
      socket = new Socket(serverAddress, serverPort);
      Logger.info(Messages.CONNECTING_EXPORT);
      DataOutputStream sock_os = new DataOutputStream(socket.getOutputStream());
      // Only the command and one boundary are sent; localPath stays on the client and decides
      // where the reply is unpacked.
      sock_os.write(CMD_CREATE_PIC.getBytes());
      sock_os.write(BOUNDARY.getBytes());      
      Logger.info(Messages.SENDING_FILE);
      
      socket.shutdownOutput();
      
      Logger.info(Messages.RECEIVING_DATA);

      ZipInputStream zis = new ZipInputStream(socket.getInputStream());
      ZipEntry entry;
      // Unlike ExportFile, entries go directly into localPath, which is created along with any
      // missing parents.
      new File(localPath).mkdirs();

      while((entry = zis.getNextEntry()) != null)
      {
        byte[] buf = new byte[2048];
        FileOutputStream fos = new FileOutputStream(resolveEntry(localPath, entry.getName()));

        BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);

        int count;
        try
        {
          while ((count = zis.read(buf, 0, 2048)) != -1)
          {
            dest.write(buf, 0, count);
          }

          dest.flush();
        }
        finally
        {
          dest.close();
        }
      }

      socket.shutdownInput();
      socket.close();

      Logger.info(Messages.DONE);
      }
      catch (ConnectException e) {
      Logger.info(Messages.CONNECT_FAILED_EXPORT + serverAddress + ":" + serverPort);
      return "-1";
      }
      catch(Exception e)
      {
      Logger.error(Messages.EXPORT_ERROR, e);
      return "-1";
      }
      finally
      {
      close(socket);
      }
  
      return "";
  }

  /**
   * Sets up the cleanup of files under rootFolder that are more than
   * keepMinutes old: as a background thread when cleanup is enabled,
   * otherwise once, directly.
   */
  public static void SetCleanUp(String rootFolder, int keepMinutes,
                                int sleepMinutes)
  {
      if (cleanUpTask == null)
      {
          if (ServerConfig.isUseCleaner())
          {
              // single static instance
              cleanUpTask = new CleanupThread();
              cleanUpTask.dirPath = rootFolder;
              // keepMinutes is set through the class, so the value is shared by every
              // CleanupThread instance and by the static deleteExpiredFiles.
              CleanupThread.keepMinutes = keepMinutes;
              cleanUpTask.sleepMinutes = sleepMinutes;
              cleanUpTask.start();
          }
          else
          {
              // In this branch cleanUpTask stays null, so every call sweeps rootFolder again, and
              // sleepMinutes is not used.
              CleanupThread.keepMinutes = keepMinutes;
              CleanupThread.deleteExpiredFiles(rootFolder);
          }
      }
  }

  /**
   * Returns the bytes of a picture file that CreatePic unpacked, or null when it cannot be read.
   */
  public static byte[] ReadPicBytes(String picName)
  {
    try
    {
      // readStream closes the FileInputStream through its buffered wrapper, even when reading
      // fails; a missing file throws FileNotFoundException, an IOException, and yields null.
      return StreamUtils.readStream(new FileInputStream(picName));
    }
    catch(IOException e)
    {
      Logger.error(Messages.LOAD_ERROR + picName, e);
    }
    return null;
  }

  public static byte[] loadDataSnap(String localPath)
  {
    FileInputStream fis = null;
    try
    {
      // Reads the file SaveDataSnap writes, built by the same plain concatenation, so localPath
      // needs the same trailing separator.
      fis = new FileInputStream(localPath + "DataSnap.dat");
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buf = new byte[2048];
      int count;

      // FileInputStream.read returns -1 at end of file, which ends the loop; an empty file yields
      // an empty array, not null.
      while((count = fis.read(buf)) > 0)
      {
        output.write(buf, 0, count);
      }

      byte[] outputBytes = output.toByteArray();
      fis.close();
      output.close();

      return outputBytes;
    }
    catch(Exception e)
    {
      Logger.error(Messages.LOAD_ERROR + localPath, e);
    }
    finally
    {
      close(fis);
    }
    return null;
  }

  /** Closes a socket or stream left open by an error; null is skipped. */
  private static void close(Closeable c)
  {
    try
    {
      // An IOException from close is dropped so it does not replace the result or error the caller
      // has already settled on.
      if (c != null) {
        c.close();
      }
    }
    catch (IOException e)
    {
    }
  }
}
