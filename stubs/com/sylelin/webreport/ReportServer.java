// Stand-in for the report server that com.sylelin.dataset.RemoteFileClient talks to
// (MREngine.prop ReportServer/ReportServerPort, on this machine). It speaks RemoteFileClient's
// protocol and hands the work to the Exporter stand-in.
package com.sylelin.webreport;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ReportServer {
    private static final byte[] BOUNDARY = "---BOUND---".getBytes();
    private static final AtomicInteger nextId = new AtomicInteger(1);

    /** Usage: ReportServer [port]; the port defaults to 5309. Listens on 127.0.0.1 until killed. */
    public static void main(String[] args) throws IOException {
        ServerSocket server = start(args.length > 0 ? Integer.parseInt(args[0]) : 5309);
        System.out.println("Report server listening on 127.0.0.1:" + server.getLocalPort());
    }

    /** Listens on 127.0.0.1 (port 0: a free port); close the returned socket to stop. */
    public static ServerSocket start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }).start();
        return server;
    }

    /** A request is the command and its fields separated by the boundary, ended by half-close. */
    private static void serve(Socket s) {
        try (Socket socket = s) {
            byte[] request = socket.getInputStream().readAllBytes();
            OutputStream out = socket.getOutputStream();
            List<String> f = new ArrayList<String>();
            int start = 0;
            // SendData ends with the binary data after its fifth boundary
            for (int i; (i = indexOf(request, start)) != -1 && !(f.size() == 5 && "SendData".equals(f.get(0))); ) {
                f.add(new String(request, start, i - start));
                start = i + BOUNDARY.length;
            }
            String cmd = f.isEmpty() ? "" : f.get(0);
            if ("SendData".equals(cmd)) {
                File dir = Files.createTempDirectory("reportserver").toFile();
                byte[] data = Arrays.copyOfRange(request, start, request.length);
                int result = Exporter.ExportFile(new File(dir, new File(f.get(1)).getName()).getPath(), data,
                        f.get(2), f.get(3), f.get(4), false);
                int id = result < 0 ? -1 : nextId.getAndIncrement();
                // little-endian, as RemoteFileClient reads it back
                out.write(new byte[]{(byte) id, (byte) (id >> 8), (byte) (id >> 16), (byte) (id >> 24)});
                zip(dir, out);
            } else if ("CreatePic".equals(cmd)) {
                File dir = Files.createTempDirectory("reportserver").toFile();
                Exporter.CreatePic(dir.getPath());
                zip(dir, out);
            } else if ("GetHTMLExportStr".equals(cmd)) {
                out.write(Exporter.GetHTMLExportStr(f.get(1), Integer.parseInt(f.get(2).trim())).getBytes());
            } else if ("CreateHTMLViewer".equals(cmd)) {
                out.write(Exporter.CreateHTMLViewer(f.get(1), f.get(2), f.get(3), f.get(4), f.get(5), f.get(6)).getBytes());
            }
            out.flush();
        } catch (Exception e) {
            System.err.println("Report server: " + e);
        }
    }

    private static int indexOf(byte[] data, int from) {
        outer:
        for (int i = from; i <= data.length - BOUNDARY.length; i++) {
            for (int j = 0; j < BOUNDARY.length; j++) {
                if (data[i + j] != BOUNDARY[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Sends the files of dir as a zip, then removes them. */
    private static void zip(File dir, OutputStream out) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        for (File file : dir.listFiles()) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
            file.delete();
        }
        zip.finish();
        dir.delete();
    }
}
