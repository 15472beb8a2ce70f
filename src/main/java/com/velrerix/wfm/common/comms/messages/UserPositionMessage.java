/*
 * Builds the XML text of a UserPosition message from latitude and longitude strings in a single
 * static call. Each call creates its own DOM document with a namespaced root and appends Latitude
 * and Longitude children for the non-null values. It then serializes the tree with an identity
 * transformer, and parser and transformer errors are thrown to the caller.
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
 * The UserPositionMessage class builds an XML message 
 * for sending current latitude and longitude of a user.
 */
public class UserPositionMessage {
    private static final String ROOT = "UserPosition";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    
    public static String build(String latitude, String longitude) 
            throws ParserConfigurationException, TransformerException 
    {
    	String xmlStr;
    	Transformer transformer;
        
    	Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element userPositionElement = doc.createElementNS("http://www.wfm-vendor.example", ROOT);
        doc.appendChild(userPositionElement);
        
        Element elem;
        
        // A null coordinate is left out, so with both null the output is just the empty root
        // element.
        if (latitude != null) {
            elem = doc.createElement(LATITUDE);
            elem.setTextContent(latitude);
            userPositionElement.appendChild(elem);
        }
        
        if (longitude != null) {
            elem = doc.createElement(LONGITUDE);
            elem.setTextContent(longitude);
            userPositionElement.appendChild(elem);
        }
        
        transformer = TransformerFactory.newInstance().newTransformer();

        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        // The identity transform writes the DOM tree as XML text into the StringWriter.
        transformer.transform(new DOMSource(doc), result);
        xmlStr = writer.toString();
        
        return xmlStr;
    }
}
