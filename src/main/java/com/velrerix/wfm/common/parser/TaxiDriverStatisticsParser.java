/*
 * Reads one TaxiDriverStatistics record from an XML string with an XmlPullParser. A
 * TaxiDriverStatistics start tag creates the object, and TEXT events store their text in
 * leafValue. The closing tag of each known field converts that text and passes it to a setter:
 * UserID, Name and BusinessName as text, ride counts as ints and revenues as doubles. The closing
 * TaxiDriverStatistics tag returns the object at once. Bad numbers are logged and skip only that
 * field; parse errors are logged and the object built so far is returned.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.TaxiDriverStatistics;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TaxiDriverStatisticsParser {

    private static final String TAG = "TaxiDriverStatisticsParser";

    /**
     * Null input, or a document with no TaxiDriverStatistics start tag, gives null.
     */
    public TaxiDriverStatistics parse(String xml) {

        if (xml == null) {
            LogF.e(TAG, "parse: Data is null!");
            return null;
        }

        TaxiDriverStatistics statistics = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace processing on, getName returns local names, so a prefixed tag still
            // matches.
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));

            int eventType = xpp.getEventType();
            // leafValue is cleared at each start tag, so the null checks skip an element that has
            // no text of its own.
            String leafValue = null;

            // The loop handles one event per pass, advances with next(), and ends at END_DOCUMENT.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                String elementName = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        leafValue = null;

                        // A second TaxiDriverStatistics start tag before the first one closes
                        // replaces the object and drops the fields set so far.
                        if (elementName != null && elementName.equalsIgnoreCase("TaxiDriverStatistics")) {
                            statistics = new TaxiDriverStatistics();
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        if (elementName.equalsIgnoreCase("TaxiDriverStatistics")) {

                            if (statistics != null) {
                                // Elements after this closing tag are never read.
                                return statistics;
                            }

                        } else if (elementName.equalsIgnoreCase("UserID")) {

                            if (statistics != null && leafValue != null) {
                                statistics.setUserID(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("Name")) {

                            if (statistics != null && leafValue != null) {
                                statistics.setName(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("BusinessName")) {

                            if (statistics != null && leafValue != null) {
                                statistics.setBusinessName(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("CompletedRides")) {

                            if (statistics != null && leafValue != null) {
                                try {
                                    // Element names differ from setter names: CompletedRides fills
                                    // setTotalRides, and below, CashRevenue and CardRevenue fill
                                    // setTotalCashRevenue and setTotalCardRevenue.
                                    statistics.setTotalRides(Integer.parseInt(leafValue));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid CompletedActivities [" + leafValue + "]");
                                }
                            }

                        } else if (elementName.equalsIgnoreCase("TotalRevenue")) {

                            if (statistics != null && leafValue != null) {
                                try {
                                    // parseDouble trims surrounding whitespace and accepts
                                    // decimals and exponents, so "12.50" gives 12.5 and "1e3"
                                    // gives 1000.0. parseInt, used for the ride counts, rejects "
                                    // 3" outright.
                                    statistics.setTotalRevenue(Double.parseDouble(leafValue));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid TotalRevenue [" + leafValue + "]");
                                }
                            }

                        } else if (elementName.equalsIgnoreCase("ReturnRides")) {

                            if (statistics != null && leafValue != null) {
                                try {
                                    // Ride counts must fit an int; "3000000000" throws and is
                                    // logged, and this parser leaves the field unset.
                                    statistics.setReturnRides(Integer.parseInt(leafValue));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid ReturnRides [" + leafValue + "]");
                                }
                            }

                        } else if (elementName.equalsIgnoreCase("CashRides")) {

                            if (statistics != null && leafValue != null) {
                                try {
                                    statistics.setCashRides(Integer.parseInt(leafValue));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid CashRides [" + leafValue + "]");
                                }
                            }

                        } else if (elementName.equalsIgnoreCase("CashRevenue")) {

                            if (statistics != null && leafValue != null) {
                                try {
                                    statistics.setTotalCashRevenue(Double.parseDouble(leafValue));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid CashRevenue [" + leafValue + "]");
                                }
                            }

                        } else if (elementName.equalsIgnoreCase("CardRides")) {

                            if (statistics != null && leafValue != null) {
                                try {
                                    statistics.setCardRides(Integer.parseInt(leafValue));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid CardRides [" + leafValue + "]");
                                }
                            }

                        } else if (elementName.equalsIgnoreCase("CardRevenue")) {

                            if (statistics != null && leafValue != null) {
                                try {
                                    statistics.setTotalCardRevenue(Double.parseDouble(leafValue));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid CardRevenue [" + leafValue + "]");

                                }
                            }
                        }

                        break;
                    // The latest TEXT event wins. Since leafValue is not cleared on end tags, a
                    // field element wrapping child elements receives the last text seen inside it.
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
            // After a parse error the loop ends, and the partly filled object, or null, falls
            // through to the return below.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }

        return statistics;
    }

}
