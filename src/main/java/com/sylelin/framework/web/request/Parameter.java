/*
 * Holds an immutable name/value pair. toString gives, for example, "[Parameter: name=a, value=b]".
 */
package com.sylelin.framework.web.request;

import java.io.Serializable;

/**
 * A named value of a screen definition.
 */
public class Parameter implements Serializable {

    private String name;
    private String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return "[Parameter: name=" + name + ", value=" + value + "]";
    }
}
