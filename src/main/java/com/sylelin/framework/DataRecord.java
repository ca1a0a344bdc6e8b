/*
 * Stores named values under case-insensitive keys, keeps them in first-insertion order, and turns
 * them into typed results, paged record arrays, wrapper objects and an XML data packet. Every
 * write goes through putValue, which keeps the value map, the lower-cased key list and the
 * per-field type list aligned by index. Typed getters read the map and convert by a java.sql.Types
 * code or by how the setters stored the value; numeric setters store strings. The static helpers
 * build record arrays from bean collections, optionally one page at a time, and the XML methods
 * recurse into fields that hold DataRecord[] to write both the metadata and the rows.
 */
package com.sylelin.framework;

import com.sylelin.assets.config.ConfigReader;
import com.sylelin.assets.exception.WrappedException;
import com.sylelin.framework.util.DebugLog;

import java.io.Serializable;
import java.sql.Blob;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * 应用程序与数据之间交互的容器类 
 * 将数据的字段名和类型及数据值封装
 *  DataRecord
 */
public class DataRecord implements Serializable, Cloneable {

    /**
     * Keyed by the lower-cased field name, so "Name" and "NAME" refer to the same value.
     */
    private HashMap values;
    /**
     * Lower-cased keys in the order they were first set; position i here matches position i in
     * fieldInfos.
     */
    private Vector keys;
    /**
     * One entry per key at the same index, holding the key as last spelled by the caller and the
     * runtime class name of the value.
     */
    private Vector fieldInfos;
    private int reserved = 0;
    public DataRecord() {
        keys = new Vector();
        fieldInfos = new Vector();
        values = new HashMap();
    }
    /**
     * Any put replaces the type record. For example, setValue("Name","a") then setValue("NAME", 5)
     * leaves one key "name" at index 0, with field name "NAME" and type java.lang.Integer. A null
     * value is recorded as java.lang.Object.
     */
    private void putValue(String key, Object value) {

        values.put(key.toLowerCase(), value);
        String fieldType = value != null ?value.getClass().getName() : "java.lang.Object";
        FieldInfo fieldInfo = new FieldInfo(key,fieldType);
        if (!keys.contains(key.toLowerCase())) {
            keys.addElement(key.toLowerCase());
            fieldInfos.addElement(fieldInfo);
        }else{
            // A repeated key keeps its original position, so field order reflects first insertion
            // only.
            int index = this.indexOfKey(key);

            fieldInfos.set(index,fieldInfo);
        }
    }

    private Object getValue(String key) {
        return values.get(key.toLowerCase());
    }

    private Object getValue(int index) {
        return getValue(keyOfIndex(index));
    }

    /**
     * Returns the lower-cased form; an index outside 0..size()-1 throws
     * ArrayIndexOutOfBoundsException from Vector.elementAt.
     */
    public String keyOfIndex(int index) {

        return (String) keys.elementAt(index);
    }

    public int indexOfKey(String key) {

        return keys.indexOf(key.toLowerCase());
    }
    /**
     * 返回此record中存在的字段的个数
     * @return int 此record中的filed的个数
     */
    public int size() {

        // Equals the number of keys, because the map and the key list use the same lower-cased
        // key.
        return values.size();
    }

    public String getFieldName(int index) {

        return ((FieldInfo) fieldInfos.get(index)).getFieldName();
    }

    public String getFieldType(int index) {

        return ((FieldInfo) fieldInfos.get(index)).getFieldType();
    }

    public String getFieldType(String key) {

        // An unknown key gives index -1, and Vector.get(-1) throws ArrayIndexOutOfBoundsException.
        return ((FieldInfo) fieldInfos.get(indexOfKey(key))).getFieldType();
    }
    /**
     * Converts a stored value to a java.sql.Types code: a missing value, an unlisted type code or
     * a failed conversion gives null.
     */
    public Object getValue(String key,int sqlType)
    {
        if (getValue(key) == null) {
            return null;
        }
        switch (sqlType) {
        case java.sql.Types.BIGINT:
        case java.sql.Types.INTEGER:
        case java.sql.Types.SMALLINT:
            try {
                // BIGINT becomes a Long, the others an Integer. A value outside that range fails to
                // parse and yields null.
                return sqlType == java.sql.Types.BIGINT ? (Object) Long.valueOf(getValue(key). toString())
                    : Integer.valueOf(getValue(key). toString());
            }
            catch (Exception ex)
            {
                return null;
            }
        // This branch has no try, so a stored value that is not a byte[] throws ClassCastException
        // to the caller.
        case java.sql.Types.BINARY:
        case java.sql.Types.BLOB:
        case java.sql.Types.LONGVARBINARY:
        case java.sql.Types.VARBINARY:
        case java.sql.Types.CLOB:
            return (byte[]) getValue(key);


        case java.sql.Types.CHAR:
        case java.sql.Types.LONGVARCHAR:
        case java.sql.Types.VARCHAR:                                  
            try {
                return getValue(key).toString();
            }
            catch (Exception ex2)
            {
                return null;
            }
        // Only String values convert here, as the numeric setters store them; for example,
        // setDouble("x", 1.5) stores "1.5", which gives 1.5. Any other stored class fails the cast
        // and yields null.
        case java.sql.Types.DECIMAL:
        case java.sql.Types.DOUBLE:
        case java.sql.Types.REAL:
        case java.sql.Types.NUMERIC:
            try {
                return Double.valueOf((String) getValue(key));
            }
            catch (Exception ex3)
            {
                return null;
            }
        case java.sql.Types.FLOAT:
            try {
                return Float.valueOf((String) getValue(key));
            }
            catch (Exception e)
            {
                return null;
            }

        // All three types go through parseDate and come back as java.util.Date.
        case java.sql.Types.DATE:
        case java.sql.Types.TIME:
        case java.sql.Types.TIMESTAMP:
            try {
                return parseDate(key);
            }catch(Exception e)
            {
                return null;
            }
        }
        return null;
    }
    /**
     * 返回指定字段名称的值,值的类型由参数clazz确定
     * @param key String  指定字段名称
     * @param clazz Class 值的类型
     * @return Object 指定字段的值
     * @see  SqlTypes
     */
    public Object getValue(String key,Class clazz)
    {
        return this.getValue(key, SqlTypes.toSqlType(clazz));
    }


    public Object getValue(int index,Class clazz)
    {
        return this.getValue(this.keyOfIndex(index), clazz);
    }
    public Object getValue(String key, String type) {

        try {

            // An unknown class name returns null instead of throwing.
            return getValue(key, SqlTypes.toSqlType(Class.forName(type)));
        } catch (ClassNotFoundException ex) {
            return null;
        }

    }


    public Object getValue(int index, String type) {

 
            return getValue(keyOfIndex(index), type);

    }

    public void setValue(String key, Object value)
    {
        putValue(key, value);
    }

    /**
     * Chooses the path from the recorded field type: a name containing "String" is parsed, a name
     * containing "Date" is cast, and any other type yields null.
     */
    private Date parseDate(String key)
    {

        if (getValue(key) == null) {
            return null;
        }
        if (getFieldType(key).indexOf("String") != -1) {

            String date = getValue(key).toString();
            SimpleDateFormat sdf = new SimpleDateFormat();
            // Patterns are tried in array order, and the first one that parses wins.
            // SimpleDateFormat.parse accepts a match on a leading part of the text, so an earlier,
            // shorter pattern can win over a later, fuller one.
            for (int i = 0; i < SqlTypes.DATE_FORMATS.length; i++) {
                try {
                    sdf.applyPattern(SqlTypes.DATE_FORMATS[i]);
                    return sdf.parse(date);
                }
                catch (java.text.ParseException ex)
                {
                    continue;
                }
            }
            return null;
        } else if (getFieldType(key).indexOf("Date") != -1) {

            return (Date) getValue(key);

        }else
        {
            return null;
        }
    }

    /**
     * A missing value gives "". Any exception, such as an unsupported charset name, also gives "".
     */
    public String getString(String key) {
        try {
            if (getValue(key) == null) {
                return "";
            }

            String ret = getValue(key).toString();
            String retStr = "";
            if (ConfigReader.isConvertOutCode()) {
                String code = ConfigReader.getTargetOutCode();
                if ("".equals(code)) {
                    code = "GBK";
                }
                if (ret != null && !"".equals(ret)) {
                    // Re-decodes the platform-default bytes of the text with the configured
                    // charset, using GBK when the setting is empty. An empty string stays ""
                    // because retStr starts as "".
                    retStr = new String(ret.getBytes(), code);
                }
            } else {
                retStr = ret;
            }

            return retStr;
        } catch (Exception ex) {
            return "";
        }
    }

    public String getString(int index) {
        return getString(keyOfIndex(index));
    }

    /**
     * With conversion on, null or "" is stored as "". A failed conversion stores the value
     * unchanged. With conversion off, the value is stored unchanged, including null.
     */
    public void setString(String key, String value) {
        String retStr = "";
        if (ConfigReader.isConvertCode()) {
            try {
                String code = ConfigReader.getTargetCode();
                if ("".equals(code)) {
                    code = "GBK";
                }
                if (value != null && !"".equals(value)) {
                    // Each char becomes one ISO-8859-1 byte, and those bytes are read back in the
                    // target charset. Chars above 255 have no such byte and turn into '?' before
                    // decoding.
                    retStr = new String(value.getBytes("ISO-8859-1"), code);
                }
            } catch (Exception ex) {
                retStr = value;
            }
        } else {
            retStr = value;
        }

        putValue(key, retStr);
    }

    public Object getObject(String key) {

        // Returns exactly what getValue(key) returns; the null check does not change the result.
        if (getValue(key) == null) {
            return null;
        }

        return getValue(key);
    }

    public Object getObject(int index) {
        return getObject(keyOfIndex(index));
    }

    public void setObject(String key, Object value) {
        putValue(key, value);
    }

    public int getInt(String key) {
        // -1 is returned for both a missing and an empty value, so it cannot be told apart from a
        // stored -1. Non-numeric text throws NumberFormatException.
        if (getValue(key) == null || "".equals(getValue(key))) {
            return -1;
        }


        return Integer.parseInt(getValue(key).toString());
    }

    public void setInt(String key, int value) {
        // Stored as text so that both getInt and the String-based conversions in getValue(key,
        // sqlType) can read it back.
        putValue(key, String.valueOf(value));
    }

    public float getFloat(String key) {

        if (getValue(key) == null || "".equals(getValue(key))) {
            return -1;

        }


        // Unlike getDouble, this casts to String, so a value put in through setObject as a Float
        // throws ClassCastException.
        return Float.parseFloat((String) getValue(key));
    }

    public void setFloat(String key, float value) {
        putValue(key, String.valueOf(value));
    }

    public double getDouble(String key) {

        if (getValue(key) == null || "".equals(getValue(key))) {
            return -1;
        }


        return Double.parseDouble(getValue(key).toString());
    }

    public void setDouble(String key, double value) {
        putValue(key, String.valueOf(value));
    }

    public Date getDate(String key) {
        // Returns null when the value is missing, cannot be parsed or is of another type, because
        // of the conversion rules in parseDate.
        return (Date)getValue(key,java.sql.Types.DATE);
    }

    public String getDateString(String key,String format)
    {

        // The formatter is built before the null check, so a bad pattern throws even when the key
        // is absent.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        if (getValue(key) == null || "".equals(getValue(key))) {
            return null;
        }


        // The stored value must be a Date; a date kept as a String throws ClassCastException here.
        return sdf.format((Date)getValue(key));
    }
    public void setDate(String key, Date value) {
        putValue(key, value);

    }

    public void setDate(String key, String strDate, String format) throws
        java.text.ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // A ParseException propagates and nothing is stored for the key.
        putValue(key,sdf.parse(strDate));
    }
    public DataRecord[] getDataRecords(String key)
    {
        return (DataRecord[]) getValue(key);
    }
    public void setDataRecords(String key,DataRecord value[])
    {

        putValue(key, value);
    }
    //数据记录中的数组,数组中的元素为简单类型
    public Object[] getArray(String key) {
        Object obj =null;
        //如果数组中只有一个元素,那么数组里的元素会在数据通信过程中被替换为对应的字符串
        //所以在数据封装阶段对于一个元素的数组按照字符串的类型处理

        if ((obj = getValue(key)) != null) {
            if (!obj.getClass().isArray()) {
               // The wrapper is a String[], so storing a non-String scalar in it throws
               // ArrayStoreException.
               Object s[] = new String[1];
               s[0] = obj;
               return s;
            }
        }
        // Primitive arrays such as byte[] fail the Object[] cast with ClassCastException.
        return (Object[]) getValue(key);
    }
    public void setArray(String key,Object value[])
    {
        putValue(key, value);
    }
    //支持LOB类型
    public Blob getBlob(String key)
    {
        // Each of these LOB getters is a plain cast; a value of a different class throws
        // ClassCastException.
        return (Blob)getValue(key);
    }
    public void setBlob(String key,Blob blob)
    {
        putValue(key,blob);
    }
    public byte[] getBytes(String key)
    {
        return (byte[])getValue(key);
    }
    public void setBytes(String key,byte bytes[])
    {
        putValue(key,bytes);
    }
    //判断第idx个元素是不是嵌套记录
    public boolean isNestedRecordField(int idx)
    {
        String type = this.getFieldType(idx);
        // The class name of DataRecord[] is "[Lcom.sylelin.framework.DataRecord;", which matches both
        // tests.
        return (type.indexOf("[L")!=-1 && type.indexOf("DataRecord")!=-1 );
    }

    /**
     * 集合转成DataRecord数组的方法
     * @param col Collection
     * @return DataRecord[]
     */
    public static DataRecord[] resolveCollection(Collection col) {
        // Every element must be an AbstractRecordBean or toArray throws ArrayStoreException; each
        // bean is converted in collection order.
        AbstractRecordBean[] recordsData = (AbstractRecordBean[]) col.toArray(new AbstractRecordBean[0]);
        DataRecord[] retDataRecord = new DataRecord[recordsData.length];
        for (int i = 0; i < recordsData.length; i++) {
            AbstractRecordBean tmpBean = recordsData[i];
            retDataRecord[i] = tmpBean.toDataRecord();
        }
        return retDataRecord;
    }

    /**
     * DataRecord集合数组并分页的方法
     * @param col Collection
     * @param queryData DataRecord
     * @return DataRecord[]
     */
    public static DataRecord[] resolveCollection(Collection col,
                                                 DataRecord queryData) {

        AbstractRecordBean[] recordsData = (AbstractRecordBean[]) col.toArray(new
            AbstractRecordBean[0]);

        // A missing or empty value reads as -1 through getInt and is replaced by a default below.
        int pageSize = queryData.getInt("pageSize"); //每页的记录数
        int pageNo = queryData.getInt("pageNo"); //页码

        if (pageSize == -1) {
            // Throws NumberFormatException if the configured page size is not an integer.
            pageSize = Integer.parseInt(ConfigReader.getPageSize());
        }
        if (pageNo == -1) {
            pageNo = 1;
        }
        int count = recordsData.length; //总记录数,根据总记录数与要求显示的记录数进行算出要显示的页码数
        int countPage = (int) Math.ceil((double) count / (double) pageSize);

        // These values are written back before pageNo is raised to at least 1, so a request for
        // page 0 reports pageNo 0. The key "recourdCount" is used exactly as spelled.
        queryData.setInt("countPage", countPage); //总页数放入DataRecord
        queryData.setInt("recourdCount", count); //总记录数
        queryData.setInt("pageSize", pageSize); //放入每页的记录数回传客户端
        queryData.setInt("pageNo", pageNo); //当前页码放入DataRecord
        int start;
        int end;
        //页码至少为1
        if (pageNo < 1) {
            pageNo = 1;
        }
        //如果是最后一页,就返回最后一页,否则返回页码对应那页的数据
        if (countPage < pageNo) {
            start = count == 0 ? 0 : (pageSize * (countPage - 1));
        } else {
            start = (pageSize * (pageNo - 1));
        }
        //最后一页得到的记录数可能不够输出一页的最大值,也得考虑
        end = count < pageSize * (pageNo) ? count : pageSize * (pageNo);

        DataRecord[] retDataRecord = new DataRecord[end - start];
        DebugLog.printLineDebug("This page get data  item from " + start + " to " +
                              (end - 1));
        for (int i = 0; i < (end - start); i++) {
            AbstractRecordBean tmpBean = recordsData[start + i];
            retDataRecord[i] = tmpBean.toDataRecord();
        }
        return retDataRecord;
    }

    /**
     * 动态包装DataRecord为指定类型的类的集合
     * @param records DataRecord[]
     * @param cls String
     * @return Collection
     */
    public static Collection wrapRecords(DataRecord[] records, String cls) {
        // A null array gives null, not an empty collection.
        if (records == null) {
            return null;
        }
        ArrayList ret = new ArrayList();
        Class clazz = null;
        try {
            // The class needs a public constructor taking one DataRecord, because getConstructor
            // finds public constructors only. Records are wrapped in array order.
            clazz = Class.forName(cls);

            Class[] argt = {
                DataRecord.class};
            Object[] args = null;
            //使用动态类型
            for (int i = 0; i < records.length; i++) {

                args = new Object[] {
                    records[i]};
                // Any failure stops the loop and is thrown as a WrappedException.
                Object obj = clazz.getConstructor(argt).newInstance(
                    args);
                ret.add(obj);
            }

        } catch (Exception ex) {
            throw new WrappedException("DataRecord: cannot wrap records as " + cls + ": " + ex, ex);
        }
        return ret;
    }

    //提供输出调试信息功能
    public String toString() {
        // Nested record arrays are printed recursively on the lines that follow their key, and
        // each value is followed by its recorded type in parentheses.
        String str = "[";
        for (int i = 0; i < values.size(); i++) {
            str += keyOfIndex(i) + "=";
            Object obj = getValue(i);
            if (obj instanceof DataRecord[]) {
                str += "\n";
                DataRecord[] dr = (DataRecord[]) obj;
                for (int j = 0; j < dr.length; j++) {
                    str += dr[j].toString();
                }
            } else {
                str += obj;
            }

            str += "(" + ((FieldInfo) fieldInfos.get(i)).getFieldType() + ")"; //print field type
            if (i < values.size() - 1) {
                str += ",";
            }

            str += "\n";
        }

        str += "]";
        return str;
    }

    public String toXml() {
        return toXml("");
    }

    /**
     * DataRecord 转成XML数据包
     * @return String
     */
    public String toXml(String rowId) {
        // Scalar fields become attributes of a "ROW"+rowId element, and DataRecord[] fields become
        // child elements. Example: name "A&B" and items [r] give <ROW
        // name="A&amp;B"><items><ROWitems .../></items></ROW>, with the nested row shown here in
        // short form.
        Vector v = new Vector();
        String str = "<ROW" + rowId;
        //字段信息包装
        for (int i = 0; i < size(); i++) {
            String key = keyOfIndex(i);
            Object value = getValue(i);
            //得到Unicode结果列表
            if (value instanceof String) {
                // Escaping runs before the entity conversion; in the reverse order, the "&" of
                // each generated &#X entity would itself be escaped.
                value = DataRecord.toUnicodeByteString(escapeXmlAttribute((String) value));
            } else if (value != null && !(value instanceof DataRecord[])) {
                value = escapeXmlAttribute(value.toString());
            }

            if (!(value instanceof DataRecord[])) {
                // A null value is written as an empty attribute.
                str += " " + key.toLowerCase() + "=\"" + (value == null ? "" : value) + "\"";
            } else {
                v.add(key);
            }
        }
        str += ">";
        //结果列表信息包装

        for (int i = 0; i < v.size(); i++) {
            String key = (String) v.get(i);
            DataRecord[] records = (DataRecord[]) getValue(key);
            str += "<" + key.toLowerCase() + ">";
            for (int j = 0; j < records.length; j++) {
                // Each nested record is tagged with its parent key as rowId, so the tag names
                // repeat the key.
                str += records[j].toXml(key);
            }
            str += ("</" + key.toLowerCase() + ">");
        }
        str += ("</ROW" + rowId + ">");
        return str;

    }

    /**
     * Replaces the five XML special characters with entities and copies everything else unchanged.
     */
    private static String escapeXmlAttribute(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * DataRecord 数组转成XML数据包
     * @param records DataRecord[]
     * @return String
     */
    public static String toXml(DataRecord[] records) {
        // Rows are written with an empty rowId, so each appears as a plain ROW element inside
        // ROWDATA.
        String str = "<ROWDATA>";
        for (int i = 0; i < records.length; i++) {
            str += records[i].toXml();
        }

        str += "</ROWDATA>";
        return str;
    }

    /**
     * DataRecord Record数组元数据封装
     * @param result DataRecord[]
     * @return String
     */
    public static String toMergedXmlMetadata(DataRecord[] result) {
        // Describes the fields of the first record; a nested field that is empty in that record
        // borrows the first non-empty array found for it in a later record, so its nested metadata
        // is not blank.
        if (result == null || result.length <= 0) {
            return "";
        }

        DataRecord toRecord = null;
        try {
            // Object.clone copies only the field references, so the map and the field list are
            // copied too; the setDataRecords below must leave result[0] unchanged.
            toRecord = (DataRecord) result[0].clone();
            toRecord.values = (HashMap) result[0].values.clone();
            toRecord.fieldInfos = (Vector) result[0].fieldInfos.clone();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        Vector specialItem = new Vector();
        for (int i = 0; i < toRecord.size(); i++) {
            Object obj = toRecord.getValue(i);
            if (obj instanceof DataRecord[]) {
                if (((DataRecord[]) obj).length == 0) { //字段是空
                    specialItem.add(toRecord.getFieldName(i));
                }}}
        //修改toRecord中的空字段

        if (specialItem.size() > 0) {
            for (int i = 0; i < result.length; i++) {
                for (int j = 0; j < specialItem.size(); j++) {
                    DataRecord[] recs = result[i].getDataRecords(
                        (String) specialItem.get(j));
                    if (recs.length > 0) {
                        toRecord.setDataRecords( (String) specialItem.get(j),
                                                result[i].getDataRecords( (String)specialItem.get(j)));
                        // Removing the field and stepping j back keeps the loop on the item that
                        // shifted into slot j, and the found field is not searched again in later
                        // records.
                        specialItem.remove(j);
                        j -= 1;
                    }
                }
            }
        }

        //修改完成
        return toXmlMetadata(toRecord);
    }

    /**
     * 获取一条记录的元数据信息的xml格式数据
     * @param record DataRecord
     * @return String
     */
    public static String toXmlMetadata(DataRecord record) {
        // Every scalar field is described as a string of width 255 whatever its stored class.
        // Nested fields are listed after all the scalar ones and are described recursively.
        Vector v = new Vector();

        String str = "<FIELDS>";
        for (int i = 0; i < record.size(); i++) {
            String key = record.getFieldName(i);
            Object value = record.getValue(i);
            //循环列字段包装,在这里只包装非循环列字段
            if (value instanceof DataRecord[]) {
                v.add(key);
            } else { //非循环列字段信息包装
                str += "<FIELD attrname=\"" + key.toLowerCase() +
                    "\" fieldtype=\"string\" WIDTH=\"255\"/>";
            }
        }
        //循环列描述字段信息包装
        for (int i = 0; i < v.size(); i++) {
            String key = (String) v.get(i);
            DataRecord[] records = (DataRecord[]) record.getValue(key);
            str += "<FIELD attrname=\"" + key.toLowerCase() +
                "\" fieldtype=\"nested\">";
            // An empty nested array yields "" from toMergedXmlMetadata, so that FIELD element has
            // no content.
            str += toMergedXmlMetadata(records);
            str += "</FIELD>";
        }
        str += "</FIELDS>";
        return str;
    }

    /**
     * 产生客户端数据分包
     * @param records DataRecord[]
     * @return String
     */
    public static String toXmlDataPacket(DataRecord[] records) {
        // Null gives "". An empty array still yields the header, an empty METADATA element and
        // <ROWDATA></ROWDATA>.
        if (records == null) {
            return "";
        }
        String str = "<?xml version=\"1.0\" standalone=\"yes\"?>";

        str += "  <DATAPACKET Version=\"2.0\">";
        str += "<METADATA>";
        str += toMergedXmlMetadata(records);
        str += "</METADATA>";
        str += toXml(records);
        str += "</DATAPACKET>";

        return str;
    }

    /**
     * 将字符串中大于255的字符转成 &#X 实体(exportType为0)或 \\u 转义(exportType为1)
     * @param str String
     * @param exportType int
     * @return String
     */
    public static String toUnicodeByteString(String str, int exportType) {
        final char MAX_BOUNDARY = 255;

        String resultStr = "";
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch > MAX_BOUNDARY) {
                switch (exportType) {
                    case 0:
                        resultStr += "&#X" + Integer.toHexString(ch) + ";";
                        break;
                    case 1:
                        resultStr += "\\u" + Integer.toHexString(ch);
                        break;
                }
            } else {
                resultStr += ch;
            }
        }
        return resultStr;
    }

    /**
     * 将一个字符串转化成Unicode字符串
     * @param str String
     * @return String
     */
    public static String toUnicodeByteString(String str) {
        // Uses type 0, which gives the XML character-entity form used by toXml.
        return toUnicodeByteString(str, 0);

    }

    public static void main(String[] args) {
        try {

            // "Admin" is plain ASCII, so decoding its ISO-8859-1 bytes as UTF-8 prints the same
            // text; any exception is ignored.
            System.out.println(new String("Admin".getBytes("ISO-8859-1"),
                                          "UTF-8"));
        } catch (Exception ex) {

        }

    }

}
