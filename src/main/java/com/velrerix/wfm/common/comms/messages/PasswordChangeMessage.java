/*
 * Builds a ChangePassword XML message that holds the new and old passwords as text elements under
 * a namespaced root, and returns it serialized. Unlike the builders that catch their errors,
 * parser and transformer exceptions propagate to the caller rather than becoming a null return.
 */
package com.velrerix.wfm.common.comms.messages;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An XML message builder for sending Password Change event to the server
 */
public class PasswordChangeMessage {
	private static final String ROOT 				= "ChangePassword";
	private static final String OLD_PASSWORD		= "OldPassword";
	private static final String NEW_PASSWORD		= "NewPassword";
	
	/**
	 * Build the XML for a Password Change event
	 * 
	 * @param iOldPassword
	 * @param iNewPassword
	 * @return String
	 */
	public static String build(String iOldPassword, String iNewPassword) throws ParserConfigurationException, TransformerException {
		Document xmlDoc;
		xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		
		Element root = xmlDoc.createElementNS("http://www.vendor.example", ROOT);
        xmlDoc.appendChild(root);
        
        // NewPassword is appended before OldPassword, so that is their order in the output.
        Element ele = xmlDoc.createElement(NEW_PASSWORD);
		// A null password leaves its element present but empty.
		ele.setTextContent(iNewPassword);
		root.appendChild(ele);
		
		Element ele2 = xmlDoc.createElement(OLD_PASSWORD);
		ele2.setTextContent(iOldPassword);
		root.appendChild(ele2);
		
		// Serialize the document
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		DOMSource source = new DOMSource(xmlDoc);
		// Default identity transformation of the whole document into the string writer.
		trans.transform(source, result);
		
		return writer.toString();
	}
}
