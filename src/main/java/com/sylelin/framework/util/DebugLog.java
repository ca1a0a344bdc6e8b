/*
 * Writes debug text, failed-assertion notices and exception reports to the console, but only when
 * ConfigReader's debug option equals "1"; each print and log method reads that option on every
 * call, so a change to it takes effect at once, and a null option counts as off.
 */
package com.sylelin.framework.util;

import com.sylelin.assets.config.ConfigReader;

public final class DebugLog {

	public static final boolean assertionsEnabled = true;
	
	/**
	 * Throws IllegalArgumentException whenever the condition is false, whatever the debug option;
	 * the notice is printed only when debug output is on.
	 */
	public static void assertTrue(boolean hasTrueAssert) {
		
		if (!hasTrueAssert) {
			printLineDebug("Assert Failed: ");
			throw new IllegalArgumentException();
		}
	}
	
	public static void printDebug(String debugMessage) {
		if (assertionsEnabled) {
			
			String strDebugOption = ConfigReader.getDebugOption();
			if ("1".equals(strDebugOption)) {
				
				System.out.print(debugMessage);
			}
		}
		
	}

	public static void printLineDebug(String debugMessage) {
		
		if (assertionsEnabled) {
			
			String strDebugOption = ConfigReader.getDebugOption();
			if ("1".equals(strDebugOption)) {
				
				System.out.println(debugMessage);
			}
		}
		
	}
	
	
	public static void logError(Exception ex, String debugMessage) {
		
		// The cast selects the Throwable overload; without it this call would resolve to itself
		// and recurse.
		logError((Throwable)ex, debugMessage);
		
	}

	public static void logError(Exception ex) {
		
		logError(ex, null);
		
	}
	
	
	public static void logError(Throwable ex, String debugMessage) {
		
		if (assertionsEnabled) {
			
			String strDebugOption = ConfigReader.getDebugOption();
			if ("1".equals(strDebugOption)) {
				System.out.println("Received throwable with Message: " + ex.getMessage());
				if (debugMessage != null) {
					System.out.print(debugMessage);
				}
				ex.printStackTrace();
			}
		}
		
	}
	
	public static void logError(Throwable ex) {
		
		logError(ex, null);
		
	}
	
}
