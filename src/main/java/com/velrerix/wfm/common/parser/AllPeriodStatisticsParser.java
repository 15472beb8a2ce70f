/*
 * Turns an XML statistics response into one AllPeriodStatistics holding a period type and a list
 * of PeriodTaxiStatistics entries, in a single XmlPullParser pass over the string. Each start tag
 * clears the buffered text, and a PeriodStatistics start tag opens a new entry; each end tag
 * stores that text into the field its local name selects, compared case-insensitively. Entries
 * join the list when their element closes, and the list is attached only when AllPeriodStatistics
 * closes, which also ends the parse. Unparsable numbers are logged and skipped, while an unknown
 * period type makes the whole call return null.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.AllPeriodStatistics;
import com.velrerix.wfm.common.entity.PeriodTaxiStatistics;
import com.velrerix.wfm.common.entity.PeriodTypeEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parse data for Period Statistics
 * 
 */
public class AllPeriodStatisticsParser {

    private static final String TAG = "AllPeriodStatisticsParser";

    /**
     * Parsing XML string into Period Statistics data structure object (AllPeriodStatistics)
     * 
     * @param result -
     *            XML response string
     * @return {@link AllPeriodStatistics} object, {@code null} on period type parsing error
     */
    public AllPeriodStatistics parse(String result) {

        // Created before the null check, so null input, malformed XML and a document that never
        // closes AllPeriodStatistics all return this object with setItems never called, rather
        // than null.
        AllPeriodStatistics allStatsItem = new AllPeriodStatistics();
        // Current entry; null until the first PeriodStatistics start tag, so leaf values seen
        // before any entry opens are skipped.
        PeriodTaxiStatistics periodStatsItem = null;
        List<PeriodTaxiStatistics> items = new ArrayList<PeriodTaxiStatistics>();

        if (result == null) {
            LogF.e(TAG, "parse: Data is null!");
            return allStatsItem;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns the local name without its prefix, so a
            // prefixed element such as s:DateStart still matches the names checked below.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            String text = null;

            parser.setInput(new StringReader(result));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName is null for TEXT events and at document start, hence the null check
                // under START_TAG; END_TAG events always carry a name.
                String tag = parser.getName();

                switch (eventType) {
                case XmlPullParser.START_TAG: {
                    text = null;
                    if (tag != null && tag.equalsIgnoreCase("PeriodStatistics")) {
                        periodStatsItem = new PeriodTaxiStatistics();
                    }
                    break;
                }
                case XmlPullParser.TEXT: {
                    // text keeps the last character data seen, including whitespace between tags,
                    // and is cleared at each start tag. It is meaningful only at the end tag of a leaf
                    // element.
                    text = parser.getText();
                    break;
                }
                case XmlPullParser.END_TAG: {
                    // Returning here both attaches the list and stops reading, so nothing after
                    // the closing element is parsed.
                    if (tag.equalsIgnoreCase("AllPeriodStatistics")) {
                        allStatsItem.setItems(items);
                        return allStatsItem;
                    } else if (tag.equalsIgnoreCase("PeriodTypeName")) {
                        if (text != null) {
                            try {
                                // valueOf needs an exact, case-sensitive constant name and the
                                // text is not trimmed, so surrounding whitespace makes it fail.
                                allStatsItem.setPeriodType(PeriodTypeEnum.valueOf(text));
                            } catch (IllegalArgumentException e) {
                                LogF.e(TAG, "Invalid PeriodTypeName [" + text + "]");
                                // The only null return: one bad period type discards the whole
                                // result, including entries already collected.
                                return null;
                            }
                        }
                    } else if (tag.equalsIgnoreCase("PeriodStatistics")) {
                        if (periodStatsItem != null) {
                            items.add(periodStatsItem);
                        }
                    } else if (tag.equalsIgnoreCase("DateStart")) {
                        if (periodStatsItem != null && text != null) {
                            periodStatsItem.setDateStart(DateHelper.parseDateTime(text));
                        }
                    } else if (tag.equalsIgnoreCase("BusinessName")) {
                        if (periodStatsItem != null && text != null) {
                            periodStatsItem.setBusinessName(text);
                        }
                    } else if (tag.equalsIgnoreCase("CompletedActivities")) {
                        if (periodStatsItem != null && text != null) {
                            try {
                                // CompletedActivities fills the completedRides field; non-numeric
                                // text or a value beyond int range, such as 3000000000, is logged
                                // and leaves the field at whatever it held.
                                periodStatsItem.setCompletedRides(Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid CompletedActivities [" + text + "]");
                            }
                        }
                    } else if (tag.equalsIgnoreCase("TotalRevenue")) {
                        if (periodStatsItem != null && text != null) {
                            try {
                                // Double.parseDouble trims whitespace and accepts forms like 12.5
                                // or 1e3 with a dot separator, so 12,5 is logged and skipped.
                                periodStatsItem.setTotalRevenue(Double.parseDouble(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid TotalRevenue [" + text + "]");
                            }
                        }
                    } else if (tag.equalsIgnoreCase("Drivers")) {
                        if (periodStatsItem != null && text != null) {
                            try {
                                periodStatsItem.setDrivers(Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid Drivers [" + text + "]");
                            }
                        }
                    } else if (tag.equalsIgnoreCase("TotalDistance")) {
                        if (periodStatsItem != null && text != null) {
                            try {
                                // Distance is read as an int, so a decimal such as 12.5 fails and
                                // is logged instead of being rounded.
                                periodStatsItem.setTotalDistance(Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid TotalDistance [" + text + "]");
                            }
                        }
                    } else if (tag.equalsIgnoreCase("ReturnRides")) {
                        if (periodStatsItem != null && text != null) {
                            try {
                                periodStatsItem.setReturnRides(Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid ReturnRides [" + text + "]");
                            }
                        }
                    }

                    break;
                }
                default:
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Malformed XML ends the loop early; the partly filled object is still returned,
            // without its item list.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }
        return allStatsItem;
    }
}
