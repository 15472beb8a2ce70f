/*
 * Builds the XML for a customer invite: a namespaced Invite root with a single CustomerNum child
 * taken from the Invite entity, serialized to a string. Parser or transformer failures print a
 * stack trace and return null.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.entity.Invite;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An XML message builder for sending a Customer invite message
 */
public class InviteMessage {
	private static final String ROOT				= "Invite";
	private static final String CUSTOMER_NUM		= "CustomerNum";
	
	/**
	 * Build the XML for a Customer Invite
	 * 
	 * @param i Invite to send
	 * @return String
	 */
	public static String build(Invite i) {
		Document xmlDoc;
		try {
			xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		
		Element root = xmlDoc.createElementNS("http://www.vendor.example", ROOT);
        xmlDoc.appendChild(root);
		
		Element ele2 = xmlDoc.createElement(CUSTOMER_NUM);
		// i must not be null; a null customer number still produces an empty CustomerNum element.
		ele2.setTextContent(i.getCustomerNum());
		root.appendChild(ele2);
		
		// Serialize the document
		Transformer trans;
		try {
			// Any configuration or transform error ends in a null return rather than an exception.
			trans = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		DOMSource source = new DOMSource(xmlDoc);
		try {
			trans.transform(source, result);
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
		
		return writer.toString();
	}
}
