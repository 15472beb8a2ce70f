/*
 * Reads two kinds of XML response. parseVersion builds one PickListVersion from a PickItems
 * element, and parseItems builds a list of PickItem objects, one for each PickItem element. Both
 * walk pull-parser events the same way: a start tag for the container creates the object, text
 * events store the latest text, and each recognised end tag copies that text into a setter, with
 * tag names compared case-insensitively and nesting ignored. The two methods share no state, and
 * each creates its own parser per call. Parse errors are logged, and each method returns what it
 * had built up to that point.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.PickListVersion;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PickItemsParser {
    private static final String TAG = "PickItemsParser";

    /**
     * Returns null for null input or when no PickItems start tag appears. Otherwise it reads to
     * the end of the document, so a field whose tag appears more than once keeps the last value,
     * and a second PickItems start tag would begin a fresh, empty version.
     */
    public PickListVersion parseVersion(String data) {
        PickListVersion ret = null;
        if (data == null) {
            LogF.e(TAG, "parseVersion: data is null!");
            return null;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            int eventType = parser.getEventType();
            String l_text = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, so only the start-tag branch, which can see
                // that case, guards against null.
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Clearing at each start tag means an element with no text, such as
                        // <Description/>, leaves the field unset instead of receiving whitespace
                        // read before it.
                        l_text = null;
                        if ((tagName != null) && (tagName.equalsIgnoreCase("PickItems"))) {
                            ret = new PickListVersion();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        l_text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("PickListName")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setName(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("PickListInternalName")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setInternalName(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("Description")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setDescription(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("Updated")) {
                            if ((ret != null) && (l_text != null)) {
                                // Updated and Published are converted through
                                // DateHelper.parseDateTime rather than kept as text, unlike the
                                // other fields of the version.
                                ret.setUpdated(DateHelper.parseDateTime(l_text));
                            }
                        } else if (tagName.equalsIgnoreCase("Published")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setPublished(DateHelper.parseDateTime(l_text));
                            }
                        } else if (tagName.equalsIgnoreCase("BusinessName")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setBusinessName(l_text);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }
        return ret;
    }

    /**
     * Never returns null: null input gives an empty list, and a parse error gives the items whose
     * end tag was reached before it.
     */
    public List<PickItem> parseItems(String data) {
        List<PickItem> ret = new ArrayList<PickItem>();

        if (data == null) {
            LogF.e(TAG, "parseItems: Data is null!");
            return ret;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            int eventType = parser.getEventType();
            String l_text = null;
            PickItem pv = null;
            String tagName = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Each PickItem start tag replaces pv, so the fields that follow always go
                        // to the item currently open; elements before the first PickItem are
                        // ignored because pv is still null.
                        if ((tagName != null) && tagName.equalsIgnoreCase("PickItem")) {
                            pv = new PickItem();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        l_text =
                                parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("PickItem")) {
                            // An item joins the list only when its end tag arrives, so an item cut
                            // off by a parse error never reaches the result.
                            if (pv != null)
                                ret.add(pv);
                        } else if (tagName.equalsIgnoreCase("Aux1")) {
                            if ((pv != null) && (l_text != null)) {
                                pv.setAux1(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("Aux2")) {
                            if ((pv != null) && (l_text != null)) {
                                pv.setAux2(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("Aux3")) {
                            if ((pv != null) && (l_text != null)) {
                                pv.setAux3(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("ImagePath")) {
                            if ((pv != null) && (l_text != null)) {
                                pv.setImagePath(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("ItemNum")) {
                            if ((pv != null) && (l_text != null)) {
                                pv.setItemNum(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("Price")) {
                            if ((pv != null) && (l_text != null)) {
                                pv.setPrice(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("PromotionNum")) {
                            if ((pv != null) && (l_text != null)) {
                                pv.setPromotionNum(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("SalePrice")) {
                            if ((pv != null) && (l_text != null)) {
                                pv.setSalePrice(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("StockLevel")) {
                            if ((pv != null) && (l_text != null)) {
                                try {
                                    // Integer.valueOf takes only an optional sign and digits in
                                    // int range, so "12" gives 12, while " 12", "12.0" or
                                    // "3000000000" are caught and stored as -1.
                                    pv.setStockLevel(Integer.valueOf(l_text));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid stock level: " + l_text + ". Defaulting to no stock.");
                                    // -1 is the fallback for unreadable stock text, so callers see
                                    // a negative level rather than an unset one.
                                    pv.setStockLevel(-1);
                                }
                            }
                        } else if (tagName.equalsIgnoreCase("Name")) {
                            if ((pv != null) && (l_text != null)) {
                                pv.setName(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("Description")) {
                            if ((pv != null) && (l_text != null)) {
                                pv.setDescription(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("UpdateCount")) {
                            if ((pv != null) && (l_text != null)) {
                                // Unlike StockLevel, a malformed count is logged and left
                                // unset rather than given a fallback value.
                                try {
                                    pv.setUpdateCount(Integer.parseInt(l_text));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid update count: " + l_text);
                                }
                            }
                        }
                        // Text is cleared only after end tags here, not at start tags as in
                        // parseVersion; this keeps an enclosing end tag from reusing a child's
                        // text.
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

        // Items are returned in document order, since each is appended as its end tag is read.
        return ret;
    }
}
