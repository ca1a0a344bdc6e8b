/*
 * Builds a DOM tree from a URL or from a string and returns its document element, or creates a new
 * tree holding one empty root element. Both parse methods follow the same steps: save the global
 * DocumentBuilderFactory system property, point it at a specific implementation class, turn off
 * external entity and DTD loading through disableExternalEntities, parse, and restore the saved
 * property in a finally block. Every failure is caught and reported through DebugLog, and the
 * caller receives null instead of an exception.
 */
package com.sylelin.framework.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public final class XmlLoader {
	
	public static Element parseFromUrl(String documentUrl) {
		
    	// Stays null when the property was unset beforehand; in that case the finally block leaves
    	// the value set below in place after the method returns.
    	String savedBuilderFactory = null;

		Element xmlDoc = null;
		Document xmlDomDocument = null;
		InputStream urlStream = null;
	    
    	try {
    		
            savedBuilderFactory = 
	            System.getProperty("javax.xml.parsers.DocumentBuilderFactory");            	

            //uses the Sun parser implementation
            System.setProperty("javax.xml.parsers.DocumentBuilderFactory" , 
					"com.sun.xml.parser.DocumentBuilderFactoryImpl");

	        URL inputURL = new URL(documentUrl);
	        
			// The stream is kept in urlStream so the finally block can close it whether or not
			// parsing succeeds.
			InputSource inputSource = new InputSource(urlStream = inputURL.openStream());

   		
			// newInstance runs after the system property is set, so the factory lookup sees the
			// class named above; system properties are process-wide, so other threads parsing at
			// the same time see it too.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();

            xmlDomDocument = builder.parse(inputSource);

            xmlDoc = xmlDomDocument.getDocumentElement();

            return xmlDoc;
            
    	} catch (SAXParseException saxParseException) {
			saxParseException.printStackTrace();
            DebugLog.printLineDebug(
                "PriorityHandler ** Parsing error"
                + ", line " + saxParseException.getLineNumber()
                + ", uri " + saxParseException.getSystemId());
    		DebugLog.printLineDebug("PriorityHandler error: " + saxParseException.getMessage());
                
    	} catch (SAXException saxException) {
			saxException.printStackTrace();
    		DebugLog.printLineDebug("PriorityHandler error: " + saxException);			

    	} catch (MalformedURLException malformedUrlException) {
			malformedUrlException.printStackTrace();
    		DebugLog.printLineDebug("PriorityHandler error: " + malformedUrlException);			
    		
    	} catch (IOException ioException) {
			ioException.printStackTrace();
    		DebugLog.printLineDebug("PriorityHandler error: " + ioException);			

    	} catch (Exception anyException) {
			anyException.printStackTrace();
    		DebugLog.printLineDebug("PriorityHandler error: " + anyException);
    	} finally {
    		// This runs on success and on every failure path, so a previously configured factory
    		// is restored even when parsing throws. The URL's stream is closed here too.
    		if (savedBuilderFactory != null) {
    			System.setProperty("javax.xml.parsers.DocumentBuilderFactory", savedBuilderFactory);
    		}    		
    		try {
    			if (urlStream != null) urlStream.close();
    		} catch (IOException ignored) {
    		}
    	}
    	// Reached only after a caught exception, since the try block returns on success.
    	return null;
	}

	public static Element parseFromString(String strXmlDocument) {
		
    	String savedBuilderFactory = null;
		Element xmlDoc = null;
		Document xmlDomDocument = null;
	    
    	try {
    		
            savedBuilderFactory = 
	            System.getProperty("javax.xml.parsers.DocumentBuilderFactory");            	
            System.setProperty("javax.xml.parsers.DocumentBuilderFactory" , 
					"com.sun.xml.parser.DocumentBuilderFactoryImpl");

    		// getBytes encodes with the platform default charset, and characters it cannot
    		// represent are replaced before the parser sees them; a null argument throws
    		// NullPointerException, which the Exception handler catches, so null is returned.
    		InputStream in = new ByteArrayInputStream(strXmlDocument.getBytes());
    		
			InputSource inputSource = new InputSource(in);
   		
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();

            xmlDomDocument = builder.parse(inputSource);

            xmlDoc = xmlDomDocument.getDocumentElement();

            return xmlDoc;
            
    	} catch (SAXParseException saxParseException) {
    		
            DebugLog.printLineDebug(
                    "PriorityHandler ** Parsing error"
                    + ", line " + saxParseException.getLineNumber()
                    + ", uri " + saxParseException.getSystemId());
        	
    		DebugLog.printLineDebug("PriorityHandler error: " + saxParseException.getMessage());
                
    	} catch (SAXException saxException) {
    		
    		DebugLog.printLineDebug("PriorityHandler error: " + saxException);			
	        

    	} catch (MalformedURLException malformedURLException) {
    		
    		DebugLog.printLineDebug("PriorityHandler error: " + malformedURLException);			
    		
    	} catch (IOException ioException) {
    		
    		DebugLog.printLineDebug("PriorityHandler error: " + ioException);			
    		
    	} catch (Exception anyException) {

    		DebugLog.printLineDebug("PriorityHandler error: " + anyException);			
    		
    	} finally {
    		if (savedBuilderFactory != null) {
    			System.setProperty("javax.xml.parsers.DocumentBuilderFactory", savedBuilderFactory);
    		}    		
    	}
    	return null;
	}
	

	public static Element createEmptyRoot() {
		
		Element xmlDoc = null;
		Document xmlDomDocument = null;
	    
    	try {
    		
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            // No parsing happens here, so neither the factory property nor the entity settings are
            // touched; the returned element's owner document can create further nodes to add under
            // it.
            xmlDomDocument = builder.newDocument();
            xmlDomDocument.appendChild(xmlDomDocument.createElement("root"));

            xmlDoc = xmlDomDocument.getDocumentElement();
            
    		return xmlDoc;

    	} catch (Exception anyException) {
    		
    		DebugLog.printLineDebug("PriorityHandler error: " + anyException);			
    		
    	}

    	return null;
	}

	// best effort: parsers that do not know these features keep their defaults
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		// All three calls share one try, so if one feature is rejected the ones after it are not
		// attempted.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException ignored) {
		}
	}
	
}
