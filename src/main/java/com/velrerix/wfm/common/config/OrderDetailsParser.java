/*
 * Turns an XML string into a list of ConfigOrderDetails, one for each WorkOrderCode element inside
 * an OrderDetails root, in a single pass over pull-parser events. Start tags open the root, open
 * an order code with its name and image attributes, or capture WidgetRef attributes. Text events
 * supply item names. End tags turn Heading, Section, FieldRef, LabelRef, PickListRef and WidgetRef
 * elements into ConfigItem entries and close the order code. Call parse first and then read the
 * result with getDetails; tag names match without regard to case.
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
 * Parse an ac3 OrderDetails definitions
 *
 */
public class OrderDetailsParser {

    /**
     * Log tag passed to LogF when parsing fails.
     */
    private static final String TAG = "OrderDetailsParser";

    // We don't use namespaces
    private static final String NS = null;

    private static final String DETAILS_TAG = "OrderDetails";

    private static final String CODE_TAG = "WorkOrderCode";

    // all of the Order details
    private List<ConfigOrderDetails> mDetails;

    // a set of items for the current Order code
    private List<ConfigItem> mItems;

    /**
     * Set by the OrderDetails start tag and cleared by its end tag; order codes and items are only
     * taken while it is true, so content outside the root adds nothing.
     */
    boolean found = false;


    /**
     * Does no setup; parse creates the result list.
     */
    public OrderDetailsParser(){}

    /**
     * Returns true when the whole string was read, and false after logging when the pull parser
     * reports malformed XML or a read error.
     */
    public boolean parse(String ac3) {
        // Created before the try so getDetails only reflects the latest call, and after a failed
        // parse it still holds the order codes completed before the error.
        mDetails = new ArrayList<ConfigOrderDetails>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(ac3));

            // The first event is START_DOCUMENT, which falls to the default branch.
            int event = parser.getEventType();
            String name;
            // The order code being built; non-null only between a WorkOrderCode start tag inside
            // the root and its end tag, and each item branch checks it, so items outside an order
            // code are dropped.
            ConfigOrderDetails details = null;

            // Example: for <FieldRef>cust_id</FieldRef> the start tag sets this to an empty
            // string, the text event sets it to cust_id, and the end tag builds a FIELD_REF item
            // named cust_id; an empty <FieldRef/> gives an item with an empty name.
            String tagValue = null;
            // Attributes of the latest WidgetRef start tag, kept so the WidgetRef end tag can copy
            // them into its item.
            String style = null;
            String labelRef = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                // getName returns null for text and document events, which is why the start-tag
                // checks test for null.
                name = parser.getName();
                switch (event){
                    case XmlPullParser.START_TAG:
                        tagValue = "";
                        // we don't parse any attributes on the root tag
                        if (name != null && name.equalsIgnoreCase(DETAILS_TAG)){
                            found = true;
                        }
                        else if (found && name != null && name.equalsIgnoreCase(CODE_TAG)) {

                            // A WorkOrderCode outside the root gets no details object, so its
                            // child elements add no items.
                            details = new ConfigOrderDetails();

                            // if name is present, add to Order definition
                            String value = parser.getAttributeValue(NS, "name");
                            if (value != null) {
                                // An absent attribute leaves the setter uncalled, so the object
                                // keeps its own default.
                                details.setOrderCodeName(value);
                            }

                            // if image is present, add to Order definition
                            value = parser.getAttributeValue(NS, "image");
                            if (value != null) {
                                details.setImagePath(value);
                            }

                            // Start a new set of items
                            mItems = new ArrayList<ConfigItem>();
                        }
                        else if (name != null && name.equalsIgnoreCase("WidgetRef")) {

                            // Not gated on found; the values are only used if the matching end tag
                            // finds an open order code. Example: <WidgetRef style="bold"
                            // labelref="lbl1">w1</WidgetRef> gives a WIDGET_REF item named w1 with
                            // style bold and label ref lbl1, and an absent attribute gives null.
                            style = parser.getAttributeValue(NS, "style");
                            labelRef = parser.getAttributeValue(NS, "labelref");
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        // End tags always carry a name, so no null check is needed here. Closing
                        // the root also drops any order code still open, so it is never added.
                        if (name.equalsIgnoreCase(DETAILS_TAG)){
                            found = false;
                            details = null;
                        }
                        else if (found && name.equalsIgnoreCase(CODE_TAG)){
                            if (details != null) {
                                // set the items
                                details.setItems(mItems);

                                mDetails.add(details);

                                // Cleared so that no later item attaches to this order code.
                                details = null;
                            }
                        }
                        else if (found && name.equalsIgnoreCase("Heading")) {
                            if (details != null && tagValue != null) {

                                ConfigItem item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.HEADING);
                                item.setInternalName(tagValue);
                                // Every item this parser builds is marked not mandatory.
                                item.setIsMandatory(false);

                                mItems.add(item);
                            }
                        }
                        else if (found && name.equalsIgnoreCase("Section")) {
                            if (details != null && tagValue != null) {

                                ConfigItem item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.SECTION);
                                item.setInternalName(tagValue);
                                item.setIsMandatory(false);

                                mItems.add(item);
                            }
                        }
                        else if (found && name.equalsIgnoreCase("FieldRef")) {
                            if (details != null && tagValue != null) {

                                ConfigItem item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.FIELD_REF);
                                item.setInternalName(tagValue);
                                item.setIsMandatory(false);
                                mItems.add(item);
                            }
                        }
                        else if (found && name.equalsIgnoreCase("LabelRef")) {
                            if (details != null && tagValue != null) {

                                ConfigItem item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.LABEL_REF);
                                item.setInternalName(tagValue);
                                item.setIsMandatory(false);
                                mItems.add(item);
                            }
                        }
                        else if (found && name.equalsIgnoreCase("PickListRef")) {
                            if (details != null && tagValue != null) {

                                ConfigItem item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.PICK_LIST_REF);
                                item.setInternalName(tagValue);
                                item.setIsMandatory(false);
                                mItems.add(item);
                            }
                        }
                        else if (name.equalsIgnoreCase("WidgetRef")) {
                            // This branch has no found test, but details can only be non-null
                            // inside the root, so the outcome matches the other branches.
                            if (details != null && tagValue != null) {

                                ConfigItem item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.WIDGET_REF);
                                item.setInternalName(tagValue);
                                item.setIsMandatory(false);
                                item.setStyle(style);
                                item.setLabelRef(labelRef);
                                mItems.add(item);
                            }
                        }

                        // widget attributes only apply up to the next closing tag
                        style = null;
                        labelRef = null;

                        break;
                    case XmlPullParser.TEXT:
                        // Holds only the latest text event and is cleared at each start tag. Each
                        // item therefore takes its name from the text read since the latest start
                        // tag. Whitespace between tags also arrives here as text.
                        tagValue = parser.getText();
                        break;
                    default:
                        break;
                }
                // advance the parser
                event = parser.next();
            }
        } catch (XmlPullParserException x) {
            // The exception is logged and false returned; entries already added to mDetails stay
            // in the list.
            LogF.e(TAG, "Caught XmlPullParseException", x);
            return false;
        } catch (IOException io) {
            LogF.e(TAG, "Caught IOException", io);
            return false;
        }
        return true;
    }

    /**
     * Returns null if parse has never been called; otherwise the list that the latest parse
     * filled.
     */
    public List<ConfigOrderDetails> getDetails() {
        return mDetails;
    }

}
