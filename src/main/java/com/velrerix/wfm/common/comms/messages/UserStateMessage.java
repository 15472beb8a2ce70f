/*
 * Builds the XML text of a UserState message carrying a position, a target crew state and
 * comments. One static call creates a fresh DOM document with a namespaced root. It appends
 * Latitude, Longitude, StateName and Comments children, in that order, for each argument that is
 * non-null, then serializes the tree with an identity transformer. Parser and transformer errors
 * are not caught and reach the caller.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.entity.CrewStateEnum;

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
 * The UserStateMessage class builds an XML message containing data 
 * related to user state transitions.
 * The data consists of the following items: 
 * 		crew's current longitude and latitude, 
 * 		target state, and comments for the transition.
 *
 */
public class UserStateMessage {
    private static final String ROOT = "UserState";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String STATE_NAME = "StateName";
    private static final String COMMENTS = "Comments"; 
    
    /**
     * No argument is required. Any combination of nulls still yields a well-formed document, down
     * to an empty root.
     */
    public static String build(CrewStateEnum stateName, String latitude, String longitude, String comments) 
            throws ParserConfigurationException, TransformerException 
    {
    	String xmlStr = null;
    	Transformer transformer;
        
    	
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element userLocationStateElement = doc.createElementNS("http://www.wfm-vendor.example", ROOT);
        doc.appendChild(userLocationStateElement);
        
        Element elem;
        
        if (latitude != null) {
            elem = doc.createElement(LATITUDE);
            elem.setTextContent(latitude);
            userLocationStateElement.appendChild(elem);
        }
        
        if (longitude != null) {
            elem = doc.createElement(LONGITUDE);
            elem.setTextContent(longitude);
            userLocationStateElement.appendChild(elem);
        }
        
        if (stateName != null) {
            elem = doc.createElement(STATE_NAME);
            // The state is written as its enum constant name, the identifier exactly as declared
            // in CrewStateEnum.
            elem.setTextContent(stateName.name());
            userLocationStateElement.appendChild(elem);
        }
        
        // An empty comments string is still written, as an element with no text; only null omits
        // it.
        if (comments != null) {
            elem = doc.createElement(COMMENTS);
            elem.setTextContent(comments);
            userLocationStateElement.appendChild(elem);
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
