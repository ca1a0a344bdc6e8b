package com.sylelin.registry.lookup;

import static com.sylelin.app.module.company.dao.CompanyDAOTest.sql;
import static org.junit.Assert.*;

import com.sylelin.OOOooo00oOo00OO0OO0oo.database.JdbcConnectionManager;
import com.sylelin.framework.DataRecord;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/** Uses its own TIDFACTORY rows (DT...) and reads the shared rows' values before calling. */
public class IdGeneratorTest {

	/**
	 * Reads a rule's current ID_VALUE on its own connection, closed even when the query fails.
	 */
	private static int value(String name) throws Exception {
		JdbcConnectionManager m = new JdbcConnectionManager();
		try {
			PreparedStatement ps = m.prepareStatement("select ID_VALUE from tidfactory where ID_NAME=?");
			ps.setString(1, name);
			m.executeQueryPrepared(ps);
			m.next();
			return m.getInt(1);
		} finally {
			m.closeConnection();
		}
	}

	/**
	 * Test rules start with DT so cleanUp removes them and leaves the shared rules alone.
	 */
	private static void rule(String name, String prefix, int value, String suffix, String format) throws Exception {
		sql("insert into tidfactory (ID_NAME,ID_PREFIX,ID_VALUE,ID_SUFFIX,FORMAT_STRING) values (?,?,?,?,?)",
			name, prefix, value, suffix, format);
	}

	/**
	 * Pads to two digits: 7 gives "07", 12 stays "12".
	 */
	private static String two(int n) {
		return n < 10 ? "0" + n : "" + n;
	}

	@After
	public void cleanUp() throws Exception {
		sql("delete from tidfactory where ID_NAME like 'DT%'");
	}

	/** An empty FORMAT_STRING gives prefix + raw value + suffix; a block of n returns its last number. */
	@Test
	public void generateIdWithoutPattern() throws Exception {
		rule("DTPLAIN", "P-", 10, "-S", "");
		// From 10, one id gives 11; a block of 3 then takes 12 to 14 and returns 14, which is also
		// what is stored.
		assertEquals("P-11-S", IdGenerator.generateId("DTPLAIN"));
		assertEquals("P-14-S", IdGenerator.generateId("DTPLAIN", 3));
		assertEquals(14, value("DTPLAIN"));
	}

	/** Date letters take today's date, '0' the plain value, a digit the value zero-padded; other characters stay. */
	@Test
	public void generateIdWithDatePattern() throws Exception {
		rule("DTPAT", "X", 6, "Z", "Y/y/M/D-0-4.6");
		Calendar c = Calendar.getInstance();
		String year = "" + c.get(Calendar.YEAR);
		// With value 7: Y is the full year, y its last two digits, M and D month and day
		// (Calendar.MONTH counts from 0, hence +1), 0 gives "7", 4 gives "0007", 6 gives "000007".
		assertEquals("X" + year + "/" + year.substring(2) + "/" + two(c.get(Calendar.MONTH) + 1) + "/"
			+ two(c.get(Calendar.DAY_OF_MONTH)) + "-7-0007.000007Z", IdGenerator.generateId("DTPAT", 1));
	}

	/** Sub-task ids and the three kinds of generateIdFor, each advancing its own rule by one. */
	@Test
	public void subtaskAndTypedIds() throws Exception {
		Calendar c = Calendar.getInstance();
		String yearMonth = ("" + c.get(Calendar.YEAR)).substring(2) + two(c.get(Calendar.MONTH) + 1);
		// Shared rules are advanced by each run, so the expected id is the current value plus one,
		// read just before the call.
		int sub = value("SUBTASKID") + 1;
		assertEquals("S" + "T9" + String.format("%04d", sub), IdGenerator.generateSubtaskId("T9"));

		DataRecord r = new DataRecord();
		r.setString("CHARGE_CODE", "Ocean Freight");
		r.setString("SHIPMENT_TYPE_NAME", "Sea Export");
		r.setDate("ACTUAL_ON_BOARD_DATE", new Date());
		int bl = value("BILLOFLADINGNO") + 1;
		// The number is padded to five digits after "BL" and year-month, so 42 gives "BL" + yymm +
		// "00042".
		assertEquals("BL" + yearMonth + String.format("%05d", bl), IdGenerator.generateIdFor(IdGenerator.TYPE_BILL_OF_LADING, r));
		int charge = value("CHARGEID") + 1;
		assertEquals("CHOF" + charge, IdGenerator.generateIdFor(IdGenerator.TYPE_CHARGE_CODE, r));
		r.setString("SHIPMENT_TYPE_NAME", "air");
		int job = value("JOBNO") + 1;
		// A lower-case type "air" still gives "AI".
		assertEquals("J" + yearMonth + "AI" + String.format("%04d", job), IdGenerator.generateIdFor(IdGenerator.TYPE_SHIPMENT, r));
		assertEquals("", IdGenerator.generateIdFor(99, r));
		// Type 99 gives "" and does not advance JOBNO, which still holds the last shipment's
		// number.
		assertEquals(job, value("JOBNO"));
	}

	/** Callers reserving the same rule at once each get their own number. */
	@Test
	public void concurrentReservationsGetDistinctIds() throws Exception {
		rule("DTRACE", "", 0, "", "");
		Set<String> ids = Collections.synchronizedSet(new HashSet<String>());
		Thread[] t = new Thread[4];
		for (int i = 0; i < t.length; i++) {
			// Four threads of ten ids each; 40 distinct ids and a stored value of 40 prove no
			// number was handed out twice or lost.
			t[i] = new Thread(() -> { for (int j = 0; j < 10; j++) ids.add(IdGenerator.generateId("DTRACE")); });
			t[i].start();
		}
		for (Thread x : t) x.join();
		assertEquals(40, ids.size());
		assertEquals(40, value("DTRACE"));
	}

	/** The program reserves a CAVID and a SUBTASKID and prints an abbreviation. */
	@Test
	public void mainReservesIds() throws Exception {
		int cav = value("CAVID");
		int sub = value("SUBTASKID");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			IdGenerator.main(new String[0]);
		} finally {
			// Restored in finally so a failing main does not leave System.out redirected for later
			// tests.
			System.setOut(out);
		}
		assertEquals("SE", buf.toString().trim());
		assertEquals(cav + 1, value("CAVID"));
		assertEquals(sub + 1, value("SUBTASKID"));
	}

	/** Each id opens two managers; both close, so the database's session count stays where it was. */
	@Test
	public void generatingIdsLeavesNoConnectionOpen() throws Exception {
		rule("DTCONN", "", 1, "", "");
		// Both counts include the connection sessions() opens itself, so that one cancels out.
		int before = sessions();
		for (int i = 0; i < 30; i++) IdGenerator.generateId("DTCONN");
		assertEquals(before, sessions());
	}

	private static int sessions() throws Exception {
		JdbcConnectionManager m = new JdbcConnectionManager();
		try {
			// pg_stat_activity ties this test to PostgreSQL.
			m.executeQueryPrepared(m.prepareStatement("select count(*) from pg_stat_activity where datname = current_database()"));
			m.next();
			return m.getInt(1);
		} finally {
			m.closeConnection();
		}
	}
}
