/*
 * Parses a GPVisitInfo XML string into filter groups, one ConfigFilterGroup per VisitDurations
 * element, keyed by that element's name attribute. One pull-parser pass keeps the group and item
 * list under construction in locals. A VisitDurations start tag opens them, each FieldRef,
 * LabelRef and PickListRef end tag appends a ConfigItem named by its text, and the VisitDurations
 * end tag stores the group. Results are read afterwards through getFilters.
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

public class GPVisitInfoParser {
    private static final String TAG = "GPVisitInfoParser";
    private static final String NS = null;
    private static final String ROOT_TAG = "GPVisitInfo";

    /**
     * Set once a GPVisitInfo start tag is seen and never reset; reference tags are only read after
     * that.
     */
    boolean found = false;

    /**
     * Null until parse gets past its null check; each such call replaces it with a new map.
     */
    private HashMap<String, ConfigFilterGroup> mGPVisitInfos = null;

    /**
     * Returns false for null input or on a parse or read error. After an error, the map keeps the
     * groups completed before the failure.
     */
    public boolean parse(String config)
    {
        String text = null;
        if(config == null){
            return false;
        }

        try
        {
            // Factory and parser setup
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            mGPVisitInfos = new HashMap<String, ConfigFilterGroup>();
            List<ConfigItem> items = null;
            ConfigFilterGroup thisFilterGrp = null;
            parser.setInput(new StringReader(config));

            // start parsing the XML
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String tag = parser.getName();
                switch(eventType){
                    case XmlPullParser.START_TAG:
                        // Because of this reset, an empty element such as <FieldRef/> leaves text
                        // as an empty string, so it still yields an item with an empty name.
                        text = "";
                        if (tag != null && tag.equalsIgnoreCase(ROOT_TAG)){
                            // Start the Visit parsing
                            found = true;
                        }
                        else if(tag != null && tag.equalsIgnoreCase("VisitDurations")){
                            // A VisitDurations tag opens a group even before the root tag is seen;
                            // without a name attribute, the group's name is left unset.
                            thisFilterGrp = new ConfigFilterGroup();
                            String name = parser.getAttributeValue(NS, "name");
                            if(name != null)
                                thisFilterGrp.setName(name);

                            items = new ArrayList<ConfigItem>();

                        }
                        break;

                    case XmlPullParser.TEXT:
                        // text is cleared at each start tag. At an end tag it holds the text read
                        // since the latest start tag.
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // An end tag always has a name, so tag is not null here.
                        if(tag.equalsIgnoreCase("VisitDurations")){
                            if(thisFilterGrp != null){
                                thisFilterGrp.setItems(items);
                                // Groups with the same name overwrite one another, so only the
                                // last one stays in the map.
                                mGPVisitInfos.put(thisFilterGrp.getName(), thisFilterGrp);
                                items = null;
                                thisFilterGrp = null;
                            }
                        }
                        else if (found && tag.equalsIgnoreCase("FieldRef")) {
                            // Items are added only between a VisitDurations start and end;
                            // reference tags outside a group are dropped.
                            if(thisFilterGrp != null){
                                if(text != null){
                                    ConfigItem item = new ConfigItem();

                                    item.setType(ConfigElementTypeEnum.FIELD_REF);
                                    item.setInternalName(text);
                                    item.setIsMandatory(false);
                                    item.setIsReadOnly(false);
                                    items.add(item);
                                }
                            }
                        }
                        else if (found && tag.equalsIgnoreCase("LabelRef")) {
                            if(thisFilterGrp != null){
                                if(text != null){
                                    ConfigItem item = new ConfigItem();
                                    // Unlike field and pick list items, label items do not get
                                    // their read-only flag set here.
                                    item.setType(ConfigElementTypeEnum.LABEL_REF);
                                    item.setInternalName(text);
                                    item.setIsMandatory(false);
                                    items.add(item);
                                }
                            }
                        }
                        else if (found && tag.equalsIgnoreCase("PickListRef")) {
                            if(thisFilterGrp != null){
                                if(text != null){
                                    ConfigItem item = new ConfigItem();
                                    item.setType(ConfigElementTypeEnum.PICK_LIST_REF);
                                    item.setInternalName(text);
                                    item.setIsMandatory(false);
                                    item.setIsReadOnly(false);
                                    items.add(item);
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
    }

    /**
     * Returns the map itself, not a copy, so callers share it with this parser.
     */
    public HashMap<String, ConfigFilterGroup> getFilters(){
        return mGPVisitInfos;
    }

}
