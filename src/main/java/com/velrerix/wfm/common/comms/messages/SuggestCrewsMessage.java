/*
 * Builds the XML text of a SuggestCrews request from an activity code name, a user's latitude and
 * longitude, and an optional business name and activity number. The constructor creates a DOM
 * document whose namespaced root is kept in fields. build appends one child per supplied value to
 * that root through the instance add helper, then serializes the whole document with an identity
 * transformer. The root lives in the instance, so every build call adds to the same tree, and one
 * instance serves one message.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.logging.LogF;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The SuggestCrewsMessage class builds an XML message to request suggested crews.
 *
 */
public class SuggestCrewsMessage {
    private static final String ROOT = "SuggestCrews";
    private static final String ACTIVITY_NUM = "ActivityNum";
    private static final String BUSINESS_NAME = "BusinessName";
    private static final String ACTIVITY_CODE_NAME = "ActivityCodeName";
    private static final String USER_LATITUDE = "UserLatitude";
    private static final String USER_LONGITUDE = "UserLongitude";
    
    /**
     * The document and root are created once in the constructor, and every element that build adds
     * hangs from mRoot.
     */
    private Document mDoc;
    private Element mRoot;
    
    private static final String TAG = "SuggestCrewsMessage";
    
    /**
     * Appends a text element under the root and returns the appended node. A null value adds
     * nothing and returns null, so optional fields simply drop out of the message.
     */
    private Node add(String name, String value)
    {
        if( value != null )
        {
            org.w3c.dom.Element elem = mDoc.createElement(name);
            elem.setTextContent(value);
            return mRoot.appendChild(elem);
        }
        return null;
    }
    
    /**
     * Static variant that appends under any parent. A null doc, parent or name is logged and
     * yields null, while a null or empty value still produces an element, just without text.
     */
    private static Node add(org.w3c.dom.Document doc, Node parent, String name, String value) 
    {
    	if (doc == null) {
    		LogF.e(TAG, "Document is null!");
    		return null;
    	}
    	if (parent == null) {
    		LogF.e(TAG, "Parent node is null!");
    		return null;
    	}
    	if (name == null) {
    		LogF.e(TAG, "Name is null!");
    		return null;
    	}
    	Element elem = doc.createElement(name);
        if( value != null && !value.isEmpty() ) {
        	elem.setTextContent(value);
        }
        return parent.appendChild(elem);
    }
    
    public SuggestCrewsMessage() {
        try {
            mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            mRoot = mDoc.createElementNS("http://www.wfm-vendor.example", ROOT);
            mDoc.appendChild(mRoot);
        } catch (ParserConfigurationException e) {
            LogF.e(TAG, TAG + ": Caught exception " + e.getMessage());
        }
    }
    
    public String build(String activityNum, String businessName, String actCodeName, String userLat, String userLong) {
    	
    	// Stays null on every failure path, so a null return means no message was built.
    	String value = null;
        try {
        	// The three required values are checked before any element is added, so a rejected
        	// call leaves the document untouched.
        	if (actCodeName == null) {
        		LogF.e(TAG, "actCodeName is null! Cannot build XML message.");
        		return value;
        	} 
        	if (userLat == null) {
        		LogF.e(TAG, "userLat is null! Cannot build XML message.");
        		return value;
        	}
        	if (userLong == null) {
        		LogF.e(TAG, "userLong is null! Cannot build XML message.");
        		return value;
        	}
            // Child order in the output follows these calls: ActivityCodeName, then BusinessName
            // and ActivityNum when given, then UserLatitude and UserLongitude.
            add(ACTIVITY_CODE_NAME, actCodeName);
            if (businessName != null) {
            	add(BUSINESS_NAME, businessName);
            }
            if (activityNum != null) {
            	add(ACTIVITY_NUM, activityNum);
            }
            add(USER_LATITUDE, userLat);
            add(USER_LONGITUDE, userLong);
            
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter writer = new StringWriter();
            javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult(writer);
            javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(mDoc);
            // The identity transform writes the DOM tree as XML text into the StringWriter. A
            // TransformerException is caught below and logged, leaving value null.
            transformer.transform(source, result);
            value = writer.toString();
        } catch( TransformerException e ) {
        	LogF.e(TAG, "Cannot build message. " + e.getMessage());
        }
        
        return value;
    }
}
