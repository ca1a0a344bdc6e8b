/*
 * Pins the XML datapacket text built by DataRecord2: toXmlDataPacket uses field names as
 * attributes, and toPacket numbers them F1..Fn with a fieldname. It also covers DataSet.toXml's
 * character options, conversion from a ResultSet and from beans, and JdbcTypes.sqlTypeOf. Most
 * checks compare exact fragments, so a change to spacing, attribute order or escaping shows up
 * here. row builds a record with one string field, and firstRow parses a packet with the JDK DOM
 * parser to confirm that escaped values read back as the original text.
 */
package com.sylelin.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylelin.OOOooo00oOo00OO0OO0oo.database.JdbcConnectionManager;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The datapacket rules of DataRecord2, DataSet and JdbcTypes. */
public class DataPacketRulesTest {

    /**
     * A record with the single string field "name", the shape most checks need.
     */
    private static DataRecord2 row(String name) {
        DataRecord2 r = new DataRecord2();
        r.setString("name", name);
        return r;
    }

    @Test
    public void widthsAndEscaping() throws Exception {
        // toXmlDataPacket measures the escaped text; an empty value still counts 1
        String packet = DataRecord2.toXmlDataPacket(new DataRecord2[]{row("ab"), row("a<b")});
        // The width is the longest escaped value: "a<b" is written as "a&#60;b", 7 characters,
        // which beats "ab" at 2.
        assertTrue(packet, packet.contains("<FIELD attrname=\"name\" fieldtype=\"string\" WIDTH=\"7\" />"));
        assertTrue(packet.contains("<ROW name=\"a&#60;b\"></ROW>"));
        assertTrue(DataRecord2.toXmlDataPacket(new DataRecord2[]{row("")}).contains("WIDTH=\"1\""));
        // toPacket: numbered attributes, quotes and backslashes escaped, blanks left out
        DataRecord2 r = row("say \"hi\"\\");
        r.setString("note", "");
        String xml = DataRecord2.toPacket(new DataRecord2[]{r}, -1).getXMLData(-1);
        // A quote becomes &#34; and a backslash &#92;. The empty "note" gets no attribute in the
        // row but still gets a field.
        assertTrue(xml, xml.contains("<ROW F1=\"say &#34;hi&#34;&#92;\"></ROW>"));
        // 21 is the escaped length: "say " 4, &#34; 5, "hi" 2, &#34; 5, &#92; 5.
        assertTrue(xml.contains("<FIELD fieldname=\"name\" attrname=\"F1\" fieldtype=\"string\" WIDTH=\"21\"/>"
                + "<FIELD fieldname=\"note\" attrname=\"F2\" fieldtype=\"string\" WIDTH=\"1\"/>"));
        // wider than 4096 becomes a Text field
        assertTrue(DataRecord2.toPacket(new DataRecord2[]{row("x".repeat(4097))}, -1).getXMLData(-1)
                .contains("attrname=\"F1\" fieldtype=\"bin.hex\" SUBTYPE=\"Text\"/>"));
        // With no records the FIELDS and ROWDATA elements are empty, and the header still has two
        // spaces after the declaration.
        assertEquals("<?xml version=\"1.0\" standalone=\"yes\"?>  <DATAPACKET Version=\"2.0\"><METADATA><FIELDS></FIELDS><PARAMS/>"
                + "</METADATA><ROWDATA></ROWDATA></DATAPACKET>", DataRecord2.toPacket(new DataRecord2[0], -1).getXMLData(-1));
    }

    @Test
    public void unicodeOptionsAndTheirDataSetMapping() throws Exception {
        // Option 0 writes lowercase hex entities without padding, 1 writes a backslash-u form, 2
        // writes decimal entities, and -1 leaves the text alone. An unlisted option such as 5
        // drops non-ASCII characters.
        assertEquals("&#xe9;t&#x20ac;", DataRecord2.toUnicodeByteString("\u00e9t\u20ac", 0));
        assertEquals("\\ue9t", DataRecord2.toUnicodeByteString("\u00e9t", 1));
        assertEquals("&#233;t", DataRecord2.toUnicodeByteString("\u00e9t", 2));
        assertEquals("\u00e9t", DataRecord2.toUnicodeByteString("\u00e9t", -1));
        assertEquals("t", DataRecord2.toUnicodeByteString("\u00e9t", 5));

        // DataSet numbers its options differently from toUnicodeByteString: its 1 means decimal
        // entities and its 2 means hex.
        DataSet ds = new DataSet();
        ds.addRow(row("\u00e9"));
        // DataSet options: 0 keeps the text, 1 is decimal (width 2 per character), 2 is hex
        assertTrue(DataSet.toXml(ds, 0).contains("F1=\"\u00e9\""));
        String decimal = DataSet.toXml(ds, 1);
        assertTrue(decimal, decimal.contains("F1=\"&#233;\"") && decimal.contains("WIDTH=\"2\""));
        assertTrue(DataSet.toXml(ds, 2).contains("F1=\"&#xe9;\""));
    }

    @Test
    public void nestedRecordsAndDates() throws Exception {
        // Order 7 has an empty nested array and order 8 has one item, so the nested field's layout
        // can only come from the second record.
        DataRecord2 order = new DataRecord2();
        order.setValue("no", 7);
        order.setDataRecords("items", new DataRecord2[0]);
        DataRecord2 other = new DataRecord2();
        other.setValue("no", 8);
        other.setDataRecords("items", new DataRecord2[]{row("bolt")});
        String packet = DataRecord2.toXmlDataPacket(new DataRecord2[]{order, other});
        // the first record's empty nested array is described from a later record
        assertTrue(packet, packet.contains("<FIELDS><FIELD attrname=\"no\" fieldtype=\"i4\" /><FIELD attrname=\"items\" fieldtype=\"nested\">"
                + "<FIELDS><FIELD attrname=\"name\" fieldtype=\"string\" WIDTH=\"4\" /></FIELDS></FIELD></FIELDS>"));
        // A nested row is written as ROW plus the field name, inside an element named after the
        // field.
        assertTrue(packet.contains("<ROW no=\"8\"><items><ROWitems name=\"bolt\"></ROWitems></items></ROW>"));

        // clear() zeroes every field, milliseconds included, so the expected timestamp text is
        // exact.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.JANUARY, 2, 3, 4, 5);
        DataRecord2 r = new DataRecord2();
        // A java.sql.Date still carries the time of day, and the packet writes it as a DateTime
        // with the time kept.
        r.setDate("day", new java.sql.Date(c.getTimeInMillis()));
        String xml = DataRecord2.toPacket(new DataRecord2[]{r}, -1).getXMLData(-1);
        assertTrue(xml, xml.contains("F1=\"20240102T03:04:05.0\"") && xml.contains("attrname=\"F1\" fieldtype=\"DateTime\"/>"));
    }

    /**
     * Parsing unescapes the entities, so getAttribute gives back the text that was stored.
     */
    private static Element firstRow(String xml) throws Exception {
        return (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName("ROW").item(0);
    }

    @Test
    public void packetsParseBackToTheirValues() throws Exception {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.JANUARY, 2, 3, 4, 5);
        DataRecord2 r = row("N\u00f8rd");
        // Bytes holding a quote and a less-than sign must come out as escaped text in both packet
        // forms.
        r.setBytes("doc", "a\"b<c".getBytes());
        r.setDate("day", new java.sql.Date(c.getTimeInMillis()));
        Element row = firstRow(DataRecord2.toXmlDataPacket(new DataRecord2[]{r}));
        assertEquals("N\u00f8rd", row.getAttribute("name"));
        assertEquals("a\"b<c", row.getAttribute("doc"));
        assertEquals("20240102T03:04:05.0", row.getAttribute("day"));
        assertEquals("a\"b<c", firstRow(DataRecord2.toPacket(new DataRecord2[]{r}, -1).getXMLData(-1)).getAttribute("F2"));
        // a null byte array is a blank, not the end of the packet
        r.setValue("doc", null, byte[].class);
        assertEquals("", firstRow(DataRecord2.toPacket(new DataRecord2[]{r}, -1).getXMLData(-1)).getAttribute("F2"));
    }

    @Test
    public void resultSetBinaryAndNumbers() throws Exception {
        JdbcConnectionManager m = new JdbcConnectionManager();
        try {
            // convert_to yields a bytea column, and the numeric column has no fixed scale.
            String q = "SELECT convert_to('a\"b<c', 'UTF8') AS doc, 12.5::numeric AS amount";
            ResultSet rs = m.getOrOpenConnection().createStatement().executeQuery(q);
            // resultSetToPacket writes the bytea column as its text under F1.
            assertEquals("a\"b<c", firstRow(DataRecord2.resultSetToPacket(rs, null, null, -1).getXMLData(-1)).getAttribute("F1"));
            DataRecord2 r = DataRecord2.resolveResultSet(m.getOrOpenConnection().createStatement().executeQuery(q))[0];
            // The boxed 12.5 must equal the stored value, so NUMERIC comes back as a Double, not a
            // BigDecimal.
            assertEquals(12.5, r.getValue("amount", Types.NUMERIC));
        } finally {
            m.closeConnection();
        }
    }

    @Test
    public void nestedArraysOfTheFirstRecordFromLaterOnes() throws Exception {
        // first has empty items and notes, none has a null items array and no notes, and full has
        // one row in each.
        DataRecord2 first = new DataRecord2();
        first.setDataRecords("items", new DataRecord2[0]);
        first.setDataRecords("notes", new DataRecord2[0]);
        DataRecord2 none = new DataRecord2();
        none.setDataRecords("items", null);
        DataRecord2 full = new DataRecord2();
        full.setDataRecords("items", new DataRecord2[]{row("bolt")});
        full.setDataRecords("notes", new DataRecord2[]{row("memo")});
        String packet = DataRecord2.toXmlDataPacket(new DataRecord2[]{first, none, full});
        // notes is described from full, passing over none, which lacks the field.
        assertTrue(packet, packet.contains("<FIELD attrname=\"notes\" fieldtype=\"nested\"><FIELDS><FIELD attrname=\"name\""));
        // Describing the field from a later record leaves the first record's own empty array in
        // place.
        assertEquals(0, first.getDataRecords("items").length);
    }

    @Test
    public void packetsBuiltAtOnceKeepTheirWidths() throws Exception {
        // Two threads build packets with widths 2 and 5, each 3000 times. A width shared between
        // concurrent calls would hand one thread the other's value and fail the check.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            List<Future<Boolean>> done = new ArrayList<Future<Boolean>>();
            for (String s : new String[]{"ab", "abcde"}) {
                done.add(pool.submit((Callable<Boolean>) () -> {
                    for (int i = 0; i < 3000; i++) {
                        if (!DataRecord2.toXmlDataPacket(new DataRecord2[]{row(s)}).contains("WIDTH=\"" + s.length() + "\"")) return false;
                    }
                    return true;
                }));
            }
            assertTrue(done.get(0).get() && done.get(1).get());
        } finally {
            pool.shutdown();
        }
    }

    /**
     * Part is a bean with one getter whose value is "p1".
     */
    public static class Part {
        public String getCode() { return "p1"; }
    }

    /**
     * Line holds a Part and a list of Parts, so a bean can reach the same Part through a property
     * and through a collection.
     */
    public static class Line {
        private final Part part;
        private final List<Part> subs;
        public Line(Part part, List<Part> subs) { this.part = part; this.subs = subs; }
        public Part getPart() { return part; }
        public List<Part> getSubs() { return subs; }
    }

    @Test
    public void beansSharingObjectsAndCollectionNames() throws Exception {
        Part part = new Part();
        List<Part> second = new ArrayList<Part>(Arrays.asList(new Part()));
        // Both lines hold the same Part object, and the first line's list contains it again.
        List<Line> lines = Arrays.asList(new Line(part, new ArrayList<Part>(Arrays.asList(part))), new Line(part, second));
        HashMap packets = new HashMap();
        // every record gets the fields of the object both beans reference
        DataRecord2.collectionToXmlEx(lines, -1, "lines", packets);
        // Splitting on ="p1" gives one more piece than there are matches, so 2 means each of the
        // two line rows carries the part's code.
        assertEquals(2, ((DataPacket) packets.get("lines")).getXMLData(-1).split("=\"p1\"").length - 1);
        // the beans' own collections keep their rows
        DataRecord2.collectionToXml(lines, -1, "lines", packets);
        assertEquals(1, second.size());
    }

    @Test
    public void sqlTypeOfTriesTheNamesInOrder() {
        // Long and long both give INTEGER, java.util.Date and LocalDateTime give DATE, and
        // Timestamp gives TIMESTAMP. A class that matches no name, such as Object, gives
        // LONGVARCHAR.
        assertEquals(Types.VARBINARY, JdbcTypes.sqlTypeOf(byte[].class));
        assertEquals(Types.ARRAY, JdbcTypes.sqlTypeOf(String[].class));
        assertEquals(Types.INTEGER, JdbcTypes.sqlTypeOf(Long.class));
        assertEquals(Types.INTEGER, JdbcTypes.sqlTypeOf(long.class));
        assertEquals(Types.BIT, JdbcTypes.sqlTypeOf(boolean.class));
        assertEquals(Types.VARCHAR, JdbcTypes.sqlTypeOf(String.class));
        assertEquals(Types.DATE, JdbcTypes.sqlTypeOf(java.util.Date.class));
        assertEquals(Types.DATE, JdbcTypes.sqlTypeOf(LocalDateTime.class));
        assertEquals(Types.TIMESTAMP, JdbcTypes.sqlTypeOf(java.sql.Timestamp.class));
        assertEquals(Types.TIME, JdbcTypes.sqlTypeOf(java.sql.Time.class));
        assertEquals(Types.DECIMAL, JdbcTypes.sqlTypeOf(java.math.BigDecimal.class));
        assertEquals(Types.LONGVARCHAR, JdbcTypes.sqlTypeOf(Object.class));
    }
}
