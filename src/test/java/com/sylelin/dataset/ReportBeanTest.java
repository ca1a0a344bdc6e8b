/*
 * Drives ReportBean with every kind of data set it accepts and checks the XML it builds. It also
 * reads back the files, bound-data streams and snapshot zips the bean writes. ViewerEngine's HTML
 * and temp files are checked next, then ReportEngine refusing a request from a host other than
 * this machine. Item and Order are small beans, record builds a two-field DataRecord2, tempDir
 * gives a scratch folder marked for deletion at exit, and fake answers servlet calls through
 * proxies.
 */
package com.sylelin.dataset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sylelin.OOOooo00oOo00OO0OO0oo.database.JdbcConnectionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/** ReportBean over a bare engine, ViewerEngine, and ReportEngine behind the trial check. */
public class ReportBeanTest {

    /**
     * Item and Order are beans, and an Order's list of Items becomes a separate data set named
     * Items.
     */
    public static class Item {
        private final String sku;
        public Item(String sku) { this.sku = sku; }
        public String getSku() { return sku; }
    }

    public static class Order {
        private final int no;
        private final List<Item> items;
        public Order(int no, Item... items) { this.no = no; this.items = new ArrayList<Item>(Arrays.asList(items)); }
        public int getNo() { return no; }
        public List<Item> getItems() { return items; }
    }

    static DataRecord2 record(String name, int qty) {
        DataRecord2 r = new DataRecord2();
        r.setString("name", name);
        r.setInt("qty", qty);
        return r;
    }

    /**
     * A mutable list holding order 7 with the items bolt and nut.
     */
    static List<Order> orders() {
        return new ArrayList<Order>(Arrays.asList(new Order(7, new Item("bolt"), new Item("nut"))));
    }

    static File tempDir() throws Exception {
        File dir = Files.createTempDirectory("rptbean").toFile();
        dir.deleteOnExit();
        return dir;
    }

    @Test
    public void dataSetsOfEveryKindGoIntoTheXmlData() throws Exception {
        ReportBean bean = new ReportBean();
        JdbcConnectionManager db = new JdbcConnectionManager();
        try {
            ResultSet rs = db.getOrOpenConnection().createStatement().executeQuery("SELECT 'RPTX1' AS company_id");
            // 0 means added. The call comes before the connection closes because a JDBC result set
            // is read over its open connection.
            assertEquals(0, bean.addDataSet("rs", rs));
        } finally {
            db.closeConnection();
        }
        assertEquals(0, bean.addDataSet("rec", new DataRecord2[]{record("a<b", 3)}));
        assertEquals(0, bean.addDataSet("orders", orders()));
        DataSet ds = new DataSet();
        ds.addRow(record("dsrow", 1));
        assertEquals(0, bean.addMRDataSet("ds", ds));
        assertEquals(0, bean.addDataSet("json", "[{\"city\":\"Oslo\"}]"));
        // The relation links the orders key no to orderno and is written after every data set.
        bean.addRelation("orders", "no", "orderno");

        String xml = bean.getXMLData("");
        // A ResultSet data set takes its field name from the column label.
        assertTrue(xml, xml.contains("<DATASET name=\"rs\"><DATAPACKET Version=\"2.0\"><METADATA><FIELDS><FIELD fieldname=\"company_id\""));
        assertTrue(xml.contains("<ROW F1=\"a&#60;b\" F2=\"3\"></ROW>"));
        // The Order beans give two data sets: orders itself and Items from each order's list.
        assertTrue(xml.contains("<DATASET name=\"orders\">") && xml.contains("<DATASET name=\"Items\">"));
        assertTrue(xml.contains("=\"bolt\"") && xml.contains("=\"nut\"") && xml.contains("=\"7\""));
        assertTrue(xml.contains("F1=\"dsrow\"") && xml.contains("F1=\"Oslo\""));
        assertTrue(xml.endsWith("<RELATIONS><RELATION mother=\"orders\" motherIndex=\"no\" slaveIndex=\"orderno\"/></RELATIONS></DATASETS>"));

        File dir = tempDir();
        // The saved file holds exactly the text getXMLData("") returns.
        bean.saveXMLDataToFile(new File(dir, "all.xml").getPath(), "");
        assertEquals(xml, Files.readString(new File(dir, "all.xml").toPath()));
        // Each data set gets its own name.xml, the derived Items included.
        bean.saveDataSetToFile(dir.getPath(), "xml");
        assertTrue(Files.readString(new File(dir, "json.xml").toPath()).startsWith("<?xml version=\"1.0\" standalone=\"yes\"?>  <DATAPACKET"));
        assertTrue(new File(dir, "Items.xml").isFile() && new File(dir, "rs.xml").isFile());

        bean.removeMRDataSet("json");
        assertFalse(bean.getXMLData("").contains("Oslo"));
    }

    @Test
    public void jsonObjectsWithOtherKeysKeepEachValueUnderItsField() throws Exception {
        // The three objects have different keys in different orders: the second adds river, and
        // the third drops people and lists river first.
        String json = "[{\"city\":\"Oslo\",\"people\":700000},{\"city\":\"Trondheim\",\"people\":210000,\"river\":\"Nidelva\"},"
                + "{\"river\":\"Glomma\",\"city\":\"Fredrikstad\"}]";
        ReportBean bean = new ReportBean();
        bean.addDataSet("packet", json);
        bean.addMRDataSet("mr", json);
        // Fields are numbered in order of first appearance (city F1, people F2, river F3). A
        // missing key leaves its attribute out, and each value goes under its key, not its
        // position.
        String rows = "<ROWDATA><ROW F1=\"Oslo\" F2=\"700000\"></ROW><ROW F1=\"Trondheim\" F2=\"210000\" F3=\"Nidelva\"></ROW>"
                + "<ROW F1=\"Fredrikstad\" F3=\"Glomma\"></ROW></ROWDATA>";
        for (String name : new String[]{"packet", "mr"}) {
            String xml = bean.getXMLData("");
            xml = xml.substring(xml.indexOf("<DATASET name=\"" + name + "\">"));
            assertTrue(xml, xml.contains("fieldname=\"river\" attrname=\"F3\"") && xml.contains(rows));
        }
    }

    @Test
    public void reportIndexesSelectDataSetsAndFailedConversionsAreNotAdded() throws Exception {
        ReportBean bean = new ReportBean();
        bean.addDataSet("first", new DataRecord2[]{record("one", 1)});
        // The data set is tied to report index 2, and its derived Items goes with it. The plain
        // addDataSet falls under index 0, since "0, 2" brings it back while "2" leaves it out.
        assertEquals(0, bean.addDataSetEx("second", orders(), 2));
        String only2 = bean.getXMLData("2");
        assertTrue(only2.contains("<DATASET name=\"second\">") && only2.contains("<DATASET name=\"Items\">"));
        assertFalse(only2.contains("first"));
        assertTrue(bean.getXMLData("0, 2").contains("first"));

        // Each failed conversion returns -1 and adds nothing: malformed JSON, a null array and a
        // null DataSet.
        assertEquals(-1, bean.addDataSet("badjson", "{not json"));
        assertEquals(-1, bean.addDataSet("nulls", (DataRecord2[]) null));
        assertEquals(-1, bean.addMRDataSet("nullset", (DataSet) null));
        assertFalse(bean.getXMLData("").contains("badjson") || bean.getXMLData("").contains("nulls"));
    }

    @Test
    public void boundDataAndSnapshotsRoundTrip() throws Exception {
        File dir = tempDir();
        // addReport needs a report file under the root path; its content is only checked for in
        // the snapshot.
        Files.writeString(new File(dir, "list.mrf").toPath(), "report layout");
        ReportBean a = new ReportBean();
        a.setRealRootPath(dir.getPath());
        a.addReport("list.mrf");
        a.addDataSet("rec", new DataRecord2[]{record("x", 2)});
        a.addDataSetEx("orders", orders(), 1);
        a.addRelation("orders", "no", "orderno");

        String boundFile = new File(dir, "bound.dat").getPath();
        // Bound data saved to a file and loaded into a fresh bean must give the same XML for index
        // 1. The stream round trip below is compared by getBoundDataText.
        a.saveBoundDataToFile(boundFile);
        ReportBean b = new ReportBean();
        b.loadBoundDataFromFile(boundFile);
        assertEquals(a.getXMLData("1"), b.getXMLData("1"));
        ByteArrayOutputStream bound = new ByteArrayOutputStream();
        b.saveBoundDataToStream(bound);
        ReportBean c = new ReportBean();
        c.loadBoundDataFromStream(new ByteArrayInputStream(bound.toByteArray()));
        assertEquals(a.getBoundDataText(), c.getBoundDataText());

        String snapFile = new File(dir, "snap.zip").getPath();
        // A snapshot goes through a file, a load, a save to a stream and another load, and keeps
        // the bound data. Its first zip entry is the report at report/list.mrf with its bytes.
        a.saveSnapshot(snapFile);
        ReportBean d = new ReportBean();
        d.loadSnapshot(snapFile);
        ByteArrayOutputStream snap = new ByteArrayOutputStream();
        d.saveSnapshot(snap);
        ReportBean e = new ReportBean();
        e.loadSnapshot(new ByteArrayInputStream(snap.toByteArray()));
        assertEquals(a.getBoundDataText(), e.getBoundDataText());
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(snap.toByteArray()));
        ZipEntry entry = zip.getNextEntry();
        assertEquals("report/list.mrf", entry.getName());
        assertEquals("report layout", new String(zip.readAllBytes()));
    }

    @Test
    public void postBackViewersAndInfo() throws Exception {
        ReportBean bean = new ReportBean();
        // %26 decodes to &, and the repeated id gives both values in order. "empty=" still counts
        // as a name, and names come in order of first appearance.
        bean.setPostBackStr("name=A%26B&id=1&id=2&empty=");
        assertEquals("A&B", bean.getParameter("name"));
        assertArrayEquals(new String[]{"1", "2"}, bean.getParameterArray("id"));
        // A missing parameter gives an empty string, or an empty array for getParameterArray.
        assertEquals("", bean.getParameter("missing"));
        assertEquals(0, bean.getParameterArray("missing").length);
        assertArrayEquals(new String[]{"name", "id", "empty"}, bean.getParameterNames());
        assertEquals("<TEXTAREA id=\"MR_POSTBACK_INTERNAL_RESULT\" name=\"MR_POSTBACK_INTERNAL_RESULT\">ok</TEXTAREA>",
                bean.wrapFeedbackMsg("ok"));

        ViewerEngine viewer = new ViewerEngine();
        File root = tempDir();
        viewer.setRealRootPath(root.getPath());
        viewer.addDataSet("rec", new DataRecord2[]{record("v", 1)});
        // With embedding off, the page points at DataSnap.dat under /mrtemp/sessionId, and
        // meta.dat and DataSnap.dat are written there.
        viewer.setEmbedData(false);
        viewer.setAfterPrint("done()");
        String html = viewer.createViewer();
        assertTrue(html, html.startsWith("<OBJECT id=\"MRViewer\""));
        String url = "/mrtemp/" + viewer.sessionId + "/DataSnap.dat";
        assertTrue(html.contains("<PARAM name=\"DataURL\" value=\"" + url + "\">"));
        // The AfterPrint script ends the HTML, followed by a newline.
        assertTrue(html.endsWith("<SCRIPT language=\"javascript\" for=\"MRViewer\" event=\"AfterPrint()\">done()</SCRIPT>\n"));
        assertTrue(new File(root, "mrtemp/" + viewer.sessionId + "/meta.dat").isFile());
        assertTrue(new File(root, "mrtemp/" + viewer.sessionId + "/DataSnap.dat").isFile());
        // Viewer type 1 names the same URL through a data-source attribute.
        viewer.setViewerType(1);
        assertTrue(viewer.createViewer().contains("data-source=\"" + url + "\""));

        // info reports the version, then the counts: no reports and one data set.
        assertTrue(viewer.info(), viewer.info().contains(ServerConfig.getVersion()) && viewer.info().endsWith("0 report(s), 1 data set(s)"));
    }

    @Test
    public void aSnapshotThatCannotBeBoundWritesNothing() throws Exception {
        ReportBean bean = new ReportBean();
        bean.setRealRootPath(tempDir().getPath());
        bean.addDataSet("rec", new DataRecord2[]{record("x", 1)});
        // missing.mrf is not under the root, so the data cannot be bound, and neither the file nor
        // the stream gets any bytes.
        bean.addReport("missing.mrf");
        File file = new File(tempDir(), "snap.zip");
        bean.saveSnapshot(file.getPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bean.saveSnapshot(out);
        assertFalse(file.exists());
        assertEquals(0, out.size());
    }

    /**
     * The proxy answers getRemoteAddr with another host's address, getSession with another proxy
     * and getId with a fixed session ID; every other call gets null.
     */
    private static Object fake(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, m, args) ->
                "getRemoteAddr".equals(m.getName()) ? "192.0.2.10"
                        : "getSession".equals(m.getName()) ? fake(HttpSession.class)
                        : "getId".equals(m.getName()) ? "rptsession" : null);
    }

    @Test
    public void trialCheckRefusesAnotherHost() throws Exception {
        ReportEngine engine = new ReportEngine((HttpServletRequest) fake(HttpServletRequest.class),
                (HttpServletResponse) fake(HttpServletResponse.class), (ServletContext) fake(ServletContext.class));
        engine.addDataSet("rec", new DataRecord2[]{record("secret", 1)});
        // Both viewers return Messages.ACCESS_DENIED and bind returns null, so the added record
        // never reaches any output.
        assertEquals(Messages.ACCESS_DENIED, engine.createViewer());
        assertEquals(Messages.ACCESS_DENIED, engine.createOtherViewer());
        assertNull(engine.bind());
    }
}
