package com.sylelin.registry.lookup;

import java.io.Serializable;

/**
 * One TIDFACTORY rule: prefix (name), current sequence value, suffix (description) and format pattern (category).
 */
public class LookupEntry implements Serializable {
	private String name;
	private int value;
	private String description;
	private String category;

	public LookupEntry(String name, int value, String description, String category) {
		this.name = name;
		this.value = value;
		this.description = description;
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	public String getCategory() {
		return category;
	}
}
