package com.sylelin.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.time.LocalDateTime;
import java.util.Calendar;

import org.junit.Test;

/** The datapacket rules of DataRecord2, DataSet and JdbcTypes. */
public class DataPacketRulesTest {

    private static DataRecord2 row(String name) {
        DataRecord2 r = new DataRecord2();
        r.setString("name", name);
        return r;
    }

    @Test
    public void widthsAndEscaping() throws Exception {
        // toXmlDataPacket measures the escaped text; an empty value still counts 1
        String packet = DataRecord2.toXmlDataPacket(new DataRecord2[]{row("ab"), row("a<b")});
        assertTrue(packet, packet.contains("<FIELD attrname=\"name\" fieldtype=\"string\" WIDTH=\"7\" />"));
        assertTrue(packet.contains("<ROW name=\"a&#60;b\"></ROW>"));
        assertTrue(DataRecord2.toXmlDataPacket(new DataRecord2[]{row("")}).contains("WIDTH=\"1\""));
        // toPacket: numbered attributes, quotes and backslashes escaped, blanks left out
        DataRecord2 r = row("say \"hi\"\\");
        r.setString("note", "");
        String xml = DataRecord2.toPacket(new DataRecord2[]{r}, -1).getXMLData(-1);
        assertTrue(xml, xml.contains("<ROW F1=\"say &#34;hi&#34;&#92;\"></ROW>"));
        assertTrue(xml.contains("<FIELD fieldname=\"name\" attrname=\"F1\" fieldtype=\"string\" WIDTH=\"21\"/>"
                + "<FIELD fieldname=\"note\" attrname=\"F2\" fieldtype=\"string\" WIDTH=\"1\"/>"));
        // wider than 4096 becomes a Text field
        assertTrue(DataRecord2.toPacket(new DataRecord2[]{row("x".repeat(4097))}, -1).getXMLData(-1)
                .contains("attrname=\"F1\" fieldtype=\"bin.hex\" SUBTYPE=\"Text\"/>"));
        assertEquals("<?xml version=\"1.0\" standalone=\"yes\"?>  <DATAPACKET Version=\"2.0\"><METADATA><FIELDS></FIELDS><PARAMS/>"
                + "</METADATA><ROWDATA></ROWDATA></DATAPACKET>", DataRecord2.toPacket(new DataRecord2[0], -1).getXMLData(-1));
    }

    @Test
    public void unicodeOptionsAndTheirDataSetMapping() throws Exception {
        assertEquals("&#Xe9;t&#X20ac;", DataRecord2.toUnicodeByteString("\u00e9t\u20ac", 0));
        assertEquals("\\ue9t", DataRecord2.toUnicodeByteString("\u00e9t", 1));
        assertEquals("&#233;t", DataRecord2.toUnicodeByteString("\u00e9t", 2));
        assertEquals("\u00e9t", DataRecord2.toUnicodeByteString("\u00e9t", -1));
        assertEquals("t", DataRecord2.toUnicodeByteString("\u00e9t", 5));

        DataSet ds = new DataSet();
        ds.addRow(row("\u00e9"));
        // DataSet options: 0 keeps the text, 1 is decimal (width 2 per character), 2 is hex
        assertTrue(DataSet.toXml(ds, 0).contains("F1=\"\u00e9\""));
        String decimal = DataSet.toXml(ds, 1);
        assertTrue(decimal, decimal.contains("F1=\"&#233;\"") && decimal.contains("WIDTH=\"2\""));
        assertTrue(DataSet.toXml(ds, 2).contains("F1=\"&#Xe9;\""));
    }

    @Test
    public void nestedRecordsAndDates() throws Exception {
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
        assertTrue(packet.contains("<ROW no=\"8\"><items><ROWitems name=\"bolt\"></ROWitems></items></ROW>"));

        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.JANUARY, 2, 3, 4, 5);
        DataRecord2 r = new DataRecord2();
        r.setDate("day", new java.sql.Date(c.getTimeInMillis()));
        String xml = DataRecord2.toPacket(new DataRecord2[]{r}, -1).getXMLData(-1);
        assertTrue(xml, xml.contains("F1=\"20240102T03:04:05.0\"") && xml.contains("attrname=\"F1\" fieldtype=\"DateTime\"/>"));
    }

    @Test
    public void sqlTypeOfTriesTheNamesInOrder() {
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
