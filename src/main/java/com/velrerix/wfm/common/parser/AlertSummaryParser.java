/*
 * Collects every alert in an XML string into a list, using the same pull-parser loop as the
 * single-alert parser. Each AlertSummaryItem start tag begins a new Alert, recognised end tags
 * copy the latest text into it, and its closing tag appends it to the result. A null input returns
 * an empty list rather than null. Parser and I/O errors are logged and end the loop, and the list
 * built so far is returned, so a list is always returned and may be empty.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Alert;
import com.velrerix.wfm.common.entity.AlertTypeEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *
 * AlertSummaryParser
 */
public class AlertSummaryParser {

    private static final String TAG = "AlertSummaryParser";

    /**
     * Parse a list of alerts from the given XML data.
     */
    public List<Alert> parse(final String inData) {

        // The list is created before the null check so that every exit path, including the
        // null-input path, returns a list.
        List<Alert> output = new ArrayList<>();

        if (inData == null)
        {
            LogF.e(TAG, "parse: Data is null!");
            return output;
        }

        String curText = null;

        Alert curItem = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader( inData) );
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                String tagName = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.TEXT:
                        curText = xpp.getText();
                        break;
                    case XmlPullParser.START_TAG:
                        // Clearing the text here keeps an empty element from reusing the previous
                        // element's text.
                        curText = null;
                        if (tagName != null) {
                            if (tagName.equalsIgnoreCase("AlertSummaryItem")) {
                                // curItem is not reset when an item closes, so a recognised field
                                // between two items updates the alert that was already added to
                                // the list.
                                curItem = new Alert();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // End of <AlertSummaryItem>
                        if (tagName.equalsIgnoreCase("AlertSummaryItem")) {
                            if (curItem != null) {
                                // Alerts are added in document order; two AlertSummaryItem blocks
                                // give a list of two.
                                output.add(curItem);
                            }
                        }
                        // End of <AlertID>
                        else if (tagName.equalsIgnoreCase("AlertID")) {
                            if (curItem != null && curText != null) {
                                curItem.setAlertID(curText);
                            }
                        }
                        // End of <Raised>
                        else if (tagName.equalsIgnoreCase("Raised")) {
                            if (curItem != null && curText != null) {
                                curItem.setRaisedAt(curText);
                            }
                        }
                        // End of <AlertTypeName>
                        else if (tagName.equalsIgnoreCase("AlertTypeName")) {
                            if (curItem != null && curText != null) {
                                // The high-priority match is exact and case-sensitive against the
                                // two enum names, while the type name itself is stored unchanged.
                                curItem.setAlertTypeName(curText);

                                // Crew emergencies and emergency activities are high priority.
                                if (curText.equals(AlertTypeEnum.CREW_EMERGENCY.name()) ||
                                    curText.equals(AlertTypeEnum.EMERGENCY_ACTIVITY.name())) {
                                    curItem.setIsHighPriority(true);
                                } else {
                                    curItem.setIsHighPriority(false);
                                }
                            }
                        }
                        // End of <ActivityNum>
                        else if (tagName.equalsIgnoreCase("ActivityNum")) {
                            if (curItem != null && curText != null) {
                                curItem.setForActivityNum(curText);
                            }
                        }
                        // End of <UserID>
                        else if (tagName.equalsIgnoreCase("UserID")) {
                            if (curItem != null && curText != null) {
                                curItem.setForUserID(curText);
                            }
                        }
                        // End of <ReminderNum>
                        else if (tagName.equalsIgnoreCase("ReminderNum")) {
                            if (curItem != null && curText != null) {
                                curItem.setForReminderNum(curText);
                            }
                        }
                        // End of <CustomerNum>
                        else if (tagName.equalsIgnoreCase("CustomerNum")) {
                            if (curItem != null && curText != null) {
                                curItem.setForCustomerNum(curText);
                            }
                        }
                        // End of <TemplateNum>
                        else if (tagName.equalsIgnoreCase("TemplateNum")) {
                            if (curItem != null && curText != null) {
                                curItem.setForTemplateNum(curText);
                            }
                        }
                        // End of <Message>
                        else if (tagName.equalsIgnoreCase("Message")) {
                            if (curItem != null && curText != null) {
                                curItem.setMessage(curText);
                            }
                        }
                        break;
                }
                // The loop ends at END_DOCUMENT, so the list includes every item closed before the
                // end or before the first parse error.
                eventType = xpp.next();
            }
        } catch (XmlPullParserException ex) {
            // An item still open when the error occurs is never added, because adding happens only
            // at its closing tag.
            LogF.e(TAG, "Caught XmlPullParseException", ex);
        } catch (IOException ex) {
            LogF.e(TAG, "Caught IOException", ex);
        }

        // If it ran off, return what it has.
        return output;
    }
}
