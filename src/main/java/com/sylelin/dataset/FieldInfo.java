/*
 * A serializable record of a field's name, type and length. Name and type are fixed when the
 * object is built. Length stays 0 under the two-argument constructor until setFieldLength sets it.
 */
package com.sylelin.dataset;

import java.io.Serializable;

class FieldInfo implements Serializable {
    private String fieldName;
    private String fieldType;
    private int fieldLength;

    public FieldInfo(String fieldName, String fieldType) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public FieldInfo(String fieldName, String fieldType, int fieldLength) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.fieldLength = fieldLength;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public int getFieldLength() {
        return fieldLength;
    }

    public void setFieldLength(int fieldLength) {
        this.fieldLength = fieldLength;
    }
}
