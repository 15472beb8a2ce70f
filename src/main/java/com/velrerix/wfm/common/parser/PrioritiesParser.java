/*
 * Builds a list of Priority objects from an XML response, one for each Priority element, by
 * walking pull-parser events. A Priority start tag creates the object, text events hold the latest
 * text, and each recognised end tag converts that text and stores it. Strings are stored as they
 * are, IsActive and IsEmergency become booleans, and PriorityLevel and UpdateCount become numbers.
 * Unlike the boolean fields, a bad number is not caught per field and stops the whole parse.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Priority;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrioritiesParser {
    private static final String TAG = "PrioritiesParser";

    /**
     * Never returns null: null input gives an empty list, and any parse or number error gives the
     * priorities finished before it.
     */
    public List<Priority> parse(String data) {
        Priority ret = null;
        List<Priority> ret_lst = new ArrayList<Priority>();
        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return ret_lst;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            int eventType = parser.getEventType();
            String l_text = null;
            String tagName = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, which is why only the start-tag branch checks
                // for null.
                tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Resetting here means an empty element such as <Description/> sets
                        // nothing, since no text event follows its start tag.
                        l_text = null;
                        if ((tagName != null) && (tagName.equalsIgnoreCase("Priority"))) {
                            ret = new Priority();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        l_text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("Priority")) {
                            // A priority joins the list only at its end tag, so one still open
                            // when an error occurs is dropped.
                            if (ret != null)
                                ret_lst.add(ret);
                        } else if (tagName.equalsIgnoreCase("PriorityNum")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setPriorityNum(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("Name")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setName(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("Description")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setDescription(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("IsActive")) {
                            if ((ret != null) && (l_text != null)) {
                                // Boolean.parseBoolean never throws: "true" in any letter case
                                // gives true, and anything else, such as "1" or "yes", gives
                                // false.
                                ret.setIsActive(Boolean.parseBoolean(l_text));
                            }
                        } else if (tagName.equalsIgnoreCase("IsEmergency")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setIsEmergency(Boolean.parseBoolean(l_text));
                            }
                        } else if (tagName.equalsIgnoreCase("PriorityLevel")) {
                            if ((ret != null) && (l_text != null)) {
                                // Accepts -32768 to 32767. Text outside that range or not an
                                // integer throws NumberFormatException, which is caught below
                                // and ends the parse.
                                ret.setPriorityLevel(Short.parseShort(l_text));
                            }
                        } else if (tagName.equalsIgnoreCase("UpdateCount")) {
                            if ((ret != null) && (l_text != null)) {
                                // A malformed count likewise throws NumberFormatException and
                                // ends the parse.
                                ret.setUpdateCount(Integer.parseInt(l_text));
                            }
                        } else if (tagName.equalsIgnoreCase("BusinessNum")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setBusinessNum(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("RegionNum")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setRegionNum(l_text);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        } catch (NumberFormatException e) {
            // For example, if the second of three priorities has PriorityLevel 40000, the list
            // holds only the first, because the error skips the rest of the loop.
            LogF.e(TAG, "Caught NumberFormatException", e);
        }
        return ret_lst;
    }
}
