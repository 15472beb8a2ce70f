/*
 * Turns a Trip entity into the XML text of a Trip message in one static call. A fresh DOM document
 * gets a namespaced Trip root, then one child element per field is appended in a fixed order.
 * TripNum, ActivityNum, Ordinal, the source coordinates and Created are always written. Addresses,
 * destination coordinates, distance values, completion time and travel times are written only when
 * their getters return non-null. The document is then serialized with an identity transformer, and
 * any parser or transformer failure prints the stack trace and makes the method return null
 * instead of throwing.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.entity.Trip;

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

public class TripMessage {
	
	private static final String ROOT = "Trip";
    private static final String TRIP_NUM = "TripNum";
    private static final String ACTIVITY_NUM = "ActivityNum";
    private static final String ORDINAL = "Ordinal";
    private static final String SOURCE_ADDRESS = "SourceAddress";
    private static final String SOURCE_LATITUDE = "SourceLatitude";
    private static final String SOURCE_LONGITUDE = "SourceLongitude";
    private static final String DESTINATION_ADDRESS = "DestinationAddress";
    private static final String DESTINATION_LATITUDE = "DestinationLatitude";
    private static final String DESTINATION_LONGITUDE = "DestinationLongitude";
    private static final String DISTANCE = "Distance";
    private static final String DISTANCE_COST = "DistanceCost";
    private static final String CREATED = "Created";
    private static final String COMPLETED = "Completed";
    private static final String ESTIMATED_TRAVEL_TIME = "EstimatedTravelTime";
    private static final String ACTUAL_TRAVEL_TIME = "ActualTravelTime";
    
    
    /**
     * Returns the XML string, or null when the document could not be created or serialized. No
     * state outlives the call, so separate calls never share a tree.
     */
    public static String build(Trip trip) {
    	String xmlStr = null;
    	Transformer transformer = null;
    	Element tripElem = null;
    	
        Document doc = null;

        
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        }
        
        // Only the root carries the namespace URI; the children below are created without one.
        tripElem = doc.createElementNS("http://www.wfm-vendor.example", ROOT);
        doc.appendChild(tripElem);
        
        // Reused for each child. Every element is appended right after it is filled, so
        // reassigning the variable loses nothing.
        Element elem = null;
        
        elem = doc.createElement(TRIP_NUM);
        elem.setTextContent(trip.getTripNum());
        tripElem.appendChild(elem);
        
        elem = doc.createElement(ACTIVITY_NUM);
        elem.setTextContent(trip.getActivityNum());
        tripElem.appendChild(elem);
        
        elem = doc.createElement(ORDINAL);
        // The ordinal is written as its decimal text, for example 3 becomes "3".
        elem.setTextContent(String.valueOf(trip.getOrdinal()));
        tripElem.appendChild(elem);
        
        // From here on, a null getter result means the element is left out altogether rather than
        // written empty.
        if (trip.getSourceAddress() != null) {
        	elem = doc.createElement(SOURCE_ADDRESS);
        	elem.setTextContent(trip.getSourceAddress());
        	tripElem.appendChild(elem);
        }
        
        // The source coordinates are written with no null check, unlike the destination ones
        // below.
        elem = doc.createElement(SOURCE_LATITUDE);
        elem.setTextContent(trip.getSourceLatitude());
        tripElem.appendChild(elem);
        
        elem = doc.createElement(SOURCE_LONGITUDE);
        elem.setTextContent(trip.getSourceLongitude());
        tripElem.appendChild(elem);
        
        if (trip.getDestinationAddress() != null) {
        	elem = doc.createElement(DESTINATION_ADDRESS);
        	elem.setTextContent(trip.getDestinationAddress());
        	tripElem.appendChild(elem);
        }
        
        if (trip.getDestinationLatitude() != null) {
        	elem = doc.createElement(DESTINATION_LATITUDE);
        	elem.setTextContent(trip.getDestinationLatitude());
        	tripElem.appendChild(elem);
        }
        
        if (trip.getDestinationLongitude() != null) {
        	elem = doc.createElement(DESTINATION_LONGITUDE);
        	// The value is converted through String.valueOf before being set as text, as are both
        	// travel times below.
        	elem.setTextContent(String.valueOf(trip.getDestinationLongitude()));
        	tripElem.appendChild(elem);
        }
        
        if (trip.getDistance() != null) {
        	elem = doc.createElement(DISTANCE);
        	elem.setTextContent(trip.getDistance());
        	tripElem.appendChild(elem);
        }
        
        if (trip.getDistanceCost() != null) {
        	elem = doc.createElement(DISTANCE_COST);
        	elem.setTextContent(trip.getDistanceCost());
        	tripElem.appendChild(elem);
        }
        
        // Created is always written, whereas Completed below appears only when it is non-null.
        elem = doc.createElement(CREATED);
        elem.setTextContent(trip.getCreated());
        tripElem.appendChild(elem);
        
        if (trip.getCompleted() != null) {
        	elem = doc.createElement(COMPLETED);
        	elem.setTextContent(trip.getCompleted());
        	tripElem.appendChild(elem);
        }
        
        if (trip.getEstimatedTravelTime() != null) {
        	elem = doc.createElement(ESTIMATED_TRAVEL_TIME);
        	elem.setTextContent(String.valueOf(trip.getEstimatedTravelTime()));
        	tripElem.appendChild(elem);
        }
        
        if (trip.getActualTravelTime() != null) {
        	elem = doc.createElement(ACTUAL_TRAVEL_TIME);
        	elem.setTextContent(String.valueOf(trip.getActualTravelTime()));
        	tripElem.appendChild(elem);
        }
    
        // Each stage has its own catch, so a failure at any point ends the call with null. The
        // stack trace goes to standard error, not to the app log.
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            return null;
        }

        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        try {
            // The identity transform writes the DOM tree as XML text into the StringWriter.
            transformer.transform(new DOMSource(doc), result);
        } catch (TransformerException e) {
            e.printStackTrace();
            return null;
        }
        xmlStr = writer.toString();
        
        return xmlStr;
    }
}
