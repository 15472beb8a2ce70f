/*
 * Builds a list of ConfigOrderSummary from an XML string, one for each WorkOrderCode inside an
 * OrderSummary root, in a single pass over pull-parser events. A WorkOrderCode start tag creates
 * the summary from its name and image attributes and starts a fresh item list. FieldRef,
 * PickListRef and LabelRef end tags add ConfigItem entries named by the latest text, and the
 * WorkOrderCode end tag stores the summary. Other elements, such as Heading or Section, are read
 * but add nothing. Call parse, then getSummaries.
 */
package com.velrerix.wfm.common.config;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parse an ac3 OrderSummary definitions
 *
 */
public class OrderSummaryParser {

    private static final String TAG = "OrderSummaryParser";

    // We don't use namespaces
    private static final String NS = null;

    private static final String ROOT_TAG = "OrderSummary";

    /**
     * Marks each order code inside the root; each one becomes one ConfigOrderSummary.
     */
    private static final String SUMMARY_TAG = "WorkOrderCode";

    // all of the Order summarys
    private List<ConfigOrderSummary> mSummaries;

    // a set of items for the current Order code
    private List<ConfigItem> mItems;

    /**
     * True only between the OrderSummary start and end tags; order codes and items outside it are
     * skipped.
     */
    boolean found = false;


    public OrderSummaryParser(){}

    /**
     * Returns false after logging when the XML is malformed or cannot be read. The list is
     * replaced on each call and keeps any summaries completed before an error.
     */
    public boolean parse(String ac3) {
        mSummaries = new ArrayList<ConfigOrderSummary>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(ac3));

            int event = parser.getEventType();
            String name;
            // Non-null only inside a WorkOrderCode within the root, which is what lets items
            // attach to it.
            ConfigOrderSummary summary = null;

            // Example: <LabelRef>lbl_total</LabelRef> gives a LABEL_REF item named lbl_total that
            // is not mandatory; an empty <LabelRef/> gives an item with an empty name.
            String tagValue = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                // Null for text and document events, hence the null tests on start tags.
                name = parser.getName();
                switch (event){
                    case XmlPullParser.START_TAG:
                        tagValue = "";
                        // we don't parse any attributes on the root tag
                        if (name != null && name.equalsIgnoreCase(ROOT_TAG)){
                            found = true;
                        }
                        else if (found && name != null && name.equalsIgnoreCase(SUMMARY_TAG)) {

                            summary = new ConfigOrderSummary();

                            // if name is present, add to Order definition
                            String value = parser.getAttributeValue(NS, "name");
                            if (value != null) {
                                // The name attribute goes to the activity code name here, while
                                // the details and update parsers set an order code name.
                                summary.setActivityCodeName(value);
                            }

                            // if image is present, add to Order definition
                            value = parser.getAttributeValue(NS, "image");
                            if (value != null) {
                                summary.setImagePath(value);
                            }

                            // Start a new set of items
                            mItems = new ArrayList<ConfigItem>();
                        }


                        break;
                    case XmlPullParser.END_TAG:

                        // Closing the root drops any unfinished summary, so it is never stored.
                        if (name.equalsIgnoreCase(ROOT_TAG)){
                            found = false;
                            summary = null;
                        }
                        else if (found && name.equalsIgnoreCase(SUMMARY_TAG)){
                            if (summary != null) {
                                // set the items
                                summary.setItems(mItems);

                                mSummaries.add(summary);

                                // Cleared so that no later item attaches to a stored summary.
                                summary = null;
                            }
                        }
                        else if (found && name.equalsIgnoreCase("FieldRef")) {
                            if (summary != null && tagValue != null) {

                                ConfigItem item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.FIELD_REF);
                                item.setInternalName(tagValue);
                                item.setIsMandatory(false);
                                mItems.add(item);
                            }
                        }
                        else if (found && name.equalsIgnoreCase("PickListRef")) {
                            if (summary != null && tagValue != null) {

                                ConfigItem item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.PICK_LIST_REF);
                                item.setInternalName(tagValue);
                                item.setIsMandatory(false);
                                mItems.add(item);
                            }
                        }
                        else if (found && name.equalsIgnoreCase("LabelRef")) {
                            if (summary != null && tagValue != null) {

                                ConfigItem item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.LABEL_REF);
                                item.setInternalName(tagValue);
                                item.setIsMandatory(false);
                                mItems.add(item);
                            }
                        }

                        break;
                    case XmlPullParser.TEXT:
                        // Holds only the latest text event and is cleared at each start tag. An
                        // item takes its name from the text read since the latest start tag, and
                        // whitespace between tags counts as text too.
                        tagValue = parser.getText();
                        break;
                    default:
                        break;
                }
                // advance the parser
                event = parser.next();
            }
        } catch (XmlPullParserException x) {
            // Logged and reported as false; summaries stored before the error stay in the list.
            LogF.e(TAG, "Caught XmlPullParseException", x);
            return false;
        } catch (IOException io) {
            LogF.e(TAG, "Caught IOException", io);
            return false;
        }
        return true;
    }

    /**
     * Null until parse has been called; afterwards the list that the latest parse filled.
     */
    public List<ConfigOrderSummary> getSummaries() {
        return mSummaries;
    }

}
