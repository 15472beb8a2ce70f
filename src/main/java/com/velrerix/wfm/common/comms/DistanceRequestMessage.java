/*
 * Writes a DistanceRequest as an XML string. The root DistanceRequest element is in a namespace,
 * and its children OriginLatLong, DestinationLatLong and DepartureTime follow in that order.
 * Invalid input and any XML setup or output failure return null after logging or printing the
 * stack trace, so callers must check for null. DistanceRequestParser reads the same element names
 * back.
 */
package com.velrerix.wfm.common.comms;

import com.velrerix.wfm.common.logging.LogF;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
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

public class DistanceRequestMessage {
    private static final String TAG         = "DistanceRequestMessage";

    /**
     * These element names must match the names DistanceRequestParser compares, which it does
     * without regard to case.
     */
    private static final String ROOT                    = "DistanceRequest";
    private static final String ORIGIN_LAT_LONG         = "OriginLatLong";
    private static final String DESTINATION_LAT_LONG    = "DestinationLatLong";
    private static final String DEPARTURE_TIME          = "DepartureTime";

    /**
     * Static and stateless: each call builds its own document and transformer, so calls share
     * nothing.
     */
    public static String build(DistanceRequest distanceRequest) {

        // Validation
        if (distanceRequest == null) {
            LogF.e(TAG, "Request is null! Cannot build XML message.");
            return null;
        }
        // Both locations are checked, because a two-part setter that received a null part leaves
        // its field null.
        if (distanceRequest.getOriginLatLong() == null) {
            LogF.e(TAG, "Origin is null! Cannot build XML message.");
            return null;
        }
        if (distanceRequest.getDestinationLatLong() == null) {
            LogF.e(TAG, "Destination is null! Cannot build XML message.");
            return null;
        }
        // Only negative times are rejected, so the default of 0 passes and is written as "0".
        if (distanceRequest.getDepartureTime() < 0) {
            LogF.e(TAG, "Departure time is negative! Cannot build XML message");
            return null;
        }

        Document xmlDoc;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            xmlDoc = documentBuilder.newDocument();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        }

        // Root element
        Element rootElement = xmlDoc.createElementNS("http://www.wfm-api.example", ROOT);
        // Only the root gets the namespace; the children are made with createElement and carry
        // none.
        xmlDoc.appendChild(rootElement);

        // Add an origin lat-long
        Element originElement = xmlDoc.createElement(ORIGIN_LAT_LONG);
        originElement.setTextContent(distanceRequest.getOriginLatLong());
        rootElement.appendChild(originElement);

        // Add an destination lat-long
        Element destinationElement = xmlDoc.createElement(DESTINATION_LAT_LONG);
        destinationElement.setTextContent(distanceRequest.getDestinationLatLong());
        rootElement.appendChild(destinationElement);

        // Add an departure time
        Element departureElement = xmlDoc.createElement(DEPARTURE_TIME);
        // String.valueOf writes the plain decimal seconds, so 1700000000 becomes "1700000000".
        departureElement.setTextContent(String.valueOf(distanceRequest.getDepartureTime()));
        rootElement.appendChild(departureElement);


        // Create and Write the Document to a String
        Transformer transformer;
        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            // No output properties are set, so layout and the XML declaration follow the
            // transformer's defaults.
            transformer = tf.newTransformer();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            return null;
        }

        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);

        try {
            // The whole document is written into the StringWriter, whose text is the returned
            // message.
            transformer.transform(new DOMSource(xmlDoc), result);
        } catch (TransformerException e) {
            e.printStackTrace();
            return null;
        }

        String xmlMessage = writer.toString();

        return xmlMessage;
    }
}
