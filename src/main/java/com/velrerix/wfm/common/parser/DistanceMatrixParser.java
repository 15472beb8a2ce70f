/*
 * Reads one distance-matrix response from XML into a DistanceMatrix. Boolean flags record whether
 * the parser is inside the response, an element, and a distance, duration or duration_in_traffic
 * block. Those flags decide where each closing status, text or value is stored, so the same tag
 * name lands in different fields depending on context. The object is created before parsing starts
 * and is returned even after an XML or I/O error, possibly only partly filled.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.DistanceMatrix;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * Parses a <DistanceMatrixResponse>; the element's distance, duration and
 * duration_in_traffic each carry a <text> and a numeric <value>.
 */

public class DistanceMatrixParser {  
	private static final String TAG = "DistanceMatrixParser";
	
	/**
	 * Returns null only when data is null. Otherwise it returns the matrix either at the
	 * DistanceMatrixResponse closing tag or after the loop ends.
	 */
	public DistanceMatrix parse(String data) {    
		DistanceMatrix matrix = null;
		String name = null;
		String val = null;
        
        if (data == null) {
        	LogF.e(TAG, "DistanceRequestParser: Data is null!");
        	return matrix;
        }
        
        // Nesting flags, each set on its opening tag and cleared on its closing tag. The exception
        // is inResponse, which is never cleared because the method returns when the response
        // closes.
        boolean inResponse = false;
        boolean inElement = false;
        boolean inDuration = false;
        boolean inDistance = false;
        boolean inDurationInTraffic = false;
       
        matrix = new DistanceMatrix();
        
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(data));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = xpp.getName();
                switch (eventType) {
	                case XmlPullParser.START_TAG:
	                	if (name != null && name.equalsIgnoreCase("DistanceMatrixResponse"))
	                		inResponse = true;	                	
	                	else if (name != null && name.equalsIgnoreCase("element"))
	                		inElement = true;
	                	else if (name != null && name.equalsIgnoreCase("duration"))
	                		inDuration = true;
	                	else if (name != null && name.equalsIgnoreCase("distance"))
	                		inDistance = true;	
	                	else if (name != null && name.equalsIgnoreCase("duration_in_traffic"))
	                		inDurationInTraffic = true;	                
	                    break;                    
	                case XmlPullParser.TEXT:
	                    val = xpp.getText();
	                    break;                    
	                case XmlPullParser.END_TAG:
						if (name.equalsIgnoreCase("DistanceMatrixResponse")) {							
							return matrix;
						} else if (name.equalsIgnoreCase("status")) {
							// inElement tells the two statuses apart. A status directly under the
							// response sets the overall status, while one inside an element sets
							// the element status.
							if (inResponse && !inElement && val != null)
								matrix.setStatus(val);
							if (inResponse && inElement && val != null)
								matrix.setElementStatus(val);							
						} else if (name.equalsIgnoreCase("error_message")) {
							if (inResponse && val != null)
								matrix.setErrorMessage(val);							
						} else if (name.equalsIgnoreCase("origin_address")) {
							if (inResponse && val != null)
								matrix.setOriginAddress(val);
						} else if (name.equalsIgnoreCase("destination_address")) {
							if (inResponse && val != null)
								matrix.setDestinationAddress(val);
						} else if (name.equalsIgnoreCase("element")) {
							inElement = false;
						} else if (name.equalsIgnoreCase("duration")) {
							inDuration = false;
						} else if (name.equalsIgnoreCase("distance")) {
							inDistance = false;
						} else if (name.equalsIgnoreCase("duration_in_traffic")) {
							inDurationInTraffic = false;
						} else if (name.equalsIgnoreCase("value")) {
							// Branch order matters: duration is checked before distance and
							// traffic. Names are compared whole, so duration_in_traffic does not
							// set inDuration and its value reaches the third branch. For example,
							// <distance><text>1.2 km</text><value>1234</value></distance> inside
							// an element sets distance to 1234 and distanceText to "1.2 km".
							if (inResponse && inDuration && inElement) {
								try {
									// parseInt does not trim, so spaces, a decimal or null text
									// throws NumberFormatException, which is only logged.
									matrix.setDuration(Integer.parseInt(val));
								} catch (NumberFormatException e) {
									LogF.e(TAG, "Invalid duration [" + val + "]");		
								}
							} else if (inResponse && inDistance && inElement) {
								try {
									matrix.setDistance(Integer.parseInt(val));
								} catch (NumberFormatException e) {
									LogF.e(TAG, "Invalid distance [" + val + "]");
								}
							} else if (inResponse && inDurationInTraffic && inElement) {
								try {
									matrix.setDurationInTraffic(Integer.parseInt(val));
								} catch (NumberFormatException e) {
									LogF.e(TAG, "Invalid duration in traffic [" + val + "]");
								}
							}								
						} else if (name.equalsIgnoreCase("text")) {
							// A text element outside any distance or duration block inside an
							// element is ignored.
							if (inResponse && inDuration && inElement)
								matrix.setDurationText(val);
							else if (inResponse && inDistance && inElement)
								matrix.setDistanceText(val);
							else if (inResponse && inDurationInTraffic && inElement)
								matrix.setDurationInTrafficText(val);
						} 
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
        	LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
        	LogF.e(TAG, "Caught IOException", e);
        }	
        // Reached when the response never closed or parsing failed, so the matrix may hold only
        // some fields or none.
        return matrix;
	} 
}
