/*
 * Turns an XML string into AllBusinessFTEStatistics. Each BusinessFTE element becomes a
 * BusinessFTEStatistics entry, and PeriodTypeName sets the period for the whole result. Entries
 * are attached to the result only when the closing AllBusinessFTE tag is seen. An unrecognised
 * period name makes the method return null. Null input, a missing closing tag, or a parse error
 * returns the result object without its entries attached.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.AllBusinessFTEStatistics;
import com.velrerix.wfm.common.entity.BusinessFTEStatistics;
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
 * AllBusinessFTEParser
 */
public class AllBusinessFTEParser {

    private static final String TAG = "AllBusinessFTEParser";

    public AllBusinessFTEParser() {
    }

    /**
     * Parse business FTE statistics from the given XML data.
     * Returns null if the period type is invalid.
     */
    public AllBusinessFTEStatistics parse(final String inData) {

        // The result object is created before the null check, so null input returns an object
        // rather than null.
        AllBusinessFTEStatistics output = new AllBusinessFTEStatistics();
        List<BusinessFTEStatistics> items = new ArrayList<>();

        if (inData == null)
        {
            LogF.e(TAG, "parse: Data is null!");
            return output;
        }

        String curText = null;

        BusinessFTEStatistics curItem = null;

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
                        curText = null;
                        if (tagName != null) {

                            if (tagName.equalsIgnoreCase("BusinessFTE")) {
                                curItem = new BusinessFTEStatistics();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // This is the only place the collected entries are attached, so without
                        // this closing tag the entries are not set on the result.
                        if (tagName.equalsIgnoreCase("AllBusinessFTE")) {
                            // end of <AllBusinessFTE>
                            output.setItems(items);
                            return output;
                        }
                        else if (tagName.equalsIgnoreCase("PeriodTypeName")) {
                            if (curText != null) {
                                try {
                                    // valueOf needs the exact enum name, including case; an
                                    // unknown name discards everything parsed so far and returns
                                    // null. The period is read whether or not an entry is open.
                                    output.setPeriodType(PeriodTypeEnum.valueOf(curText));
                                } catch (IllegalArgumentException ex) {
                                    LogF.e(TAG, "Invalid PeriodTypeName [" + curText + "]");

                                    return null;
                                }
                            }
                        }
                        else if (tagName.equalsIgnoreCase("BusinessFTE")) {
                            // end of <BusinessFTE>
                            if (curItem != null) {
                                // Entries are added in document order when each BusinessFTE
                                // element closes.
                                items.add(curItem);
                            }
                        }
                        else if (tagName.equalsIgnoreCase("DateStart")) {
                            // The date text is converted with DateHelper.parseDateTime before it
                            // is stored.
                            if (curItem != null && curText != null) {
                                // End of <DateStart>
                                curItem.setDateStart(DateHelper.parseDateTime(curText));
                            }
                        }
                        else if (tagName.equalsIgnoreCase("Name")) {
                            if (curItem != null && curText != null) {
                                // The Name element sets the entry's business name.
                                String fullName = curText;
                                curItem.setBusinessName(fullName);
                            }
                        }
                        else if (tagName.equalsIgnoreCase("Duration")) {
                            if (curItem != null && curText != null) {
                                try {
                                    // For example, "480" becomes 480, while "4.5" throws
                                    // NumberFormatException; the error is logged, the duration is
                                    // left unset, and parsing continues.
                                    int duration = Integer.parseInt(curText);
                                    curItem.setDuration(duration);
                                } catch (NumberFormatException ex) {
                                    LogF.e(TAG, "Invalid duration [" + curText + "]");
                                }
                            }
                        }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException ex) {
            LogF.e(TAG, "Caught XmlPullParseException", ex);
        } catch (IOException ex) {
            LogF.e(TAG, "Caught IOException", ex);
        }

        return output;
    }
}
