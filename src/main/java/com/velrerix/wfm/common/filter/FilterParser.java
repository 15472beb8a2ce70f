/*
 * Turns the Filters section of configuration XML into a map of named ConfigFilterGroups, each
 * holding an ordered list of ConfigItems. parse makes one pass with a pull parser: the found flag
 * limits the work to inside Filters, and a FilterGroup start opens a group and its item list. Each
 * FieldRef, LabelRef or PickListRef end tag adds an item built from the last text seen, and the
 * FilterGroup end tag puts the group into the map. getFilters returns the map built by the latest
 * parse.
 */
package com.velrerix.wfm.common.filter;

import com.velrerix.wfm.common.config.ConfigElementTypeEnum;
import com.velrerix.wfm.common.config.ConfigFilterGroup;
import com.velrerix.wfm.common.config.ConfigItem;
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
 * Parses the Filters section of the configuration into ConfigFilterGroups keyed by each FilterGroup
 * name, which is the name of a FilterTypeEnum constant:
 *
 *     <Filters>
 *       <FilterGroup name="TB_ACTIVITY_SUMMARY_FILTER">
 *         <FieldRef>ActivityCodeName</FieldRef>
 *         <PickListRef>BusinessName</PickListRef>
 *         <LabelRef>Heading</LabelRef>
 *       </FilterGroup>
 *     </Filters>
 *
 * Tag names match regardless of case. Field and pick list items are editable and none is mandatory.
 */
public class FilterParser {
    private static final String TAG = "FilterParser";
    private static final String NS = null;
    private static final String ROOT_TAG = "Filters";
    private static final String GROUP_TAG = "FilterGroup";

    /**
     * Set by the Filters start tag and cleared by its end tag. FilterGroup and its items count
     * only while it is true.
     */
    boolean found = false;

    /**
     * Replaced, not cleared, on each parse, so a map taken earlier from getFilters keeps its old
     * groups.
     */
    private HashMap<String, ConfigFilterGroup> mFilters = null;

    /**
     * A configuration without a Filters section gives an empty map and returns true. A null config
     * returns false and leaves the previous result in place. On an XML or IO error it returns
     * false, and the map keeps the groups completed before the error.
     */
    public boolean parse(String config)
    {
        // Holds the text of the latest TEXT event and is not reset at tags, so each item takes
        // whatever text came last before its end tag.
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

            // A fresh map on every parse, so getFilters reflects only the latest call.
            mFilters = new HashMap<String, ConfigFilterGroup>();
            // items and thisFilterGrp are non-null only between a FilterGroup start and its end;
            // item tags outside that span are ignored.
            List<ConfigItem> items = null;
            ConfigFilterGroup thisFilterGrp = null;
            parser.setInput(new StringReader(config));

            // start parsing the XML
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // getName is null for TEXT events, hence the null checks on start tags.
                String tag = parser.getName();
                switch(eventType){
                    case XmlPullParser.START_TAG:
                        if (tag != null && tag.equalsIgnoreCase(ROOT_TAG)){
                            // Start the filter parsing
                            found = true;
                        }
                        else if(found && tag != null && tag.equalsIgnoreCase(GROUP_TAG)){
                            // A group with no name attribute is stored under the null key. A later
                            // group with the same name replaces the earlier one.
                            thisFilterGrp = new ConfigFilterGroup();
                            String name = parser.getAttributeValue(NS, "name");
                            if(name != null)
                                thisFilterGrp.setName(name);

                            // Items keep document order; the list is handed to the group only at
                            // its end tag.
                            items = new ArrayList<ConfigItem>();

                        }
                        break;

                    case XmlPullParser.TEXT:
                        // At an end tag this holds the most recent text event seen.
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // End tags always carry a name, so no null check is needed here.
                        if(tag.equalsIgnoreCase(ROOT_TAG)){
                            found = false;
                        }
                        else if(found && tag.equalsIgnoreCase(GROUP_TAG)){
                            if(thisFilterGrp != null){
                                thisFilterGrp.setItems(items);
                                // Example: for the sample in the class comment, this puts one
                                // group under TB_ACTIVITY_SUMMARY_FILTER with three items:
                                // FIELD_REF ActivityCodeName, PICK_LIST_REF BusinessName and
                                // LABEL_REF Heading.
                                mFilters.put(thisFilterGrp.getName(), thisFilterGrp);
                                // Clearing both means item tags that come after this group and
                                // before the next one are skipped.
                                items = null;
                                thisFilterGrp = null;
                            }
                        }
                        else if (found && tag.equalsIgnoreCase("FieldRef")) {
                            if(thisFilterGrp != null){
                                // text is null only when no TEXT event has been seen yet in this
                                // parse.
                                if(text != null){
                                    ConfigItem item = new ConfigItem();

                                    item.setType(ConfigElementTypeEnum.FIELD_REF);
                                    // The internal name is the raw text without trimming, so
                                    // <FieldRef> A </FieldRef> gives " A ".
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
                                    // Unlike field and pick list items, label items do not have
                                    // isReadOnly set here.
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
     * Null until parse has been called with a non-null config.
     */
    public HashMap<String, ConfigFilterGroup> getFilters(){
        return mFilters;
    }

}
