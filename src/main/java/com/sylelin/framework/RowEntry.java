/*
 * Holds one row as its row number and its DataRecord; the number is fixed at construction, while
 * the record can be swapped through setRecord and may be null.
 */
package com.sylelin.framework;

import java.io.Serializable;

/**
 * 行数据，记录行号与行数据
 */
public class RowEntry implements Serializable {
    private int rowIndex;
    private DataRecord record;


    public RowEntry(int rowIndex, DataRecord record) {
        this.rowIndex = rowIndex;
        this.record = record;
    }

    /**
     * 返回行号。
     */
    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * 返回行数据。
     */
    public DataRecord getRecord() {
        return record;
    }

    /**
     * 设置行数据。
     */
    public void setRecord(DataRecord record) {
        this.record = record;
    }
}
