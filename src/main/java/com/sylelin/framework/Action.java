/*
 * Immutable, serializable record of one action: its id, owning ModuleFunction, name, code, screen
 * and handler names, all fixed in the constructor. The code is stored as a string and converted
 * only when getCode is called; toString lists every field for logging.
 */
package com.sylelin.framework;

import com.sylelin.framework.util.DebugLog;

import java.io.Serializable;

public class Action implements Serializable {

	private String id, name, code, screen, requestHandler, eventHandler;
	private ModuleFunction function;

	public Action(String id, ModuleFunction function, String name,
			String code, String screen, String requestHandler,
			String eventHandler) {
		this.id = id;
		this.function = function;
		this.name = name;
		this.code = code;
		this.screen = screen;
		this.requestHandler = requestHandler;
		this.eventHandler = eventHandler;
	}

	public String getId() {
		return id;
	}

	public ModuleFunction getFunction() {
		return function;
	}

	public String getName() {
		return name;
	}

	/**
	 * Parses the stored code on every call. A null or non-numeric code is logged and the same
	 * NumberFormatException is rethrown, so it reaches callers such as DefaultHandler.process.
	 */
	public int getCode() throws NumberFormatException {
		try {
			return Integer.parseInt(code);
		} catch (NumberFormatException nfe) {
			DebugLog.printLineDebug("Action.getCode():action code must be in number format.");
			throw nfe;
		}

	}

	public String getScreen() {
		return screen;
	}

	public String getRequestHandler() {
		return requestHandler;
	}

	public String getEventHandler() {
		return eventHandler;
	}

	public String toString() {
		return "[Action: id=" + id + ", function=" + function + ", name="
				+ name + ", code=" + code + ", screen=" + screen
				+ ", requestHandler=" + requestHandler + ", eventHandler="
				+ eventHandler + "]";
	}
	
	

}
