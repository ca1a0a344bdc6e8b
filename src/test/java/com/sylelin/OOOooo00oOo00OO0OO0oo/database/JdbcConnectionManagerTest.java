/*
 * Runs JdbcConnectionManager against the configured live database, which sqlFragmentsPerDatabase
 * requires to be PostgreSQL. The three tests cover direct connections, pooled connections, and the
 * SQL text built for each database type. pooledConnections changes shared static state: the
 * JDBCDriver property, the driver class name and the static pool field. It restores all three in
 * finally so later tests start with no pool.
 */
package com.sylelin.OOOooo00oOo00OO0OO0oo.database;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.junit.Test;

import com.sylelin.assets.config.PropertiesLoader;

/** Works on a temporary table of its own session, so it leaves nothing in the shared database. */
public class JdbcConnectionManagerTest {

	/** Direct connection (IsStandAloneMode=true): queries, updates, identifiers and calls on one session. */
	@Test
	public void directConnection() throws Exception {
		JdbcConnectionManager m = new JdbcConnectionManager();
		try {
			// A temp table exists only in the session that created it, so every later statement
			// here has to run on the same connection.
			m.execute("create temp table dt_seq (n integer, s varchar(20))");
			// nextIdentifier gives 1 on an empty table. After 41 and 7 are inserted it gives 42,
			// one above the largest value.
			assertEquals("an empty table starts at 1", 1, m.nextIdentifier("dt_seq", "n"));
			m.executeBatch(new String[] {"insert into dt_seq values (41, 'a')",
				"insert into dt_seq values (7, '" + JdbcConnectionManager.escapeQuotes("O'Neil") + "')"});
			assertEquals(42, m.nextIdentifier("dt_seq", "n"));

			m.executeQuery("select n, s from dt_seq order by n");
			assertTrue(m.next());
			// Ordered by n, so the first row is 7. Columns can be read by 1-based index or by
			// label, and the label "N" matches column n despite the different case.
			assertEquals(7, m.getInt(1));
			assertEquals("O'Neil", m.getString("s"));
			assertTrue(m.next());
			assertEquals(41, m.getInt("N"));
			assertFalse(m.next());

			// openQuery returns its own wrapper, and the hasRows calls before own.next() must not
			// disturb its cursor.
			ResultSetWrapper own = m.openQuery("select s from dt_seq order by n");
			assertTrue(m.hasRows("select 1 from dt_seq where n = 41"));
			assertFalse(m.hasRows("select 1 from dt_seq where n = 0"));
			assertTrue("openQuery's result outlives the manager's next query", own.next());
			assertEquals("O'Neil", own.getString(1));
			own.close();

			assertEquals("a", m.queryString("select s from dt_seq where n = 41"));
			// No row gives "" from queryString and -1 from queryInt.
			assertEquals("", m.queryString("select s from dt_seq where n = 0"));
			assertEquals(2, m.queryInt("select count(*) from dt_seq"));
			assertEquals(-1, m.queryInt("select n from dt_seq where n = 0"));

			// JDBC call escape syntax; on PostgreSQL this calls the built-in upper function.
			CallableStatement cs = m.prepareCall("{? = call upper(?)}");
			cs.registerOutParameter(1, Types.VARCHAR);
			cs.setString(2, "abc");
			cs.execute();
			assertEquals("ABC", cs.getString(1));
			cs.close();
			Connection c = m.getConnection();
			m.closeConnection();
			// In direct mode closeConnection closes the real connection. The finally block calls
			// it again, so a second call on a closed manager has to be tolerated.
			assertTrue(c.isClosed());
		} finally {
			m.closeConnection();
		}
	}

	/** A failed pool start is retried; closeConnection leaves pooled connections open; pooling stays this manager's own choice. */
	@Test
	public void pooledConnections() throws Exception {
		Properties p = PropertiesLoader.getProperties();
		String driver = p.getProperty("JDBCDriver");
		try {
			// A driver class that does not exist makes the pool's start fail.
			p.setProperty("JDBCDriver", "no.such.Driver");
			JdbcConnectionManager m0 = new JdbcConnectionManager(true);
			try {
				m0.executeQuery("select 1");
				fail();
			} catch (SQLException expected) {
			}
			p.setProperty("JDBCDriver", driver);
			// The same manager succeeds once the property is restored, showing the failed start is
			// tried again rather than remembered.
			assertEquals(4, m0.queryInt("select 4"));
			m0.closeConnection();

			JdbcConnectionManager m1 = new JdbcConnectionManager(true);
			JdbcConnectionManager m2 = new JdbcConnectionManager(true);
			assertEquals(5, m1.queryInt("select 5"));
			assertEquals("x", m2.queryString("select 'x'"));
			Connection c1 = m1.getConnection();
			Connection c2 = m2.getConnection();
			// Each pooled manager gets its own connection.
			assertNotSame(c1, c2);
			m1.closeConnection();
			// In pooled mode closeConnection leaves the connection open for reuse, and the other
			// manager's connection is not affected either.
			assertFalse(c1.isClosed());
			assertFalse(c2.isClosed());
			assertEquals(6, m2.queryInt("select 6"));
			// m2 keeps the same connection across its queries.
			assertSame(c2, m2.getConnection());
			m2.closeConnection();

			// The no-argument constructor still connects directly after a pool exists.
			JdbcConnectionManager direct = new JdbcConnectionManager();
			assertEquals(7, direct.queryInt("select 7"));
			Connection c3 = direct.getConnection();
			direct.closeConnection();
			assertTrue("IsStandAloneMode=true: still a direct connection", c3.isClosed());
		} finally {
			p.setProperty("JDBCDriver", driver);
			// The static driver name is set again because the failed start may have left the bad
			// name behind.
			JdbcConnectionManager.setDriverClassName(driver);
			JdbcConnectionManager.shutdownPool();
			// shutdownPool keeps the pool object; clear it so later tests start without a pool
			Field pool = JdbcConnectionManager.class.getDeclaredField("pool");
			pool.setAccessible(true);
			pool.set(null, null);
		}
	}

	/** Quote escaping and the date fragments per database type; the PostgreSQL ones run on the database. */
	@Test
	public void sqlFragmentsPerDatabase() throws Exception {
		assertEquals("O''Neil''s", JdbcConnectionManager.escapeQuotes("O'Neil's"));
		assertEquals("", JdbcConnectionManager.escapeQuotes(null));
		int type = JdbcConnectionManager.getDatabaseType();
		// The PostgreSQL assertions below only hold on that database type.
		assertEquals(JdbcConnectionManager.DB_POSTGRESQL, type);
		try {
			JdbcConnectionManager.setDatabaseType(JdbcConnectionManager.DB_MSSQL);
			// On MSSQL the date goes through convert with style 21.
			assertEquals("convert(datetime,'2024-03-05',21)", JdbcConnectionManager.toDateExpression("2024-03-05"));
			assertEquals("getdate()", JdbcConnectionManager.getCurrentDateFunction());
			JdbcConnectionManager.setDatabaseType(JdbcConnectionManager.DB_ORACLE);
			assertEquals("to_date('2024-03-05','YYYY-MM-DD')", JdbcConnectionManager.toDateExpression("2024-03-05"));
			assertEquals("SYSDATE", JdbcConnectionManager.getCurrentDateFunction());
			JdbcConnectionManager.setDatabaseType(JdbcConnectionManager.DB_MYSQL);
			assertEquals("'2024-03-05'", JdbcConnectionManager.toDateExpression("2024-03-05"));
		} finally {
			// Restored in finally because the database type is static and shared by all code in
			// the process.
			JdbcConnectionManager.setDatabaseType(type);
		}
		// With the type restored to PostgreSQL, the current date is CURRENT_TIMESTAMP.
		assertEquals("CURRENT_TIMESTAMP", JdbcConnectionManager.getCurrentDateFunction());
		JdbcConnectionManager m = new JdbcConnectionManager();
		try {
			// The PostgreSQL date expression is run on the database, and its text comes back as
			// 2024-03-05.
			assertEquals("2024-03-05", m.queryString("select " + JdbcConnectionManager.toDateExpression("2024-03-05")));
			assertTrue(m.hasRows("select 1 where " + JdbcConnectionManager.getCurrentDateFunction() + " > "
				+ JdbcConnectionManager.toDateExpression("2000-01-01")));
		} finally {
			m.closeConnection();
		}
	}
}
