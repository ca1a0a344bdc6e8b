package com.sylelin.dataset;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Blob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Holds a simple data record made up of columns of data, each with an
 * associated key (a label or column name).<br>
 * <p>
 * Values are stored with the <b>setValue</b> methods and retrieved with the
 * <b>getValue</b> methods. The <b>size</b> method tells how many key/object
 * pairs are stored. The <b>keyOfIndex</b> and <b>indexOfKey</b> methods
 * convert between keys and value indexes.
 * </p>
 * <p>
 * The <b>resolveResultSet</b> method converts the values of a ResultSet to
 * DataRecord objects. The <b>toXml</b> method formats a record as XML, and
 * <b>toXmlDataPacket</b> converts record arrays into the datapacket XML
 * format.
 * </p>
 */
public class DataRecord2 implements Serializable, Cloneable
{
    /**
     * When there is no RecordSet
     */
    private static final String EMPTY_PACKET =
        "<?xml version=\"1.0\" standalone=\"yes\"?>  "
            + "<DATAPACKET Version=\"2.0\"><METADATA><FIELDS><FIELD attrname=\"foo\" fieldtype=\"string\"  WIDTH=\"10\"/></FIELDS><PARAMS/></METADATA><ROWDATA></ROWDATA></DATAPACKET>";
    /**
     * Map for storing the key/value pairs
     */
    private HashMap values;
    /**
     * Vector for naming keys
     */
    private Vector keys;
    /**
     * Field name and type of each key, by index
     */
    private Vector fields;
    /**
     * Widths of string fields, collected while building a datapacket, one map for each thread
     */
    private static final ThreadLocal threadFieldWidths = new ThreadLocal();
    /**
     * Cursor, not used
     */
    private int cursor = 0;

    /**
     * Creates an empty DataRecord2 object
     */
    public DataRecord2()
    {
        values = new HashMap();
        keys = new Vector();
        fields = new Vector();
    }

    /**
     * The clone gets its own values map and keys and fields vectors, so storing into the clone
     * leaves this record unchanged. The stored values themselves are shared.
     */
    public Object clone()
    {
        try
        {
            DataRecord2 copy = (DataRecord2)super.clone();
            copy.values = (HashMap)values.clone();
            copy.keys = (Vector)keys.clone();
            copy.fields = (Vector)fields.clone();
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            Logger.error("Can not clone DataRecord.");
            // Returns null if cloning is refused. buildMetadata clones through this method.
            return null;
        }
    }

    /**
     * Private method to store object against index key.
     */
    private void storeValue(String key, Object val)
    {
        storeValue(key, val, null);
    }

    /**
     * Private method to store object against index key. The column type is
     * passed explicitly, as it cannot be recognized from a NULL value.
     */
    private void storeValue(String key, Object val, String fieldType)
    {
        // Keys are always stored lower-cased, so "Name" and "NAME" refer to the same column. Every
        // lookup lower-cases its key in the same way.
        values.put(key.toLowerCase(), val);
        // With no explicit type, the type comes from the value's class. A null value is typed as
        // java.lang.String, which is why callers pass fieldType when the value may be null.
        if (fieldType == null)
            fieldType = (val != null) ? val.getClass().getName() : "java.lang.String";
        FieldInfo fld = new FieldInfo(key.toLowerCase(), fieldType);
        // keys and fields are parallel vectors, and index i in both describes the same column.
        // Re-storing a key replaces its FieldInfo in place, so the column keeps its position.
        if (keys.contains(key.toLowerCase()))
        {
            int idx = indexOfKey(key);
            fields.set(idx, fld);
        }
        else
        {
            // A new key is appended to both vectors together so that their indexes stay aligned.
            keys.addElement(key.toLowerCase());
            fields.addElement(fld);
        }
    }

    /**
     * Private method to return object
     */
    private Object getValue(String key)
    {
        return values.get(key.toLowerCase());
    }

    /**
     * Private method for indexing by number
     */
    private Object getValue(int idx)
    {
        // Maps the position to its key through keys. An index outside 0..size()-1 throws from
        // Vector.elementAt.
        return getValue(keyOfIndex(idx));
    }

    /**
     * Returns the String key corresponding to the given index.
     * 
     * @param idx the index whose corresponding key is to be returned
     * @return the key value
     */
    public String keyOfIndex(int idx)
    {
        return (String)keys.elementAt(idx);
    }

    /**
     * Returns the index corresponding to the given key
     * 
     * @param key the key whose corresponding index is to be returned
     * @return the index value
     */
    public int indexOfKey(String key)
    {
        return keys.indexOf(key.toLowerCase());
    }

    /**
     * Returns the number of keys-value pairs in this DataRecord object
     * 
     * @return size of this object, or the number items it contains
     */
    public int size()
    {
        // Counts the entries in the values map. Because both structures use the same lower-cased
        // keys, this equals the number of keys.
        return values.size();
    }

    /**
     * Get the name of the field for this DataRecord at the given position
     * index.
     * 
     * @param idx the index of this DataRecord whose field name is to be
     *            returned
     * @return the field name
     */
    public String getFieldName(int idx)
    {
        return ((FieldInfo)fields.get(idx)).getFieldName();
    }

    /**
     * Get the type of the field for this DataRecord at the given position
     * index.
     * 
     * @param idx the index of this DataRecord whose field type is to be
     *            returned
     * @return the field type
     */
    public String getFieldType(int idx)
    {
        return ((FieldInfo)fields.get(idx)).getFieldType();
    }

    /**
     * Get the type of the field for the given key value
     * 
     * @param key the key used to retrieve the desired field
     * @return the field type
     */
    public String getFieldType(String key)
    {
        return ((FieldInfo)fields.get(indexOfKey(key))).getFieldType();
    }

    /**
     * Returns the cooresponding object value for the given key. Performs a
     * conversion on the data object retrieved based on the SQL type as given in
     * the java.sql.Types class .
     * 
     * @param key the key string value used to find the desired object
     * @param sqlType the SQL datatype of the data object stored under the given
     *            key, the type must match a value as defined in the
     *            java.sql.Types class.
     * @return the additional data object converted to a Java object type.
     */
    public Object getValue(String key, int sqlType)
    {
        // A stored null returns null whatever sqlType is asked for.
        if (getValue(key) == null) return null;
        switch (sqlType)
        {
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
        case Types.CLOB:
            return (byte[])getValue(key);
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            try
            {
                return parseDate(key);
            }
            catch (Exception e)
            {
                return null;
            }
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.BIGINT:
            try
            {
                // Goes through the value's text, so both "42" and an Integer 42 work. A BIGINT
                // outside the int range fails to parse and yields null.
                return Integer.valueOf(getValue(key).toString());
            }
            catch (Exception e)
            {
                return null;
            }
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            try
            {
                return getString(key);
            }
            catch (Exception e)
            {
                return null;
            }
        case Types.FLOAT:
            try
            {
                // Goes through the value's text, so both "1.5" and a BigDecimal 1.5 work.
                return Float.valueOf(getValue(key).toString());
            }
            catch (Exception e)
            {
                return null;
            }
        case Types.DOUBLE:
        case Types.DECIMAL:
        case Types.REAL:
        case Types.NUMERIC:
            try
            {
                // Goes through the value's text, so both "1.5" and a BigDecimal 1.5 work.
                return Double.valueOf(getValue(key).toString());
            }
            catch (Exception e)
            {
                return null;
            }
        // Types with no conversion listed above return the stored object unchanged.
        default:
            return getValue(key);
        }
    }

    /**
     * Returns the cooresponding object value for the given key. Performs a
     * conversion on the data object taking into account the class type of the
     * object stored.
     * 
     * @param key the key string value used to find the desired object
     * @param theClass the standard type to which the desired object is to be
     *            converted
     * @return the additional data object converted to a Java object type.
     */
    public Object getValue(String key, Class theClass)
    {
        return getValue(key, JdbcTypes.sqlTypeOf(theClass));
    }

    /**
     * Version of getValue for numeric indexing
     */
    public Object getValue(int idx, Class theClass)
    {
        return getValue(keyOfIndex(idx), theClass);
    }

    /**
     * Returns the cooresponding object value for the given key. Performs a
     * conversion on the data object taking into account the class type of the
     * object stored.
     * 
     * @param key the key string value used to find the desired object
     * @param theClass String containing the class name to which the desired
     *            object is to be converted
     * @return the additional data object converted to a Java object type, or
     *         null if the class cannot be found.
     */
    public Object getValue(String key, String theClass)
    {
        try
        {
            // An unknown class name returns null rather than throwing.
            return getValue(key, JdbcTypes.sqlTypeOf(Class.forName(theClass)));
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
    }

    /**
     * Version of getValue for numeric indexing
     */
    public Object getValue(int idx, String theClass)
    {
        return getValue(keyOfIndex(idx), theClass);
    }

    /**
     * Store another object data value with the given key.
     * 
     * @param key the key string to be used to stored the data
     * @param data the data to be stored against this key
     */
    public void setValue(String key, Object data)
    {
        storeValue(key, data);
    }

    /**
     * Store another object data value with the given key.
     * 
     * @param key the key string to be used to stored the data
     * @param data the data to be stored against this key
     * @param fieldType the type of the field, needed when data is null
     */
    public void setValue(String key, Object data, Class fieldType)
    {
        setValue(key, data, fieldType.getName());
    }

    public void setValue(String key, Object data, String fieldType)
    {
        storeValue(key, data, fieldType);
    }

    /**
     * Private method for obtaining and parsing a date object
     */
    private Date parseDate(String key)
    {
        if (getValue(key) == null)
        {
            return null;
        }
        else if (getFieldType(key).indexOf("String") != -1)
        {
            String s = getValue(key).toString();
            Date d = null;
            SimpleDateFormat sf = new SimpleDateFormat();
            // Tries each pattern in DATE_FORMATS in order and keeps the first successful parse. If
            // none matches, the result is null.
            for (int i = 0; i < JdbcTypes.DATE_FORMATS.length; i++)
            {
                try
                {
                    sf.applyPattern(JdbcTypes.DATE_FORMATS[i]);
                    d = sf.parse(s);
                    break;
                }
                catch (java.text.ParseException pe)
                {
                }
            }
            return d;
        }
        else if (getValue(key) instanceof Date)
        {
            return (Date)getValue(key);
        }
        else
        {
            return null;
        }
    }

    /**
     * Get a String valued object by key name.
     */
    public String getString(String key)
    {
        if (getValue(key) == null)
        {
            // A missing or null value reads as "", never null.
            return "";
        }
        else
        {
            return getValue(key).toString();
        }
    }

    /**
     * Version of getString for index type access
     */
    public String getString(int idx)
    {
        return getString(keyOfIndex(idx));
    }

    /**
     * store a String valued object by Key name
     */
    public void setString(String key, String s)
    {
        storeValue(key, s);
    }

    /**
     * retrieve any by name
     */
    public Object getObject(String key)
    {
        if (getValue(key) == null)
        {
            return null;
        }
        else
        {
            return getValue(key);
        }
    }

    /**
     * Version of getObject for index access
     */
    public Object getObject(int idx)
    {
        return getObject(keyOfIndex(idx));
    }

    /**
     * store any by Key name
     */
    public void setObject(String key, Object o)
    {
        storeValue(key, o);
    }

    /**
     * Retrieves an int value
     */
    public int getInt(String key)
    {
        // A null or empty value returns -1, which cannot be told apart from a stored -1.
        if (getValue(key) != null && !"".equals(getValue(key)))
        {
            return Integer.parseInt(getValue(key).toString());
        }
        else
        {
            return -1;
        }
    }

    /**
     * store an int
     */
    public void setInt(String key, int i)
    {
        // The int is stored as its text, so the column's field type becomes java.lang.String.
        storeValue(key, String.valueOf(i));
    }

    /**
     * retrieve a float
     */
    public float getFloat(String key)
    {
        if (getValue(key) != null && !"".equals(getValue(key)))
        {
            // Goes through the value's text, as getDouble does. The empty string and null both
            // give -1.
            return Float.parseFloat(getValue(key).toString());
        }
        else
        {
            return -1;
        }
    }

    /**
     * store a float with a key
     */
    public void setFloat(String key, float f)
    {
        // The float is stored as text.
        storeValue(key, String.valueOf(f));
    }

    /**
     * Retrieves a double value
     */
    public double getDouble(String key)
    {
        if (getValue(key) != null && !"".equals(getValue(key)))
        {
            return Double.parseDouble(getValue(key).toString());
        }
        else
        {
            return -1;
        }
    }

    public void setDouble(String key, double d)
    {
        // The double is stored as text.
        storeValue(key, String.valueOf(d));
    }

    /**
     * Retrieve a Date object by Key name
     */
    public Date getDate(String key)
    {
        // This goes through the Types.DATE branch. Parse failures and non-date values come back as
        // null.
        return (Date)getValue(key, Types.DATE);
    }

    public String getDateString(String key, String format)
    {
        DateFormat df = new SimpleDateFormat(format);
        if (getValue(key) == null || "".equals(getValue(key)))
        {
            return null;
        }
        else
        {
            // This requires a Date object. A date stored as text is not parsed here.
            Date d = (Date)getValue(key);
            return df.format(d);
        }
    }

    /**
     * Store a Date object by Key name
     */
    public void setDate(String key, Date date)
    {
        storeValue(key, date);
    }

    /**
     * Parse a date string with the given format and store it by Key name
     */
    public void setDate(String key, String date, String format) throws java.text.ParseException
    {
        SimpleDateFormat sf = new SimpleDateFormat(format);
        Date d;
        // A ParseException goes to the caller, and nothing is stored in that case.
        d = sf.parse(date);
        storeValue(key, d);
    }

    /**
     * Retrieve a stored array of data records
     */
    public DataRecord2[] getDataRecords(String key)
    {
        return (DataRecord2[])getValue(key);
    }

    /**
     * Put a nested array of DataRec[] into the current datarec being build up.
     */
    public void setDataRecords(String key, DataRecord2[] theDataRecords)
    {
        storeValue(key, theDataRecords);
    }

    /**
     * Retrieve a stored array of data objects or convert a value stored against
     * a key
     */
    public Object[] getArray(String key)
    {
        Object obj = getValue(key);
        if (obj != null)
        {
            // A single non-array value is wrapped, as its text, in a one-element String array.
            if (!obj.getClass().isArray())
            {
                Object ss[] = new String[1];
                ss[0] = obj.toString();

                return ss;
            }
            else
            {
                return (Object[])getValue(key);
            }
        }
        else
        {
            // A missing key returns null.
            return (Object[])getValue(key);
        }
    }

    /**
     * Store an array of data objects using a key name
     */
    public void setArray(String key, Object[] objarr)
    {
        storeValue(key, objarr);
    }

    /**
     * Store BLOB
     */
    public void setBlob(String key, Blob blob) throws SQLException
    {
        // JDBC Blob positions start at 1. The whole blob is read, with its length narrowed to int.
        setBytes(key, blob.getBytes(1, (int)blob.length()));
    }

    /**
     * Retrieve an array of bytes
     */
    public byte[] getBytes(String key)
    {
        return (byte[])getValue(key);
    }

    /**
     * store an array of bytes
     */
    public void setBytes(String key, byte[] bytes)
    {
        storeValue(key, bytes);
    }

    /**
     * Removes the value stored against the given key and returns it
     */
    public Object remove(String key)
    {
        if (key == null || indexOfKey(key) < 0)
        {
            return null;
        }
        else
        {
            // The fields entry must be removed before the key, because indexOfKey looks the
            // position up in keys. Removing the key first would make the index -1.
            Object val = getObject(key);
            values.remove(key.toLowerCase());
            fields.remove(indexOfKey(key));
            keys.remove(key.toLowerCase());

            return val;
        }
    }

    /**
     * Empty this DataRecord of all values
     */
    public void clear()
    {
        values.clear();
        fields.clear();
        keys.clear();
    }

    /**
     * Determines if value at given index is a DataRecord[]
     */
    public boolean isDataRecordArray(int idx)
    {
        String type = getFieldType(idx);
        // The array class name has the form "[L<class>;", so the check matches an element type
        // whose name contains DataRecord.
        return (type.indexOf("[L") != -1) && (type.indexOf("DataRecord") != -1);
    }

    /**
     * Converts a resultset objet to an array of DataRecord objects
     * 
     * @param rs the resultset to be converted
     */
    public static DataRecord2[] resolveResultSet(java.sql.ResultSet rs)
    {
        return resolveResultSet(rs, null, null);
    }

    /**
     * Converts a resultset objet to an array of DataRecord objects
     * 
     * @param rs the resultset to be converted
     * @param fromEncoding source code from specified charactor set
     * @param toEncoding dest code to specified charactor set
     * @return DataRecord[] object
     */
    public static DataRecord2[] resolveResultSet(java.sql.ResultSet rs, String fromEncoding, String toEncoding)
    {
        try
        {
            DataRecord2 dr;
            Collection coll = new ArrayList();
            ResultSetMetaData rsmd = rs.getMetaData();
            while (rs.next())
            {
                dr = new DataRecord2();
                // JDBC columns are numbered from 1.
                for (int i = 1; i <= rsmd.getColumnCount(); ++i)
                {
                    Object val = rs.getObject(i);
                    if (fromEncoding != null && toEncoding != null)
                    {
                        try
                        {
                            if (val instanceof String)
                            {
                                // The text is re-decoded: its bytes in fromEncoding are read as
                                // toEncoding. This is applied only when both encodings are given
                                // and only to String values.
                                val = new String(((String)val).getBytes(fromEncoding), toEncoding);
                            }
                        }
                        catch (UnsupportedEncodingException ex)
                        {
                            Logger.error(ex);
                        }
                    }
                    // Columns whose names differ only in case end up in one entry, and the later
                    // column wins.
                    dr.setValue(rsmd.getColumnName(i), val);
                }
                coll.add(dr);
            }
            // A result set with no rows gives an empty array. Any exception gives null.
            return (DataRecord2[])coll.toArray(new DataRecord2[0]);
        }
        catch (Exception e)
        {
            Logger.error(Messages.RESOLVE_RESULT_SET_ERROR, e);
            return null;
        }
    }

    /**
     * Converts first record of a resultset objet to an DataRecord object
     * 
     * @param rs the resultset row to be converted
     */
    public static DataRecord2 resolveRow(java.sql.ResultSet rs)
    {
        try
        {
            DataRecord2 dr = null;
            ResultSetMetaData rsmd = rs.getMetaData();
            // Only the first row is read. With no rows the result is an empty record, and on error
            // it is null.
            if (rs.next())
            {
                dr = new DataRecord2();
                for (int i = 1; i <= rsmd.getColumnCount(); ++i)
                {
                    dr.setValue(rsmd.getColumnName(i), rs.getObject(i));
                }
                return dr;
            }
            return new DataRecord2();
        }
        catch (Exception e)
        {
            Logger.error(Messages.RESOLVE_ROW_ERROR, e);
            return null;
        }
    }

    /**
     * Dumps the contents of this DataRecord
     */
    public String toString()
    {
        String result = "[";
        int size = values.size();
        for (int i = 0; i < size; ++i)
        {
            result += keyOfIndex(i) + "=";
            Object o = getValue(i);
            String s;
            // A nested array is written record by record after a line break. Each field ends with
            // its type in parentheses, e.g. "name=bob(java.lang.String),".
            if (o instanceof DataRecord2[])
            {
                s = result + "\n";
                DataRecord2[] a = (DataRecord2[])o;
                for (int j = 0; j < a.length; ++j)
                {
                    s += a[j].toString();
                }
            }
            else
            {
                s = result + o;
            }
            s += "(" + ((FieldInfo)fields.get(i)).getFieldType() + ")";
            if (i < size - 1) s += ",";
            result = s + "\n";
        }
        result += "]";
        return result;
    }

    /**
     * Convert to Xml
     */
    public String toXml(int unicodeMode)
    {
        return toXml("", unicodeMode);
    }

    /**
     * Replaces every occurrence of fromstr in str with tostr
     */
    public static String replaceAll(String str, String fromstr, String tostr)
    {
        // Replaces from left to right. Searching resumes after the inserted text, so
        // replaceAll("a", "a", "aa") gives "aa" and does not loop.
        StringBuffer buff = new StringBuffer(str);
        int idx = buff.toString().indexOf(fromstr);
        while (idx != -1)
        {
            buff.replace(idx, idx + fromstr.length(), tostr);
            // continue after the inserted text so it is not replaced again
            idx = buff.toString().indexOf(fromstr, idx + tostr.length());
        }
        return buff.toString();
    }

    public static String escapeXml(String xml)
    {
        // Uses numeric character references. For example, "<" becomes "&#60;" and a double quote
        // becomes "&#34;". Backslash is escaped as well.
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < xml.length(); i++)
        {
            char c = xml.charAt(i);
            switch (c)
            {
            case '<':
                ret.append("&#60;");
                break;
            case '>':
                ret.append("&#62;");
                break;
            case '&':
                ret.append("&#38;");
                break;
            case '\\':
                ret.append("&#92;");
                break;
            case '"':
                ret.append("&#34;");
                break;
            default:
                ret.append(c);
                break;
            }
        }
        return ret.toString();
    }

    private String toXml(String suffix, int unicodeMode)
    {
        Vector subsVec = new Vector();
        StringBuffer xml = new StringBuffer("<ROW" + suffix);
        HashMap fieldWidths = (HashMap)threadFieldWidths.get();

        for (int i = 0; i < size(); i++)
        {
            String key = keyOfIndex(i);
            Object value = getValue(i);
            if (value instanceof String)
            {
                // Escaped before the non-ASCII rewrite, so its references are not escaped again.
                value = escapeXml((String)value);
                value = toUnicodeByteString((String)value, unicodeMode);
                String s = (String)value;
                // Widths are tracked only while a datapacket is being built. They are measured on
                // the escaped and re-encoded text in the platform default charset, so "a<b" counts
                // as 7 bytes ("a&#60;b").
                if (fieldWidths != null)
                {
                    int length = s.getBytes().length;
                    // An empty string still counts as width 1, so the FIELD never gets WIDTH="0".
                    if (length == 0)
                    {
                        length = 1;
                    }
                    if (fieldWidths.containsKey(key))
                    {
                        int current = ((Integer)fieldWidths.get(key)).intValue();
                        fieldWidths.put(key, new Integer(length > current ? length : current));
                    }
                    else
                    {
                        fieldWidths.put(key, new Integer(length));
                    }
                }
            }
            // Dates and byte arrays are written as the other packet builders write them: a
            // DateTime text and the bytes as escaped text.
            else if (value instanceof Date)
            {
                value = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss.S").format((Date)value);
            }
            else if (value instanceof byte[])
            {
                value = escapeXml(streamToString((byte[])value));
            }
            // A null value still registers the key with width 1, so fieldXml can find a width for
            // a column that never held text.
            if (value == null && fieldWidths != null)
            {
                if (!fieldWidths.containsKey(key))
                {
                    fieldWidths.put(key, new Integer(1));
                }
            }
            // Nested record arrays are not written as attributes. They are collected here and
            // emitted as child elements after the opening tag is closed.
            if (value instanceof DataRecord2[])
            {
                subsVec.add(key);
            }
            else
            {
                // A null value is written as an empty attribute, not left out.
                xml.append(' ').append(key.toLowerCase()).append("=\"").append(value == null ? "" : value).append('"');
            }
        }
        xml.append('>');
        for (int i = 0; i < subsVec.size(); i++)
        {
            String el = (String)subsVec.get(i);
            DataRecord2[] drs = (DataRecord2[])getValue(el);
            xml.append('<').append(el.toLowerCase()).append('>');
            for (int j = 0; j < drs.length; j++)
            {
                // Nested rows use the key as a tag suffix. Under key "items" they are written as
                // <ROWitems ...></ROWitems> inside an <items> element.
                xml.append(drs[j].toXml(el, unicodeMode));
            }
            xml.append("</").append(el.toLowerCase()).append('>');
        }
        xml.append("</ROW").append(suffix).append('>');
        return xml.toString();
    }

    /**
     * Converts an array of records to the ROWDATA part of a datapacket
     */
    private static String toXml(DataRecord2[] drs, int unicodeMode)
    {
        StringBuffer xml = new StringBuffer("<ROWDATA>");
        for (int i = 0; i < drs.length; i++)
        {
            xml.append(drs[i].toXml(unicodeMode));
        }
        xml.append("</ROWDATA>");
        return xml.toString();
    }

    /**
     * Builds the FIELDS metadata for the given records
     */
    private static String buildMetadata(DataRecord2[] drs)
    {
        // A null or empty array yields an empty string instead of a FIELDS block.
        if (drs != null && drs.length > 0)
        {
            DataRecord2 first_rec = null;
            try
            {
                // The metadata is described from the first record. Its empty nested arrays are
                // then filled from later records so that nested FIELD lists are not empty.
                first_rec = (DataRecord2)drs[0].clone();
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
            // fill empty nested arrays of the first record from later records
            Vector empkeys = new Vector();
            for (int n = 0; n < first_rec.size(); n++)
            {
                Object val = first_rec.getValue(n);
                if (val instanceof DataRecord2[] && ((DataRecord2[])val).length == 0)
                {
                    empkeys.add(first_rec.getFieldName(n));
                }
            }
            if (empkeys.size() > 0)
            {
                for (int k = 0; k < drs.length; k++)
                {
                    for (int m = 0; m < empkeys.size(); m++)
                    {
                        if (drs[k].getDataRecords((String)empkeys.get(m)) != null && drs[k].getDataRecords((String)empkeys.get(m)).length > 0)
                        {
                            first_rec.setDataRecords((String)empkeys.get(m), drs[k].getDataRecords((String)empkeys.get(m)));
                            empkeys.remove(m--);
                        }
                    }
                }
            }
            // Recurses through the single-record overload, which in turn calls this method for
            // every nested array.
            return buildMetadata(first_rec);
        }
        return "";
    }

    private static String buildMetadata(DataRecord2 dr)
    {
        Vector subsVec = new Vector();
        StringBuffer xml = new StringBuffer("<FIELDS>");
        for (int i = 0; i < dr.size(); i++)
        {
            String key = dr.getFieldName(i);
            // Plain fields are emitted first and nested arrays afterwards, the same order toXml
            // writes them in.
            if (dr.getValue(i) instanceof DataRecord2[])
            {
                subsVec.add(key);
            }
            else
            {
                xml.append(dr.fieldXml(key));
            }
        }
        for (int i = 0; i < subsVec.size(); i++)
        {
            String el = (String)subsVec.get(i);
            DataRecord2[] drs = (DataRecord2[])dr.getValue(el);
            xml.append("<FIELD attrname=\"").append(el.toLowerCase()).append("\" fieldtype=\"nested\">");
            xml.append(buildMetadata(drs));
            xml.append("</FIELD>");
        }
        xml.append("</FIELDS>");
        return xml.toString();
    }

    /**
     * Converts a DataRecord objects to an XML document that conforms to the
     * datapacket XML format.
     * 
     * @param drs the array of DataRecord objects to be converted
     */
    public static String toXmlDataPacket(DataRecord2[] drs)
    {
        return toXmlDataPacket(drs, 0);
    }

    public static String toXmlDataPacket(DataRecord2[] drs, int unicodeMode)
    {
        // A fresh map must exist before toXml runs, because the row writer records string widths
        // only while this thread has a width map. Otherwise fieldXml would find no widths.
        threadFieldWidths.set(new HashMap());
        if (drs == null)
        {
            return "";
        }
        // The rows are rendered before the metadata on purpose. Rendering them fills the width map,
        // which buildMetadata then reads through fieldXml to write each string field's WIDTH.
        String body = toXml(drs, unicodeMode);
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" standalone=\"yes\"?>  ");
        xml.append("<DATAPACKET Version=\"2.0\"><METADATA>");
        xml.append(buildMetadata(drs));
        xml.append("</METADATA>");
        xml.append(body);
        xml.append("</DATAPACKET>");

        // The width map belongs to this thread's packet, so it is dropped after each packet.
        // The next packet then starts from no widths.
        threadFieldWidths.remove();
        return xml.toString();
    }

    public static String toUnicodeByteString(String s, int unicodeMode)
    {
        // Mode -1 returns the text untouched. Only characters at 0x80 or above are rewritten.
        if (unicodeMode == -1) return s;//no need to change string 
        StringBuffer ret = new StringBuffer("");
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c >= 0x80)
            {
                switch (unicodeMode)
                {
                case 0:
                {
                    // Mode 0 uses a hex reference with no padding, so 0xE9 becomes "&#xe9;".
                    ret.append("&#x").append(Integer.toHexString(c)).append(";");
                    break;
                }
                case 1:
                {
                    ret.append("\\u").append(Integer.toHexString(c));
                    break;
                }
                case 2:
                {
                    // Mode 2 uses a decimal reference, so 0xE9 becomes "&#233;".
                    ret.append("&#").append(String.valueOf((int)c)).append(";");
                    break;
                }
                default:
                {
                    // For any other mode, characters at 0x80 or above are dropped from the output.
                    break;
                }
                }
            }
            else
            {
                ret.append(c);
            }
        }
        return ret.toString();
    }

    /**
     * Same as toUnicodeByteString(s, 0)
     */
    public static String toUnicodeByteString(String s)
    {
        return toUnicodeByteString(s, 0);
    }

    private String fieldXml(String key)
    {
        HashMap fieldWidths = (HashMap)threadFieldWidths.get();
        String fieldname = key;
        String fieldtype = "";
        String subtype = "";
        String width = "";
        try
        {
            // The field type is resolved from the recorded Java class name through JdbcTypes.
            switch (JdbcTypes.sqlTypeOf(Class.forName(getFieldType(key))))
            {
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                fieldtype = "bin.hex";
                subtype = "Binary";
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                fieldtype = "DateTime";
                break;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.BIGINT:
                fieldtype = "i4";
                break;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                fieldtype = "string";
                // A string field that no row recorded a width for gets WIDTH="1".
                width = fieldWidths.containsKey(key) ? String.valueOf(fieldWidths.get(key)) : "1";
                break;
            case Types.REAL:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.NUMERIC:
                fieldtype = "r8";
                break;
            case Types.CLOB:
                fieldtype = "bin.hex";
                subtype = "Text";
                break;
            case Types.BLOB:
                fieldtype = "bin.hex";
                subtype = "Binary";
                break;
            default:
                fieldtype = "string";
                // Types that are not mapped fall back to a 1024-wide string.
                width = "1024";
                break;
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
            // If the class cannot be loaded or mapped, the field falls back to a 1024-wide string.
            fieldtype = "string";
            width = "1024";
        }
        StringBuffer xml = new StringBuffer("<FIELD attrname=\"").append(fieldname.toLowerCase()).append("\" fieldtype=\"").append(fieldtype).append("\" ");
        if (!"".equals(subtype))
        {
            xml.append("SUBTYPE=\"").append(subtype).append("\" ");
        }
        if (!"".equals(width))
        {
            xml.append("WIDTH=\"").append(width).append("\" ");
        }
        xml.append("/>");
        return xml.toString();
    }

    private static DataRecord2 beanToRecord(Object o)
    {
        if (o == null) return null;
        DataRecord2 dataRec = new DataRecord2();
        Method[] ms = o.getClass().getMethods();
        for (int i = 0; i < ms.length; i++)
        {
            Method m = ms[i];
            // Getters inherited from Object, such as getClass, are skipped.
            if ("java.lang.Object".equals(m.getDeclaringClass().getName()))
            {
                continue;
            }
            String name = m.getName();
            String key;
            // The key is the getter name without "get", so getName becomes key "name" once
            // lower-cased.
            if (Modifier.isPublic(m.getModifiers()) && name.startsWith("get"))
            {
                key = name.substring("get".length());
                String fieldType = m.getReturnType().getName();
                Object ret = null;
                try
                {
                    ret = m.invoke(o);
                    if (ret != null && "java.util.Date".equals(fieldType))
                    {
                        // java.util.Date values are converted to java.sql.Date, which keeps the
                        // same millisecond time.
                        ret = new java.sql.Date(((java.util.Date)ret).getTime());
                    }
                    dataRec.setValue(key, ret);
                }
                catch (Exception e)
                {
                    Logger.error(e);
                }
            }
        }
        return dataRec;
    }

    /**
     * convert a collection of beans to a Datarecord[]
     */
    public static DataRecord2[] resolveCollection(Collection c)
    {
        if (c == null) return null;
        // The array has one slot per element. Null beans leave null entries.
        DataRecord2[] ret = new DataRecord2[c.size()];
        int i = 0;
        for (Iterator it = c.iterator(); it.hasNext(); i++)
        {
            Object bean = it.next();
            ret[i] = beanToRecord(bean);
        }
        return ret;
    }

    public static String fieldTypeAttr(int type, int unicodeMode)
    {
        String fieldtype = "";
        String subtype = "";
        String width = "";
        switch (type)
        {
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            fieldtype = "bin.hex";
            subtype = "Binary";
            break;
        // LONGVARCHAR is reported as bin.hex Text, not as a string. The packet builders still
        // treat it as text because the attribute contains "Text".
        case Types.LONGVARCHAR:
        case Types.CLOB:
            fieldtype = "bin.hex";
            subtype = "Text";
            break;
        case Types.BLOB:
            fieldtype = "bin.hex";
            subtype = "Binary";
            break;
        case Types.BIT:
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.INTEGER:
            fieldtype = "i4";
            break;
        case Types.SMALLINT:
            fieldtype = "i4";
            break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            fieldtype = "DateTime";
            break;
        case Types.CHAR:
        case Types.VARCHAR:
            // Mode 2 marks CHAR and VARCHAR as "string.uni". The metadata width in that mode is
            // then counted as two bytes per character.
            fieldtype = (unicodeMode == 2) ? "string.uni" : "string";
            break;
        case Types.REAL:
        case Types.DOUBLE:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.NUMERIC:
            fieldtype = "r8";
            break;
        default:
            fieldtype = "string";
            break;
        }
        // Returns an attribute fragment with a leading space, such as ' fieldtype="i4"'. It is
        // appended directly after a FIELD tag's other attributes.
        String ret = " fieldtype=\"" + fieldtype + "\"";
        if (!"".equals(subtype))
        {
            ret += " SUBTYPE=\"" + subtype + "\"";
        }
        return ret;
    }

    private static String readClob(java.sql.Clob clob)
    {
        if (clob == null) return null;
        try
        {
            // The clob is read in chunks of up to 1024 characters. Any error returns null, and the
            // caller then falls back to getString.
            char[] rawChars = new char[1024];
            StringBuffer sb = new StringBuffer();
            try (java.io.Reader in = clob.getCharacterStream())
            {
                int length = 0;
                while ((length = in.read(rawChars)) != -1)
                    sb.append(rawChars, 0, length);
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Converts a resultset objet to a DataPacket
     * 
     * @param rs the resultset to be converted
     * @return DataPacket with the rows and metadata.
     */
    public static DataPacket resultSetToPacket(java.sql.ResultSet rs, String fromEncoding, String toEncoding, int unicodeMode)
    {
        return resultSetToPacket(rs, fromEncoding, toEncoding, unicodeMode, true);
    }

    /**
     * Converts a resultset objet to a DataPacket
     * 
     * @param rs ResultSet needs to be converted
     * @param fromEncoding source code from specified charactor set
     * @param toEncoding dest code to specified charactor set
     * @param beforeFirst whether to move the cursor before the first row first
     * @return DataPacket with the rows and metadata.
     */
    public static DataPacket resultSetToPacket(java.sql.ResultSet rs, String fromEncoding, String toEncoding,
        int unicodeMode, boolean beforeFirst)
    {
        try
        {
            DataPacket packet = new DataPacket();
            java.util.Hashtable keys = new java.util.Hashtable();
            StringBuffer meta = new StringBuffer("");
            StringBuffer sb = new StringBuffer("");
            ResultSetMetaData rsmd = rs.getMetaData();
            if (beforeFirst)
            {
                try
                {
                    // Rewinding is attempted only if the result set supports it. Forward-only
                    // result sets throw here, and that exception is ignored.
                    if (rs.getClass().getMethod("beforeFirst", null) != null)//check method exist?
                    {
                        rs.beforeFirst();
                    }
                }
                catch (Exception e)
                {
                }
            }
            int rowCount = 0;
            while (rs.next())
            {
                rowCount++;
                Logger.log(Messages.ROW_PREFIX + rowCount, 91);
                sb.append("<ROW");
                for (int i = 1; i <= rsmd.getColumnCount(); ++i)
                {
                    // Row attributes are named F1..Fn by column position. The metadata below uses
                    // the same numbering, which links each value to its FIELD.
                    String key = rsmd.getColumnName(i).toLowerCase();
                    Object val = null;
                    Logger.log("key = " + key, 91);
                    int xsqltype = rsmd.getColumnType(i);
                    Logger.log("Type = " + xsqltype, 91);
                    // Text-like columns are string, string.uni, and those with SUBTYPE Text
                    // (LONGVARCHAR, CLOB). They are blanked, re-encoded, measured and escaped
                    // below.
                    boolean isString = fieldTypeAttr(xsqltype, unicodeMode).indexOf("string") != -1
                        || fieldTypeAttr(xsqltype, unicodeMode).indexOf("Text") != -1;
                    Logger.log("isString = " + isString, 91);

                    if (xsqltype == Types.BLOB || xsqltype == Types.LONGVARBINARY || xsqltype == Types.BINARY
                        || xsqltype == Types.VARBINARY)
                    {
                        // to transform binary stream as string
                        Logger.log("Type is Blob.", 91);
                        val = rs.getBinaryStream(i);
                        if (val != null)
                        {
                            Logger.log("call getBinaryStream  [" + val + "][" + 
                                    (val == null ? "null" : (val.getClass() + "]")), 91);

                            // Binary content is turned into text with the platform default
                            // charset and escaped. One trailing CRLF, LF or CR is then removed.
                            val = escapeXml(streamToString((InputStream)val));
                            String v = (String)val;

                            if (v.endsWith("\r\n"))
                                val = v.substring(0, v.length() - 2);
                            else if (v.endsWith("\n") || v.endsWith("\r"))
                                val = v.substring(0, v.length() - 1);
                        }
                    }
                    else if (xsqltype == Types.TIME)
                    {
                        val = rs.getTime(i);
                        Logger.log("call getTime  [" + val + "]", 91);
                        val = val == null ? "" : new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss.S").format((java.util.Date)val);
                    }
                    else if (xsqltype == Types.DATE || xsqltype == Types.TIMESTAMP)
                    {
                        val = rs.getObject(i);
                        Logger.log("call getObject for Date  [" + val + "][" + (val == null ? "null]" : 
                                (val.getClass() + "]")), 91);
                        // toDate throws for a non-Date object, which ends the whole conversion in
                        // the outer catch.
                        val = val == null ? "" : new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss.S").format(toDate(val));
                    }
                    else
                    if (isString)
                    {
                        if (xsqltype == Types.CLOB)
                        {
                            val = readClob(rs.getClob(i));
                        }
                        if (val == null) //other type is not clob,still get original string
                        {
                            val = rs.getString(i);
                        }
                    }
                    else
                    {
                        val = rs.getObject(i);
                    }
                    Logger.log("val = [" + (val == null ? "null" : (val+ "][" + val.getClass() + "]")), 91);
                    if (isString)
                    {
                        try
                        {
                            if (val == null) val = ""; //return blank instead of null even string is null
                            if (fromEncoding != null && toEncoding != null)
                            {
                                val = new String(((String)val).getBytes(fromEncoding), toEncoding);
                            }
                            // The width is measured before escaping. It is characters times 2 in
                            // mode 2, otherwise bytes in the default charset. For example, "abc"
                            // gives 6 in mode 2 and 3 otherwise.
                            int length = (unicodeMode == 2) ? ((String)val).length() * 2 : ((
                            		String)val).getBytes().length;
                            recordWidth(keys, key, length);
                            // Escaping happens before the non-ASCII rewrite, so the references
                            // added by toUnicodeByteString are not escaped again.
                            val = toUnicodeByteString(escapeXml((String)val), unicodeMode);
                        }
                        catch (Exception e)
                        {
                            Logger.error("", e);
                            throw e;
                        }
                    }
                    val = ((val == null) ? "" : val); //return blank instead of null. 
                    // Empty values are left out of the row. A missing attribute and an empty one
                    // read the same.
                    if (!"".equals(val))
                    {
                        sb.append(" F").append(i).append("=\"").append(val).append("\"");
                    }
                }
                sb.append("></ROW>");
                packet.addRow(sb.toString());
                sb.setLength(0);
            }
            // metadata
            for (int i = 1; i <= rsmd.getColumnCount(); ++i)
            {
                String key = rsmd.getColumnName(i).toLowerCase();
                Logger.log("meta key = " + key, 91);
                meta.append("<FIELD fieldname=\"").append(key).append("\" attrname=\"F").append(i).append("\"");
                String fieldtype = (fieldTypeAttr(rsmd.getColumnType(i), unicodeMode));
                // A column that no row gave a width for is declared 512 wide.
                int width = keys.containsKey(key) ? ((Integer)keys.get(key)).intValue() : 512;
                if (fieldtype.indexOf("string") != -1) //it's equivalent to string even string.uni
                {
                    // Strings wider than 4096 are declared as bin.hex Text instead of a string
                    // with a WIDTH.
                    if (width > 4096)
                    {
                        meta.append(" fieldtype=\"bin.hex\" SUBTYPE=\"Text\"");
                    }
                    else
                    {
                        meta.append(fieldtype);
                        meta.append(" WIDTH=\"").append(width).append("\"");
                    }
                }
                else
                {
                    meta.append(fieldtype);
                }
                meta.append("/>");
            }
            packet.setMetadata("<FIELDS>" + meta.toString() + "</FIELDS><PARAMS/>");
            return packet;
        }
        catch (Exception e)
        {
            Logger.error(Messages.RESULT_SET_ERROR, e);
            return null;
        }
    }

    /**
     * Converts a resultset objet to a datapacket XML document and adds the
     * number of rows to the given vector.
     */
    public static String resultSetToXml(java.sql.ResultSet rs, String fromEncoding, 
    		String toEncoding, int unicodeMode, Vector count)
    {
        if (rs == null)
        {
            return EMPTY_PACKET;
        }
        try
        {
            java.util.Hashtable keys = new java.util.Hashtable();
            StringBuffer meta = new StringBuffer("");
            StringBuffer sb = new StringBuffer("");
            ResultSetMetaData rsmd = rs.getMetaData();
            try
            {
                // Throws if the class has no beforeFirst method. Both that failure and a failing
                // rewind are ignored.
                rs.getClass().getMethod("beforeFirst", null);
                rs.beforeFirst();
            }
            catch (Exception ex)
            {
            }
            int rowCount = 0;
            while (rs.next())
            {
                rowCount++;
                Logger.log(Messages.ROW_PREFIX + rowCount, 91);
                sb.append("<ROW");

                for (int i = 1; i <= rsmd.getColumnCount(); ++i)
                {
                    String key = rsmd.getColumnName(i).toLowerCase();
                    Object val = null;
                    Logger.log("key = " + key, 91);
                    int xsqltype = rsmd.getColumnType(i);
                    Logger.log("Type = " + xsqltype, 91);
                    boolean isString = fieldTypeAttr(xsqltype, unicodeMode).indexOf("string") != -1
                        || fieldTypeAttr(xsqltype, unicodeMode).indexOf("Text") != -1;
                    Logger.log("isString = " + isString, 91);

                    if (xsqltype == Types.BLOB || xsqltype == Types.LONGVARBINARY || xsqltype == Types.BINARY
                        || xsqltype == Types.VARBINARY)
                    {
                        // to transform binary stream as string
                        Logger.log("Type is Blob.", 91);
                        val = rs.getBinaryStream(i);
                        if (val != null)
                        {
                            val = escapeXml(streamToString((InputStream)val));
                            String v = (String)val;
                            if (v.endsWith("\r\n"))
                                val = v.substring(0, v.length() - 2);
                            else if (v.endsWith("\n") || v.endsWith("\r"))
                                val = v.substring(0, v.length() - 1);

                        }
                    }
                    else if (xsqltype == Types.DATE || xsqltype == Types.TIME || xsqltype == Types.TIMESTAMP)
                    {
                        // Unlike resultSetToPacket, TIME columns are read with getObject here and
                        // formatted together with DATE and TIMESTAMP.
                        val = rs.getObject(i);
                        val = val == null ? "" : new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss.S").format(toDate(val));
                    }
                    else
                    if (isString)
                    {
                        if (xsqltype == Types.CLOB)
                        {
                            val = readClob(rs.getClob(i));
                        }
                        if (val == null) //other type is not clob,still get original string
                        {
                            val = rs.getString(i);
                        }
                    }
                    else
                    {
                        val = rs.getObject(i);
                    }
                    Logger.log("val = [" + val + "]", 91);
                    if (isString)
                    {
                        try
                        {
                            if (val == null) val = ""; //return blank instead of null even string is null
                            if (fromEncoding != null && toEncoding != null)
                            {
                                val = new String(((String)val).getBytes(fromEncoding), toEncoding);
                            }
                            int length = (unicodeMode == 2) ? ((String)val).length() * 2 : ((
                            		String)val).getBytes().length;
                            recordWidth(keys, key, length);
                            val = toUnicodeByteString(escapeXml((String)val), unicodeMode);

                        }
                        catch (Exception e)
                        {
                            Logger.error("", e);
                            throw e;
                        }
                    }
                    val = ((val == null) ? "" : val); //return blank instead of null. 

                    if (!"".equals(val))
                    {
                        sb.append(" F").append(i).append("=\"").append(val).append("\"");
                    }
                }
                sb.append("></ROW>");
            }
            // metadata
            for (int i = 1; i <= rsmd.getColumnCount(); ++i)
            {
                String key = rsmd.getColumnName(i).toLowerCase();
                Logger.log("meta key = " + key, 91);
                meta.append("<FIELD fieldname=\"").append(key).append("\" attrname=\"F").append(i).append("\"");
                String fieldtype = (fieldTypeAttr(rsmd.getColumnType(i), unicodeMode));
                int width = keys.containsKey(key) ? ((Integer)keys.get(key)).intValue() : 512;
                if (fieldtype.indexOf("string") != -1) //it's equivalent to string even string.uni
                {
                    if (width > 4096)
                    {
                        meta.append(" fieldtype=\"bin.hex\" SUBTYPE=\"Text\"");
                    }
                    else
                    {
                        meta.append(fieldtype);
                        meta.append(" WIDTH=\"").append(width).append("\"");
                    }
                }
                else
                {
                    meta.append(fieldtype);
                }
                meta.append("/>");
            }
            StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" standalone=\"yes\"?>  ");
            xml.append("<DATAPACKET Version=\"2.0\">");
            xml.append("<METADATA><FIELDS>");
            xml.append(meta);
            xml.append("</FIELDS><PARAMS/></METADATA>");
            xml.append("<ROWDATA>");
            xml.append(sb);
            xml.append("</ROWDATA>");
            xml.append("</DATAPACKET>");

            // The row count is appended to count only on success. The null and error paths return
            // EMPTY_PACKET and leave count unchanged.
            count.add(new Integer(rowCount));
            return xml.toString();
        }
        catch (Exception e)
        {
            Logger.error(Messages.RESULT_SET_ERROR, e);
            return EMPTY_PACKET;
        }
    }

    /**
     * Keeps the larger of the stored width and the new length, and counts an empty value as 1, so
     * a column seen only as "" is declared WIDTH="1" rather than 0. For example, lengths 3, 0 and
     * 7 for one key leave 7.
     */
    private static void recordWidth(Hashtable keys, String key, int length)
    {
        if (length == 0)
        {
            length = 1;
        }
        if (keys.containsKey(key))
        {
            int current = ((Integer)keys.get(key)).intValue();
            if (length > current)
            {
                keys.put(key, new Integer(length));
            }
        }
        else
        {
            keys.put(key, new Integer(length));
        }
    }

    /**
     * Converts the collection and the collections returned by its elements'
     * getters to DataPackets, stored in ret by name.
     */
    public static void collectionToXml(Collection c, int unicodeMode, String idField, HashMap ret)
    {
        HashMap ht = new HashMap();
        collectSubCollections(ht, idField, c);
        for (Iterator it = ht.keySet().iterator(); it.hasNext();)
        {
            String key = (String)it.next();
            ret.put(key, collectionToXml((Collection)ht.get(key), unicodeMode));
        }
    }

    private static void collectSubCollections(HashMap map, String interfaceName, Collection coll)
    {
        // A collection already gathered under this name is merged after the new one into a fresh
        // list, so the passed collection is not changed. The merged list replaces the old entry.
        Collection old_coll = (Collection)map.get(interfaceName);
        Collection rows = coll;
        if (old_coll != null)
        {
            rows = (coll == null) ? new ArrayList() : new ArrayList(coll);
            rows.addAll(old_coll);
        }
        map.put(interfaceName, rows);
        // A null collection is still recorded under its name, so a packet is produced for it.
        if (coll == null) return;
        for (Iterator it = coll.iterator(); it.hasNext();)
        {
            Object item = it.next();
            Method[] ms = item.getClass().getMethods();
            for (int i = 0; i < ms.length; i++)
            {
                Method m = ms[i];
                if ("java.lang.Object".equals(m.getDeclaringClass().getName()))
                {
                    continue;
                }
                String name = m.getName();
                String key;
                if (Modifier.isPublic(m.getModifiers()) && name.startsWith("get"))
                {
                    key = name.substring("get".length());
                    try
                    {
                        // Only getters that return a Collection are followed. Their contents are
                        // gathered under the getter name without "get".
                        if (Collection.class.isAssignableFrom(m.getReturnType()))
                        {
                            Collection sub_coll = (Collection)m.invoke(item);
                            collectSubCollections(map, key, sub_coll);
                        }
                    }
                    catch (Exception ex)
                    {
                        Logger.error(Messages.COLLECT_SUB_COLLECTIONS_ERROR, ex);
                    }
                }
            }
        }
    }

    private static DataPacket collectionToXml(Collection c, int unicodeMode)
    {
        try
        {
            DataPacket packet = new DataPacket();
            Hashtable keys = new Hashtable();
            StringBuffer meta = new StringBuffer("");
            StringBuffer sb = new StringBuffer("");
            int rowCount = 0;
            // rowCount advances after each element. On the last element it equals c.size() - 1,
            // and that is when the metadata is written.
            for (Iterator it = c.iterator(); it.hasNext(); rowCount++)
            {
                sb.append("<ROW");
                Object item = it.next(); // current element
                Method[] ms = item.getClass().getMethods();
                for (int i = 0; i < ms.length; i++)
                {
                    Method m = ms[i];
                    if ("java.lang.Object".equals(m.getDeclaringClass().getName()))
                    {
                        continue;
                    }
                    String name = m.getName();
                    String key;
                    // Only public, parameterless getters with a JDBC-mappable return type become
                    // attributes.
                    if (Modifier.isPublic(m.getModifiers()) && name.startsWith("get") && m.getParameterTypes().length <= 0)
                    {
                        key = name.substring("get".length());
                        if (JdbcTypes.sqlTypeOf(m.getReturnType()) != -1)
                        {
                            String fieldType = m.getReturnType().getName();
                            Object ret = null;
                            try
                            {
                                ret = m.invoke(item); // getter value of the current element
                                if (ret != null && ((ret instanceof java.util.Date) || (ret instanceof java.sql.Date)))
                                    ret = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss.S").format((java.util.Date)ret);
                                else if ("java.lang.String".equals(fieldType))
                                {
                                    if (ret == null) ret = ""; //return blank instead of null even string is null
                                    // The width is measured before escaping, in the same way as in
                                    // resultSetToPacket.
                                    int length = (unicodeMode == 2) ? ((String)ret).length() * 2 : ((
                                    		String)ret).getBytes().length;
                                    recordWidth(keys, key, length);
                                    ret = toUnicodeByteString(escapeXml((String)ret), unicodeMode);
                                }
                                ret = ((ret == null) ? "" : ret); //return blank instead of null
                                if (!"".equals(ret))
                                {
                                    // The attribute number is the getter's position in
                                    // getMethods() plus one. Row and metadata use the same
                                    // numbering only because getMethods() is read for every
                                    // element.
                                    sb.append(" F").append(i + 1).append("=\"").append(ret).append("\"");
                                }
                                // build metadata while processing the last element
                                if (rowCount >= c.size() - 1)
                                {
                                    meta.append("<FIELD fieldname=\"").append(key).append("\" attrname=\"F").append(i + 1).append("\"");
                                    String fieldtype = fieldTypeAttr(JdbcTypes.sqlTypeOf(m.getReturnType()), unicodeMode);
                                    int width = keys.containsKey(key) ? ((Integer)keys.get(key)).intValue() : 512;
                                    if (fieldtype.indexOf("string") != -1) //it's equivalent to string even string.uni
                                    {
                                        if (width > 4096)
                                        {
                                            meta.append(" fieldtype=\"bin.hex\" SUBTYPE=\"Text\"");
                                        }
                                        else
                                        {
                                            meta.append(fieldtype);
                                            meta.append(" WIDTH=\"").append(width).append("\"");
                                        }
                                    }
                                    else
                                    {
                                        meta.append(fieldtype);
                                    }
                                    meta.append("/>");
                                }
                            }
                            catch (Exception e)
                            {
                                Logger.error(Messages.ROW_BEAN_ERROR, e);
                            }
                        }
                    }
                }
                sb.append("></ROW>");
                packet.addRow(sb.toString());
                sb.setLength(0);
            }
            packet.setMetadata("<FIELDS>" + meta.toString() + "</FIELDS><PARAMS/>");
            return packet;
        }
        catch (Exception e)
        {
            Logger.error(Messages.COLLECTION_TO_XML_ERROR, e);
            return null;
        }
    }

    public static DataPacket toPacket(DataRecord2[] drs, int unicodeMode)
    {
        try
        {
            DataPacket packet = new DataPacket();
            Hashtable keys = new Hashtable();
            Hashtable fields = new Hashtable();

            Vector subHeads = new Vector();
            StringBuffer meta = new StringBuffer("");
            StringBuffer sb = new StringBuffer("");

            // Row attributes are numbered by each record's own key position (j + 1), while the
            // FIELD list follows the order in which keys were first seen. The two agree when all
            // records share the same key order.
            for (int i = 0, rowCount = 0; i < drs.length; i++, rowCount++)
            {
                sb.append("<ROW");
                DataRecord2 dr = drs[i];
                for (int j = 0; j < dr.size(); j++)
                {
                    String key = dr.keyOfIndex(j);
                    if (!subHeads.contains(key))
                    {
                        subHeads.add(key);
                    }
                    Object val = dr.getValue(j);
                    if ("java.lang.String".equals(dr.getFieldType(key)))
                    {
                        if (val == null) val = "";
                        val = escapeXml((String)val);
                        // Here the width is measured on the escaped text, so "<" counts as 5
                        // bytes.
                        int length = (unicodeMode == 2) ? val.toString().length() * 2 : val.toString().getBytes().length;
                        recordWidth(keys, key, length);
                        val = toUnicodeByteString((String)val, unicodeMode);
                    }
                    else if ((val != null ) && ((val instanceof java.util.Date) || (val instanceof java.sql.Date)))
                        val = ((val == null) ? "" : new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss.S").format((java.util.Date)val));
                    else
                    {
                        int sqltype = JdbcTypes.sqlTypeOf(Class.forName(dr.getFieldType(key)));
                        if (val != null && (sqltype == Types.BLOB || sqltype == Types.LONGVARBINARY || sqltype == Types.BINARY
                            || sqltype == Types.VARBINARY))
                        {
                            // Binary values stored as byte arrays become escaped text in the
                            // platform default charset. One trailing CRLF, LF or CR is removed.
                            val = escapeXml(streamToString((byte[])val));
                            String v = (String)val;
                            if (v.endsWith("\r\n"))
                            {
                                val = v.substring(0, v.length() - 2);
                            }
                            else if (v.endsWith("\n") || v.endsWith("\r"))
                            {
                                val = v.substring(0, v.length() - 1);
                            }
                        }
                    }
                    int sqltype = JdbcTypes.sqlTypeOf(Class.forName(dr.getFieldType(key)));
                    val = (val == null ? "" : val); //return blank instead of null. 
                    // A non-empty value always sets the column's type. An empty value sets it only
                    // if no type is known yet, so one real value outranks blanks.
                    if (!"".equals(val) || !fields.containsKey(key))
                    {
                        fields.put(key, fieldTypeAttr(sqltype, unicodeMode));
                    }
                    if (!"".equals(val))
                    {
                        sb.append(" F").append((j + 1)).append("=\"").append(val).append("\"");
                    }
                }
                sb.append("></ROW>");
                packet.addRow(sb.toString());
                sb.setLength(0);
            }
            // metadata
            for (int i = 0; i < subHeads.size(); i++)
            {
                String key = (String)subHeads.get(i);
                meta.append("<FIELD fieldname=\"").append(key).append("\" attrname=\"F").append(i + 1).append("\"");
                String fieldtype = (String)fields.get(key);
                // A key with no recorded type is described as a string.
                if (fieldtype == null) fieldtype = "fieldtype=\"string\"";
                int width = keys.containsKey(key) ? ((Integer)keys.get(key)).intValue() : 512;
                if (fieldtype.indexOf("string") != -1)
                {
                    if (width > 4096)
                    {
                        meta.append(" fieldtype=\"bin.hex\" SUBTYPE=\"Text\"");
                    }
                    else
                    {
                        meta.append(fieldtype);
                        meta.append(" WIDTH=\"").append(width).append("\"");
                    }
                }
                else
                {
                    meta.append(fieldtype);
                }
                meta.append("/>");
            }
            packet.setMetadata("<FIELDS>" + meta.toString() + "</FIELDS><PARAMS/>");
            return packet;
        }
        catch (Exception e)
        {
            // A null array or an unknown field class ends here, and the result is null.
            Logger.error(Messages.DATA_RECORD_ERROR, e);
            return null;
        }
    }

    /**
     * Converts an array of records to a datapacket XML document
     */
    public static String dataRecordToXml(DataRecord2[] drs, int unicodeMode)
    {
        if (drs == null)
        {
            return EMPTY_PACKET;
        }
        try
        {
            Hashtable keys = new Hashtable();
            Hashtable fields = new Hashtable();

            Vector subHeads = new Vector();
            StringBuffer meta = new StringBuffer("");
            StringBuffer sb = new StringBuffer("");

            // The rows are built the same way as in toPacket, but are returned as one XML document
            // instead of a DataPacket.
            for (int i = 0, rowCount = 0; i < drs.length; i++, rowCount++)
            {
                sb.append("<ROW");
                DataRecord2 dr = drs[i];
                for (int j = 0; j < dr.size(); j++)
                {
                    String key = dr.keyOfIndex(j);
                    if (!subHeads.contains(key))
                    {
                        subHeads.add(key);
                    }
                    Object val = dr.getValue(j);
                    if ("java.lang.String".equals(dr.getFieldType(key)))
                    {
                        if (val == null) val = "";
                        val = escapeXml((String)val);
                        int length = (unicodeMode == 2) ? val.toString().length() * 2 : val.toString().getBytes().length;
                        recordWidth(keys, key, length);
                        val = toUnicodeByteString((String)val, unicodeMode);
                    }
                    else if ((val != null ) && ((val instanceof java.util.Date) || (val instanceof java.sql.Date)))
                        val = ((val == null) ? "" : new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss.S").format((java.util.Date)val));
                    else
                    {
                        int sqltype = JdbcTypes.sqlTypeOf(Class.forName(dr.getFieldType(key)));
                        if (val != null && (sqltype == Types.BLOB || sqltype == Types.LONGVARBINARY || sqltype == Types.BINARY
                            || sqltype == Types.VARBINARY))
                        {
                            val = escapeXml(streamToString((byte[])val));
                            String v = (String)val;
                            if (v.endsWith("\r\n"))
                            {
                                val = v.substring(0, v.length() - 2);
                            }
                            else if (v.endsWith("\n") || v.endsWith("\r"))
                            {
                                val = v.substring(0, v.length() - 1);
                            }
                        }
                    }
                    int sqltype = JdbcTypes.sqlTypeOf(Class.forName(dr.getFieldType(key)));
                    val = (val == null ? "" : val); //return blank instead of null. 
                    if (!"".equals(val) || !fields.containsKey(key))
                    {
                        fields.put(key, fieldTypeAttr(sqltype, unicodeMode));
                    }
                    if (!"".equals(val))
                    {
                        sb.append(" F").append((j + 1)).append("=\"").append(val).append("\"");
                    }
                }
                sb.append("></ROW>");
            }
            // metadata
            for (int i = 0; i < subHeads.size(); i++)
            {
                String key = (String)subHeads.get(i);
                meta.append("<FIELD fieldname=\"").append(key).append("\" attrname=\"F").append(i + 1).append("\"");
                String fieldtype = (String)fields.get(key);
                if (fieldtype == null) fieldtype = "fieldtype=\"string\"";
                int width = keys.containsKey(key) ? ((Integer)keys.get(key)).intValue() : 512;
                if (fieldtype.indexOf("string") != -1)
                {
                    if (width > 4096)
                    {
                        meta.append(" fieldtype=\"bin.hex\" SUBTYPE=\"Text\"");
                    }
                    else
                    {
                        meta.append(fieldtype);
                        meta.append(" WIDTH=\"").append(width).append("\"");
                    }
                }
                else
                {
                    meta.append(fieldtype);
                }
                meta.append("/>");
            }
            StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" standalone=\"yes\"?>  ");
            xml.append("<DATAPACKET Version=\"2.0\">");
            xml.append("<METADATA><FIELDS>");
            xml.append(meta);
            xml.append("</FIELDS><PARAMS/></METADATA>");
            xml.append("<ROWDATA>");
            xml.append(sb);
            xml.append("</ROWDATA>");
            xml.append("</DATAPACKET>");
            return xml.toString();
        }
        catch (Exception e)
        {
            Logger.error(Messages.DATA_RECORD_ERROR, e);
            return EMPTY_PACKET;
        }
    }

    /**
     * Converts a collection, including nested collections, to DataPackets
     */
    public static void collectionToXmlEx(Collection c, int unicodeMode, String idField, HashMap ret)
    {
        // A recursion count of -1 means nested table names are never prefixed with the owning
        // class.
        collectionToXmlEx(c, unicodeMode, idField, ret, -1);
    }

    public static void collectionToXmlEx(Collection c, int unicodeMode, String idField, HashMap ret, int recursionCount)
    {
        HashMap ht = new HashMap();
        HashSet visited = new HashSet();
        // visited stops an object from being flattened twice into one record, which keeps
        // circular references between beans from recursing forever. Each record starts from a
        // copy of the set its collection was reached with.
        collectNested(ht, idField, c, recursionCount, visited);
        for (Iterator it = ht.keySet().iterator(); it.hasNext();)
        {
            String key = (String)it.next();
            Collection rows = (Collection)ht.get(key);
            if (rows != null)
            {
                DataRecord2[] drs = (DataRecord2[])rows.toArray(new DataRecord2[0]);
                ret.put(key, toPacket(drs, unicodeMode));
            }
            else
            {
                // A collection that was null gets toPacket(null), which ends in toPacket's catch
                // and stores null.
                ret.put(key, toPacket(null, unicodeMode));
            }
        }
        visited.clear();
        visited = null;
    }

    private static void collectNested(HashMap map, String interfaceName, Collection coll, int recursionCount, Set visited)
    {
        if (coll == null)
        {
            // A null collection is recorded so that its name still appears in the result.
            map.put(interfaceName, coll);
            return;
        }
        DataRecord2[] drs = new DataRecord2[coll.size()];
        int i = 0;
        for (Iterator it = coll.iterator(); it.hasNext(); i++)
        {
            drs[i] = new DataRecord2();
            fillFromBean(map, drs[i], it.next(), recursionCount, new HashSet(visited));
        }
        Collection rows = new ArrayList();
        // Records built from this collection come first, followed by any rows gathered earlier
        // under the same name.
        rows.addAll(Arrays.asList(drs));
        Collection old_coll = (Collection)map.get(interfaceName);
        if (old_coll != null)
        {
            rows.addAll(old_coll);
        }
        map.put(interfaceName, rows);
    }

    private static void fillFromBean(HashMap map, DataRecord2 dataRec, Object o, int recursionCount, Set visited)
    {
        if (o == null) return;
        Class clazz = o.getClass();
        Method[] ms = clazz.getMethods();
        for (int i = 0; i < ms.length; i++)
        {
            Method m = ms[i];
            if ("java.lang.Object".equals(m.getDeclaringClass().getName()))
            {
                continue;
            }
            String name = m.getName();
            String key;
            if (Modifier.isPublic(m.getModifiers()) && name.startsWith("get") && m.getParameterTypes().length <= 0)
            {
                key = name.substring("get".length());
                String fieldType = m.getReturnType().getName();
                Object ret = null;
                try
                {
                    ret = m.invoke(o);
                    if (Collection.class.isAssignableFrom(m.getReturnType()))
                    {
                        //nested collection
                        String virtualTable = key;
                        // With recursionCount 1, nested tables are named after the owning class's
                        // simple name. For example, com.x.Order.getItems becomes "Order_Items".
                        if (recursionCount == 1)
                        {
                            String tableName = clazz.getName();
                            if (tableName.indexOf(".") != -1)
                                tableName = tableName.substring(tableName.lastIndexOf(".") + 1);
                            virtualTable = tableName + "_" + key;
                        }
                        collectNested(map, virtualTable, (Collection)ret, recursionCount, visited);
                    }
                    else
                    {
                        // A getter whose type is not mappable is treated as a nested object. Its
                        // getters are flattened into the same record.
                        if (JdbcTypes.sqlTypeOf(m.getReturnType()) == -1)
                        {
                            //Other type, check nested object first.
                            if (isNestable(m.getReturnType()) && !visited.contains(ret))
                            {
                                //prevent circular references
                                visited.add(ret);
                                fillFromBean(map, dataRec, ret, recursionCount, visited);
                            }
                        }
                        else
                        {
                            if (ret != null && "java.util.Date".equals(fieldType))
                            {
                                ret = new java.sql.Date(((java.util.Date)ret).getTime());
                            }
                            // A null value carries the declared return type, because a type cannot
                            // be inferred from null.
                            if (ret == null)
                            {
                                dataRec.setValue(key, ret, fieldType);
                            }
                            else
                            {
                                dataRec.setValue(key, ret);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.error(Messages.SUB_RECORD_ERROR, e);
                }
            }
        }
    }

    private static boolean isNestable(Class clazz)
    {
        // Every unmapped type is treated as nestable.
        return true;
    }

    public static String streamToString(InputStream in)
    {
        if (in == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String str = "";
        try
        {
        	baos.write(StreamUtils.readStream(in));
            // Decodes the bytes with the platform default charset. If copying fails, the result is
            // "", not null.
            str = baos.toString(); //full content of the stream
        }
        catch (Exception e)
        {
            Logger.error(Messages.STREAM_READ_ERROR, e);
        }
        finally
        {
            try
            {
                baos.close();
            }
            catch (Exception ei)
            {
            }
        }
        return str;
    }

    public static String streamToString(byte[] bt)
    {
        InputStream in = new ByteArrayInputStream(bt);
        return streamToString(in);
    }

    private static Date toDate(Object obj) throws SQLException
    {
        if (obj == null)
        {
            return null;
        }
        else if (obj instanceof Date)
        {
            return (Date)obj;
        }
        else
        {
            // Only Date objects, including java.sql subclasses, are accepted. Any other class
            // raises an SQLException naming the class.
            throw new SQLException("Invalid column type: " + obj.getClass());
        }
    }
    
}
