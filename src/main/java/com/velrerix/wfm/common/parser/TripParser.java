/*
 * Reads trips from XML strings, either every Trip element into a list or a single Trip. Both
 * methods walk the same pull-parser events: a Trip start tag creates a fresh Trip, text events are
 * held in curText, and each known field end tag copies that text into the current trip. Ordinal,
 * EstimatedTravelTime and ActualTravelTime are parsed as numbers. If one of them fails to parse,
 * the trip being built is dropped, and its later fields are ignored because every setter branch
 * checks for null. Tag names match in any letter case.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Trip;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TripParser {
    private static final String TAG = "TripParser";

    /**
     * Returns an empty list, not null, for null input. Trips keep document order, and a trip is
     * added only when its Trip end tag is reached with no rejected number.
     */
    public List<Trip> parseList(String data) {
        List<Trip> result = new ArrayList();
        if (data == null) {
            LogF.e(TAG, "parseList: Data is null!");
            return result;
        }

        try {
            // Create a new Factory of parsers
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            // Create a parser from the factory
            XmlPullParser parser = factory.newPullParser();

            // Initialize the parser with the data stream
            parser.setInput(new StringReader(data));

            int eventType = parser.getEventType();
            String curTag = null;
            String curText = null;
            // Holds the trip between its start and end tags. It is null outside any Trip, and also
            // after a field of the current trip fails to parse.
            Trip curTrip = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Null on text events. End tags always carry a name, so the end-tag branches call
                // equalsIgnoreCase on it directly.
                curTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (curTag != null) {
                            if (curTag.equalsIgnoreCase("Trip")) {
                                curTrip = new Trip();
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        curText = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Adding only at the end tag means a trip cut off by a parser error never
                        // reaches the list.
                        if (curTag.equalsIgnoreCase("Trip")) {
                            // A skipped trip is null and is left out
                            if (curTrip != null) {
                                result.add(curTrip);
                            }
                            // Reset so that field tags between trips are ignored until the next
                            // Trip start tag.
                            curTrip = null;
                        } else if (curTag.equalsIgnoreCase("TripNum") && curTrip != null) {
                            // String fields are stored exactly as read, without trimming. If no
                            // text event came since the previous end tag, the value is null.
                            curTrip.setTripNum(curText);
                        } else if (curTag.equalsIgnoreCase("ActivityNum") && curTrip != null) {
                            curTrip.setActivityNum(curText);
                        } else if (curTag.equalsIgnoreCase("Ordinal") && curTrip != null) {
                            try {
                                // Integer.parseInt accepts only whole numbers, so "3" sets 3,
                                // while "3.0" or " 3" drops the trip.
                                curTrip.setOrdinal(Integer.parseInt(curText));
                            }
                            catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid ordinal [" + curText + "]. Skipping this trip.");
                                curTrip = null;
                            }
                        } else if (curTag.equalsIgnoreCase("SourceAddress") && curTrip != null) {
                            curTrip.setSourceAddress(curText);
                        } else if (curTag.equalsIgnoreCase("SourceLatitude") && curTrip != null) {
                            curTrip.setSourceLatitude(curText);
                        } else if (curTag.equalsIgnoreCase("SourceLongitude") && curTrip != null) {
                            curTrip.setSourceLongitude(curText);
                        } else if (curTag.equalsIgnoreCase("DestinationAddress") && curTrip != null) {
                            curTrip.setDestinationAddress(curText);
                        } else if (curTag.equalsIgnoreCase("DestinationLatitude") && curTrip != null) {
                            curTrip.setDestinationLatitude(curText);
                        } else if (curTag.equalsIgnoreCase("DestinationLongitude") && curTrip != null) {
                            curTrip.setDestinationLongitude(curText);
                        } else if (curTag.equalsIgnoreCase("Distance") && curTrip != null) {
                            curTrip.setDistance(curText);
                        } else if (curTag.equalsIgnoreCase("DistanceCost") && curTrip != null) {
                            curTrip.setDistanceCost(curText);
                        } else if (curTag.equalsIgnoreCase("EstimatedTravelTime") && curTrip != null) {
                            try {
                                // Parsed as a double and truncated toward zero by intValue, so
                                // "12.9" becomes 12 and "-3.7" becomes -3. Values beyond the int
                                // range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
                                Double estimatedTravelTimeDouble = Double.parseDouble(curText);
                                curTrip.setEstimatedTravelTime(estimatedTravelTimeDouble.intValue());
                            }
                            catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid estimated travel time [" + curText + "]. Skipping this trip.");
                                curTrip = null;
                            }
                        } else if (curTag.equalsIgnoreCase("ActualTravelTime") && curTrip != null) {
                            try {
                                // Truncated the same way as the estimated travel time above; for
                                // example, "45.5" gives 45.
                                Double estimatedTravelTimeDouble = Double.parseDouble(curText);
                                curTrip.setActualTravelTime(estimatedTravelTimeDouble.intValue());
                            }
                            catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid actual travel time [" + curText + "]. Skipping this trip.");
                                curTrip = null;
                            }
                        } else if (curTag.equalsIgnoreCase("Created") && curTrip != null) {
                            curTrip.setCreated(curText);
                        } else if (curTag.equalsIgnoreCase("Completed") && curTrip != null) {
                            curTrip.setCompleted(curText);
                        }

                        // Cleared at each end tag so that a value belongs only to the element it
                        // closes, not to a later empty one.
                        curText = null;
                        break;
                }

                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e) {
            // On a parser or read error the loop stops, and the trips completed so far are still
            // returned.
            LogF.e(TAG, "parseList() Caught XmlPullParseException", e);
        }
        catch (IOException e) {
            LogF.e(TAG, "parseList() Caught IOException", e);
        }

        return result;
    }

    /**
     * Returns the trip built from the last Trip start tag in the document. Returns null for null
     * input, for no Trip element, or when a number after that start tag fails to parse. Unlike
     * parseList it does not act on the Trip end tag, so fields after it still apply to the same
     * object.
     */
    public Trip parse(String data) {
        Trip result = null;
        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return result;
        }

        try {
            // Create a new Factory of parsers
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            // Create a parser from the factory
            XmlPullParser parser = factory.newPullParser();

            // Initialize the parser with the data stream
            parser.setInput(new StringReader(data));

            int eventType = parser.getEventType();
            String curTag = null;
            String curText = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                curTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (curTag != null) {
                            if (curTag.equalsIgnoreCase("Trip")) {
                                // A second Trip element replaces the first one, and it also
                                // restarts the build after an earlier trip was rejected.
                                result = new Trip();
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        curText = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Each setter is guarded by result != null, so once a bad number has set
                        // result to null, later fields are ignored instead of failing.
                        if (curTag.equalsIgnoreCase("TripNum") && result != null) {
                            result.setTripNum(curText);
                        } else if (curTag.equalsIgnoreCase("ActivityNum") && result != null) {
                            result.setActivityNum(curText);
                        } else if (curTag.equalsIgnoreCase("Ordinal") && result != null) {
                            try {
                                result.setOrdinal(Integer.parseInt(curText));
                            }
                            catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid ordinal [" + curText + "]. Skipping this trip.");
                                // The trip is thrown away here, so parse returns null unless
                                // another Trip start tag follows.
                                result = null;
                            }
                        } else if (curTag.equalsIgnoreCase("SourceAddress") && result != null) {
                            result.setSourceAddress(curText);
                        } else if (curTag.equalsIgnoreCase("SourceLatitude") && result != null) {
                            result.setSourceLatitude(curText);
                        } else if (curTag.equalsIgnoreCase("SourceLongitude") && result != null) {
                            result.setSourceLongitude(curText);
                        } else if (curTag.equalsIgnoreCase("DestinationAddress") && result != null) {
                            result.setDestinationAddress(curText);
                        } else if (curTag.equalsIgnoreCase("DestinationLatitude") && result != null) {
                            result.setDestinationLatitude(curText);
                        } else if (curTag.equalsIgnoreCase("DestinationLongitude") && result != null) {
                            result.setDestinationLongitude(curText);
                        } else if (curTag.equalsIgnoreCase("Distance") && result != null) {
                            result.setDistance(curText);
                        } else if (curTag.equalsIgnoreCase("DistanceCost") && result != null) {
                            result.setDistanceCost(curText);
                        } else if (curTag.equalsIgnoreCase("EstimatedTravelTime") && result != null) {
                            try {
                                Double estimatedTravelTimeDouble = Double.parseDouble(curText);
                                // Truncated toward zero as in parseList, so "7.99" becomes 7.
                                result.setEstimatedTravelTime(estimatedTravelTimeDouble.intValue());
                            }
                            catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid estimated travel time [" + curText + "]. Skipping this trip.");
                                result = null;
                            }
                        } else if (curTag.equalsIgnoreCase("ActualTravelTime") && result != null) {
                            try {
                                Double estimatedTravelTimeDouble = Double.parseDouble(curText);
                                result.setActualTravelTime(estimatedTravelTimeDouble.intValue());
                            }
                            catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid actual travel time [" + curText + "]. Skipping this trip.");
                                result = null;
                            }
                        } else if (curTag.equalsIgnoreCase("Created") && result != null) {
                            result.setCreated(curText);
                        } else if (curTag.equalsIgnoreCase("Completed") && result != null) {
                            result.setCompleted(curText);
                        } else if (curTag.equalsIgnoreCase("Feedback")) {
                            // Feedback is not handled; the current text is kept
                            break;
                        }

                        // Reached for every end tag except Feedback, including unknown tags and
                        // the Trip end tag.
                        curText = null;
                        break;
                }

                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e) {
            // On an error the trip is returned as built so far, with any remaining fields unset.
            LogF.e(TAG, "parse() Caught XmlPullParseException", e);
        }
        catch (IOException e) {
            LogF.e(TAG, "parse() Caught IOException", e);
        }

        return result;
    }
}
