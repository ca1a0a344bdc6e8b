/*
 * Holds a screen name with a map of its parameters, which are read back as Parameter objects by
 * name.
 */
package com.sylelin.framework.web.request;

import java.io.Serializable;
import java.util.HashMap;

/**

 * \u5c4f\u5e55\u540d\u79f0\u53ca\u5176\u53c2\u6570\u3002

 */

public class Screen implements Serializable {

    private String name;
    /**
     * Maps a parameter name to a Parameter; getParameters returns this same map.
     */
    private HashMap parameters;

    public Screen(String name, HashMap parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public HashMap getParameters() {
        return parameters;
    }

    public Parameter getParameter(String name) {
        // An unknown name returns null.
        return (Parameter) parameters.get(name);
    }

    public String toString() {
        return "[Screen: name=" + name + ", parameters=" + parameters + "]";
    }
}
