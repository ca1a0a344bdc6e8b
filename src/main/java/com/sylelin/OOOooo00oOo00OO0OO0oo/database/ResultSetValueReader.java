package com.sylelin.OOOooo00oOo00OO0OO0oo.database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * ResultSet的值获取类
 * 用于获取从ResultSet中获取指定字段的值
 * 根据字段对应的SQL数据类型获取响应的Java值
 */
public class ResultSetValueReader {

    /**
     * Maps the column's JDBC type to a boxed Java value, or to its string form when asString is
     * true; columnIndex is 1-based as in JDBC.
     */
    public static Object getColumnValue(ResultSet resultSet, ResultSetMetaData resultSetMetaData, int columnIndex, boolean asString) throws SQLException {
        // 结果集与结果集信息为null，抛出异常
        if (resultSet == null || resultSetMetaData == null) {
            throw new SQLException("ResultSet is null.");
        }

        // This flag is never set to true here, so every branch reads the real column value rather
        // than the fallback.
        boolean useDefaultValue = false;

        // 根据字段类型，确定字段Java数据类型，并返回相应的数据
        switch (resultSetMetaData.getColumnType(columnIndex)) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.OTHER: {
                return useDefaultValue ? new String("") : resultSet.getString(columnIndex);
            }

            case Types.TINYINT: {
                return asString
                        ? String.valueOf(resultSet.getByte(columnIndex))
                        : useDefaultValue ? new Byte("0") : new Byte(resultSet.getByte(columnIndex));
            }

            case Types.SMALLINT: {
                return asString
                        ? String.valueOf(resultSet.getShort(columnIndex))
                        : useDefaultValue ? new Short("0") : new Short(resultSet.getShort(columnIndex));
            }

            case Types.INTEGER: {
                return asString
                        ? String.valueOf(resultSet.getInt(columnIndex))
                        : useDefaultValue ? new Integer(0) : new Integer(resultSet.getInt(columnIndex));
            }

            case Types.BIGINT: {
                return asString
                        ? String.valueOf(resultSet.getLong(columnIndex))
                        : useDefaultValue ? new Long(-1) : new Long(resultSet.getLong(columnIndex));
            }

            // A NUMERIC column with scale 0 is read as a long; any other scale is read as a float,
            // so digits beyond float precision are dropped.
            case Types.NUMERIC: {
                if (resultSetMetaData.getScale(columnIndex) == 0) {
                    return asString
                            ? Long.toString(resultSet.getLong(columnIndex))
                            : useDefaultValue ? new Long(0) : new Long(resultSet.getLong(columnIndex));
                } else {
                    return asString
                            ? Float.toString(resultSet.getFloat(columnIndex))
                            : useDefaultValue ? new Float(0) : new Float(resultSet.getFloat(columnIndex));
                }
            }

            // DECIMAL is always read as a float, whatever its scale.
            case Types.DECIMAL: {
                return asString
                        ? Float.toString(resultSet.getFloat(columnIndex))
                        : useDefaultValue ? new Float(0) : new Float(resultSet.getFloat(columnIndex));
            }

            case Types.DOUBLE: {
                return asString
                        ? String.valueOf(resultSet.getDouble(columnIndex))
                        : useDefaultValue ? new Double(0) : new Double(resultSet.getDouble(columnIndex));
            }

            // FLOAT is read as a double; with asString false it is then narrowed to a Float.
            case Types.FLOAT: {
                return asString
                        ? String.valueOf(resultSet.getDouble(columnIndex))
                        : useDefaultValue ? new Float(0) : new Float(resultSet.getDouble(columnIndex));
            }

            case Types.REAL: {
                return asString
                        ? String.valueOf(resultSet.getFloat(columnIndex))
                        : useDefaultValue ? new Float(0) : new Float(resultSet.getFloat(columnIndex));
            }

            case Types.BIT: {
                return asString
                        ? String.valueOf(resultSet.getBoolean(columnIndex))
                        : useDefaultValue ? new Boolean(false) : new Boolean(resultSet.getBoolean(columnIndex));
            }

            // Only a single byte is read from a BINARY column, not the whole array.
            case Types.BINARY: {
                return asString
                        ? Byte.toString(resultSet.getByte(columnIndex))
                        : useDefaultValue ? new Byte("0") : new Byte(resultSet.getByte(columnIndex));
            }

            // With asString true this yields the array's identity string rather than its contents,
            // and throws if the column is SQL NULL.
            case Types.VARBINARY: {
                return asString
                        ? resultSet.getBytes(columnIndex).toString()
                        : useDefaultValue ? new byte[0] : resultSet.getBytes(columnIndex);
            }

            // The stream is returned unread; it stays tied to the result set's current row.
            case Types.LONGVARBINARY: {
                return asString
                        ? resultSet.getBinaryStream(columnIndex).toString()
                        : useDefaultValue ? null : resultSet.getBinaryStream(columnIndex);
            }

            // When asString is true, a SQL NULL here and in the TIME, TIMESTAMP and default
            // branches throws a NullPointerException from toString().
            case Types.DATE: {
                return asString
                        ? resultSet.getDate(columnIndex).toString()
                        : useDefaultValue ? new Date() : resultSet.getDate(columnIndex);
            }

            case Types.TIME: {
                return asString
                        ? resultSet.getTime(columnIndex).toString()
                        : useDefaultValue ? new Time(System.currentTimeMillis()) : resultSet.getTime(columnIndex);
            }

            case Types.TIMESTAMP: {
                return asString
                        ? resultSet.getTimestamp(columnIndex).toString()
                        : useDefaultValue ? new Timestamp(System.currentTimeMillis()) : resultSet.getTimestamp(columnIndex);
            }

            // A NULL-typed column gives the literal text "NULL" when asString is true, and Java
            // null otherwise.
            case Types.NULL: {
                return asString ? "NULL" : null;
            }

            default: {
                return asString ? resultSet.getObject(columnIndex).toString() : resultSet.getObject(columnIndex);
            }
        }
    }
}
