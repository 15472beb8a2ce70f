/*
 * Reads promotions from XML responses in two ways: parseList gathers every Promotion element into
 * a list, while parse returns just the first Promotion and stops at its end tag. Both walk
 * pull-parser events the same way and accept the same fields. A Promotion start tag creates the
 * object, text events hold the latest text, and each recognised end tag converts that text and
 * stores it. Start and end dates stay as text, IsActive becomes a boolean, DiscountPercentage a
 * double, and PromotionType goes through Promotion.toEnum. The methods share no state, and each
 * builds its own parser.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PromotionsParser {
    private static final String TAG = "PromotionsParser";

    /**
     * Never returns null: null input gives an empty list, and a parse error gives the promotions
     * whose end tag was already reached.
     */
    public List<Promotion> parseList(String data) {
        Promotion ret = null;
        List<Promotion> ret_lst = new ArrayList<Promotion>();
        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return ret_lst;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            int eventType = parser.getEventType();
            String l_text = null;
            String tagName = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ((tagName != null) && (tagName.equalsIgnoreCase("Promotion"))) {
                            // A later Promotion start tag replaces ret, so the fields that follow
                            // always go to the promotion currently open.
                            ret = new Promotion();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        l_text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("Promotion")) {
                            // Adding at the end tag means a promotion still open when parsing
                            // fails is dropped.
                            if (ret != null)
                                ret_lst.add(ret);
                        } else if (tagName.equalsIgnoreCase("PromotionNum")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setPromotionNum(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("Name")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setName(l_text);
                            }

                        } else if (tagName.equalsIgnoreCase("BusinessName")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setBusinessName(l_text);
                            }

                        } else if (tagName.equalsIgnoreCase("Description")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setDescription(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("IsActive")) {
                            if ((ret != null) && (l_text != null)) {
                                // parseBoolean gives true only for "true" in any letter case; "1",
                                // "yes" or empty text give false.
                                ret.setIsActive(Boolean.parseBoolean(l_text));
                            }
                        } else
                            // Convert discount percentage - possibly throwing exception
                            if (tagName.equalsIgnoreCase("DiscountPercentage")) {
                                if ((ret != null) && (l_text != null)) {
                                    try {
                                        // parseDouble ignores surrounding whitespace and accepts
                                        // forms such as "15", "12.5" or "1e1". Text like "12,5" or
                                        // "15%" is logged, the percentage is left unset, and
                                        // parsing goes on.
                                        ret.setDiscountPercentage(Double.parseDouble(l_text));
                                    } catch (NumberFormatException ex) {
                                        LogF.e(TAG, "Invalid DiscountPercentage: " + l_text);
                                    }
                                }
                            } else if (tagName.equalsIgnoreCase("StartPromotion")) {
                                if ((ret != null) && (l_text != null)) {
                                    // Start and end dates are stored as raw text; no date parsing
                                    // or ordering check happens here.
                                    ret.setStartPromotion(l_text);
                                }
                            } else if (tagName.equalsIgnoreCase("EndPromotion")) {
                                if ((ret != null) && (l_text != null)) {
                                    ret.setEndPromotion(l_text);
                                }
                            } else if (tagName.equalsIgnoreCase("PromotionType")) {
                                if ((ret != null) && (l_text != null)) {
                                    // How the text maps to a type is left to Promotion.toEnum;
                                    // this parser adds no check of its own.
                                    ret.setPromotionType(Promotion.toEnum(l_text));
                                }
                            }
                        // Clearing after each end tag stops an enclosing element's end tag from
                        // reusing the text of its last child.
                        l_text = null;
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }
        return ret_lst;
    }

    /**
     * Returns null for null input or when no Promotion start tag is seen. Otherwise it returns at
     * the first Promotion end tag, or with the partly filled promotion if the document ends or
     * fails first.
     */
    public Promotion parse(String data) {
        Promotion ret = null;
        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return null;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            int eventType = parser.getEventType();
            String l_text = null;
            String tagName = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ((tagName != null) && (tagName.equalsIgnoreCase("Promotion"))) {
                            ret = new Promotion();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        l_text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("Promotion")) {
                            // Returning here skips the rest of the input, so only the first
                            // Promotion is read even if more follow.
                            return ret;
                        } else if (tagName.equalsIgnoreCase("PromotionNum")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setPromotionNum(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("Name")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setName(l_text);
                            }

                        } else if (tagName.equalsIgnoreCase("BusinessName")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setBusinessName(l_text);
                            }

                        } else if (tagName.equalsIgnoreCase("Description")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setDescription(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("IsActive")) {
                            if ((ret != null) && (l_text != null)) {
                                // As in parseList, only "true" in any letter case gives true.
                                ret.setIsActive(Boolean.parseBoolean(l_text));
                            }
                        } else
                            // Convert discount percentage - possibly throwing exception
                            if (tagName.equalsIgnoreCase("DiscountPercentage")) {
                                if ((ret != null) && (l_text != null)) {
                                    try {
                                        // Same rule as in parseList: an unreadable percentage is
                                        // logged and left unset without stopping the parse.
                                        ret.setDiscountPercentage(Double.parseDouble(l_text));
                                    } catch (NumberFormatException ex) {
                                        LogF.e(TAG, "Invalid DiscountPercentage: " + l_text);
                                    }
                                }
                            } else if (tagName.equalsIgnoreCase("StartPromotion")) {
                                if ((ret != null) && (l_text != null)) {
                                    ret.setStartPromotion(l_text);
                                }
                            } else if (tagName.equalsIgnoreCase("EndPromotion")) {
                                if ((ret != null) && (l_text != null)) {
                                    ret.setEndPromotion(l_text);
                                }
                            } else if (tagName.equalsIgnoreCase("PromotionType")) {
                                if ((ret != null) && (l_text != null)) {
                                    ret.setPromotionType(Promotion.toEnum(l_text));
                                }
                            }
                        l_text = null;
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }
        // Reached only when no Promotion end tag came first.
        return ret;
    }
}
