package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.entity.AppTypeEnum;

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
 * An XML message builder for sending Logon messages
 */
public class LogonMessage {
	/**
	 * Logon and Logoff share the same three child elements in the same order. Only the root name
	 * differs.
	 */
	private static final String LOGON = "Logon";
	private static final String LOGOFF = "Logoff";
	private static final String USER_ID = "UserID";
	private static final String APP_TYPE = "AppTypeName";
	private static final String DEVICE_ID = "DeviceID";
	/**
	 * Build XML message for a Logon request
	 * 
	 * @param iUserID
	 * @param iAppType
	 * @param iDeviceID
	 * @return String
	 * @throws ParserConfigurationException 
	 * @throws TransformerException 
	 */
	public static String logon(String iUserID, AppTypeEnum iAppType, String iDeviceID) throws ParserConfigurationException, TransformerException {		
		// Build the logon message
		Document xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		
		// Logon message
		Element root = xmlDoc.createElementNS("http://www.vendor.example", LOGON);
        // Unlike most builders here, configuration and transform errors propagate to the caller
        // rather than returning null.
        xmlDoc.appendChild(root);
        
        // User ID
        Element userID = xmlDoc.createElement(USER_ID);
        // A null user ID yields an empty UserID element.
        userID.setTextContent(iUserID);
        root.appendChild(userID);
        
        // Application Type
        Element appType = xmlDoc.createElement(APP_TYPE);
        // The enum constant name is the wire value, so renaming a constant changes the message.
        // iAppType must be non-null.
        appType.setTextContent(iAppType.name());
        root.appendChild(appType);
        
        Element dID = xmlDoc.createElement(DEVICE_ID);
        // A null device ID also gives an empty element rather than omitting it.
        dID.setTextContent(iDeviceID);
        root.appendChild(dID);
		
        // Extract the message
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		// Build from a document
		DOMSource source = new DOMSource(xmlDoc);
		trans.transform(source, result);
		
		return writer.toString();
	}
	
	/**
	 * Build XML message for a Logoff request
	 * 
	 * @param iUserID
	 * @param iAppType
	 * @param iDeviceID
	 * @return String
	 * @throws ParserConfigurationException 
	 * @throws TransformerException 
	 */
	public static String logoff(String iUserID, AppTypeEnum iAppType, String iDeviceID) throws ParserConfigurationException, TransformerException {		
		// Build the logoff message
		Document xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		
		// Logoff message
		Element root = xmlDoc.createElementNS("http://www.vendor.example", LOGOFF);
        // This must stay in step with logon: the same children in the same order, under a Logoff
        // root.
        xmlDoc.appendChild(root);
        
        // User ID
        Element userID = xmlDoc.createElement(USER_ID);
        userID.setTextContent(iUserID);
        root.appendChild(userID);
        
        // Application Type
        Element appType = xmlDoc.createElement(APP_TYPE);
        appType.setTextContent(iAppType.name());
        root.appendChild(appType);
        
        Element dID = xmlDoc.createElement(DEVICE_ID);
        dID.setTextContent(iDeviceID);
        root.appendChild(dID);
		
        // Extract the message
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		// Build from a document
		DOMSource source = new DOMSource(xmlDoc);
		trans.transform(source, result);
		
		return writer.toString();
	}
}
