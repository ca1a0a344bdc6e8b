/*
 * Holds four values set once by the constructor. There are getters only and no setters, and the
 * class is Serializable.
 */
package com.sylelin.registry.lookup;

import java.io.Serializable;

/**
 * One TIDFACTORY rule: prefix, current sequence value, suffix and format pattern.
 */
public class LookupEntry implements Serializable {
	private String prefix;
	private int value;
	private String suffix;
	private String format;

	public LookupEntry(String prefix, int value, String suffix, String format) {
		this.prefix = prefix;
		this.value = value;
		this.suffix = suffix;
		this.format = format;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getValue() {
		return value;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getFormat() {
		return format;
	}
}
