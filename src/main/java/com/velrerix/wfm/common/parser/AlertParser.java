/*
 * Extracts one alert from an XML string using a pull parser, tracking the most recent text node
 * and the alert being built. A start tag named AlertSummaryItem creates a new Alert. Each
 * recognised end tag copies the latest text into that alert. The first closing AlertSummaryItem
 * returns the alert immediately, so any later items in the same document are never read. Parser
 * and I/O errors are logged, and whatever was built up to that point is returned, which is null if
 * no item had started.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Alert;
import com.velrerix.wfm.common.entity.AlertTypeEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *
 * AlertParser
 */
public class AlertParser {

    private static final String TAG = "AlertParser";

    /**
     * Parse a single alert from the given XML data.
     */
    public Alert parse(final String inData) {

        if (inData == null)
        {
            LogF.e(TAG, "parse: Data is null!");
            return null;
        }

        // Text is cleared at every start tag, so an empty element such as an empty AlertID does
        // not pick up the text of the element before it.
        String curText = null;

        Alert curItem = null;

        try {
            // A new factory and parser are created on every call, so no parser state carries over
            // between calls.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader( inData) );
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName is null for TEXT events, which is why the start-tag branch checks for
                // null; end tags always have a name.
                String tagName = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.TEXT:
                        curText = xpp.getText();
                        break;
                    case XmlPullParser.START_TAG:
                        curText = null;
                        if (tagName != null) {
                            // All tag names are matched without regard to case.
                            if (tagName.equalsIgnoreCase("AlertSummaryItem")) {
                                curItem = new Alert();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // End of <AlertSummaryItem>
                        if (tagName.equalsIgnoreCase("AlertSummaryItem")) {
                            return curItem;
                        }
                        else if (tagName.equalsIgnoreCase("AlertID")) {
                            // Fields that appear before any AlertSummaryItem start are dropped,
                            // because no alert exists yet.
                            if (curItem != null && curText != null) {
                                curItem.setAlertID(curText);
                            }
                        }
                        else if (tagName.equalsIgnoreCase("Raised")) {
                            if (curItem != null && curText != null) {
                                curItem.setRaisedAt(curText);
                            }
                        }
                        else if (tagName.equalsIgnoreCase("AlertTypeName")) {
                            if (curItem != null && curText != null) {
                                // The raw type name is stored as given, but the priority test uses
                                // exact, case-sensitive enum names: "CREW_EMERGENCY" is marked
                                // high priority, while "crew_emergency" is not.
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
                        else if (tagName.equalsIgnoreCase("ActivityNum")) {
                            if (curItem != null && curText != null) {
                                curItem.setForActivityNum(curText);
                            }
                        }
                        else if (tagName.equalsIgnoreCase("UserID")) {
                            if (curItem != null && curText != null) {
                                curItem.setForUserID(curText);
                            }
                        }
                        else if (tagName.equalsIgnoreCase("ReminderNum")) {
                            if (curItem != null && curText != null) {
                                curItem.setForReminderNum(curText);
                            }
                        }
                        else if (tagName.equalsIgnoreCase("CustomerNum")) {
                            if (curItem != null && curText != null) {
                                curItem.setForCustomerNum(curText);
                            }
                        }
                        else if (tagName.equalsIgnoreCase("TemplateNum")) {
                            if (curItem != null && curText != null) {
                                curItem.setForTemplateNum(curText);
                            }
                        }
                        else if (tagName.equalsIgnoreCase("Message")) {
                            if (curItem != null && curText != null) {
                                curItem.setMessage(curText);
                            }
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException ex) {
            // After a parse error, the partly filled alert, or null, falls through to the final
            // return.
            LogF.e(TAG, "Caught XmlPullParseException", ex);
        } catch (IOException ex) {
            LogF.e(TAG, "Caught IOException", ex);
        }

        // If it ran off, return the object for what it has.
        return curItem;
    }
}
