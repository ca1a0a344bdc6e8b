package com.sylelin.framework.web.request;

import java.io.Serializable;
import java.util.HashMap;

/** Screen flow data: screen definition mappings, string resources,
* default locale and templates.
*/
public class ScreenFlowData implements Serializable {
	/**
	 * Serializing this object also serializes these maps, so their keys and values must be
	 * Serializable.
	 */
	private HashMap screenDefinitionMappings;
	private HashMap stringResources;
	private String defaultLocale = null;
	private HashMap templates;

	/**
	 * Fields a constructor does not take stay null, and their getters then return null.
	 */
	public ScreenFlowData(
		HashMap screenDefinitionMappings,
		String defaultLocale) {
		this.screenDefinitionMappings = screenDefinitionMappings;
		this.defaultLocale = defaultLocale;
	}

	public ScreenFlowData(
		HashMap screenDefinitionMappings,
		HashMap stringResources,
		String defaultLocale) {
		this.screenDefinitionMappings = screenDefinitionMappings;
		this.stringResources = stringResources;
		this.defaultLocale = defaultLocale;
	}

	public ScreenFlowData(
		HashMap screenDefinitionMappings,
		HashMap stringResources,
		String defaultLocale,
		HashMap templates) {
		this.screenDefinitionMappings = screenDefinitionMappings;
		this.stringResources = stringResources;
		this.defaultLocale = defaultLocale;
		this.templates = templates;
	}

	/** Returns the defaultLocale.
	 * @return String
	 */
	public String getDefaultLocale() {
		return defaultLocale;
	}

	/** Returns the screenDefinitionMappings.
	 * @return HashMap
	 */
	public HashMap getScreenDefinitionMappings() {
		// Returns the map held here, not a copy; changes made by callers affect this object.
		return screenDefinitionMappings;
	}

	/** Returns the stringResources.
	 * @return HashMap
	 */
	public  HashMap getStringResources() {
		return stringResources;
	}

	/** Returns the templates.
	 * @return HashMap
	 */
	public HashMap getTemplates() {
		return templates;
	}

	/** Returns a description of the values.
	 * @return String
	 */
	public String toString() {
		// Prints full map contents through HashMap.toString, so the output grows with the maps.
		return ("ScreenFlowData: {defaultLocale=" + defaultLocale + ", "+" screenDefinitionMappings="+ screenDefinitionMappings +"," +" stringResources="+ stringResources+"," +" templates="+ templates +"}");
	}

}
