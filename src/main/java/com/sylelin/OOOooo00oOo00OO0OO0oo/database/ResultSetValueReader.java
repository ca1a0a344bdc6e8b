/*
 * Converts one column of a JDBC result set's current row into a Java value, or into text when the
 * caller asks for strings. getColumnValue reads the SQL type the metadata reports for that column
 * and calls the matching typed getter. Primitive getters report SQL NULL as 0 or false, so their
 * results pass through nullIfWasNull, which asks the result set whether the value just read was
 * NULL. Object-returning getters already give null for SQL NULL and are returned directly. The
 * caller must have moved the cursor onto a row first.
 */
package com.sylelin.OOOooo00oOo00OO0OO0oo.database;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Objects;

/**
 * ResultSet的值获取类
 * 用于获取从ResultSet中获取指定字段的值
 * 根据字段对应的SQL数据类型获取响应的Java值
 */
public class ResultSetValueReader {

    /**
     * Maps the column's JDBC type to a boxed Java value, or to its string form when asString is
     * true; columnIndex is 1-based as in JDBC. SQL NULL gives null, except in a NULL-typed column.
     */
    public static Object getColumnValue(ResultSet resultSet, ResultSetMetaData resultSetMetaData, int columnIndex, boolean asString) throws SQLException {
        // 结果集与结果集信息为null，抛出异常
        if (resultSet == null || resultSetMetaData == null) {
            // The same message is used when only the metadata is null.
            throw new SQLException("ResultSet is null.");
        }

        boolean useDefaultValue = false;

        // 根据字段类型，确定字段Java数据类型，并返回相应的数据
        switch (resultSetMetaData.getColumnType(columnIndex)) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.OTHER: {
                // Text and OTHER columns come back as the driver's string whether or not asString
                // is set, and SQL NULL yields null.
                return useDefaultValue ? "" : resultSet.getString(columnIndex);
            }

            case Types.TINYINT: {
                // The argument is built before nullIfWasNull runs, so the wasNull check sees this
                // getter: a NULL TINYINT reads as 0, becomes "0" or Byte 0, and is then replaced
                // by null.
                return nullIfWasNull(resultSet, asString
                        ? String.valueOf(resultSet.getByte(columnIndex))
                        : useDefaultValue ? new Byte("0") : new Byte(resultSet.getByte(columnIndex)));
            }

            case Types.SMALLINT: {
                return nullIfWasNull(resultSet, asString
                        ? String.valueOf(resultSet.getShort(columnIndex))
                        : useDefaultValue ? new Short("0") : new Short(resultSet.getShort(columnIndex)));
            }

            case Types.INTEGER: {
                return nullIfWasNull(resultSet, asString
                        ? String.valueOf(resultSet.getInt(columnIndex))
                        : useDefaultValue ? new Integer(0) : new Integer(resultSet.getInt(columnIndex)));
            }

            case Types.BIGINT: {
                return nullIfWasNull(resultSet, asString
                        ? String.valueOf(resultSet.getLong(columnIndex))
                        : useDefaultValue ? new Long(-1) : new Long(resultSet.getLong(columnIndex)));
            }

            // A NUMERIC column with a precision and scale 0 is read as a long; any other, such as an
            // unconstrained numeric (precision 0), is read exactly as a BigDecimal.
            case Types.NUMERIC: {
                // For example, NUMERIC(10,0) has precision 10 and scale 0 and takes the long
                // branch, while NUMERIC(10,2) has scale 2 and takes the BigDecimal branch.
                if (resultSetMetaData.getScale(columnIndex) == 0 && resultSetMetaData.getPrecision(columnIndex) > 0) {
                    return nullIfWasNull(resultSet, asString
                            ? Long.toString(resultSet.getLong(columnIndex))
                            : useDefaultValue ? new Long(0) : new Long(resultSet.getLong(columnIndex)));
                } else {
                    // getString and getBigDecimal return null for SQL NULL themselves, so no
                    // wasNull check is needed here.
                    return asString
                            ? resultSet.getString(columnIndex)
                            : useDefaultValue ? BigDecimal.ZERO : resultSet.getBigDecimal(columnIndex);
                }
            }

            // DECIMAL is always read exactly as a BigDecimal, whatever its scale.
            case Types.DECIMAL: {
                return asString
                        ? resultSet.getString(columnIndex)
                        : useDefaultValue ? BigDecimal.ZERO : resultSet.getBigDecimal(columnIndex);
            }

            case Types.DOUBLE: {
                return nullIfWasNull(resultSet, asString
                        ? String.valueOf(resultSet.getDouble(columnIndex))
                        : useDefaultValue ? new Double(0) : new Double(resultSet.getDouble(columnIndex)));
            }

            // FLOAT is double precision in JDBC and is read as a double.
            case Types.FLOAT: {
                return nullIfWasNull(resultSet, asString
                        ? String.valueOf(resultSet.getDouble(columnIndex))
                        : useDefaultValue ? new Double(0) : new Double(resultSet.getDouble(columnIndex)));
            }

            case Types.REAL: {
                return nullIfWasNull(resultSet, asString
                        ? String.valueOf(resultSet.getFloat(columnIndex))
                        : useDefaultValue ? new Float(0) : new Float(resultSet.getFloat(columnIndex)));
            }

            case Types.BIT: {
                return nullIfWasNull(resultSet, asString
                        ? String.valueOf(resultSet.getBoolean(columnIndex))
                        : useDefaultValue ? new Boolean(false) : new Boolean(resultSet.getBoolean(columnIndex)));
            }

            // Binary columns give the whole byte array, or the driver's text form of the bytes when
            // asString is true.
            case Types.BINARY: {
                return asString
                        ? resultSet.getString(columnIndex)
                        : useDefaultValue ? new byte[0] : resultSet.getBytes(columnIndex);
            }

            case Types.VARBINARY: {
                return asString
                        ? resultSet.getString(columnIndex)
                        : useDefaultValue ? new byte[0] : resultSet.getBytes(columnIndex);
            }

            case Types.LONGVARBINARY: {
                // Unlike the other binary types this returns a stream rather than an array; under
                // JDBC it reads from the current row and should be consumed before another column
                // is read or the cursor moves.
                return asString
                        ? resultSet.getString(columnIndex)
                        : useDefaultValue ? null : resultSet.getBinaryStream(columnIndex);
            }

            case Types.DATE: {
                return asString
                        ? Objects.toString(resultSet.getDate(columnIndex), null)
                        : useDefaultValue ? new Date() : resultSet.getDate(columnIndex);
            }

            case Types.TIME: {
                return asString
                        ? Objects.toString(resultSet.getTime(columnIndex), null)
                        : useDefaultValue ? new Time(System.currentTimeMillis()) : resultSet.getTime(columnIndex);
            }

            case Types.TIMESTAMP: {
                return asString
                        ? Objects.toString(resultSet.getTimestamp(columnIndex), null)
                        : useDefaultValue ? new Timestamp(System.currentTimeMillis()) : resultSet.getTimestamp(columnIndex);
            }

            case Types.NULL: {
                // A column typed NULL has no value to read, so nothing is fetched from the result
                // set.
                return asString ? "NULL" : null;
            }

            default: {
                // Any type not listed, such as CLOB or ARRAY, is handed to getObject and keeps the
                // driver's own mapping.
                return asString ? Objects.toString(resultSet.getObject(columnIndex), null) : resultSet.getObject(columnIndex);
            }
        }
    }

    /**
     * SQL NULL read through a primitive getter gives null, not that getter's 0 or false.
     */
    private static Object nullIfWasNull(ResultSet resultSet, Object value) throws SQLException {
        // wasNull only describes the most recent getter call, so this must run straight after the
        // caller's one read, with no other column read in between.
        return resultSet.wasNull() ? null : value;
    }
}
