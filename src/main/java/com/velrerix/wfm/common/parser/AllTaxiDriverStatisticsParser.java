/*
 * Reads an XML response into one AllTaxiDriverStatistics: a period type, a period start and end
 * date, and a list of per-driver TaxiDriverStatistics entries. A single pull-parser pass clears
 * buffered text at each start tag and, at each end tag, stores that text in the field the
 * element's local name selects, compared case-insensitively. Whether a driver entry is open
 * decides where DateStart goes, so the parse tracks the open entry and clears it when the entry
 * closes. The driver list is attached, and parsing stops, at the closing AllTaxiDriverStatistics
 * element.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.AllTaxiDriverStatistics;
import com.velrerix.wfm.common.entity.PeriodTypeEnum;
import com.velrerix.wfm.common.entity.TaxiDriverStatistics;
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
 * Parser of data for All Taxi Drivers Statistics
 * 
 */
public class AllTaxiDriverStatisticsParser {
    private static final String TAG = "AllTaxiDriverStatisticsParser";

    /**
     * Parsing XML string into Taxi Drivers Statistics data structure object (AllTaxiDriverStatistics)
     * 
     * @param result -
     *            XML response string
     * @return {@link AllTaxiDriverStatistics} object, {@code null} on period type parsing error
     */
    public AllTaxiDriverStatistics parse(String result) {

        // Returned as is for null input, malformed XML, or a document that never closes
        // AllTaxiDriverStatistics; in those cases setItems is never called.
        AllTaxiDriverStatistics allStatsItem = new AllTaxiDriverStatistics();
        // Driver entry currently open, or null between entries; that null state is what marks
        // top-level context for DateStart and DateEnd.
        TaxiDriverStatistics allDriversStatsItem = null;
        List<TaxiDriverStatistics> items = new ArrayList<TaxiDriverStatistics>();

        if (result == null) {
            LogF.e(TAG, "parse: Data is null!");
            return allStatsItem;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return local names, so prefixed elements still
            // match the checks below.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            String text = null;

            parser.setInput(new StringReader(result));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Null for TEXT events and at document start; end tags always have a name, so the
                // END_TAG branch needs no null check.
                String tag = parser.getName();

                switch (eventType) {
                case XmlPullParser.START_TAG: {
                    text = null;

                    if (tag != null && tag.equalsIgnoreCase("TaxiDriverStatistics")) {
                        allDriversStatsItem = new TaxiDriverStatistics();
                    }
                    break;
                }
                case XmlPullParser.TEXT: {
                    // text keeps the last character data seen since the last start tag. It is
                    // meaningful only at the end tag of a leaf element.
                    text = parser.getText();
                    break;
                }
                case XmlPullParser.END_TAG: {

                    if (tag.equalsIgnoreCase("AllTaxiDriverStatistics")) {
                        allStatsItem.setItems(items);
                        // Stops reading at the closing root element after attaching the collected
                        // driver list.
                        return allStatsItem;
                    } else if (tag.equalsIgnoreCase("PeriodTypeName")) {
                        if (text != null) {
                            try {
                                allStatsItem.setPeriodType(PeriodTypeEnum.valueOf(text));
                            } catch (IllegalArgumentException e) {
                                LogF.e(TAG, "Invalid PeriodTypeName [" + text + "]");
                                // A period type that is not exactly an enum constant name, case
                                // and whitespace included, discards the whole result; this is the
                                // only null return.
                                return null;
                            }
                        }
                    } else if (tag.equalsIgnoreCase("DateStart")) {
                        // Example: for
                        // <DateStart>A</DateStart><TaxiDriverStatistics><DateStart>B</DateStart></TaxiDriverStatistics>,
                        // A becomes the period start because no entry is open yet, and B goes to
                        // the driver; this relies on the pointer being cleared when each entry
                        // closes.
                        if (allDriversStatsItem == null && text != null) {
                            // PeriodStart date element
                            allStatsItem.setDateStart(DateHelper.parseDateTime(text));
                        } else if (allDriversStatsItem != null && text != null) {
                            // Driver date element
                            allDriversStatsItem.setDateStart(DateHelper.parseDateTime(text));
                        }
                    } else if (tag.equalsIgnoreCase("DateEnd")) {
                        // DateEnd is taken only at top level; a DateEnd inside a driver entry is
                        // dropped.
                        if (allDriversStatsItem == null && text != null) {
                            allStatsItem.setDateEnd(DateHelper.parseDateTime(text));
                        }
                    } else if (tag.equalsIgnoreCase("TaxiDriverStatistics")) {
                        if (allDriversStatsItem != null) {
                            items.add(allDriversStatsItem);
                            // Clearing the pointer sends later top-level DateStart or DateEnd
                            // elements to the outer object, and keeps leaf elements between
                            // entries from changing an entry already in the list.
                            allDriversStatsItem = null;
                        }
                    } else if (tag.equalsIgnoreCase("UserID")) {
                        if (allDriversStatsItem != null && text != null) {
                            // Strings are stored exactly as read, without trimming.
                            allDriversStatsItem.setUserID(text);
                        }
                    } else if (tag.equalsIgnoreCase("Name")) {
                        if (allDriversStatsItem != null && text != null) {
                            allDriversStatsItem.setName(text);
                        }
                    } else if (tag.equalsIgnoreCase("BusinessName")) {
                        if (allDriversStatsItem != null && text != null) {
                            allDriversStatsItem.setBusinessName(text);
                        }
                    } else if (tag.equalsIgnoreCase("CompletedRides")) {
                        if (allDriversStatsItem != null && text != null) {
                            try {
                                // The CompletedRides element fills the totalRides field;
                                // non-numeric text or a value past int range is logged and the
                                // field keeps its prior value.
                                allDriversStatsItem.setTotalRides(Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid CompletedActivities [" + text + "]");
                            }
                        }
                    } else if (tag.equalsIgnoreCase("TotalRevenue")) {
                        if (allDriversStatsItem != null && text != null) {
                            try {
                                // Double.parseDouble trims surrounding whitespace, unlike
                                // Integer.parseInt above, so ' 12.5 ' parses while ' 7 ' for a
                                // ride count does not.
                                allDriversStatsItem.setTotalRevenue(Double.parseDouble(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid TotalRevenue [" + text + "]");
                            }
                        }
                    } else if (tag.equalsIgnoreCase("ReturnRides")) {
                        if (allDriversStatsItem != null && text != null) {
                            try {
                                allDriversStatsItem.setReturnRides(Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid ReturnRides [" + text + "]");
                            }
                        }
                    } else if (tag.equalsIgnoreCase("CashRides")) {
                        if (allDriversStatsItem != null && text != null) {
                            try {
                                // Cash and card counts and revenues are parsed independently of
                                // each other and of the totals; nothing here compares them.
                                allDriversStatsItem.setCashRides(Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid CashRides [" + text + "]");
                            }
                        }
                    } else if (tag.equalsIgnoreCase("CashRevenue")) {
                        if (allDriversStatsItem != null && text != null) {
                            try {
                                // CashRevenue maps to totalCashRevenue, as CardRevenue below maps
                                // to totalCardRevenue.
                                allDriversStatsItem.setTotalCashRevenue(Double.parseDouble(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid CashRevenue [" + text + "]");
                            }
                        }
                    } else if (tag.equalsIgnoreCase("CardRides")) {
                        if (allDriversStatsItem != null && text != null) {
                            try {
                                allDriversStatsItem.setCardRides(Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid CardRides [" + text + "]");
                            }
                        }
                    } else if (tag.equalsIgnoreCase("CardRevenue")) {
                        if (allDriversStatsItem != null && text != null) {
                            try {
                                allDriversStatsItem.setTotalCardRevenue(Double.parseDouble(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid CardRevenue [" + text + "]");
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
            // Malformed XML ends the loop; dates and entries parsed so far stay on the returned
            // object, but the list is not attached.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }
        return allStatsItem;
    }
}
