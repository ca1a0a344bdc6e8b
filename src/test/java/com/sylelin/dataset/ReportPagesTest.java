/*
 * Checks the report page and the export page as served by the running WebAppServer, through plain
 * HTTP requests. The viewer test inserts a company row with the shared sql helper and removes it
 * again. The snapshot test registers its own servlet on the server's context and then follows the
 * data URL that the servlet's viewer HTML names. The export tests save a ReportBean snapshot under
 * src/main/webapp/mrtemp, pass its path to export.jsp, and check that paths outside the web root,
 * and URLs on other hosts, are refused.
 */
package com.sylelin.dataset;

import static com.sylelin.app.module.company.dao.CompanyDAOTest.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylelin.WebAppServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** The report page and the export page of src/main/webapp/report. */
public class ReportPagesTest {

    /**
     * Fails the test on any status but 200, so a request that is expected to fail has to open its
     * own connection, as the export request near the end does.
     */
    private static HttpURLConnection get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(WebAppServer.baseUrl() + path).openConnection();
        assertEquals(200, c.getResponseCode());
        return c;
    }

    /**
     * Decodes the whole body as UTF-8 and ignores any charset the response declares.
     */
    private static String text(HttpURLConnection c) throws Exception {
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void reportPageEmbedsTheCompanyRowsInTheViewer() throws Exception {
        // The row is deleted in the finally block so that it is gone even when an assertion fails
        // and does not show up in other tests that read tcompany.
        sql("INSERT INTO tcompany (COMPANY_ID, COMPANY_NAME, TEL1) VALUES (?, ?, ?)", "RPTPAGE1", "Harbour & Sons", "555-0101");
        try {
            String html = text(get("/report/company.jsp"));
            assertTrue(html, html.contains("<OBJECT id=\"companyViewer\" width=\"100%\" height=\"600\""));
            assertTrue(html.contains("<PARAM name=\"Report\" value=\"/report/company.mrf\">"));
            // the packet is escaped once into the PARAM, and its own values were escaped before
            assertTrue(html, html.contains("F1=&#34;RPTPAGE1&#34; F2=&#34;Harbour &#38;#38; Sons&#34; F3=&#34;555-0101&#34;"));
        } finally {
            sql("DELETE FROM tcompany WHERE COMPANY_ID = ?", "RPTPAGE1");
        }
    }

    /** Builds the engine from its request as the report page does, without embedding the data. */
    public static class SnapshotViewerServlet extends HttpServlet {
        /**
         * Builds the engine the way the report page does, but with embedding turned off, so the
         * viewer points at the data by URL. A missing or non-numeric type parameter makes parseInt
         * throw, and that ends up wrapped in the IOException.
         */
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            try {
                ReportEngine engine = new ReportEngine(req, resp, getServletContext());
                engine.addDataSet("company", "[{\"company_id\":\"RPTSNAP\"}]");
                engine.addReport("report/company.mrf");
                engine.setEmbedData(false);
                engine.setViewerType(Integer.parseInt(req.getParameter("type")));
                resp.getWriter().print(engine.createViewer());
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    @Test
    public void viewerSnapshotsAnswerAtTheirUrl() throws Exception {
        // Adds the servlet mapping to the shared context at run time, so no web.xml entry is
        // needed.
        WebAppServer.context().addServlet(SnapshotViewerServlet.class, "/test/snapshot");
        for (String type : new String[]{"0", "1"}) {
            // The alternation covers both forms the two viewer types may use to carry the data
            // URL: a PARAM value after DataURL, or a data-source attribute. The captured value is
            // passed to get, which puts baseUrl in front, so it must be a path from the server
            // root.
            Matcher url = Pattern.compile("(?:DataURL\" value|data-source)=\"([^\"]+)\"").matcher(text(get("/test/snapshot?type=" + type)));
            assertTrue(url.find());
            ZipInputStream zip = new ZipInputStream(get(url.group(1)).getInputStream());
            // The snapshot zip must hold the report path first and data.dat second, because
            // loadBoundDataFromStream reads from the entry the stream has just been moved to.
            assertEquals("report/company.mrf", zip.getNextEntry().getName());
            assertEquals("data.dat", zip.getNextEntry().getName());
            ReportBean bean = new ReportBean();
            bean.loadBoundDataFromStream(zip);
            assertTrue(bean.getXMLData("").contains("F1=\"RPTSNAP\""));
        }
    }

    @Test
    public void exportPageAnswersExportsPostBackResultsAndRefresh() throws Exception {
        // The snapshot goes inside the web root because the export page refuses files outside it,
        // as the last test shows.
        File folder = new File("src/main/webapp/mrtemp");
        folder.mkdirs();
        File snap = File.createTempFile("rptsnap", ".dat", folder);
        snap.deleteOnExit();
        ReportBean bean = new ReportBean();
        bean.addDataSet("t", "[{\"a\":\"x\"}]");
        bean.saveSnapshot(snap.getPath());
        // EXPORT_FILE dir/list.txt becomes the attachment name list.pdf: the folder is dropped and
        // the extension is replaced by the export type.
        String uri = "/report/export.jsp?EXPORT_URI=" + URLEncoder.encode(snap.getPath(), "UTF-8") + "&EXPORT_FILE=dir/list.txt";

        HttpURLConnection pdf = get(uri + "&EXPORT_TYPE=pdf");
        assertEquals("attachment;filename=list.pdf", pdf.getHeaderField("Content-Disposition"));
        assertArrayEquals(Files.readAllBytes(snap.toPath()), pdf.getInputStream().readAllBytes());

        // The HTM export answers with an HTML page instead of the raw snapshot bytes, and its file
        // name becomes list.htm.
        String htm = text(get(uri + "&EXPORT_TYPE=HTM"));
        assertTrue(htm, htm.startsWith("<html>") && htm.contains("list.htm"));

        File result = File.createTempFile("rptresult", ".txt", folder);
        result.deleteOnExit();
        Files.writeString(result.toPath(), "saved 3 rows");
        // A lowercase CMD and SourceType are used here, while picture sends GETPICTURE and callers
        // pass FILE, so both cases are accepted.
        assertEquals("<TEXTAREA id=\"MR_POSTBACK_INTERNAL_RESULT\" name=\"MR_POSTBACK_INTERNAL_RESULT\">saved 3 rows</TEXTAREA>",
                text(get("/report/export.jsp?CMD=getpicture&SourceType=file&Source=" + URLEncoder.encode(result.getPath(), "UTF-8"))));
        assertEquals("<script language=javascript>parent.location.reload();</script>",
                text(get("/report/export.jsp?DO_REFRESH=true")));
    }

    private static String picture(String type, String source) throws Exception {
        return text(get("/report/export.jsp?CMD=GETPICTURE&SourceType=" + type + "&Source=" + URLEncoder.encode(source, "UTF-8")));
    }

    @Test
    public void postBackResultsAndExportsComeOnlyFromTheWebRootAndThisServer() throws Exception {
        File result = new File("src/main/webapp/mrtemp/rptmarkup.txt");
        result.getParentFile().mkdirs();
        result.deleteOnExit();
        // The markup and the ampersand must come back as numeric entities inside the TEXTAREA, not
        // as live HTML.
        Files.writeString(result.toPath(), "<b>3</b> rows & more");
        assertTrue(picture("FILE", result.getAbsolutePath()).contains(">&#60;b&#62;3&#60;/b&#62; rows &#38; more</TEXTAREA>"));
        // A temp file in the system temp folder is outside the web root. getpicture answers the
        // text message with status 200, but the export page fails with 500.
        File outside = File.createTempFile("rptoutside", ".txt");
        outside.deleteOnExit();
        assertEquals("Bad path or URI.", picture("FILE", outside.getPath()));
        URL export = new URL(WebAppServer.baseUrl() + "/report/export.jsp?EXPORT_TYPE=PDF&EXPORT_URI=" + URLEncoder.encode(outside.getPath(), "UTF-8"));
        assertEquals(500, ((HttpURLConnection) export.openConnection()).getResponseCode());

        assertTrue(picture("URL", "/report/company.mrf").contains("Placeholder report file."));
        assertTrue(picture("URL", WebAppServer.baseUrl() + "/report/company.mrf").contains("Placeholder report file."));
        // Binding and then closing a socket yields a loopback port that is not the web server's,
        // so this URL points at another server and must be refused. A relative path or the
        // server's own base URL is accepted.
        ServerSocket other = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        other.close();
        assertEquals("Bad path or URI.", picture("URL", "http://127.0.0.1:" + other.getLocalPort() + "/report/company.mrf"));
    }
}
