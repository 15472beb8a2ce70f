/*
 * Reads a work activity summary XML string into a list of WorkActivitySummaryItem objects, one for
 * each WorkActivitySummaryItem element, with its activity number and update count. The StartDate
 * and EndDate are not part of the returned list. parse stores them in instance fields that
 * getStartDate and getEndDate expose, so a caller reads them from the same parser object after
 * parse returns. As in the other parsers here, text from a TEXT event is applied at the matching
 * end tag.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.WorkActivitySummaryItem;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a work activity summary from XML
 */
public class WorkActivitySummaryParser {
    private static final String TAG = "WorkActivitySummaryParser";

    // Start date
    private Date mStartDate;

    // End date
    private Date mEndDate;

    /**
     * Parses a work activity summary from XML.
     * <p/>
     * The XML will look like this:
     * <WorkActivitySummary>
     *   <DateRanges>
     *     <StartDate>2016-05-31T00:00:00-07:00</StartDate>
     *     <EndDate>2016-06-13T23:59:59-07:00</EndDate>
     *   </DateRanges>
     *   <WorkActivitySummaryItem>
     *     <ActivityNum>1064776</ActivityNum>
     *     <ActivityUpdateCount>5</ActivityUpdateCount>
     *   </WorkActivitySummaryItem>
     *   <WorkActivitySummaryItem>
     *     <ActivityNum>1051669</ActivityNum>
     *     <ActivityUpdateCount>55</ActivityUpdateCount>
     *   </WorkActivitySummaryItem>
     * </WorkActivitySummary>
     *
     * @param summaryData The XML string
     * @return The list of summary items parsed from the XML string
     */
    public List<WorkActivitySummaryItem> parse(String summaryData) {
        // Reassigned at each item start tag. An item is added to the list only at its own end tag.
        WorkActivitySummaryItem item = null;
        List<WorkActivitySummaryItem> items = new ArrayList<>();
        String text = null;
        // The date fields are left untouched on null input, so the getters keep returning whatever
        // an earlier call stored, or null.
        if (summaryData == null) {
            LogF.e(TAG, "parse: Data is null!");
            return items;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(summaryData));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.START_TAG:
                        // Because of this reset, an empty element such as <ActivityNum/> reaches
                        // its end tag with null text and is skipped.
                        text = null;
                        if (tag != null && tag.equalsIgnoreCase("WorkActivitySummaryItem")) {
                            item = new WorkActivitySummaryItem();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (tag != null && tag.equalsIgnoreCase("StartDate")) {
                            if (text != null) {
                                // Both dates are parsed wherever these tags occur, not only inside
                                // DateRanges, and a later StartDate or EndDate overwrites an
                                // earlier one.
                                mStartDate = DateHelper.parseDateTime(text);
                            }
                        } else if (tag != null && tag.equalsIgnoreCase("EndDate")) {
                            if (text != null) {
                                mEndDate = DateHelper.parseDateTime(text);
                            }
                        } else if (tag != null && tag.equalsIgnoreCase("WorkActivitySummaryItem")) {
                            if (item != null) {
                                // The item is added even if its ActivityNum or ActivityUpdateCount
                                // was missing, and those fields are then left unset.
                                items.add(item);
                            }
                        } else if (tag != null && tag.equalsIgnoreCase("ActivityNum")) {
                            if (item != null && text != null) {
                                // Kept as the raw string, for example 1064776.
                                item.setActivityNum(text);
                            }
                        } else if (tag != null && tag.equalsIgnoreCase("ActivityUpdateCount")) {
                            if (item != null && text != null) {
                                // Non-numeric text is logged and the count is left unset.
                                try {
                                    item.setUpdateCount(Integer.parseInt(text));
                                } catch (NumberFormatException nE) {
                                    LogF.e(TAG, "Caught NumberFormatException", nE);
                                }
                            }
                        }
                        break;

                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException pE) {
            LogF.e(TAG, "Caught XmlPullParseException", pE);
        } catch (IOException iE) {
            LogF.e(TAG, "Caught IOException", iE);
        }
        return items;
    }

    /**
     * Null until a parse call has seen a StartDate with text. The field is not cleared between
     * calls, so reusing the parser keeps the previous value when new XML has no StartDate.
     */
    public Date getStartDate() {
        return mStartDate;
    }

    /**
     * Same rules as getStartDate, for EndDate.
     */
    public Date getEndDate() {
        return mEndDate;
    }
}
