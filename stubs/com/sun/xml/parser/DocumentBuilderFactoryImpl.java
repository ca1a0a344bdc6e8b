// Stand-in for the old Sun XML parser's DocumentBuilderFactory, which XmlLoader names in the
// javax.xml.parsers.DocumentBuilderFactory system property and which no longer ships with Java.
// It hands the work on to the JDK's own parser.
package com.sun.xml.parser;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class DocumentBuilderFactoryImpl extends DocumentBuilderFactory {
	private final DocumentBuilderFactory jdk = DocumentBuilderFactory.newDefaultInstance();

	public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		jdk.setNamespaceAware(isNamespaceAware());
		jdk.setValidating(isValidating());
		jdk.setIgnoringElementContentWhitespace(isIgnoringElementContentWhitespace());
		jdk.setExpandEntityReferences(isExpandEntityReferences());
		jdk.setIgnoringComments(isIgnoringComments());
		jdk.setCoalescing(isCoalescing());
		return jdk.newDocumentBuilder();
	}

	public void setAttribute(String name, Object value) {
		jdk.setAttribute(name, value);
	}

	public Object getAttribute(String name) {
		return jdk.getAttribute(name);
	}

	public void setFeature(String name, boolean value) throws ParserConfigurationException {
		jdk.setFeature(name, value);
	}

	public boolean getFeature(String name) throws ParserConfigurationException {
		return jdk.getFeature(name);
	}
}
