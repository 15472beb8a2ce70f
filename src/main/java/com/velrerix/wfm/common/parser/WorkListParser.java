/*
 * Builds a single WorkList from its XML. It copies the list number and the created and completed
 * stamps as text, maps the closure and progression type names to enums, and gathers the
 * ActivityNum values in order. Fields are taken only after a WorkList start tag has been seen, and
 * the collected activity numbers are attached when the WorkList element closes. Null input returns
 * null; any other input returns a WorkList, which may be partly filled or empty if the XML lacks
 * these elements or is malformed.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.ClosureTypeEnum;
import com.velrerix.wfm.common.entity.WorkList;
import com.velrerix.wfm.common.entity.WorkListProgressionTypeEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a WorkList from XML
 */
public class WorkListParser {
    private static final String TAG = "WorkListParser";

    /**
     * Parses a WorkList from XML.
     * <p/>
     * The XML will look like this:
     *     <WorkList>
     *       <ListNum>AMS14EST-150408</ListNum>
     *       <Created>2016-08-29T02:59:00</Created>
     *       <Completed>2016-08-29T03:08:16</Completed>
     *       <ClosureTypeName>Accept</ClosureTypeName>
     *       <ProgressionTypeName>Sequential</ProgressionTypeName>
     *       <Activities>
     *         <ActivityNum>5623167</ActivityNum>
     *         ...
     *         <ActivityNum>5624492</ActivityNum>
     *       </Activities>
     *     </WorkList>
     *
     * @param listData The XML string
     * @return WorkList object created from the XML data or null
     */
    public WorkList parse(String listData) {
        // Created before the null check, so any non-null input returns this object even when no
        // tag matched.
        WorkList list = new WorkList();
        List<String> activities;
        String text = null;
        // Set at the first WorkList start tag and never cleared. It gates every field below, so
        // tags that come before the WorkList element are ignored.
        boolean inWorkLists = false;

        if (listData == null) {
            LogF.e(TAG, "parse: Data is null!");
            return null;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser parser = factory.newPullParser();
            // One list for the whole document, handed to the WorkList at its end tag.
            activities = new ArrayList<>();
            parser.setInput(new StringReader(listData));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.START_TAG:
                        if (tag != null && tag.equalsIgnoreCase("WorkList")) {
                            inWorkLists = true;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("WorkList") && inWorkLists) {
                            // Only here do the activities reach the list. If parsing stops on an
                            // error before the WorkList end tag, the returned WorkList has no
                            // activities set.
                            list.setActivities(activities);
                        } else if (tag.equalsIgnoreCase("ListNum")) {
                            if (inWorkLists && text != null) {
                                list.setListNum(text);
                            }
                        } else if (tag.equalsIgnoreCase("Created")) {
                            if (inWorkLists && text != null) {
                                // Created and Completed are stored as raw strings, for example
                                // 2016-08-29T02:59:00, with no date parsing.
                                list.setCreated(text);
                            }
                        } else if (tag.equalsIgnoreCase("Completed")) {
                            if (inWorkLists && text != null) {
                                list.setCompleted(text);
                            }
                        } else if (tag.equalsIgnoreCase("ClosureTypeName")) {
                            if (inWorkLists && text != null) {
                                try {
                                    // valueOf needs the exact constant name. An unknown name is
                                    // logged and the closure type is left as it was, with no
                                    // DEFAULT fallback.
                                    list.setClosureType(ClosureTypeEnum.valueOf(text));
                                } catch (IllegalArgumentException e) {
                                    LogF.e(TAG, "Invalid ClosureTypeEnum value: " + text);
                                }
                            }
                        } else if (tag.equalsIgnoreCase("ProgressionTypeName")) {
                            if (inWorkLists && text != null) {
                                try {
                                    // Same exact-name rule: Sequential from the sample resolves
                                    // only to a constant with that exact spelling, and unknown
                                    // text leaves the progression type unchanged.
                                    list.setProgressionType(WorkListProgressionTypeEnum.valueOf(text));
                                } catch (IllegalArgumentException e) {
                                    LogF.e(TAG, "Invalid WorkListProgressionTypeEnum value: " + text);
                                }
                            }
                        } else if (tag.equalsIgnoreCase("ActivityNum")) {
                            if (inWorkLists && text != null) {
                                // Each ActivityNum after the WorkList start tag is added in
                                // document order, so the sample's list starts with 5623167 and
                                // ends with 5624492.
                                activities.add(text);
                            }
                        }
                        // Reset after every end tag so one element's text is not reused by the
                        // next end tag.
                        text = null;
                        break;

                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException pE) {
            LogF.e(TAG, "Caught XmlPullParseException", pE);
        } catch (IOException iE) {
            LogF.e(TAG, "Caught IOException", iE);
        }
        return list;
    }
}
