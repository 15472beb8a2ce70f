/*
 * Turns an XML string into one TaxiRequest by walking pull-parser events. A TaxiRequest start tag
 * creates the object, and text events are held in curText. The end tags of RequestedGender and
 * ReturnTrip copy that text into the request. A bad or out-of-range gender value throws away the
 * whole request and stops the walk. So callers get a filled request, a partly filled one after a
 * parser or read error, or null.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.AllUserGenderEnum;
import com.velrerix.wfm.common.entity.TaxiRequest;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TaxiRequestParser {

    private static final String TAG = "TaxiRequestParser";

    /**
     * Returns null for null input, for input with no TaxiRequest start tag, or for a
     * RequestedGender other than 0, 1 or 2. For example,
     * "<TaxiRequest><RequestedGender>2</RequestedGender><ReturnTrip>TRUE</ReturnTrip></TaxiRequest>"
     * gives a request with FEMALE and a return trip of true.
     */
    public TaxiRequest parse(String data) {
        TaxiRequest result = null;
        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return result;
        }
        try {
            // Create a new Factory of parsers
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            // Create a parser from the factory
            XmlPullParser parser = factory.newPullParser();

            // Initialize the parser with the data stream
            parser.setInput(new StringReader(data));

            // A fresh parser first reports START_DOCUMENT, which no case handles, so the loop just
            // moves past it.
            int eventType = parser.getEventType();
            String curTag = null;
            String curText = null;

            // Cleared to end the walk early, either after the closing TaxiRequest tag or after a
            // rejected gender value.
            boolean moreXmlTokens = true;
            while (moreXmlTokens && eventType != XmlPullParser.END_DOCUMENT) {
                // The name is null on text events, which is why only the start-tag case checks it;
                // end tags always carry a name.
                curTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (curTag != null) {
                            // Tag names here match case-sensitively, unlike ReturnTrip below,
                            // which accepts any letter case.
                            if (curTag.equals("TaxiRequest"))
                                result = new TaxiRequest();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        curText = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // curText here is whatever text followed the previous end tag, usually the
                        // whitespace before the closing tag. With compact XML it is null, and the
                        // walk goes on to END_DOCUMENT with the same result.
                        if (curTag.equals("TaxiRequest") && curText != null) {
                                moreXmlTokens = false;
                        } else if (curTag.equals("RequestedGender") && curText != null) {
                            if (result != null) {
                                AllUserGenderEnum theEnum = null;
                                int requestedGenderOrdinal;
                                try {
                                    requestedGenderOrdinal = Integer.parseInt(curText);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid RequestedGender [" + curText + "]. Skipping.");
                                    result = null;
                                    moreXmlTokens = false;
                                    // This break leaves the outer event switch, so curText is not
                                    // cleared. The loop still ends because moreXmlTokens is now
                                    // false, and the null result drops any fields already set.
                                    break;
                                }
                                // Maps the numeric code to the enum: 0 is NONE, 1 is MALE and 2 is
                                // FEMALE. Any other number, such as 3 or -1, rejects the request.
                                switch (requestedGenderOrdinal) {
                                    case 0: {
                                        theEnum = AllUserGenderEnum.NONE;
                                        break;
                                    }
                                    case 1: {
                                        theEnum = AllUserGenderEnum.MALE;
                                        break;
                                    }
                                    case 2: {
                                        theEnum = AllUserGenderEnum.FEMALE;
                                        break;
                                    }
                                    default: {
                                        LogF.e(TAG, "Invalid RequestedGender ordinal [" + requestedGenderOrdinal + "]. Skipping.");
                                        result = null;
                                        moreXmlTokens = false;
                                        break;
                                    }
                                }
                                // Needed because the default branch above has already set result
                                // to null.
                                if (result != null)
                                    result.setRequestedGender(theEnum);
                            }
                        } else if (curTag.equalsIgnoreCase("ReturnTrip") && curText != null) {
                            // Boolean.parseBoolean gives true only for "true" in any letter case.
                            // "yes", "1" or text with surrounding whitespace gives false.
                            if (result != null)
                                result.setReturnTrip(Boolean.parseBoolean(curText));
                        }

                        // Clearing after every end tag means each text value is used by at most
                        // one element.
                        curText = null;
                        break;
                }

                // Skipped when stopping, so the loop condition sees the flag and exits without
                // reading past the TaxiRequest end tag.
                if (moreXmlTokens) {
                    eventType = parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            // On a parser or read error the walk stops and result is returned as it stands,
            // possibly with only some fields set.
            LogF.e(TAG, "parseList() Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "parseList() Caught IOException", e);
        }

        return result;
    }

}
