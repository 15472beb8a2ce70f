/*
 * Reads one Credits entity from XML text with a pull parser, using the same event loop as the cost
 * parser. A Credits start tag creates the object, text events keep the latest character data, and
 * closing field tags convert that text and store it through setters. The first closing Credits tag
 * ends the read. A balance or rate that is not a number makes the method log and return null,
 * while the enable flag never fails.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Credits;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps no per-call data in fields; every call builds its own parser and result.
 */
public class CreditsParser {

    private static final String TAG = "CreditsParser";

    /**
     * Returns the Credits of the first Credits element, or null for null data, for input with no
     * Credits start tag, or for a non-numeric balance or rate. For example
     * <Credits><CreditBalance>40.5</CreditBalance></Credits> gives a balance of 40.5, with the
     * other fields left as constructed.
     */
    public Credits parse (String data) {

        Credits credits = null;
        String text = null;

        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return null;
        }

        try {

            /*--------------------------------------------------------------------------------------
             * Initialize the XML Pull Parser
             *------------------------------------------------------------------------------------*/
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            StringReader stringReader = new StringReader(data);
            xpp.setInput(stringReader);

            /*--------------------------------------------------------------------------------------
             * Retrieve the first parse event
             *------------------------------------------------------------------------------------*/
            int eventCode = xpp.getEventType();
            String tag;

            while (eventCode != XmlPullParser.END_DOCUMENT) {

                tag = xpp.getName();
                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        // Cleared per start tag so an empty element leaves its field as it is.
                        text = null;
                        if (tag.equalsIgnoreCase("Credits")) {
                            credits = new Credits();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("Credits")) {
                            // Anything after the first closing Credits tag is never read.
                            return credits;
                        } else if (tag.equalsIgnoreCase("CreditBalance")) {
                            if (credits != null && text != null) {
                                try {
                                    // Double.valueOf ignores surrounding whitespace, so " 40.5 "
                                    // parses, but 40,5 throws and the whole result becomes null.
                                    double balance = Double.valueOf(text);
                                    credits.setCreditBalance(balance);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid credit balance [" + text + "]");
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("EnableCredits")) {
                            if (credits != null && text != null) {
                                // parseBoolean is true only for the text true in any case; any
                                // other text sets false.
                                boolean enableCredits = Boolean.parseBoolean(text);
                                credits.setEnableCredits(enableCredits);
                            }
                        } else if (tag.equalsIgnoreCase("MerchantCommissionRate")) {
                            if (credits != null && text != null) {
                                try {
                                    // Rates are stored as parsed with no range check, so 0.15 and
                                    // 15 are both accepted.
                                    double rate = Double.valueOf(text);
                                    credits.setMerchantCommissionRate(rate);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid merchant commission rate [" + text + "]");
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("TetraCommissionRate")) {
                            if (credits != null && text != null) {
                                try {
                                    double rate = Double.valueOf(text);
                                    credits.setTetraCommissionRate(rate);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid Tetra commission rate [" + text + "]");
                                    return null;
                                }
                            }
                        }
                        // The text of an end tag replaces the last text, so it is not reused by the next tag
                        text = xpp.getText();
                        break;
                }

                eventCode = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // A parse error is logged and the partly filled Credits, or null, is returned.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }

        return credits;
    }

}
