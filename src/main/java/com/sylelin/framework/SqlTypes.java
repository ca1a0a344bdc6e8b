/*
 * Maps between Java classes and integer SQL type codes, and keeps a table of date patterns.
 * toSqlType goes from a Class to a code by testing its name against substrings. toJavaClass goes
 * from a type name back to a Class, giving primitive classes for wrapper names and loading any
 * other name by reflection. The codes from BIT to REF carry the same numbers as the same-named
 * constants in java.sql.Types.
 */
package com.sylelin.framework;

public class SqlTypes {
  public static final int BIT = -7;
  public static final int TINYINT = -6;
  public static final int SMALLINT = 5;
  public static final int INTEGER = 4;
  public static final int BIGINT = -5;
  public static final int FLOAT = 6;
  public static final int REAL = 7;
  public static final int DOUBLE = 8;
  public static final int NUMERIC = 2;
  public static final int DECIMAL = 3;
  public static final int CHAR = 1;
  public static final int VARCHAR = 12;
  public static final int LONGVARCHAR = -1;
  public static final int DATE = 91;
  public static final int TIME = 92;
  public static final int TIMESTAMP = 93;
  public static final int BINARY = -2;
  public static final int VARBINARY = -3;
  public static final int LONGVARBINARY = -4;
  public static final int NULL = 0;
  public static final int OTHER = 1111;
  public static final int JAVA_OBJECT = 2000;
  public static final int DISTINCT = 2001;
  public static final int STRUCT = 2002;
  public static final int ARRAY = 2003;
  public static final int BLOB = 2004;
  public static final int CLOB = 2005;
  public static final int REF = 2006;
  public static final int LEGACY_CODE = 101;

  public static final String JAVA_STRING_CLASS_NAME = "java.long.String";
  public static final String INT_TYPE_NAME = "int";
  public static final String FLOAT_TYPE_NAME = "float";

  // Date formats
  public static String DATE_FORMATS[] = new String[3];

  static {
    // HH is the 24-hour clock field in SimpleDateFormat patterns.
    DATE_FORMATS[0] =
        "yyyy-MM-dd HH:mm:ss";
    DATE_FORMATS[1] =
        "yyyy-MM-dd HH:mm";
    DATE_FORMATS[2] =
        "yyyy-MM-dd";
  }

  /**
   * Tests the full class name against each substring in turn, and the first hit wins, so order
   * matters. For example, java.lang.Long matches Long and gives BIGINT, while the primitive long
   * matches only the later lowercase test. A name that merely contains a word such as Date
   * anywhere also matches.
   */
  public static int toSqlType(Class type) {
    // Stays -1, the same number as LONGVARCHAR, when no branch matches.
    int iSQLType = -1;
    String sJavaObject = type.getName();
    // Array class names start with a bracket: byte[] is named [B and becomes VARBINARY, while
    // int[], named [I, falls to the next test and becomes ARRAY.
    if (sJavaObject.indexOf("[B") != -1) {
      iSQLType = VARBINARY;
    }
    else if (sJavaObject.indexOf("[") != -1) {
      iSQLType = ARRAY;
    }
    else if (sJavaObject.indexOf("Byte") != -1) {
      iSQLType = BINARY;
    }
    else if (sJavaObject.indexOf("Character") != -1) {
      iSQLType = CHAR;
    }
    else if (sJavaObject.indexOf("Double") != -1) {
      iSQLType = DOUBLE;
    }
    else if (sJavaObject.indexOf("Float") != -1) {
      iSQLType = FLOAT;
    }
    else if (sJavaObject.indexOf("Integer") != -1) {
      iSQLType = INTEGER;
    }
    else if (sJavaObject.indexOf("Long") != -1) {
      iSQLType = BIGINT;
    }
    else if (sJavaObject.indexOf("Short") != -1) {
      iSQLType = SMALLINT;
    }
    else if (sJavaObject.indexOf("Boolean") != -1) {
      iSQLType = BIT;
    }
    else if (sJavaObject.indexOf("byte") != -1) {
      iSQLType = BINARY;
    }
    else if (sJavaObject.indexOf("char") != -1) {
      iSQLType = CHAR;
    }
    else if (sJavaObject.indexOf("double") != -1) {
      iSQLType = DOUBLE;
    }
    else if (sJavaObject.indexOf("float") != -1) {
      iSQLType = FLOAT;
    }
    else if (sJavaObject.indexOf("int") != -1)// Integer
    {
      iSQLType = INTEGER;
    }
    else if (sJavaObject.indexOf("long") != -1) {
      iSQLType = BIGINT;
    }
    else if (sJavaObject.indexOf("short") != -1) {
      iSQLType = SMALLINT;
    }
    else if (sJavaObject.indexOf("boolean") != -1) {
      iSQLType = BIT;
    }
    else if (sJavaObject.indexOf("String") != -1) {
      iSQLType = VARCHAR;
    }
    else if (sJavaObject.indexOf("Date") != -1) {
      iSQLType = DATE;
    }
    else if (sJavaObject.indexOf("Blob") != -1) {
      iSQLType = BLOB;
    }
    else if (sJavaObject.indexOf("Clob") != -1) {
      iSQLType = CLOB;
    }

    return iSQLType;
  }

  /**
   * A name containing a wrapper word returns the primitive class: java.lang.Integer gives
   * int.class, and java.lang.Character matches Char and gives char.class. A null name throws at
   * the first indexOf.
   */
  public static Class toJavaClass(String sValueType) {
    if (sValueType.indexOf("Byte") != -1) {
      return byte.class;
    }
    else if (sValueType.indexOf("Char") != -1) {
      return char.class;
    }
    else if (sValueType.indexOf("Double") != -1) {
      return double.class;
    }
    else if (sValueType.indexOf("Float") != -1) {
      return float.class;
    }
    else if (sValueType.indexOf("Integer") != -1) {
      return int.class;
    }
    else if (sValueType.indexOf("Long") != -1) {
      return long.class;
    }
    else if (sValueType.indexOf("Short") != -1) {
      return short.class;
    }
    else if (sValueType.indexOf("Boolean") != -1) {
      return boolean.class;
    }

    Class result = null;
    try {
      // Any other name must be fully qualified for Class.forName; for an unknown one the stack
      // trace is printed and null is returned.
      result = Class.forName(sValueType);
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
    }

    return result;
  }
}
