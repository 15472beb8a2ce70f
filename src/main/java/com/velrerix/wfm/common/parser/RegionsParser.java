/*
 * Turns an XML string into Region entities with an XmlPullParser, either every Region element as a
 * list or a single Region. Both methods walk the same event loop. A Region start tag creates a
 * fresh object, a TEXT event stores its text in leafValue, and the end tag of RegionNum, Name,
 * Latitude or Longitude copies that stored text into the current Region. Tag names are matched
 * ignoring case, so "region" and "REGION" both count. Malformed input is logged rather than
 * thrown, and whatever was built before the error is returned.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Region;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RegionsParser {
    private static final String TAG = "RegionsParser";

    /**
     * Returns an empty list, not null, when the input is null. The list grows by one entry at each
     * closing Region tag, so "<Regions><Region>..</Region><Region>..</Region></Regions>" yields
     * two.
     */
    public List<Region> parseList(String xml) {

        List<Region> regions = new ArrayList<Region>();

        if (xml == null) {
            LogF.e(TAG, "parse: Data is null!");
            return regions;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace processing on, getName returns the local name, so a prefixed tag such
            // as "r:Region" still matches "Region".
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));

            int eventType = xpp.getEventType();
            String leafValue = null;
            Region region = null;

            // Each pass handles the current event and then advances with next(); the END_DOCUMENT
            // event stops the loop.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName is null for TEXT events and for the start-of-document event, which is
                // why the START_TAG branch checks for null; end tags carry their name.
                String elementName = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        if (elementName != null && elementName.equalsIgnoreCase("Region")) {
                            region = new Region();
                        }
                        // Clearing here drops whitespace that sat between tags, so it is not taken
                        // as the value of the next element.
                        leafValue = null;

                        break;
                    case XmlPullParser.END_TAG:

                        // The Region reference is not reset after it is added, so it stays the
                        // current object until the next Region start tag replaces it.
                        if (elementName.equalsIgnoreCase("Region")) {

                            if (region != null) {
                                regions.add(region);
                            }

                        } else if (elementName.equalsIgnoreCase("RegionNum")) {

                            // leafValue is cleared on every start and end tag. An element with no
                            // text event since its start tag therefore leaves the field unset.
                            if (region != null && leafValue != null) {
                                region.setRegionNum(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("Name")) {

                            if (region != null && leafValue != null) {
                                region.setName(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("Latitude")) {

                            if (region != null && leafValue != null) {
                                region.setLatitude(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("Longitude")) {

                            if (region != null && leafValue != null) {
                                region.setLongitude(leafValue);
                            }

                        }

                        // Clear the cashed value on the end tag:
                        leafValue = null;

                        break;
                    case XmlPullParser.TEXT:
                        // Cash the text, and process it when we hit the end tag.
                        leafValue = xpp.getText();
                        break;
                    default:
                        break;
                }

                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // A parse error ends the loop; regions closed before it are still in the list that is
            // returned.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }

        return regions;
    }

    /**
     * Unlike parseList, null input gives null rather than an empty value. Only the first Region is
     * used: its closing tag returns at once, so "<Region>..A..</Region><Region>..B..</Region>"
     * yields A.
     */
    public Region parse(String xml) {

        if (xml == null) {
            LogF.e(TAG, "parse: Data is null!");
            return null;
        }

        Region region = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));

            int eventType = xpp.getEventType();
            String leafValue = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                String elementName = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        if (elementName != null && elementName.equalsIgnoreCase("Region")) {
                            region = new Region();
                        }
                        leafValue = null;

                        break;
                    case XmlPullParser.END_TAG:

                        if (elementName.equalsIgnoreCase("Region")) {
                            return region;
                        } else if (elementName.equalsIgnoreCase("RegionNum")) {

                            if (region != null && leafValue != null) {
                                region.setRegionNum(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("Name")) {

                            if (region != null && leafValue != null) {
                                region.setName(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("Latitude")) {

                            if (region != null && leafValue != null) {
                                region.setLatitude(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("Longitude")) {

                            if (region != null && leafValue != null) {
                                region.setLongitude(leafValue);
                            }

                        }

                        // Clear the cashed value on the end tag:
                        leafValue = null;

                        break;
                    case XmlPullParser.TEXT:
                        // Cash the text, and process it when we hit the end tag.
                        leafValue = xpp.getText();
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

        // Reached when the input ends or fails before any closing Region tag: the partly filled
        // Region is returned, or null when no Region tag was opened.
        return region;
    }

}
