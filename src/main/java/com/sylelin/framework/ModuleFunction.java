/*
 * Describes one function of a module: its identity, display text, an enabled flag that starts
 * true, and a map of its actions supplied through setActions. The default action is looked up on
 * each request by the stored default id. If that id is missing, it falls back to another action,
 * or to a blank one when the map is empty. Equality and hashing use the id alone.
 */
package com.sylelin.framework;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class ModuleFunction implements Serializable {
	private String id;
	
	private Module module;
	
	private String name;
	
	private String icon;
	
	private String description;
	
	private String defaultActionId;
	
	private boolean enabled;

	/**
	 * Maps action id to Action; it stays null until setActions runs, and getDefaultAction needs it
	 * set first.
	 */
	private HashMap actions;
	
	private Action defaultAction;
	
    public ModuleFunction(String id, Module module, String name, String icon, String description,
			String defaultActionId) {
    	this.id = id;
    	this.module = module;
		this.name = name;
		this.icon = icon;
		this.description = description;
		this.defaultActionId = defaultActionId;
		this.enabled = true; 
	}

	public String getId() {
		return id;
	}

	public Module getModule() {
		return module;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
	
	public String getDescription() {
		return description;
	}

	/**
	 * Reports the id of the resolved action, which can differ from the stored defaultActionId or
	 * be "" when the map is empty.
	 */
	public String getDefaultActionId() {
		return getDefaultAction().getId();
	}

	public Action getDefaultAction() {
		Action result = (Action)actions.get(defaultActionId);
		if (result == null) {
			// fall back to the first action, or an empty one if there are none
			Iterator it = actions.values().iterator();
			if (it.hasNext()) {
				result = (Action)it.next();
			} else {
				result = new Action("", null, "", "", "", null, null);
			}
		}
		return result;
	}

	public HashMap getActions() {
		return actions;
	}

	public void setActions(HashMap actions) {
		this.actions = actions;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
	public String toString() {
		return new StringBuffer().
			append("[Function: id=").append(id).
			append(", moduleID=").append(module.getId()).
			append(", name=").append(name).
			append(", icon=").append(icon).
			append(", description=").append(description).
			append(", defaultAction=").append(defaultAction).
   	    append("]").toString();
	}

    /* (non-Javadoc)
     * @see java.lang.Object#equals()
     */
	public boolean equals(Object o) {
		if (!(o instanceof ModuleFunction)) {
			return false;
		}
	    ModuleFunction m = (ModuleFunction)o;
		// The id must be non-null here and in hashCode; two functions of different modules with
		// the same id count as equal.
		return this.id.equals(m.id);
	}

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
	public int hashCode() {
		return id.hashCode();
	}
	
}
