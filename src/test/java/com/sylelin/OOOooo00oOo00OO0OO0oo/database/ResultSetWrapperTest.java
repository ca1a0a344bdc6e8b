package com.sylelin.OOOooo00oOo00OO0OO0oo.database;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

/** How column values, kinds and integers are read, per PostgreSQL column type. */
public class ResultSetWrapperTest {
	/**
	 * Column positions used below: n0=1, n2=2, d=3, ts=4, d2=5, v=6, i=7, b=8, f=9, t=10.
	 */
	private static final String SQL = "select 12::numeric(10,0) as n0, 2.5::numeric(10,2) as n2, null::date as d,"
		+ " null::timestamp as ts, date '2024-03-05' as d2, 'x'::varchar as v, 4 as i, 5::bigint as b,"
		+ " 1.5::float8 as f, true as t";

	@Test
	public void valuesKindsAndIntegers() throws Exception {
		JdbcConnectionManager m = new JdbcConnectionManager();
		try {
			m.executeQuery(SQL);
			assertTrue(m.next());
			// ResultSetValueReader: NUMERIC with scale 0 is a Long, with another scale a BigDecimal
			assertEquals(Long.valueOf(12), m.getObject(1));
			// BigDecimal.equals also compares scale, so numeric(10,2) must come back as 2.50, not
			// 2.5. "N2" also shows that lookup by name ignores case.
			assertEquals(new BigDecimal("2.50"), m.getObject("N2"));
			assertEquals("2.50", m.getString(2));
			// NULL dates: no object, and an empty string through the wrapper
			assertNull(m.getObject(3));
			assertEquals("", m.getString(3));
			assertEquals("", m.getString(4));
			assertEquals("2024-03-05", m.getString(5));
			assertEquals(Long.valueOf(5), m.getObject(8));
			assertEquals(Double.valueOf(1.5), m.getObject(9));
			assertEquals(Boolean.TRUE, m.getObject(10));

			// ResultSetWrapper.getColumnKind: NUMERIC is not in the number list and reads as a string
			assertArrayEquals(new int[] {ResultSetWrapper.TYPE_STRING, ResultSetWrapper.TYPE_STRING,
				ResultSetWrapper.TYPE_DATE, ResultSetWrapper.TYPE_DATE, ResultSetWrapper.TYPE_DATE,
				ResultSetWrapper.TYPE_STRING, ResultSetWrapper.TYPE_NUMBER, ResultSetWrapper.TYPE_NUMBER,
				ResultSetWrapper.TYPE_NUMBER, ResultSetWrapper.TYPE_BOOLEAN}, m.getColumnKinds());

			// getInt converts only Integer and Long values; anything else is -1
			assertEquals(12, m.getInt("n0"));
			assertEquals(4, m.getInt(7));
			assertEquals(5, m.getInt(8));
			// 2.50 is a BigDecimal, so the result is -1 rather than 2. An unknown column also
			// gives -1, not an exception.
			assertEquals(-1, m.getInt(2));
			assertEquals(-1, m.getInt("v"));
			assertEquals(-1, m.getInt("d"));
			assertEquals(-1, m.getInt("missing"));
		} finally {
			m.closeConnection();
		}
	}

	/** SQL NULL is null (an empty string by name) for every type; decimals and bytes keep all their digits. */
	@Test
	public void nullsDecimalsAndBytes() throws Exception {
		JdbcConnectionManager m = new JdbcConnectionManager();
		try {
			m.executeQuery("select null::int as ni, null::timestamp as nts, null::int[] as na,"
				+ " 123456789.12::numeric(12,2) as big, sum(x) as s, 'ab'::bytea as bin"
				+ " from (values (1.25::numeric(5,2)), (2)) v(x)");
			assertTrue(m.next());
			assertNull(m.getObject(1));
			assertEquals("", m.getString("ni"));
			assertEquals("", m.getString("nts"));
			assertEquals("", m.getString("na"));
			assertEquals(new BigDecimal("123456789.12"), m.getObject("big"));
			assertEquals("123456789.12", m.getString(4));
			// The sum of 1.25 and 2 as numeric(5,2) is 3.25, still with scale 2.
			assertEquals(new BigDecimal("3.25"), m.getObject("s"));
			assertArrayEquals("ab".getBytes(), (byte[]) m.getObject("bin"));
			// bytea read as text is PostgreSQL's hex form: "ab" is the bytes 0x61 0x62.
			assertEquals("\\x6162", m.getString("bin"));
		} finally {
			m.closeConnection();
		}
	}
}
