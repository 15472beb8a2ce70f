/*
 * Collects the text of each BusinessName element in an XML string into a list, in document order
 * and keeping duplicates. A flag tracks whether the walk is inside a Businesses element, and names
 * are taken only while it is set. The names gathered so far are returned even if parsing fails.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserBusinessesParser {

    private static final String TAG = "UserBusinessesParser";
    /**
     * Matched in any letter case, like BusinessName.
     */
    private static final String ROOT = "Businesses";

    /**
     * Returns an empty list, never null, for null input.
     */
    public List<String> parse(String data) {
        List<String> result = new ArrayList<>();
        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return result;
        }

        try {
            // Create a new Factory of parsers
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            // Initialize the parser with the data stream
            parser.setInput(new StringReader(data));

            // curText is never cleared, so an empty BusinessName adds the last text seen before
            // it, such as the whitespace before the element.
            String curTag, curText = null;
            int eventType = parser.getEventType();
            // Starts as true, so BusinessName elements before any Businesses start tag are
            // collected too. After a Businesses end tag, names are ignored until another
            // Businesses start tag.
            boolean inRoot = true;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                curTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (curTag != null) {
                            if (curTag.equalsIgnoreCase(ROOT)) {
                                // Found the start of the Business name list
                                inRoot = true;
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        curText = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (curTag.equalsIgnoreCase(ROOT)) {
                            // Found the end of the Business name list
                            inRoot = false;
                        } else if (inRoot && curTag.equalsIgnoreCase("BusinessName")) {
                            // Found business name
                            result.add(curText);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Names found before a parser or read error stay in the returned list.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }
        return result;
    }
}
