/*
 * Builds Reminder entities from an XML string with an XmlPullParser, as a list through parseList
 * or as a single object through parse. Both run the same loop. A Reminder start tag makes a new
 * object, TEXT events store their text in leafValue, and the closing tag of each known field hands
 * that text to the matching setter. Every field except UpdateCount is passed on as text;
 * UpdateCount is parsed to an int. Tags match ignoring case, and parse errors are logged, with the
 * objects built so far returned.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Reminder;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReminderParser {
    private static final String TAG = "ReminderParser";

    /**
     * Null input gives an empty list, not null. One entry is added per closing Reminder tag.
     */
    public List<Reminder> parseList(String xml) {

        List<Reminder> reminders = new ArrayList<Reminder>();

        if (xml == null) {
            LogF.e(TAG, "parseList: Data is null!");
            return reminders;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName give the local part of a tag, so a prefix does not
            // stop it matching.
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));

            int eventType = xpp.getEventType();
            String leafValue = null;
            Reminder reminder = null;

            // leafValue is cleared on each start tag, so an element with no text of its own
            // receives null. Setters are called
            // even when that text is null, because only the reminder is checked.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName is null on TEXT events, hence the null check on start tags only; end
                // tags carry their name.
                String elementName = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // This is cleared before the tag check, so a new element never inherits
                        // text from an earlier one. Because it is not cleared on end tags, text
                        // seen inside a nested child is still held when the parent closes:
                        // "<Message><b>hi</b></Message>" gives the message "hi".
                        leafValue = null;

                        if (elementName != null && elementName.equalsIgnoreCase("Reminder")) {
                            reminder = new Reminder();
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        if (elementName.equalsIgnoreCase("Reminder")) {
                            // Resetting to null after adding means field tags met between two
                            // Reminder elements fall through the null checks below.
                            reminders.add(reminder);
                            reminder = null;
                        } else if (elementName.equalsIgnoreCase("ReminderNum")) {
                            if (reminder != null) {
                                reminder.setReminderNum(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("CustomerNum")) {
                            if (reminder != null) {
                                reminder.setCustomerNum(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("TemplateNum")) {
                            if (reminder != null) {
                                reminder.setTemplateNum(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("Hour")) {
                            if (reminder != null) {
                                reminder.setHour(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("Minute")) {
                            if (reminder != null) {
                                reminder.setMinute(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("DayOfMonth")) {
                            if (reminder != null) {
                                reminder.setDayOfMonth(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("Month")) {
                            if (reminder != null) {
                                reminder.setMonth(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("Year")) {
                            if (reminder != null) {
                                reminder.setYear(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("Message")) {
                            if (reminder != null) {
                                reminder.setMessage(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("UpdateCount")) {
                            if (reminder != null) {
                                // An empty or non-numeric count is logged and leaves the count
                                // unset; the reminder and those after it are still read.
                                try {
                                    // parseInt takes only an optional sign and decimal digits. "4"
                                    // gives 4, while " 4", "4.0" and "3000000000" (beyond int
                                    // range) throw and go to the catch.
                                    reminder.setUpdateCount(Integer.parseInt(leafValue));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid UpdateCount for reminder [" + reminder.getReminderNum() + "]. Value [" + leafValue + "]");
                                }
                            }
                        }

                        break;
                    // TEXT events also arrive for whitespace between tags; the next start tag
                    // clears that text before it can be used.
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
            LogF.e(TAG, "parseList() Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "parseList() Caught IOException", e);
        } catch (NumberFormatException e) {
            // This catch handles any NumberFormatException not caught inside the loop; it too ends
            // parsing, and the reminders added so far are returned.
            LogF.e(TAG, "parseList() Caught NumberFormatException", e);
        }

        return reminders;
    }

    /**
     * Null input, or a document with no Reminder start tag, gives null. The object is not cleared
     * when a Reminder closes, so field tags after that closing tag still write into it until
     * another Reminder start tag replaces it.
     */
    public Reminder parse(String xml) {

        if (xml == null) {
            LogF.e(TAG, "parse: Data is null!");
            return null;
        }

        Reminder reminder = null;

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
                        // For "<Hour></Hour>" no TEXT event comes between the tags, so setHour
                        // receives the null left here.
                        leafValue = null;

                        if (elementName != null && elementName.equalsIgnoreCase("Reminder")) {
                            reminder = new Reminder();
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        if (elementName.equalsIgnoreCase("Reminder")) {
                            // Keep parsing; the last reminder in the document is returned.
                        } else if (elementName.equalsIgnoreCase("ReminderNum")) {
                            if (reminder != null) {
                                reminder.setReminderNum(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("CustomerNum")) {
                            if (reminder != null) {
                                reminder.setCustomerNum(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("TemplateNum")) {
                            if (reminder != null) {
                                reminder.setTemplateNum(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("Hour")) {
                            if (reminder != null) {
                                reminder.setHour(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("Minute")) {
                            if (reminder != null) {
                                reminder.setMinute(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("DayOfMonth")) {
                            if (reminder != null) {
                                reminder.setDayOfMonth(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("Month")) {
                            if (reminder != null) {
                                reminder.setMonth(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("Year")) {
                            if (reminder != null) {
                                reminder.setYear(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("Message")) {
                            if (reminder != null) {
                                reminder.setMessage(leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("UpdateCount")) {
                            if (reminder != null) {
                                // An empty or non-numeric count is logged and leaves the count
                                // unset; the fields after it are still read.
                                try {
                                    // As in parseList, an empty UpdateCount leaves leafValue null,
                                    // and parseInt(null) also throws NumberFormatException.
                                    reminder.setUpdateCount(Integer.parseInt(leafValue));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid UpdateCount for reminder [" + reminder.getReminderNum() + "]. Value [" + leafValue + "]");
                                }
                            }
                        }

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
            // Parsing errors are logged, and the reminder built so far is returned, possibly with
            // fields missing.
            LogF.e(TAG, "parse() Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "parse() Caught IOException", e);
        } catch (NumberFormatException e) {
            LogF.e(TAG, "parse() Caught NumberFormatException", e);
        }

        return reminder;
    }

}
