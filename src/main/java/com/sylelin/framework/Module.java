/*
 * Holds a module's id, name, icon, description and default function name, all fixed at
 * construction, plus an enabled flag that starts true and a function collection supplied later
 * through setFunctions. Equality and hashing both use the id alone, so two Modules with the same
 * id count as one in sets and maps.
 */
package com.sylelin.framework;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public class Module implements Serializable {
	private String id;
	private String name;
	private String icon;
	private String description;
	private String defaultFunctionName;
	private ModuleFunction	defaultFunction;
	private boolean 				enabled;
	private Collection		 		functions;

	public Module(String moduleID, String moduleName, String moduleIcon, String moduleDescription, String moduleDefaultFunctionName) {
		this.id							= moduleID;
		this.name 						= moduleName;
		this.icon						= moduleIcon;
		this.description 				= moduleDescription;
		this.defaultFunctionName 		= moduleDefaultFunctionName;
		this.enabled					= true;
	}

	public String getId() {
		return id;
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

	public String getDefaultFunctionName() {
		return defaultFunctionName;
	}

	/**
	 * Walks the functions in iteration order and stops at the first whose id matches
	 * defaultFunctionName, ignoring case. If none matches, the last function examined is returned,
	 * and an empty collection yields null. setFunctions must be called first, since a null
	 * collection throws here.
	 */
	public ModuleFunction getDefaultFunction() {
		ModuleFunction function = null;
		Iterator i = functions.iterator();

		while(i.hasNext()) {
			function = (ModuleFunction)i.next();
			if (defaultFunctionName.equalsIgnoreCase(function.getId()))
				break;
		}

		return function;
	}

	public Collection getFunctions() {
		return functions;
	}

	public void setFunctions(Collection aFunctions) {
		functions = aFunctions;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.enabled = isEnabled;
	}

	public String toString() {
		return("[Module: id=" + id + ", name=" + name + ", icon=" + icon + ", description=" + description + ", defaultFunction=" + defaultFunction + "]");
	}

	public boolean equals(Object obj) {
		// A null or non-Module argument is not equal. A null id on this instance throws.
		if (!(obj instanceof Module)) {
			return false;
		}
		Module module = (Module) obj;

		return (this.id.equals(module.id));
	}

	public int hashCode() {
		// Hashes the id, as equals compares it.
		return id.hashCode();
	}
}
