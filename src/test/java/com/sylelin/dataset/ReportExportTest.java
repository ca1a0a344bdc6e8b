package com.sylelin.dataset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylelin.webreport.ReportServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Exports through the local renderer stand-in and through the report server stand-in. */
public class ReportExportTest {

    @Test
    public void exportFileWritesThroughTheLocalRenderer() throws Exception {
        File dir = Files.createTempDirectory("rptexport").toFile();
        ReportBean bean = new ReportBean();
        bean.addDataSet("rec", new DataRecord2[]{ReportBeanTest.record("x", 1)});
        File out = new File(dir, "list.pdf");
        assertTrue(bean.exportFile(out.getPath()));
        ReportBean back = new ReportBean();
        back.loadSnapshot(out.getPath());
        assertEquals(bean.getBoundDataText(), back.getBoundDataText());

        assertTrue(ReportBean.exportFile("abc".getBytes(), "PDF", new File(dir, "raw.txt").getPath(), ".pdf", ""));
        assertEquals("abc", Files.readString(new File(dir, "raw.pdf").toPath()));
        assertFalse(bean.exportFile(new File(out, "not/a/dir.pdf").getPath()));
    }

    @Test
    public void exportsGoThroughTheReportServer() throws Exception {
        File dir = Files.createTempDirectory("rptremote").toFile();
        ServerSocket server = ReportServer.start(0);
        RemoteFileClient.serverAddress = InetAddress.getLoopbackAddress();
        RemoteFileClient.serverPort = server.getLocalPort();
        ServerConfig.setUseReportServer(true);
        try {
            File out = new File(dir, "sub/list.xls");
            byte[] data = "snapshot\u0000bytes---BOUND---end".getBytes("ISO-8859-1");
            int id = ReportExporter.ExportFile(out.getPath(), data, "XLS", "", "", false);
            assertTrue("the local renderer answers 0, the server an id from 1", id > 0);
            assertArrayEquals(data, Files.readAllBytes(out.toPath()));

            assertTrue(ReportExporter.GetHTMLExportStr(out.getPath(), 3).contains("list.xls: 3 page(s), " + data.length + " bytes"));
            assertTrue(ReportExporter.CreateHTMLViewer("/snap", "2", "/ctx", "0", "Sub|/sub.mrf;", "0")
                    .contains("<a href=\"/snap#page=2\">2</a> <a href=\"/ctx/sub.mrf\">Sub</a>"));

            File pics = new File(dir, "pics");
            ReportExporter.CreatePic(pics.getPath());
            byte[] png = ReportExporter.ReadPicBytes(new File(pics, "page1.png").getPath());
            assertEquals("PNG", new String(png, 1, 3));
        } finally {
            ServerConfig.setUseReportServer(false);
            server.close();
        }
    }

    /** Answers one request with a zip holding a single entry of the given name. */
    private static int serveZipEntry(String entryName) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = server; Socket socket = s.accept()) {
                socket.getInputStream().readAllBytes();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry(entryName));
                    zip.write("x".getBytes());
                }
                socket.getOutputStream().write(bytes.toByteArray());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        return server.getLocalPort();
    }

    @Test
    public void zipEntriesOutsideTheTargetFolderAreRefused() throws Exception {
        File dir = Files.createTempDirectory("rptzip").toFile();
        RemoteFileClient.serverAddress = InetAddress.getLoopbackAddress();
        for (String entry : Arrays.asList("../outside.txt", "../in2/sibling.txt", "ok.txt")) {
            RemoteFileClient.serverPort = serveZipEntry(entry);
            String result = RemoteFileClient.CreatePic(new File(dir, "in").getPath());
            assertEquals(entry, "ok.txt".equals(entry) ? "" : "-1", result);
        }
        assertFalse(new File(dir, "outside.txt").exists() || new File(dir, "in2/sibling.txt").exists());
        assertTrue(new File(dir, "in/ok.txt").isFile());
    }

    @Test
    public void fileNameRules() {
        assertEquals("dir/list.pdf", ReportExporter.ChangeFileExt("dir/list.txt", ".pdf"));
        assertEquals("a.b/c.pdf", ReportExporter.ChangeFileExt("a.b/c", ".pdf"));
        assertEquals("noext.pdf", ReportExporter.ChangeFileExt("noext", ".pdf"));
        assertEquals("list.txt", ReportExporter.ExtractFileName("dir/sub/list.txt"));
        assertEquals("report", EngineBase.resolveFileName(" "));
        assertEquals("a/b.pdf", EngineBase.resolveFileName("a/b.pdf"));
    }
}
