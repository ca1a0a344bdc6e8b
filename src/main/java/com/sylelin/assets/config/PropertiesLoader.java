/*
 * Loads and saves the settings file ming.properties, resolved against the working directory, and
 * keeps one Properties object in a static field. getProperties reads the file only while that
 * field is null, and setProperties replaces the object and writes it straight back to the same
 * file.
 */
package com.sylelin.assets.config;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesLoader {
	private static String configFileName = "ming.properties";

	private static Properties properties = null;

	/**
	 * Any IOException, a missing file included, prints a message and ends the JVM with status 1.
	 */
	private static void loadProperties() {
		try {
			FileInputStream fileInput = new FileInputStream(
					configFileName);
			properties = new Properties();
			properties.load(fileInput);
			fileInput.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out
					.println("Fatal Error!can't find the ming.properties");
			System.exit(1);
		}
	}

	/**
	 * Failures are printed and swallowed, so setProperties returns normally even when nothing was
	 * stored.
	 */
	private static void saveProperties() {
		try {
			FileOutputStream fileOutput = new FileOutputStream(
					configFileName);
			// Properties.store writes this text as a comment header above the entries.
			properties.store(
							fileOutput,
							"Assets Management Services Configuration\r\n");
			fileOutput.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("can't store configuration");
		}
	}

	public static Properties getProperties() {
		if (properties == null)
			loadProperties();
		return properties;
	}

	public static void setProperties(Properties props) {
		properties = props;
		saveProperties();
	}
}
