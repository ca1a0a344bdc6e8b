/*
 * Checks the SQL type code that SqlTypes.toSqlType picks for arrays, boxed and primitive types,
 * String, JDBC types and a class it does not map.
 */
package com.sylelin.framework;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SqlTypesTest {

	@Test
	public void toSqlTypeTestsNamesInItsOrder() {
		assertEquals(SqlTypes.VARBINARY, SqlTypes.toSqlType(byte[].class));
		assertEquals(SqlTypes.ARRAY, SqlTypes.toSqlType(String[].class));
		assertEquals(SqlTypes.INTEGER, SqlTypes.toSqlType(Integer.class));
		assertEquals(SqlTypes.BIGINT, SqlTypes.toSqlType(Long.class));
		assertEquals(SqlTypes.BIGINT, SqlTypes.toSqlType(long.class));
		assertEquals(SqlTypes.INTEGER, SqlTypes.toSqlType(int.class));
		assertEquals(SqlTypes.BINARY, SqlTypes.toSqlType(Byte.class));
		assertEquals(SqlTypes.CHAR, SqlTypes.toSqlType(char.class));
		assertEquals(SqlTypes.BIT, SqlTypes.toSqlType(boolean.class));
		assertEquals(SqlTypes.VARCHAR, SqlTypes.toSqlType(String.class));
		assertEquals(SqlTypes.DATE, SqlTypes.toSqlType(java.sql.Date.class));
		assertEquals(SqlTypes.BLOB, SqlTypes.toSqlType(java.sql.Blob.class));
		assertEquals(-1, SqlTypes.toSqlType(Object.class));
	}
}
