/*
 * Parses an XML string into a list of ConfigOrderUpdate, one for each WorkOrderCode inside an
 * OrderUpdate root. FieldRef, PickListRef and WidgetRef items are built in two steps: they are
 * created at their start tag, where flag attributes such as is_mandatory, is_readonly and
 * is_hidden are read, and finished at their end tag, where the element text becomes the name and
 * the item is added. Heading, Section and LabelRef items are built whole at their end tag. The
 * local textWidget carries the pending item from one event to the other, so each start tag must be
 * followed by its own end tag. Call parse, then getUpdate.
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
 * Parse an ac3 OrderUpdate definitions
 *
 */
public class OrderUpdateParser {

    private static final String TAG = "OrderUpdateParser";

    // We don't use namespaces
    private static final String NS = null;

    private static final String ROOT_TAG = "OrderUpdate";

    /**
     * Marks each order code inside the root; each one becomes one ConfigOrderUpdate with its own
     * item list.
     */
    private static final String ORDER_CODE_TAG = "WorkOrderCode";

    // all of the Order updates
    private List<ConfigOrderUpdate> mUpdate;

    // a set of items for the current Order code
    private List<ConfigItem> mItems;

    /**
     * True only between the OrderUpdate start and end tags; order codes and items outside it are
     * skipped.
     */
    boolean found = false;


    public OrderUpdateParser(){}

    /**
     * Returns false after logging when the XML is malformed or cannot be read, and true otherwise.
     * The list is replaced on each call and keeps the updates completed before an error.
     */
    public boolean parse(String ac3) {
        mUpdate = new ArrayList<ConfigOrderUpdate>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(ac3));

            // Starts as START_DOCUMENT, which the default branch passes over.
            int event = parser.getEventType();
            String name;
            // Non-null only inside a WorkOrderCode within the root; each end-tag branch that adds
            // an item checks it.
            ConfigOrderUpdate update = null;

            String tagValue = null;
            // The item whose start tag has been read but whose name is still waiting for the end
            // tag. The Heading, Section and LabelRef branches also assign it when they build their
            // items.
            ConfigItem textWidget = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                // Null for text and document events, which is why the start-tag checks test for
                // null.
                name = parser.getName();
                switch (event){
                    case XmlPullParser.START_TAG:
                        tagValue = "";
                        // we don't parse any attributes on the root tag
                        if (name != null && name.equalsIgnoreCase(ROOT_TAG)){
                            found = true;
                        }
                        else if (found && name != null && name.equalsIgnoreCase(ORDER_CODE_TAG)) {

                            // Only order codes inside the root get an update object, so children
                            // of an order code outside it add nothing.
                            update = new ConfigOrderUpdate();

                            // if name is present, add to Order definition
                            String value = parser.getAttributeValue(NS, "name");
                            if (value != null) {
                                update.setOrderCodeName(value);
                            }

                            // if image is present, add to Order definition
                            value = parser.getAttributeValue(NS, "image");
                            if (value != null) {
                                update.setImagePath(value);
                            }

                            // Start a new set of items
                            mItems = new ArrayList<ConfigItem>();
                        }
                        else if (found && name != null && name.equalsIgnoreCase("FieldRef")) {
                            // The name is set from the element's text at the end tag.
                            if (update != null) {
                                // Created only inside an open order code; a FieldRef elsewhere
                                // leaves textWidget unchanged.
                                textWidget = new ConfigItem();
                                textWidget.setType(ConfigElementTypeEnum.FIELD_REF);
                                // Each flag is true only when the attribute equals "true" ignoring
                                // case; a missing attribute or any other value, such as "yes" or
                                // "1", gives false. Example: is_mandatory="TRUE" with
                                // is_hidden="yes" gives mandatory true, hidden false and read-only
                                // false.
                                String value = parser.getAttributeValue(NS, "is_mandatory");
                                if (value != null && value.equalsIgnoreCase(Boolean.TRUE.toString())) {
                                    textWidget.setIsMandatory(true);
                                }
                                else {
                                    textWidget.setIsMandatory(false);
                                }
                                value = parser.getAttributeValue(NS, "is_readonly");
                                if (value != null && value.equalsIgnoreCase(Boolean.TRUE.toString())) {
                                    textWidget.setIsReadOnly(true);
                                }
                                else {
                                    textWidget.setIsReadOnly(false);
                                }

                                value = parser.getAttributeValue(NS, "is_hidden");
                                if (value != null && value.equalsIgnoreCase(Boolean.TRUE.toString())) {
                                    textWidget.setIsHidden(true);
                                }
                                else {
                                    textWidget.setIsHidden(false);
                                }
                            }
                        }
                        else if (found && name != null && name.equalsIgnoreCase("PickListRef")) {
                            if (update != null) {
                                // Reads the same three flags as FieldRef, plus the style and
                                // labelref attributes.
                                textWidget = new ConfigItem();
                                textWidget.setType(ConfigElementTypeEnum.PICK_LIST_REF);
                                String value = parser.getAttributeValue(NS, "is_mandatory");
                                if (value != null && value.equalsIgnoreCase(Boolean.TRUE.toString())) {
                                    textWidget.setIsMandatory(true);
                                }
                                else {
                                    textWidget.setIsMandatory(false);
                                }
                                value = parser.getAttributeValue(NS, "is_readonly");
                                if (value != null && value.equalsIgnoreCase(Boolean.TRUE.toString())) {
                                    textWidget.setIsReadOnly(true);
                                }
                                else {
                                    textWidget.setIsReadOnly(false);
                                }

                                value = parser.getAttributeValue(NS, "is_hidden");
                                if (value != null && value.equalsIgnoreCase(Boolean.TRUE.toString())) {
                                    textWidget.setIsHidden(true);
                                }
                                else {
                                    textWidget.setIsHidden(false);
                                }

                                // An empty style attribute is treated like a missing one, so both
                                // give null.
                                value = parser.getAttributeValue(NS, "style");
                                if (value != null && !value.isEmpty()){
                                    textWidget.setStyle(value);
                                }
                                else {
                                    textWidget.setStyle(null);
                                }

                                // An empty labelref also becomes null, matching a missing
                                // attribute.
                                value = parser.getAttributeValue(NS, "labelref");
                                if (value != null && !value.isEmpty()){
                                    textWidget.setLabelRef(value);
                                }
                                else {
                                    textWidget.setLabelRef(null);
                                }
                            }
                        }
                        else if (found && name != null && name.equalsIgnoreCase("WidgetRef")) {
                            // Unlike FieldRef and PickListRef, this start tag does not check for
                            // an open order code, and it reads only is_readonly and labelref;
                            // mandatory is set at the end tag.
                            textWidget = new ConfigItem();
                            textWidget.setType(ConfigElementTypeEnum.WIDGET_REF);
                            String value = parser.getAttributeValue(NS, "is_readonly");
                            if (value != null && value.equalsIgnoreCase(Boolean.TRUE.toString())) {
                                textWidget.setIsReadOnly(true);
                            }
                            else {
                                textWidget.setIsReadOnly(false);
                            }

                            value = parser.getAttributeValue(NS, "labelref");
                            if (value != null && !value.isEmpty()){
                                textWidget.setLabelRef(value);
                            }
                            else {
                                textWidget.setLabelRef(null);
                            }

                        }

                        break;
                    case XmlPullParser.END_TAG:

                        // End tags always carry a name, so no null check is needed. Closing the
                        // root drops any unfinished order code, so it is never stored.
                        if (name.equalsIgnoreCase(ROOT_TAG)){
                            found = false;
                            update = null;
                        }
                        else if (found && name.equalsIgnoreCase(ORDER_CODE_TAG)){
                            if (update != null) {
                                // set the items
                                update.setItems(mItems);

                                mUpdate.add(update);

                                // Cleared so that no later item attaches to a stored update.
                                update = null;
                            }
                        }
                        else if (found && name.equalsIgnoreCase("Heading")) {
                            if (update != null && tagValue != null) {

                                // Heading has no start-tag work; the whole item is built here from
                                // the element text and is never mandatory.
                                textWidget = new ConfigItem();
                                textWidget.setType(ConfigElementTypeEnum.HEADING);
                                textWidget.setInternalName(tagValue);
                                textWidget.setIsMandatory(false);
                                mItems.add(textWidget);
                            }
                        }
                        else if (found && name.equalsIgnoreCase("Section")) {
                            if (update != null && tagValue != null) {

                                // Same as Heading, with the SECTION type.
                                textWidget = new ConfigItem();
                                textWidget.setType(ConfigElementTypeEnum.SECTION);
                                textWidget.setInternalName(tagValue);
                                textWidget.setIsMandatory(false);
                                mItems.add(textWidget);
                            }
                        }
                        else if (found && name.equalsIgnoreCase("FieldRef")) {
                            // Completes the item made at the FieldRef start tag, keeping the flags
                            // read there. Example: <FieldRef
                            // is_readonly="true">meter_no</FieldRef> adds a FIELD_REF item named
                            // meter_no that is read-only and not mandatory.
                            if (update != null && textWidget != null && tagValue != null) {
                                textWidget.setInternalName(tagValue);
                                mItems.add(textWidget);
                            }
                        }
                        else if (found && name.equalsIgnoreCase("LabelRef")) {
                            if (update != null && tagValue != null) {
                                // LabelRef has no start-tag branch, so its item is built here
                                // whole, with no flags or style.
                                textWidget = new ConfigItem();
                                textWidget.setType(ConfigElementTypeEnum.LABEL_REF);
                                textWidget.setInternalName(tagValue);
                                textWidget.setIsMandatory(false);
                                mItems.add(textWidget);
                            }
                        }
                        else if (found && name.equalsIgnoreCase("PickListRef")) {
                            // Completes the PickListRef item with its name; flags, style and label
                            // ref come from its start tag.
                            if (update != null && textWidget != null && tagValue != null) {
                                textWidget.setInternalName(tagValue);
                                mItems.add(textWidget);
                            }
                        }

                        else if (found && name.equalsIgnoreCase("WidgetRef")) {
                            // The WidgetRef item gets its name here and is always marked not
                            // mandatory, whatever its attributes.
                            if (update != null && textWidget != null && tagValue != null) {
                                textWidget.setInternalName(tagValue);
                                textWidget.setIsMandatory(false);
                                mItems.add(textWidget);
                            }
                        }

                        break;
                    case XmlPullParser.TEXT:
                        // Holds only the latest text event and is cleared at each start tag.
                        // Whitespace between tags also lands here.
                        tagValue = parser.getText();
                        break;
                    default:
                        break;
                }
                // advance the parser
                event = parser.next();
            }
        } catch (XmlPullParserException x) {
            // Logged and reported as false; updates stored before the error stay in the list.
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
    public List<ConfigOrderUpdate> getUpdate() {
        return mUpdate;
    }

}
