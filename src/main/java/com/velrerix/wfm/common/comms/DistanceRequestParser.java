/*
 * Reads XML, as produced by DistanceRequestMessage, back into a DistanceRequest with a pull
 * parser. A DistanceRequest start tag creates the object. Each field's end tag copies the buffered
 * text into it, and the root's end tag returns at once. Null input, or XML with no DistanceRequest
 * start tag, yields null. Parse and IO errors are logged, and whatever object was built so far is
 * returned.
 */
package com.velrerix.wfm.common.comms;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DistanceRequestParser {

    private static final String TAG = "DistanceRequestParser";

    public DistanceRequestParser() {
    }

    public DistanceRequest parse(String xmlResponse) {
        if (xmlResponse == null) {
            LogF.e(TAG, "DistanceRequestParser: Data is null!");
            return null;
        }

        DistanceRequest distanceRequest = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName() gives the local name without a prefix, so the
            // namespaced root still matches "DistanceRequest".
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlResponse));
            int eventType = xpp.getEventType();
            // This holds the text of the most recent TEXT event since the last start tag. Each
            // field's end tag takes it as that field's value.
            String innerText = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName() is null for TEXT events, so only the START_TAG check guards against
                // null; END_TAG events always have a name.
                String name = xpp.getName();
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        // Cleared so that whitespace or text seen before an inner start tag is
                        // never stored into the next field.
                        innerText = null;
                        if ((name != null) && name.equalsIgnoreCase("DistanceRequest")) {
                            // Any later DistanceRequest start tag replaces this object and drops
                            // the fields already set.
                            distanceRequest = new DistanceRequest();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        innerText = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("DistanceRequest")){
                            // Returns as soon as the root closes, so anything after it is never
                            // read.
                            return distanceRequest;
                        }
                        else if (name.equalsIgnoreCase("OriginLatLong")) {
                            // Fields seen before the root opened are skipped, and an empty element
                            // such as <OriginLatLong/> leaves the field unchanged.
                            if (distanceRequest != null && innerText != null) {
                                distanceRequest.setOriginLatLong(innerText);
                            }
                        }
                        else if (name.equalsIgnoreCase("DestinationLatLong")) {
                            if (distanceRequest != null && innerText != null) {
                                distanceRequest.setDestinationLatLong(innerText);
                            }
                        }
                        else if (name.equalsIgnoreCase("DepartureTime")) {
                            if (distanceRequest != null && innerText != null) {
                                try {
                                    // "1700000000" parses to 1700000000; text that is not a number
                                    // or is out of int range is logged, and the time stays at 0.
                                    int departureTime = Integer.parseInt(innerText);
                                    distanceRequest.setDepartureTime(departureTime);
                                } catch (NumberFormatException ex) {
                                    LogF.e(TAG, "Invalid departure time [" + innerText + "]");
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // The partial object, or null, is still returned by the last line.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }

        // Reached when the document ends without a DistanceRequest end tag.
        return distanceRequest;
    }
}
