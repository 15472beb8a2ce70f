/*
 * Turns an XML string into AllCrewFTEStatistics. Each CrewFTE element becomes a CrewFTEStatistics
 * entry, and PeriodTypeName sets the period for the whole result. Entries are attached to the
 * result only when the closing AllCrewFTE tag is seen. An unrecognised period name makes the
 * method return null. Null input, a missing closing tag, or a parse error returns the result
 * object without its entries attached.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.AllCrewFTEStatistics;
import com.velrerix.wfm.common.entity.CrewFTEStatistics;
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
 * AllCrewFTEParser
 */
public class AllCrewFTEParser {

    private static final String TAG = "AllCrewFTEParser";

    public AllCrewFTEParser() {
    }

    /**
     * Parse crew FTE statistics from the given XML data.
     * Returns null if the period type is invalid.
     */
    public AllCrewFTEStatistics parse(final String inData) {

        // Creating the result first lets null input return an object rather than null.
        AllCrewFTEStatistics output = new AllCrewFTEStatistics();
        List<CrewFTEStatistics> items = new ArrayList<>();

        if (inData == null)
        {
            LogF.e(TAG, "parse: Data is null!");
            return output;
        }

        String curText = null;

        CrewFTEStatistics curItem = null;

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
                        // Clearing the text at each start tag keeps empty elements from inheriting
                        // earlier text.
                        curText = null;
                        if (tagName != null) {

                            if (tagName.equalsIgnoreCase("CrewFTE")) {
                                curItem = new CrewFTEStatistics();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The collected entries are attached only here, so a document without this
                        // closing tag returns a result with no entries set.
                        if (tagName.equalsIgnoreCase("AllCrewFTE")) {
                            // end of <AllCrewFTE>
                            output.setItems(items);
                            return output;
                        }
                        else if (tagName.equalsIgnoreCase("PeriodTypeName")) {
                            if (curText != null) {
                                try {
                                    // valueOf requires the exact, case-sensitive enum name; a
                                    // mismatch abandons all parsed entries and returns null. The
                                    // period is accepted outside any CrewFTE element.
                                    output.setPeriodType(PeriodTypeEnum.valueOf(curText));
                                } catch (IllegalArgumentException ex) {
                                    LogF.e(TAG, "Invalid PeriodTypeName [" + curText + "]");

                                    return null;
                                }
                            }
                        }
                        else if (tagName.equalsIgnoreCase("CrewFTE")) {
                            // end of <CrewFTE>
                            if (curItem != null) {
                                // Entries are appended in document order when each CrewFTE element
                                // closes.
                                items.add(curItem);
                            }
                        }
                        else if (tagName.equalsIgnoreCase("DateStart")) {
                            // The date string is converted with DateHelper.parseDateTime before it
                            // is stored.
                            if (curItem != null && curText != null) {
                                // End of <DateStart>
                                curItem.setDateStart(DateHelper.parseDateTime(curText));
                            }
                        }
                        else if (tagName.equalsIgnoreCase("Name")) {
                            if (curItem != null && curText != null) {
                                String fullName = curText;
                                curItem.setName(fullName);
                            }
                        }
                        else if (tagName.equalsIgnoreCase("Duration")) {
                            if (curItem != null && curText != null) {
                                try {
                                    // Text such as "480" parses to 480; non-integer text is
                                    // logged, the duration is left unset, and the loop continues.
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
