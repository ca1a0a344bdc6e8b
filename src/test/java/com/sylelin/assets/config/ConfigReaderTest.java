/*
 * Runs ConfigReader.main with System.out captured and compares its output and getters with values
 * read straight from ming.properties.
 */
package com.sylelin.assets.config;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.Test;

public class ConfigReaderTest {

	/** The program prints the server port plus 100, then the server address (once from the getter's own trace). */
	@Test
	public void mainPrintsServerSettings() throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream("ming.properties");
		p.load(in);
		in.close();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes every println reach buf before System.out is restored.
		System.setOut(new PrintStream(buf, true));
		try {
			ConfigReader.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String ip = p.getProperty("MingServerIP");
		int port = Integer.parseInt(p.getProperty("MingServerPort"));
		// The output is split on any line break: the port plus 100 (8000 gives 8100), then the
		// server address twice.
		assertArrayEquals(new String[] {"" + (port + 100), ip, ip}, buf.toString().trim().split("\\R"));
		assertEquals(p.getProperty("LookupProtocol") + "://" + ip + ":" + port, ConfigReader.buildServerUrl());
		// Stand-alone mode is on unless the property is exactly "false", so a missing property
		// also counts as on.
		assertEquals(!"false".equals(p.getProperty("IsStandAloneMode")), ConfigReader.isStandAloneMode());
		assertEquals(p.getProperty("DBURL"), ConfigReader.getDbUrl());
	}
}
