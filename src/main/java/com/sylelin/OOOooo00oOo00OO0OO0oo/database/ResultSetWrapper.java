/*
 * Wraps a JDBC ResultSet together with the metadata read from it when it is set, and exposes
 * column counts, names, SQL types, a coarse kind code and typed cell reads. The metadata is the
 * shared state: the column queries throw SQLException when it is absent, while the value getters
 * swallow errors and return fallbacks such as null, "", -1 or 0. Cell values go through readValue,
 * which hands both the result set and its metadata to ResultSetValueReader. Callers set a result
 * set, advance rows with next, read cells, then call close, which clears both fields.
 */
package com.sylelin.OOOooo00oOo00OO0OO0oo.database;

import com.sylelin.framework.util.DebugLog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 数据结果封装类
 */
public class ResultSetWrapper {

	/**
	 * Column kind codes; getColumnKind maps each java.sql.Types value onto one of these, and the
	 * numbers serve only as distinct tags.
	 */
	public final static int TYPE_STRING = 0;

	public final static int TYPE_NUMBER = 1;

	public final static int TYPE_DATE = 2;

	public final static int TYPE_BOOLEAN = 3;

	public final static int TYPE_OTHER = 100;

	private JdbcConnectionManager database = null;

	private ResultSet resultSet = null;

	private ResultSetMetaData metaData = null;

	/**
	 * setResultSet reads the metadata right away, so a wrapper built with a null result set has no
	 * metadata and its column queries throw until one is set.
	 */
	public ResultSetWrapper(JdbcConnectionManager database, ResultSet resultSet) {
		this.database = database;
		setResultSet(resultSet);
	}

	public ResultSetWrapper(JdbcConnectionManager database) {
		this(database, null);
	}

	public void setDatabase(JdbcConnectionManager dbConnection) {
		this.database = dbConnection;
	}

	/**
	 * If getMetaData() throws, metaData is cleared, so the getters report "ResultSet is null."
	 * rather than describe an older ResultSet.
	 */
	public void setResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
		if (this.resultSet != null) {
			try {
				metaData = this.resultSet.getMetaData();
			} catch (Exception ex) {
				metaData = null;
			}
		}
	}

	/**
	 * Both fields must be set, so a result set whose metadata could not be read is treated as
	 * absent.
	 */
	public ResultSet getResultSet() throws SQLException {
		if (resultSet == null || metaData == null) {
			throw new SQLException("ResultSet is null.");
		}
		return resultSet;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		if (resultSet == null || metaData == null) {
			throw new SQLException("ResultSetMetaData is null.");
		}
		return metaData;
	}

	/**
	 * Closing twice is harmless because the fields are nulled after the first close; afterwards
	 * the column queries throw until setResultSet is called again.
	 */
	public void close() throws SQLException {
		if (resultSet != null) {
			resultSet.close();
		}
		resultSet = null;
		metaData = null;
	}

	public int getColumnCount() throws SQLException {
		if (metaData == null) {
			throw new SQLException("ResultSet is null.");
		}
		return metaData.getColumnCount();
	}

	public String[] getColumnNames() throws SQLException {
		if (metaData == null) {
			throw new SQLException("ResultSet is null.");
		}
		String[] retCol = new String[this.getColumnCount()];
		// JDBC columns are 1-based, so index i fills slot i - 1; for three columns the names of
		// columns 1, 2, 3 land at 0, 1, 2.
		for (int i = 1; i <= retCol.length; i++) {
			retCol[i - 1] = metaData.getColumnName(i);
		}
		return retCol;
	}

	/**
	 * from java.sql.Types
	 */
	public int getColumnType(int columnIndex) throws SQLException {
		if (metaData == null) {
			throw new SQLException("ResultSet is null.");
		}
		return metaData.getColumnType(columnIndex);
	}

	/**
	 * 将java.sql.Types映射为TYPE_*类型
	 */
	public int getColumnKind(int columnIndex) throws SQLException {
		if (metaData == null) {
			throw new SQLException("ResultSet is null.");
		}
		// Only the listed SQL types get their own kind; anything else, such as NUMERIC, DECIMAL or
		// BOOLEAN, falls through to TYPE_STRING.
		switch (metaData.getColumnType(columnIndex)) {
		case Types.CHAR:
		case Types.VARCHAR:
			return ResultSetWrapper.TYPE_STRING;

		case Types.BIT:
			return TYPE_BOOLEAN;

		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.DOUBLE:
			return ResultSetWrapper.TYPE_NUMBER;

		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return ResultSetWrapper.TYPE_DATE;

		default:
			return ResultSetWrapper.TYPE_STRING;
		}
	}

	public int[] getColumnKinds() throws SQLException {
		if (metaData == null) {
			throw new SQLException("ResultSet is null.");
		}
		int[] retCol = new int[this.getColumnCount()];
		for (int i = 1; i <= retCol.length; i++) {
			retCol[i - 1] = this.getColumnKind(i);
		}
		return retCol;
	}

	/**
	 * 是否存在AutoIncrement的字段
	 * 
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean hasAutoIncrement() throws SQLException {
		if (metaData == null) {
			throw new SQLException("ResultSet is null.");
		}
		int columnCount = getColumnCount();
		// Stops at the first auto-increment column, so only that index is logged.
		for (int i = 1; i <= columnCount; i++) {
			if (metaData.isAutoIncrement(i)) {
				DebugLog.printLineDebug("Has AutoIncrement field(" + i + ")");
				return true;
			}
		}
		return false;
	}

	/**
	 * The getObject, getString and getInt getters reach cell values through here; toString asks
	 * the reader for a string form instead of the raw object.
	 */
	protected Object readValue(int columnIndex, boolean toString)
			throws SQLException {
		return ResultSetValueReader.getColumnValue(resultSet, metaData,
				columnIndex, toString);
	}

	public Object getObject(int columnIndex) {
		try {
			// Any SQLException, such as an index out of range, yields null, so a null result does
			// not tell a SQL NULL apart from a failure.
			return readValue(columnIndex, false);
		} catch (SQLException ex) {
		}
		return null;
	}

	public Object getObject(String columnName) {
		try {
			// The name is upper-cased before lookup, so "userId" is looked up as "USERID"; a null
			// name throws NullPointerException, which this catch does not handle.
			int columnIndex = resultSet.findColumn(columnName.toUpperCase());
			return readValue(columnIndex, false);
		} catch (SQLException ex) {
		}
		return null;
	}

	public String getString(int columnIndex) {
		try {
			String strForReturn = (String) readValue(columnIndex, true);
			// A null value becomes "", so callers never receive null from this getter.
			if (strForReturn == null) {
				strForReturn = "";
			}
			return strForReturn;
		} catch (Exception ex) {
			DebugLog.printLineDebug("error：" + ex.toString());
		}
		return "";
	}

	public String getString(String columnName) {
		try {
			int columnIndex = resultSet.findColumn(columnName.toUpperCase());
			String strForReturn = (String) readValue(columnIndex, true);
			if (strForReturn == null) {
				strForReturn = "";
			}
			return strForReturn;
		} catch (SQLException ex) {
			DebugLog.printLineDebug("error：" + ex.toString());
		}
		return "";
	}

	public int getInt(String columnName) {
		try {
			Object obj = getObject(columnName);
			// Only Integer and Long values convert; a Long is narrowed by intValue, so 4294967297L
			// becomes 1, and any other type or a null cell gives -1.
			if (obj instanceof Integer) {
				return ((Integer) obj).intValue();
			} else if (obj instanceof Long) {
				return ((Long) obj).intValue();
			}
			return -1;
		} catch (Exception ex) {
		}
		return -1;
	}

	public int getInt(int columnIndex) {
		try {
			Object obj = getObject(columnIndex);
			if (obj instanceof Integer) {
				return ((Integer) obj).intValue();
			} else if (obj instanceof Long) {
				return ((Long) obj).intValue();
			}
			return -1;
		} catch (Exception ex) {
		}
		return -1;
	}

	public long getLong(String columnName) {
		try {
			// Errors give -1, which cannot be told apart from a stored -1.
			return resultSet.getLong(columnName.toUpperCase());
		} catch (SQLException ex) {
		}
		return -1;
	}

	public long getLong(int columnIndex) {
		try {
			return resultSet.getLong(columnIndex);
		} catch (SQLException ex) {
		}
		return -1;
	}

	public float getFloat(String columnName) {
		try {
			// Errors give 0, which cannot be told apart from a stored zero.
			return resultSet.getFloat(columnName.toUpperCase());
		} catch (SQLException ex) {
		}
		return 0;
	}

	public float getFloat(int columnIndex) {
		try {
			return resultSet.getFloat(columnIndex);
		} catch (SQLException ex) {
		}
		return 0;
	}

	public boolean next() throws SQLException {
		// Only the result set is checked, not the metadata, so rows can be stepped even when
		// getResultSet would throw.
		if (resultSet == null) {
			throw new SQLException("ResultSet is null.");
		}
		return resultSet.next();
	}

}
