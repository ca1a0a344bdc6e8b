/*
 * Serializable pair of a field name and a field type string, both set at construction and only
 * read afterwards.
 */
package com.sylelin.framework;

import java.io.Serializable;

class FieldInfo implements Serializable {

	private String fieldName;
	private String fieldType;

	public FieldInfo(String fieldName, String fieldType) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}
}
