/*
 * Checks XmlLoader's parse helpers: malformed, null, scheme-less and missing-file inputs each come
 * back as null rather than an exception, and a well-formed string yields its root element. It also
 * checks that createEmptyRoot gives a childless element and that an external entity's file text
 * never reaches the parsed content.
 */
package com.sylelin.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.w3c.dom.Element;

public class XmlLoaderTest {

	@Test
	public void badInputGivesNull() throws Exception {
		File missing = new File("target-xmlloader-missing.xml");
		assertNull(XmlLoader.parseFromString("<a><b></a>"));
		assertNull(XmlLoader.parseFromString(null));
		assertNull(XmlLoader.parseFromUrl("no scheme at all"));
		// The file is never created, so the URL is well-formed but points at nothing; the relative
		// name resolves against the working directory.
		assertNull(XmlLoader.parseFromUrl(missing.toURI().toString()));
		Element root = XmlLoader.parseFromString("<profile><module id=\"m\"/></profile>");
		assertEquals("m", ((Element) root.getElementsByTagName("module").item(0)).getAttribute("id"));
	}

	@Test
	public void createEmptyRootGivesAnElementWithoutChildren() {
		Element root = XmlLoader.createEmptyRoot();
		assertFalse(root == null || root.hasChildNodes());
	}

	@Test
	public void externalEntitiesAreNotRead() throws Exception {
		File secret = File.createTempFile("xmlloader", ".txt");
		try {
			Files.write(secret.toPath(), "top secret".getBytes());
			Element root = XmlLoader.parseFromString("<!DOCTYPE a [<!ENTITY e SYSTEM \"" + secret.toURI() + "\">]><a>&e;</a>");
			// Passes both when parsing fails and returns null and when the entity is left
			// unexpanded.
			assertFalse(root != null && root.getTextContent().contains("top secret"));
		} finally {
			secret.delete();
		}
	}
}
