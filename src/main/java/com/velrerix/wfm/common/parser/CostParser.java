/*
 * Turns XML text into Cost entities with an XML pull parser. parse builds one Cost and stops at
 * the first closing Cost element, while parseList collects every Cost element into a list. Both
 * methods run the same event loop: a Cost start tag creates a fresh object, text events keep the
 * latest character data in a local variable, and each closing field tag converts that text and
 * stores it through the matching setter. Tag names are compared without regard to case, and field
 * tags met while no Cost object exists are skipped. A number that fails to parse makes either
 * method log and return null, while an unknown pricing model name falls back to PER_KM.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Cost;
import com.velrerix.wfm.common.entity.PricingModelEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps no per-call data in fields; every call creates its own factory, parser, reader and result,
 * so calls do not share parsing state.
 */
public class CostParser {

    /**
     * Label passed to every LogF.e call in this class.
     */
    private static final String TAG = "CostParser";

    /**
     * Returns the first Cost element filled from its child elements, or null when data is null,
     * when the document ends without any Cost start tag, or when a numeric field fails to parse.
     * For example <Cost><Name>Van</Name><BasePrice>12.5</BasePrice></Cost> yields a Cost named Van
     * with base price 12.5 and every other field left as the Cost constructor set it. Cost
     * elements after the first closing Cost tag are never read.
     */
    public Cost parse (String data) {

        // Stays null until a Cost start tag is seen, which is how field tags outside a Cost
        // element are detected and skipped.
        Cost cost = null;
        // Null means no character data since the latest start tag, as for an empty element like
        // <Name/>, which then leaves that field unchanged.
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
            // With namespace processing on, getName returns the local name, so a prefixed tag such
            // as x:Cost still matches Cost.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            StringReader stringReader = new StringReader(data);
            xpp.setInput(stringReader);

            /*--------------------------------------------------------------------------------------
             * Retrieve the first parse event
             *------------------------------------------------------------------------------------*/
            int eventCode = xpp.getEventType();
            String tag;

            // The first pass sees START_DOCUMENT, which matches no case and only advances the
            // parser.
            while (eventCode != XmlPullParser.END_DOCUMENT) {

                // getName is null for text and document events; tag is only dereferenced in the
                // START_TAG and END_TAG cases, where the parser supplies a name.
                tag = xpp.getName();
                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        // Clearing here keeps an empty field element from taking the whitespace
                        // between tags or the text of the previous field.
                        text = null;
                        // Matching ignores case, so <cost> and <COST> also start a new object; a
                        // repeated or nested Cost start tag replaces the object being filled and
                        // drops its fields.
                        if (tag.equalsIgnoreCase("Cost")) {
                            cost = new Cost();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // text keeps the most recent character data and is not cleared when a
                        // field is stored. It is cleared at each start tag, so a closing tag reads
                        // only text seen since the latest start tag.
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("Cost")) {
                            // Returning here ends the read at the first closing Cost, so the rest
                            // of the input is left unparsed.
                            return cost;
                        } else if (tag.equalsIgnoreCase("CostNum")) {
                            // Every field branch needs both a current Cost and text seen since the
                            // latest start tag; otherwise the element is ignored without error.
                            if (cost != null && text != null) {
                                // String fields are stored exactly as read, so <Name> Van </Name>
                                // stores the name with its surrounding spaces.
                                cost.setCostNum(text);
                            }
                        } else if (tag.equalsIgnoreCase("Name")) {
                            if (cost != null && text != null) {
                                cost.setName(text);
                            }
                        } else if (tag.equalsIgnoreCase("BusinessNum")) {
                            if (cost != null && text != null) {
                                cost.setBusinessNum(text);
                            }
                        } else if (tag.equalsIgnoreCase("Description")) {
                            if (cost != null && text != null) {
                                cost.setDescription(text);
                            }
                        } else if (tag.equalsIgnoreCase("PricingModelName")) {
                            if (cost != null && text != null) {
                                // PER_KM is the value kept when valueOf rejects the text.
                                PricingModelEnum pricingModelEnum = PricingModelEnum.PER_KM;
                                try {
                                    // valueOf matches a constant name exactly, case and spaces
                                    // included; text that names no constant throws
                                    // IllegalArgumentException, the fallback stays, and the parse
                                    // goes on instead of failing as a bad number would.
                                    pricingModelEnum = PricingModelEnum.valueOf(text);
                                } catch (IllegalArgumentException e) {
                                    LogF.e(TAG, "readCostFromCursor: Invalid pricing model name [" + text + "]. Defaulting to PER_KM");
                                }
                                cost.setPricingModel(pricingModelEnum);
                            }
                        } else if (tag.equalsIgnoreCase("FixedCostEnabled")) {
                            if (cost != null && text != null) {
                                // Boolean.valueOf gives true only for the text true in any case;
                                // any other text, such as yes or 1, sets false rather than
                                // failing.
                                cost.setFixedCostEnabled(Boolean.valueOf(text));
                            }
                        } else if (tag.equalsIgnoreCase("FixedCostPrice")) {
                            if (cost != null && text != null) {
                                try {
                                    // Double.valueOf ignores leading and trailing whitespace, so
                                    // 12.5 and " 12.5 " both give 12.5, while 12,5 throws and the
                                    // method returns null, discarding the Cost built so far.
                                    double fixedCostPrice = Double.valueOf(text);
                                    cost.setFixedCostPrice(fixedCostPrice);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid FixedCostPrice: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("FixedCostMaxDistance")) {
                            if (cost != null && text != null) {
                                try {
                                    // Values are stored as parsed with no range check, so a
                                    // negative or zero distance is accepted.
                                    double fixedCostMaxDistance = Double.valueOf(text);
                                    cost.setFixedCostMaxDistance(fixedCostMaxDistance);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid FixedCostMaxDistance: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("BasePrice")) {
                            if (cost != null && text != null) {
                                try {
                                    double basePrice = Double.valueOf(text);
                                    cost.setBasePrice(basePrice);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid BasePrice: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("DistancePrice")) {
                            if (cost != null && text != null) {
                                try {
                                    double distancePrice = Double.valueOf(text);
                                    cost.setDistancePrice(distancePrice);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid DistancePrice: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("WeightPrice")) {
                            if (cost != null && text != null) {
                                try {
                                    double weightPrice = Double.valueOf(text);
                                    cost.setWeightPrice(weightPrice);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid WeightPrice: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("ReturnTripSurcharge")) {
                            if (cost != null && text != null) {
                                try {
                                    // Integer.valueOf takes only a whole decimal number without
                                    // spaces: 15 gives 15, but 15.0, " 15" or a value past the int
                                    // range throws and the parse returns null.
                                    int returnTripSurcharge = Integer.valueOf(text);
                                    cost.setReturnTripSurcharge(returnTripSurcharge);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid ReturnTripSurcharge: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("IsActive")) {
                            if (cost != null && text != null) {
                                // Same rule as FixedCostEnabled: only true in any case sets true.
                                cost.setIsActive(Boolean.valueOf(text));
                            }
                        } else if (tag.equalsIgnoreCase("UpdateCount")) {
                            if (cost != null && text != null) {
                                try {
                                    // parseInt accepts an optional sign, so -1 is stored as -1,
                                    // while 2147483648 exceeds the int range and is rejected like
                                    // any other bad text.
                                    int updateCount = Integer.parseInt(text);
                                    cost.setUpdateCount(updateCount);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid UpdateCount: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("MinStopDuration")) {
                            if (cost != null && text != null) {
                                try {
                                    // A fractional value such as 2.5 is rejected here, since only
                                    // whole numbers parse as int.
                                    int minStopDuration = Integer.parseInt(text);
                                    cost.setMinStopDuration(minStopDuration);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid MinStopDuration: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("StopPricePerMin")) {
                            if (cost != null && text != null) {
                                try {
                                    // Like the other double fields, surrounding whitespace is
                                    // allowed and a non-numeric value aborts the whole parse with
                                    // null.
                                    double stopPricePerMin = Double.valueOf(text);
                                    cost.setStopPricePerMin(stopPricePerMin);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid StopPricePerMin: " + text);
                                    return null;
                                }
                            }
                        }
                        // Closing tags with no known name, such as an enclosing wrapper element,
                        // pass through with no effect.
                        break;
                }

                // next delivers text, entity references and CDATA sections together as TEXT
                // events, including whitespace between tags, which is why text is reset at each
                // start tag.
                eventCode = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // A malformed document is logged and the method falls through to return whatever Cost
            // was being filled, partial or null, rather than throwing.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }

        // Reached only when the document ends without a closing Cost tag or after a caught
        // exception; the value is then the partial Cost or null.
        return cost;
    }

    /*----------------------------------------------------------------------------------------------
     * This method parses a list of costs.
     *--------------------------------------------------------------------------------------------*/
    public List<Cost> parseList (String data) {

        // Runs the same event loop as parse, except that a closing Cost tag appends the object to
        // the list instead of returning, so every Cost element in data is collected in document
        // order.
        Cost cost = null;
        String text = null;
        // Input with no Cost element returns this list empty, whereas null data returns null
        // before the list is used.
        List<Cost> costList = new ArrayList<Cost>();

        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return null;
        }

        try {

            /*--------------------------------------------------------------------------------------
             * Initialize the XML Pull Parser
             *------------------------------------------------------------------------------------*/
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // As in parse, prefixed tags are matched by their local name.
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
                        // Clearing per start tag means an empty field element leaves its value
                        // unchanged instead of taking leftover text.
                        text = null;
                        if (tag.equalsIgnoreCase("Cost")) {
                            // Each Cost start tag creates a new object, so the entry already in
                            // the list keeps its own fields.
                            cost = new Cost();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Holds only text seen since the latest start tag, because every start tag
                        // resets it.
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("Cost")) {
                            // cost is not cleared after it is added, so the listed object stays
                            // the target for field tags that come before the next Cost start; two
                            // Cost elements give two distinct entries.
                            costList.add(cost);
                        } else if (tag.equalsIgnoreCase("CostNum")) {
                            // Each field branch needs a current Cost and text since the latest
                            // start tag; otherwise the element is skipped.
                            if (cost != null && text != null) {
                                cost.setCostNum(text);
                            }
                        } else if (tag.equalsIgnoreCase("Name")) {
                            if (cost != null && text != null) {
                                cost.setName(text);
                            }
                        } else if (tag.equalsIgnoreCase("BusinessNum")) {
                            if (cost != null && text != null) {
                                cost.setBusinessNum(text);
                            }
                        } else if (tag.equalsIgnoreCase("Description")) {
                            if (cost != null && text != null) {
                                cost.setDescription(text);
                            }
                        } else if (tag.equalsIgnoreCase("PricingModelName")) {
                            if (cost != null && text != null) {
                                PricingModelEnum pricingModelEnum = PricingModelEnum.PER_KM;
                                try {
                                    // An unknown model name keeps PER_KM, and the list still gets
                                    // this entry.
                                    pricingModelEnum = PricingModelEnum.valueOf(text);
                                } catch (IllegalArgumentException e) {
                                    LogF.e(TAG, "readCostFromCursor: Invalid pricing model name [" + text + "]. Defaulting to PER_KM");
                                }
                                cost.setPricingModel(pricingModelEnum);
                            }
                        } else if (tag.equalsIgnoreCase("FixedCostEnabled")) {
                            if (cost != null && text != null) {
                                cost.setFixedCostEnabled(Boolean.valueOf(text));
                            }
                        } else if (tag.equalsIgnoreCase("FixedCostPrice")) {
                            if (cost != null && text != null) {
                                try {
                                    double fixedCostPrice = Double.valueOf(text);
                                    cost.setFixedCostPrice(fixedCostPrice);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid FixedCostPrice: " + text);
                                    // One bad number anywhere returns null for the whole call,
                                    // dropping every Cost already collected, not just the faulty
                                    // entry.
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("FixedCostMaxDistance")) {
                            if (cost != null && text != null) {
                                try {
                                    double fixedCostMaxDistance = Double.valueOf(text);
                                    cost.setFixedCostMaxDistance(fixedCostMaxDistance);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid FixedCostMaxDistance: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("BasePrice")) {
                            if (cost != null && text != null) {
                                try {
                                    double basePrice = Double.valueOf(text);
                                    cost.setBasePrice(basePrice);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid BasePrice: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("DistancePrice")) {
                            if (cost != null && text != null) {
                                try {
                                    double distancePrice = Double.valueOf(text);
                                    cost.setDistancePrice(distancePrice);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid DistancePrice: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("WeightPrice")) {
                            if (cost != null && text != null) {
                                try {
                                    double weightPrice = Double.valueOf(text);
                                    cost.setWeightPrice(weightPrice);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid WeightPrice: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("ReturnTripSurcharge")) {
                            if (cost != null && text != null) {
                                try {
                                    // Only whole decimal numbers without spaces parse here, so
                                    // 15.0 makes the whole call return null.
                                    int returnTripSurcharge = Integer.valueOf(text);
                                    cost.setReturnTripSurcharge(returnTripSurcharge);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid ReturnTripSurcharge: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("IsActive")) {
                            if (cost != null && text != null) {
                                cost.setIsActive(Boolean.valueOf(text));
                            }
                        } else if (tag.equalsIgnoreCase("UpdateCount")) {
                            if (cost != null && text != null) {
                                try {
                                    // Values outside the int range throw and make the whole call
                                    // return null.
                                    int updateCount = Integer.parseInt(text);
                                    cost.setUpdateCount(updateCount);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid UpdateCount: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("MinStopDuration")) {
                            if (cost != null && text != null) {
                                try {
                                    int minStopDuration = Integer.parseInt(text);
                                    cost.setMinStopDuration(minStopDuration);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid MinStopDuration: " + text);
                                    return null;
                                }
                            }
                        } else if (tag.equalsIgnoreCase("StopPricePerMin")) {
                            if (cost != null && text != null) {
                                try {
                                    double stopPricePerMin = Double.valueOf(text);
                                    cost.setStopPricePerMin(stopPricePerMin);
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid StopPricePerMin: " + text);
                                    return null;
                                }
                            }
                        }
                        // Unknown closing tags, including any list wrapper around the Cost
                        // elements, are ignored.
                        break;
                }

                // The loop ends at END_DOCUMENT, so every Cost element in data is visited.
                eventCode = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse error the costs closed so far are returned; a Cost still open is left out
            // because it is only added at its closing tag.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }

        // The list may be empty, but it is never null on this path.
        return costList;
    }

}
