/*
 * Maps Java types to JDBC type codes and type names to Class objects, and holds the SQL type
 * constants and date patterns that go with them. Both mapping methods test substrings of a name in
 * a fixed order and return on the first match. The order of the branches therefore decides the
 * result, and text in the package part of a name can match as well as the simple name. No state is
 * kept besides the constants and the pattern array filled once in the static block.
 */
package com.sylelin.dataset;

public class JdbcTypes
{

	/**
	 * These codes equal the values of the matching java.sql.Types constants, so they can be
	 * compared directly with type codes reported by JDBC.
	 */
	public static final int JDBC_BIT = -7;
	public static final int JDBC_TINYINT = -6;
	public static final int JDBC_SMALLINT = 5;
	public static final int JDBC_INTEGER = 4;
	public static final int JDBC_BIGINT = -5;
	public static final int JDBC_FLOAT = 6;
	public static final int JDBC_REAL = 7;
	public static final int JDBC_DOUBLE = 8;
	public static final int JDBC_NUMERIC = 2;
	public static final int JDBC_DECIMAL = 3;
	public static final int JDBC_CHAR = 1;
	public static final int JDBC_VARCHAR = 12;
	public static final int JDBC_LONGVARCHAR = -1;
	public static final int JDBC_DATE = 91;
	public static final int JDBC_TIME = 92;
	public static final int JDBC_TIMESTAMP = 93;
	public static final int JDBC_BINARY = -2;
	public static final int JDBC_VARBINARY = -3;
	public static final int JDBC_LONGVARBINARY = -4;
	public static final int JDBC_NULL = 0;
	public static final int JDBC_OTHER = 1111;
	public static final int JDBC_JAVA_OBJECT = 2000;
	public static final int JDBC_DISTINCT = 2001;
	public static final int JDBC_STRUCT = 2002;
	public static final int JDBC_ARRAY = 2003;
	public static final int JDBC_BLOB = 2004;
	public static final int JDBC_CLOB = 2005;
	public static final int JDBC_REF = 2006; 

	public static final int SPECIAL_TYPE_CODE = 101;
	public static final String STRING_CLASS_NAME="java.long.String";
	public static final String INT_TYPE_NAME="int";
	public static final String FLOAT_TYPE_NAME="float";
	
	
	/**
	 * Date patterns in SimpleDateFormat syntax, ordered from longest to shortest, first with
	 * dashes and then with slashes.
	 */
	public static String[] DATE_FORMATS=new String[6];
	 static
	 {
		 DATE_FORMATS[0]="yyyy-MM-dd hh:mm:ss";
         DATE_FORMATS[1]="yyyy-MM-dd hh:mm";
         DATE_FORMATS[2]="yyyy-MM-dd";
         DATE_FORMATS[3]="yyyy/MM/dd hh:mm:ss";
         DATE_FORMATS[4]="yyyy/MM/dd hh:mm";
         DATE_FORMATS[5]="yyyy/MM/dd";
	 }
	 
	 public static int sqlTypeOf(Class type)
	 {
		// Class.getName() gives "[B" for byte[], codes such as "[I" for other arrays, dotted names
		// for classes and bare names such as "int" for primitives, so boxed types are tested in
		// capitalised form and primitives in lower case.
		String typeName=type.getName();
		if(typeName.indexOf("[B")!=-1)//array of byte
		{
			return JDBC_VARBINARY;
		}
		else if(typeName.indexOf("[")!=-1)//other array
		{
			return JDBC_ARRAY;
		}
		else if(typeName.indexOf("Byte")!=-1)
		{
			return JDBC_INTEGER;
		}
		else if(typeName.indexOf("Character")!=-1)
		{
			return JDBC_CHAR;
		}
		else if(typeName.indexOf("Double")!=-1)
		{
			return JDBC_DOUBLE;
		}
		else if(typeName.indexOf("Decimal")!=-1)
		{
			return JDBC_DECIMAL;
		}
		else if(typeName.indexOf("Float")!=-1)
		{
			return JDBC_FLOAT;
		}
		else if(typeName.indexOf("Integer")!=-1)
		{
			return JDBC_INTEGER;
		}
		else if(typeName.indexOf("Long")!=-1)
		{
			// Long and long, like Byte and byte, map to JDBC_INTEGER rather than JDBC_BIGINT.
			return JDBC_INTEGER;
		}
		else if(typeName.indexOf("Short")!=-1)
		{
			return JDBC_SMALLINT;
		}
		else if(typeName.indexOf("Boolean")!=-1)
		{
			return JDBC_BIT;
		}		
		else if(typeName.indexOf("byte")!=-1)
		{
			return JDBC_INTEGER;
		}
		else if(typeName.indexOf("char")!=-1)
		{
			return JDBC_CHAR;
		}
		else if(typeName.indexOf("double")!=-1)
		{
			return JDBC_DOUBLE;
		}
		else if(typeName.indexOf("float")!=-1)
		{
			return JDBC_FLOAT;
		}
		else if(typeName.indexOf("int")!=-1)
		{
			// Any name containing "int" lands here; "java.awt.Point", for example, matches none of
			// the earlier tests and returns JDBC_INTEGER.
			return JDBC_INTEGER;
		}
		else if(typeName.indexOf("long")!=-1)
		{
			return JDBC_INTEGER;
		}
		else if(typeName.indexOf("short")!=-1)
		{
			return JDBC_SMALLINT;
		}
		else if(typeName.indexOf("boolean")!=-1)
		{
			return JDBC_BIT;
		}
		else if(typeName.indexOf("String")!=-1)
		{
			return JDBC_VARCHAR;
		}
		else if(typeName.indexOf("Date")!=-1)
		{
			// "Timestamp" and "Time" contain no "Date", so java.sql.Timestamp and java.sql.Time go on
			// to their own branches below. A name that contains "Date", such as "LocalDateTime",
			// stops here before the "Time" test.
			return JDBC_DATE;
		}
		else if(typeName.indexOf("Timestamp")!=-1)
		{
			return JDBC_TIMESTAMP;
		}
		else if(typeName.indexOf("Time")!=-1)
		{
			return JDBC_TIME;
		}
		else if(typeName.indexOf("Blob")!=-1)
		{
			return JDBC_BLOB;
		}
		else if(typeName.indexOf("Clob")!=-1)
		{
			return JDBC_CLOB;
		}
		else
		{
			// Names that match none of the tests, such as java.lang.Object, fall back to
			// JDBC_LONGVARCHAR.
			return JDBC_LONGVARCHAR;
		}
	 }
	 
	 public static Class classForTypeName(String typeName)
	 {
		// Only capitalised boxed names become primitive classes. "java.lang.Integer" gives
		// int.class and "Char" also covers "Character", while a bare primitive name such as "int"
		// reaches Class.forName, cannot be loaded and yields null.
		if(typeName.indexOf("Byte")!=-1)
		{
			return byte.class;
		}
		else if(typeName.indexOf("Char")!=-1)
		{
			return char.class;
		}
		else if(typeName.indexOf("Double")!=-1)
		{
			return double.class;
		}
		else if(typeName.indexOf("Float")!=-1)
		{
			return float.class;
		}
		else if(typeName.indexOf("Integer")!=-1)
		{
			return int.class;
		}
		else if(typeName.indexOf("Long")!=-1)
		{
			return long.class;
		}
		else if(typeName.indexOf("Short")!=-1)
		{
			return short.class;
		}
		else if(typeName.indexOf("Boolean")!=-1)
		{
			return boolean.class;
		}
		else
		{
			try
			{
				// Any other name must be a fully qualified binary class name, loaded through the
				// caller's class loader.
				return Class.forName(typeName);
			}
			catch(ClassNotFoundException ex)
			{
				ex.printStackTrace();
				return null;
			}
		}
	 }
}
