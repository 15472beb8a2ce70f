/*
 * Reads an OrderCreate XML block into a list of ConfigOrderCreate entries, one per WorkOrderCode
 * element, each with its name, image path and ordered ConfigItems. Parsing is one pull-parser
 * pass: the found flag limits work to the inside of the root element, and thisDetail, thisItem and
 * the mItems field track the entry and item being built. FieldRef, PickListRef and WidgetRef items
 * are created at their start tags, where their attributes are read, and completed with their text
 * at their end tags. Heading, Section and LabelRef items are built whole at the end tag. Call
 * parse before getCreate.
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
 * OrderCreateParser - Parses OrderCreate Node
 */
public class OrderCreateParser
{
    private static final String TAG = "OrderCreateParser";
    private static final String NS = null;
    private static final String ROOT_TAG = "OrderCreate";
    private static final String CREATE_TAG = "WorkOrderCode";

    /**
     * Instance state: parse does not reset it when it starts, and only the root end tag clears it.
     */
    boolean found = false;

    /**
     * Replaced by a new list at the start of every parse call.
     */
    private List<ConfigOrderCreate> mDetails;
    /**
     * Item list of the WorkOrderCode currently open. A fresh list is made at each WorkOrderCode
     * start and handed to that entry at its end.
     */
    private List<ConfigItem> mItems;

    /**
     * Returns true after reading the whole document and false after a parse or read error; after
     * an error, mDetails holds the entries closed before the failure.
     */
    public boolean parse(String config)
    {
        mDetails = new ArrayList<ConfigOrderCreate>();

        String text = null;

        try
        {
            // Factory and parser setup
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(config));

            // start parsing the XML
            int eventType = parser.getEventType();

            ConfigOrderCreate thisDetail = null;
            ConfigItem thisItem = null;

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String tag = parser.getName();

                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        // Because of this reset, text at an end tag holds only the content read
                        // since the latest start tag, or an empty string for an empty element.
                        text = "";
                        if (tag != null &&
                                tag.equalsIgnoreCase(ROOT_TAG)) {
                            // Start the OrderCreate parsing
                            found = true;
                        }
                        else if (found &&
                                tag != null &&
                                tag.equalsIgnoreCase(CREATE_TAG)) {
                            // Example: <WorkOrderCode name="Install" image="a.png"><FieldRef
                            // is_mandatory="true">Serial</FieldRef></WorkOrderCode> becomes one
                            // entry named Install with image a.png and a single mandatory, visible
                            // FIELD_REF item named Serial.
                            thisDetail = new ConfigOrderCreate();

                            String name = parser.getAttributeValue(NS, "name");
                            if (name != null) {
                                thisDetail.setOrderCodeName(name);
                            }

                            String image = parser.getAttributeValue(NS, "image");
                            if (image != null) {
                                thisDetail.setImagePath(image);
                            }

                            mItems = new ArrayList<ConfigItem>();
                        }
                        else if (found && tag.equalsIgnoreCase("FieldRef")) {
                            if (thisDetail != null) {
                                // The item is built here so its attributes can be read; its name
                                // comes from the text at the matching end tag.
                                thisItem = new ConfigItem();
                                thisItem.setType(ConfigElementTypeEnum.FIELD_REF);
                                thisItem.setIsReadOnly(false);

                                // get is_mandatory attribute
                                String mandatoryAttr = parser.getAttributeValue(NS, "is_mandatory");
                                // The value is compared ignoring case, so "TRUE" counts; any other
                                // value or a missing attribute means not mandatory.
                                if (mandatoryAttr != null && mandatoryAttr.equalsIgnoreCase("true"))
                                    thisItem.setIsMandatory(true);
                                else
                                    thisItem.setIsMandatory(false);

                                // get is_hidden attribute
                                String hiddenAttr = parser.getAttributeValue(NS, "is_hidden");
                                if (hiddenAttr != null && hiddenAttr.equalsIgnoreCase("true"))
                                    thisItem.setIsHidden(true);
                                else
                                    thisItem.setIsHidden(false);

                            }
                        }
                        else if (found && tag.equalsIgnoreCase("PickListRef")) {
                            if (thisDetail != null){
                                thisItem = new ConfigItem();
                                thisItem.setType(ConfigElementTypeEnum.PICK_LIST_REF);
                                thisItem.setIsReadOnly(false);

                                // get is_mandatory attribute
                                String mandatoryAttr = parser.getAttributeValue(NS, "is_mandatory");
                                if (mandatoryAttr != null && mandatoryAttr.equalsIgnoreCase("true"))
                                    thisItem.setIsMandatory(true);
                                else
                                    thisItem.setIsMandatory(false);

                                // get is_hidden attribute
                                String hiddenAttr = parser.getAttributeValue(NS, "is_hidden");
                                if (hiddenAttr != null && hiddenAttr.equalsIgnoreCase("true"))
                                    thisItem.setIsHidden(true);
                                else
                                    thisItem.setIsHidden(false);

                            }
                        }
                        else if (found && tag != null && tag.equalsIgnoreCase("WidgetRef")) {
                            // Unlike the other reference tags, WidgetRef creates an item without
                            // checking for an open WorkOrderCode; the end tag only adds it when
                            // one is open.
                            thisItem = new ConfigItem();
                            thisItem.setType(ConfigElementTypeEnum.WIDGET_REF);

                            String likedLabel = parser.getAttributeValue(NS, "labelref");
                            // An empty labelref is stored as null, the same as a missing one.
                            if(likedLabel != null && !likedLabel.isEmpty()){
                                thisItem.setLabelRef(likedLabel);
                            }
                            else{
                                thisItem.setLabelRef(null);
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // text is cleared at each start tag. At an end tag it holds the text read
                        // since the latest start tag.
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // Closing the root stops collection until another OrderCreate start tag
                        // appears.
                        if(tag.equalsIgnoreCase(ROOT_TAG)) {
                            found = false;
                            thisDetail = null;
                        }
                        else if (found &&
                                tag != null &&
                                tag.equalsIgnoreCase(CREATE_TAG)) {
                            // Hands over the current item list. The next WorkOrderCode start makes
                            // a new list, so entries never share one.
                            thisDetail.setItems(mItems);

                            mDetails.add(thisDetail);
                            thisDetail = null;
                        }
                        else if (found && tag.equalsIgnoreCase("Heading")){
                            if(thisDetail != null){
                                if(text != null){
                                    ConfigItem item = new ConfigItem();
                                    item.setType(ConfigElementTypeEnum.HEADING);
                                    item.setInternalName(text);
                                    item.setIsMandatory(false);
                                    mItems.add(item);
                                    // thisItem is cleared so no earlier field, pick list or widget
                                    // item stays pending past this heading.
                                    thisItem = null;
                                }
                            }
                        }
                        else if (found && tag.equalsIgnoreCase("Section")){
                            if(thisDetail != null){
                                if(text != null){
                                    ConfigItem item = new ConfigItem();
                                    item.setType(ConfigElementTypeEnum.SECTION);
                                    item.setInternalName(text);
                                    item.setIsMandatory(false);
                                    mItems.add(item);
                                    thisItem = null;
                                }
                            }
                        }
                        else if (found && tag.equalsIgnoreCase("FieldRef")) {
                            if(thisDetail != null){
                                if(text != null){
                                    if(thisItem != null){
                                        // Uses the item made at the matching start tag, names it
                                        // from the text and appends it, so items keep document
                                        // order.
                                        thisItem.setInternalName(text);
                                        mItems.add(thisItem);
                                    }
                                }
                            }
                        }
                        else if (found && tag.equalsIgnoreCase("PickListRef")) {
                            if(thisDetail != null){
                                if(text != null){
                                    if(thisItem != null){
                                        thisItem.setInternalName(text);
                                        mItems.add(thisItem);
                                    }
                                }
                            }
                        }
                        else if (found && tag.equalsIgnoreCase("LabelRef")) {
                            if(thisDetail != null){
                                if(text != null){
                                    ConfigItem item = new ConfigItem();
                                    item.setType(ConfigElementTypeEnum.LABEL_REF);
                                    item.setInternalName(text);
                                    item.setIsMandatory(false);
                                    mItems.add(item);
                                    thisItem = null;
                                }
                            }
                        }
                        else if (found && tag.equalsIgnoreCase("WidgetRef")) {
                            if(thisDetail != null){
                                if(text != null){
                                    // The item from the WidgetRef start tag keeps its labelref,
                                    // takes its name from the text and is marked not mandatory.
                                    thisItem.setType(ConfigElementTypeEnum.WIDGET_REF);
                                    thisItem.setInternalName(text);
                                    thisItem.setIsMandatory(false);

                                    mItems.add(thisItem);
                                }
                            }
                        }
                        break;
                }

                eventType = parser.next();
            }
        }
        catch(XmlPullParserException ex)
        {
            LogF.e(TAG, "Caught XmlPullParseException", ex);
            return false;
        }
        catch (IOException ex2) {
            LogF.e(TAG, "Caught IOException", ex2);
            return false;
        }

        return true;
    } // end parse()

    /**
     * Returns the list itself; null before the first parse call.
     */
    public List<ConfigOrderCreate> getCreate() {
        return mDetails;
    }
}
