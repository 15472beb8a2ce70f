/*
 * Turns an order's custom-data XML into a map from element name to DataField, covering only
 * elements inside CustData. Each element that closes there becomes one entry, built from whatever
 * was collected since the previous entry: note items from note children, strings from value
 * children, or else the element's own text. The notes list and valueList are reset after each
 * entry, so every element starts empty.
 */
package com.velrerix.wfm.common.config;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * OrderDataParser parses an order's custom data XML into a HashMap of DataFields keyed by tag name
 */
public class OrderDataParser
{
    private static final String NS = null;
    private static final String NOTE = "note";
    private static final String VALUE = "value";
    private static final String TAG = "OrderDataParser";

    /**
     * Used only to label parse-error log messages.
     */
    private String mOrderNum;
    private HashMap<String, DataField> mItems;

    public void setOrderNum(String orderNum) {
        mOrderNum = orderNum;
    }

    /**
     * Never returns null: null or empty input gives an empty map, and after a parse or read error
     * it returns the entries gathered so far. A later element with the same name replaces the
     * earlier entry.
     */
    public HashMap<String, DataField> parse(String customData)
    {
        mItems = new HashMap<>();
        DataField thisItem;

        if(customData == null || customData.isEmpty())
        {
            return mItems;
        }
        try
        {
            // Setup factory and parser

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            List<String> valueList = new ArrayList<>();

            // start hooking up the parser

            parser.setInput(new StringReader(customData));

            int eventType = parser.getEventType();
            String text = null;
            String tag;

            boolean isCustDataTag = false;

            List<DataNoteItem> notes = null;
            DataNoteItem thisNote = null;

            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                tag = parser.getName();
                switch(eventType)
                {
                    case XmlPullParser.START_TAG:
                        // Reset to null rather than to an empty string, so an empty element yields
                        // a DataField with null text.
                        text = null;
                        if(tag != null && tag.equalsIgnoreCase("CustData")) {
                            isCustDataTag = true;
                        }
                        else if (isCustDataTag && tag != null && tag.equalsIgnoreCase("note")){
                            if(notes == null){
                                notes = new ArrayList<>();
                            }
                            thisNote = new DataNoteItem();
                            // Price and ID come from attributes; the note's text is set at its end
                            // tag.
                            String price = parser.getAttributeValue(NS, "price");
                            if(price != null){
                                thisNote.setPrice(price);
                            }
                            String id = parser.getAttributeValue(NS, "id");
                            if(id != null){
                                thisNote.setID(id);
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (isCustDataTag && tag != null && tag.equalsIgnoreCase("CustData")) {
                            isCustDataTag = false;
                        }
                        else if (isCustDataTag && tag != null && tag.equalsIgnoreCase("value")) {
                            // add text to list
                            valueList.add(text);
                        }
                        else if (isCustDataTag && tag != null && tag.equalsIgnoreCase(NOTE)) {
                            // A note is kept only if its start tag was inside CustData, which is
                            // where the list gets created.
                            if(thisNote != null && notes != null){
                                thisNote.setNoteText(text);
                                notes.add(thisNote);
                            }
                        }
                        else if (isCustDataTag) {
                            // add an item to mItems
                            if(valueList.isEmpty() && notes == null){
                                // Plain-text case, used when no value or note children were
                                // collected: <Color>Red</Color> gives Color mapped to "Red".
                                thisItem = new DataField(tag, text);
                                if(text != null){text = null;}
                                mItems.put(tag, thisItem);
                            }
                            else if(notes != null){
                                // Notes win over values when both were collected. The list is
                                // handed over and notes is set to null, so the next element starts
                                // with no notes.
                                thisItem = new DataField(tag);
                                thisItem.setNoteList(notes);
                                if(notes != null){notes = null;}
                                mItems.put(tag, thisItem);
                            }
                            else{
                                // Example: <Sizes><value>S</value><value>M</value></Sizes> gives
                                // Sizes with the values S and M.
                                thisItem = new DataField(tag, valueList);
                                mItems.put(tag, thisItem);
                            }

                            thisItem = null;
                            // Cleared for the next element, whichever branch ran.
                            valueList.clear();
                        }
                        break;
                }
                eventType = parser.next();
            } // end while

        } catch (XmlPullParserException ex) {
            // Errors end parsing but are not rethrown; the caller gets the partial map.
            LogF.e(TAG, "Caught XmlPullParseException for order [" + mOrderNum + "]", ex);
        } catch (IOException ex) {
            LogF.e(TAG, "Caught IOException", ex);
        }

        return mItems;

    }


}
