/*
 * Exercises DataRecord's value conversions, its string recoding driven by the shared
 * PropertiesLoader settings, its paging of bean lists and its XML data packet, and the mapping
 * between AbstractRecordBean subclasses and records. Line is the sample bean, and lines builds
 * numbered lists of it for the paging checks. The settings test changes the global properties
 * object in place and restores it in a finally block.
 */
package com.sylelin.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sylelin.assets.config.PropertiesLoader;
import com.sylelin.assets.exception.WrappedException;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * DataRecord's conversions, paging and bean wrapping, and AbstractRecordBean to and from records.
 */
public class DataRecordTest {

	/**
	 * Sample bean: the record's field names come from its properties code, qty and parts. The
	 * record constructor hands the record to AbstractRecordBean to fill the fields.
	 */
	public static class Line extends AbstractRecordBean {
		private String code;
		private int qty;
		private Collection parts;

		public Line() {
		}

		public Line(DataRecord rec) {
			super(rec);
		}

		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public Collection getParts() { return parts; }
		public void setParts(Collection parts) { this.parts = parts; }
	}

	/**
	 * Builds a bean through its setters, using the no-argument constructor.
	 */
	private static Line line(String code, int qty) {
		Line l = new Line();
		l.setCode(code);
		l.setQty(qty);
		return l;
	}

	/**
	 * Item i has code "L"+i and qty i, so a page can be checked by its first code, for example L20
	 * for the third page of ten.
	 */
	private static List lines(int n) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < n; i++) {
			list.add(line("L" + i, i));
		}
		return list;
	}

	@Test
	public void getValueConvertsBySqlType() throws Exception {
		// Keys are matched ignoring case ("N" finds "n"), and the target can be given as a
		// java.sql.Types code, a Class or a class name. Values stored as strings are parsed, but
		// the Double stored with setObject gives null for DOUBLE. Unknown keys, unsupported codes
		// such as STRUCT and unknown class names also give null.
		DataRecord r = new DataRecord();
		r.setString("n", "12");
		r.setString("big", "99999999999");
		r.setObject("boxed", Double.valueOf(1.5));
		r.setString("text", "1.5");
		r.setInt("i", 7);
		r.setString("day", "2024-01-02 03:04");
		r.setString("noon", "2024-01-02 12:30:00");
		assertEquals(12, r.getValue("N", Types.INTEGER));
		assertEquals(12, r.getValue("n", Integer.class));
		assertEquals(99999999999L, r.getValue("big", Types.BIGINT));
		assertEquals(99999999999L, r.getValue("big", Long.class));
		assertNull(r.getValue("boxed", Types.DOUBLE));
		assertEquals(1.5, r.getValue("text", Types.DOUBLE));
		assertEquals(1.5f, r.getValue("text", float.class));
		assertEquals("7", r.getValue("i", Types.VARCHAR));
		// Timestamps are parsed from text with minutes, and getDate on text with seconds equals
		// the same time at 12:30.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-01-02 03:04"), r.getValue("day", Types.TIMESTAMP));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-01-02 12:30"), r.getDate("noon"));
		assertNull(r.getValue("missing", Types.INTEGER));
		assertNull(r.getValue("n", Types.STRUCT));
		assertNull(r.getValue("n", "no.such.Type"));
	}

	@Test
	public void stringsAreConvertedOnlyWhenTheSettingsSaySo() throws Exception {
		Properties settings = PropertiesLoader.getProperties();
		Properties saved = (Properties) settings.clone();
		// A string whose characters are the UTF-8 bytes of é read as Latin-1, so any recoding
		// shows up as a changed value.
		String utf8AsLatin1 = new String("é".getBytes("UTF-8"), "ISO-8859-1");
		try {
			settings.setProperty("IsConvertCode", "false");
			settings.setProperty("IsConvertOutCode", "false");
			DataRecord r = new DataRecord();
			r.setString("s", utf8AsLatin1);
			r.setString("none", null);
			assertEquals(utf8AsLatin1, r.getString("s"));
			assertNull(r.getObject("none"));
			assertEquals("", r.getString("none"));

			// Recoding on input happens in setString, which is why the values are stored again
			// after the setting changes. With TargetCode UTF-8 the text becomes é, and null is
			// stored as "".
			settings.setProperty("IsConvertCode", "true");
			settings.setProperty("TargetCode", "UTF-8");
			r.setString("s", utf8AsLatin1);
			r.setString("none", null);
			assertEquals("é", r.getObject("s"));
			assertEquals("", r.getObject("none"));

			// Output recoding happens in getString: the stored é comes back as its default-charset
			// bytes read as ISO-8859-1.
			settings.setProperty("IsConvertOutCode", "true");
			settings.setProperty("TargetOutCode", "ISO-8859-1");
			assertEquals(new String("é".getBytes(), "ISO-8859-1"), r.getString("s"));
		} finally {
			// The properties object is shared, so it is refilled in place instead of being
			// replaced.
			settings.clear();
			settings.putAll(saved);
		}
	}

	@Test
	public void resolveCollectionPagesAndClampsToTheLastPage() {
		DataRecord query = new DataRecord();
		query.setInt("pageSize", 10);
		query.setInt("pageNo", 3);
		DataRecord[] page = DataRecord.resolveCollection(lines(25), query);
		assertEquals(5, page.length);
		assertEquals("L20", page[0].getString("code"));
		assertEquals(3, query.getInt("countPage"));
		assertEquals(25, query.getInt("recourdCount"));

		for (int pageNo = 4; pageNo <= 5; pageNo++) {
			query.setInt("pageNo", pageNo);
			page = DataRecord.resolveCollection(lines(25), query);
			assertEquals("page " + pageNo, "L20", page[0].getString("code"));
			assertEquals(5, page.length);
		}
		query.setInt("pageNo", 2);
		assertEquals(0, DataRecord.resolveCollection(new ArrayList(), query).length);

		DataRecord defaults = new DataRecord();
		page = DataRecord.resolveCollection(lines(25), defaults);
		assertEquals(Integer.parseInt(PropertiesLoader.getProperties().getProperty("PageSize")), page.length);
		assertEquals("L0", page[0].getString("code"));
		assertEquals(1, defaults.getInt("pageNo"));
	}

	@Test
	public void dataPacketLeavesAnEmptyNestedArrayOfTheFirstRecordEmpty() {
		DataRecord first = new DataRecord();
		first.setString("n", "1");
		first.setDataRecords("items", new DataRecord[0]);
		DataRecord item = new DataRecord();
		item.setString("a", "x");
		DataRecord second = new DataRecord();
		second.setString("n", "2");
		second.setDataRecords("items", new DataRecord[] {item});
		String packet = DataRecord.toXmlDataPacket(new DataRecord[] {first, second});
		assertEquals(0, first.getDataRecords("items").length);
		assertTrue(packet, packet.contains("<ROW n=\"1\"><items></items></ROW>"));
		assertTrue(packet, packet.contains("<FIELD attrname=\"items\" fieldtype=\"nested\"><FIELDS><FIELD attrname=\"a\""));
	}

	@Test
	public void beansBecomeRecordsAndRecordsBecomeBeans() {
		Line order = line("A1", 3);
		order.setParts(Arrays.asList(line("p1", 1), line("p2", 2), "not a bean", line("p3", 3)));
		DataRecord r = order.toDataRecord();
		assertEquals("A1", r.getString("Code"));
		assertEquals("3", r.getString("qty"));
		assertTrue(r.isNestedRecordField(r.indexOfKey("parts")));
		DataRecord[] parts = r.getDataRecords("Parts");
		assertEquals(2, parts.length);
		assertEquals("p2", parts[1].getString("code"));
		assertEquals(-1, r.indexOfKey("class"));

		// Rebuilding a bean from the record restores code and qty but leaves parts null, even
		// though the record holds them as nested records.
		Line back = new Line(r);
		assertEquals("A1", back.getCode());
		assertEquals(3, back.getQty());
		assertNull(back.getParts());

		// wrapRecords gives a List of Line beans. A class that is not an AbstractRecordBean, such
		// as String, throws WrappedException, and a null array gives null.
		List wrapped = (List) DataRecord.wrapRecords(parts, Line.class.getName());
		assertEquals(2, wrapped.size());
		assertEquals(2, ((Line) wrapped.get(1)).getQty());
		assertThrows(WrappedException.class, () -> DataRecord.wrapRecords(parts, String.class.getName()));
		assertNull(DataRecord.wrapRecords(null, Line.class.getName()));
	}
}
