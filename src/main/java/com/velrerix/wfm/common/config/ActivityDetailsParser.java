/*
 * Turns an XML string of activity-detail layouts into a list of ConfigActivityDetails, one for
 * each WorkActivityCode inside an ActivityDetails root, each holding an ordered list of ConfigItem
 * entries. parse walks the pull-parser events once. Start tags record element attributes into
 * local variables and open a details object or a group. TEXT events hold the element's text, and
 * end tags turn that text and the recorded attributes into an item. Groups are bracketed by
 * START_GROUP and END_GROUP items that share an ID, and a Group whose app_type list leaves out the
 * running app's type drops its markers and contents. getDetails hands out the list built by the
 * latest parse.
 */
package com.velrerix.wfm.common.config;

import android.graphics.Color;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ActivityDetailsParser
{
    private static final String      TAG          = "ActivityDetailsParser";
    private static final String      NS           = null;    // name space
    /**
     * Tag names are matched with equalsIgnoreCase, so activitydetails or WORKACTIVITYCODE count as
     * well.
     */
    private static final String      ROOT_TAG     = "ActivityDetails";
    private static final String      SUMMARY_TAG  = "WorkActivityCode";

    /**
     * Replaced at the start of each parse and returned as is by getDetails; null until parse first
     * runs.
     */
    private List<ConfigActivityDetails>        mDetails;
    /**
     * Items of the WorkActivityCode being read; a fresh list is made at each WorkActivityCode
     * start tag, and that same list is handed to the details object at its end tag.
     */
    private List<ConfigItem>         mItems;

    /**
     * True between the ActivityDetails start and end tags, and elements outside the root are
     * ignored. Only those two tags change it, so its value carries over from one parse call to the
     * next.
     */
    boolean found = false;

    /**
     * Replaces any earlier result, then reads the whole string in one pass. Details are added only
     * at a WorkActivityCode end tag, so a code cut off by an error is not in the list.
     */
    public boolean parse(String activityWorkActivityDetails)
    {
        int            eventType;
        // Attribute values read at a start tag wait here until the matching end tag builds the
        // item.
        String         tag, text = null, style = null, labelRef = null ,format = null, layoutGravity = null, descriptionRef = null;
        String         colourValue = null, hideVal = null;
        // Counts up once per visible Group over the whole call, not per WorkActivityCode. With two
        // visible groups in the first code, the first group of the next code gets ID 3. Hidden
        // groups take no ID.
        int            groupID = 0;
        // hide and inGroup describe the Group being read; both are cleared at each Group and
        // WorkActivityCode end tag.
        boolean        inGroup = false, hideIfNoValue = false, hide = false;
        ConfigActivityDetails details = null;

        mDetails = new ArrayList<ConfigActivityDetails>();

        try
        {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);

            XmlPullParser parser = pullParserFactory.newPullParser();

            parser.setInput(new StringReader(activityWorkActivityDetails));

            eventType = parser.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                tag = parser.getName();

                switch(eventType)
                {
                    case XmlPullParser.START_TAG:
                    {
                        // Cleared so an empty element ends with an empty string rather than the
                        // text of an earlier element; an end tag therefore sees only text read
                        // after the most recent start tag.
                        text = "";
                        if( tag != null && tag.equalsIgnoreCase(ROOT_TAG) )
                        {
                            found = true;
                        }
                        else if( found && tag != null && tag.equalsIgnoreCase(SUMMARY_TAG) )
                        {
                            // Begins one activity code; name and image are copied only when the
                            // attributes are present, otherwise the object keeps its own defaults.
                            details = new ConfigActivityDetails();

                            String name = parser.getAttributeValue(NS, "name");
                            if( name != null )
                                details.setActivityCodeName(name);

                            String image = parser.getAttributeValue(NS, "image");
                            if( image != null )
                                details.setImagePath(image);

                            mItems = new ArrayList<ConfigItem>();
                        }
                        else if( found && tag != null && tag.equalsIgnoreCase("Section") )
                        {
                            // colourValue is not cleared at end tags, so a LabelRef, which reads
                            // no colour of its own, takes the colour from the latest Section,
                            // FieldRef or PickListRef start tag.
                            colourValue = parser.getAttributeValue(NS, "background_colour");
                        }
                        else if( found && tag != null && tag.equalsIgnoreCase("FieldRef") )
                        {
                            format         = parser.getAttributeValue(NS, "format");
                            // Text style comes from the textStyle attribute here, but from style
                            // on PickListRef and WidgetRef.
                            style          = parser.getAttributeValue(NS, "textStyle");
                            layoutGravity  = parser.getAttributeValue(NS, "layout_gravity");
                            colourValue    = parser.getAttributeValue(NS, "background_colour");
                        }
                        else if( found && tag != null && tag.equalsIgnoreCase("PickListRef") )
                        {
                            style          = parser.getAttributeValue(NS, "style");
                            labelRef       = parser.getAttributeValue(NS, "labelref");
                            descriptionRef = parser.getAttributeValue(NS, "descref");
                            hideVal        = parser.getAttributeValue(NS, "hide_if_no_value");
                            // Only the exact lowercase string true turns this on; True or 1 leave
                            // it false.
                            hideIfNoValue  = hideVal != null && hideVal.equals("true");
                            colourValue    = parser.getAttributeValue(NS, "background_colour");
                        }
                        else if( found && tag != null && tag.equalsIgnoreCase("Group") )
                        {
                            String appType = parser.getAttributeValue(NS, "app_type");

                            // A group restricted to app types is hidden unless the current app type is listed
                            if( appType != null )
                            {
                                // Entries are split on commas without trimming and compared
                                // case-sensitively with the enum constant's name, so with
                                // app_type="A, B" the entry " B" does not match B. When app_type
                                // is absent, hide keeps its current value, which is false unless
                                // this Group sits inside another hidden Group.
                                String[] appTypeArray = appType.split(",");
                                hide = true;
                                for (int i = 0; i < appTypeArray.length; i++)
                                {
                                    if( appTypeArray[i].equals(BaseApp.getAppTypeEnum().name()) )
                                        hide = false;
                                }
                            }

                            if( !hide )
                            {
                                ConfigItem item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.START_GROUP);
                                // Pre-increment makes the first visible group 1; the matching
                                // END_GROUP reuses the same value.
                                item.setGroupID(++groupID);

                                mItems.add(item);
                            }

                            // Set even for a hidden group; items inside it are still skipped
                            // because each item branch checks hide.
                            inGroup = true;
                        }
                        else if( found && tag != null && tag.equalsIgnoreCase("WidgetRef") )
                        {
                            style          = parser.getAttributeValue(NS, "style");
                            labelRef       = parser.getAttributeValue(NS, "labelref");
                        }
                        break;
                    }


                    case XmlPullParser.END_TAG:
                    {
                        ConfigItem item;

                        // An end tag always carries a name, so tag is not null-checked here as it
                        // is in the start branch.
                        if( tag.equalsIgnoreCase(ROOT_TAG) )
                        {
                            found     = false;
                            details   = null;
                        }
                        else if( found && tag.equalsIgnoreCase(SUMMARY_TAG) )
                        {
                            // Hands over the items gathered since this code's start tag, then
                            // clears the group state so it cannot reach the next activity code.
                            details.setItems(mItems);
                            mDetails.add(details);

                            details   = null;
                            hide      = false;
                            inGroup   = false;
                        }
                        else if( found && tag.equalsIgnoreCase("Group") )
                        {
                            // A hidden group added no START_GROUP, so it gets no END_GROUP either,
                            // which keeps the markers paired.
                            if( !hide )
                            {
                                item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.END_GROUP);
                                item.setGroupID(groupID);

                                mItems.add(item);
                            }

                            hide      = false;
                            inGroup   = false;
                        }
                        else if( found && tag.equalsIgnoreCase("Heading") )
                        {
                            // Items are made only inside a WorkActivityCode, since details is null
                            // before its start tag and after its end tag.
                            if( details != null )
                            {
                                // No item is made while hidden.
                                if( !hide && text != null )
                                {
                                    item = new ConfigItem();
                                    item.setType(ConfigElementTypeEnum.HEADING);
                                    item.setInternalName(text);
                                    item.setIsMandatory(false);
                                    // Only items inside a Group carry an ID; others keep the
                                    // ConfigItem default.
                                    if( inGroup )
                                    {
                                        item.setGroupID(groupID);
                                    }

                                    mItems.add(item);
                                }
                            }
                        }
                        else if( found && tag.equalsIgnoreCase("Section") )
                        {
                            if( details != null )
                            {
                                if( !hide && text != null )
                                {
                                    item = new ConfigItem();

                                    item.setType(ConfigElementTypeEnum.SECTION);
                                    item.setInternalName(text);
                                    item.setIsMandatory(false);
                                    if( inGroup )
                                    {
                                        item.setGroupID(groupID);
                                    }

                                    // A missing or empty colour leaves the item with no
                                    // background.
                                    if( colourValue != null && !colourValue.isEmpty() )
                                    {
                                        try
                                        {
                                            // Color.parseColor accepts forms such as #RRGGBB,
                                            // #AARRGGBB and known colour names, for example
                                            // #FF0000 gives opaque red; anything else throws
                                            // IllegalArgumentException.
                                            item.setBackgroundColour(Color.parseColor(colourValue));
                                        }
                                        catch (IllegalArgumentException e)
                                        {
                                            // A bad colour is logged and treated as no colour, so
                                            // the rest of the document is still parsed.
                                            LogF.e(TAG, "Invalid colour RGB value [" + colourValue + "].");
                                            item.setBackgroundColour(null);
                                        }
                                    }
                                    else
                                    {
                                        item.setBackgroundColour(null);
                                    }

                                    mItems.add(item);
                                }
                            }
                        }
                        else if( found && tag.equalsIgnoreCase("FieldRef") )
                        {
                            if( details != null )
                            {
                                if( !hide && text != null )
                                {
                                    item = new ConfigItem();

                                    item.setType(ConfigElementTypeEnum.FIELD_REF);
                                    // FieldRef reads no hide_if_no_value attribute and every end
                                    // tag resets the flag, so it is normally false here.
                                    item.setHideIfNoValue(hideIfNoValue);
                                    item.setInternalName(text);
                                    item.setIsMandatory(false);
                                    item.setFormat(format);
                                    item.setLabelRef(labelRef);
                                    item.setStyle(style);
                                    item.setLayoutGravity(layoutGravity);

                                    if( inGroup )
                                    {
                                        item.setGroupID(groupID);
                                    }

                                    if( colourValue != null && !colourValue.isEmpty() )
                                    {
                                        try
                                        {
                                            item.setBackgroundColour(Color.parseColor(colourValue));
                                        }
                                        catch (IllegalArgumentException e)
                                        {
                                            LogF.e(TAG, "Invalid colour RGB value [" + colourValue + "].");
                                            item.setBackgroundColour(null);
                                        }
                                    }
                                    else
                                    {
                                        item.setBackgroundColour(null);
                                    }
                                    mItems.add(item);
                                }
                            }
                        }
                        else if( found && tag.equalsIgnoreCase("PickListRef") )
                        {
                            if( details != null )
                            {
                                if( !hide && text != null )
                                {
                                    item = new ConfigItem();

                                    item.setType(ConfigElementTypeEnum.PICK_LIST_REF);
                                    item.setHideIfNoValue(hideIfNoValue);
                                    item.setInternalName(text);
                                    item.setFormat(format);
                                    item.setIsMandatory(false);
                                    item.setLabelRef(labelRef);
                                    item.setStyle(style);
                                    item.setLayoutGravity(layoutGravity);
                                    // descriptionRef is never reset between elements, but each
                                    // PickListRef start tag overwrites it, with null when descref
                                    // is absent.
                                    item.setDescriptionRef(descriptionRef);

                                    if( inGroup )
                                    {
                                        item.setGroupID(groupID);
                                    }

                                    if( colourValue != null && !colourValue.isEmpty() )
                                    {
                                        try
                                        {
                                            item.setBackgroundColour(Color.parseColor(colourValue));
                                        }
                                        catch (IllegalArgumentException e)
                                        {
                                            LogF.e(TAG, "Invalid colour RGB value [" + colourValue + "].");
                                            item.setBackgroundColour(null);
                                        }
                                    }
                                    else
                                    {
                                        item.setBackgroundColour(null);
                                    }

                                    mItems.add(item);
                                }
                            }
                        }
                        else if( found && tag.equalsIgnoreCase("LabelRef") )
                        {
                            // A LabelRef item carries only its name, group and background colour,
                            // with no style or format.
                            if( details != null )
                            {
                                if( !hide && text != null )
                                {
                                    item = new ConfigItem();

                                    item.setType(ConfigElementTypeEnum.LABEL_REF);
                                    item.setInternalName(text);
                                    item.setIsMandatory(false);

                                    if( inGroup )
                                    {
                                        item.setGroupID(groupID);
                                    }

                                    if( colourValue != null && !colourValue.isEmpty() )
                                    {
                                        try
                                        {
                                            item.setBackgroundColour(Color.parseColor(colourValue));
                                        }
                                        catch (IllegalArgumentException e)
                                        {
                                            LogF.e(TAG, "Invalid colour RGB value [" + colourValue + "].");
                                            item.setBackgroundColour(null);
                                        }
                                    }
                                    else
                                    {
                                        item.setBackgroundColour(null);
                                    }

                                    mItems.add(item);
                                }
                            }
                        }
                        else if( found && tag.equalsIgnoreCase("WidgetRef") )
                        {
                            if( details != null )
                            {
                                if( !hide && text != null )
                                {
                                    item = new ConfigItem();

                                    // A WidgetRef item carries the style and labelref read at its
                                    // start tag but no background colour.
                                    item.setType(ConfigElementTypeEnum.WIDGET_REF);
                                    item.setInternalName(text);
                                    item.setIsMandatory(false);
                                    item.setStyle(style);
                                    item.setLabelRef(labelRef);

                                    if( inGroup )
                                    {
                                        item.setGroupID(groupID);
                                    }

                                    mItems.add(item);
                                }
                            }
                        }

                        // Cleared after every end tag so one element's attributes are not applied
                        // to the next; descriptionRef and colourValue are left as they are.
                        labelRef       = null;
                        style          = null;
                        format         = null;
                        layoutGravity  = null;
                        hideIfNoValue  = false;
                        break;
                    }

                    case XmlPullParser.TEXT:
                        // Cleared at each start tag and replaced by each TEXT event; each end tag
                        // reads it as that element's value.
                        text = parser.getText();
                        break;
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            // Parse errors are logged and not rethrown; the caller learns of them only through the
            // return value.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        }
        catch (IOException e)
        {
            LogF.e(TAG, "Caught IOException", e);
        }

        // True when at least one activity code was completed, including codes finished before an
        // error.
        return !mDetails.isEmpty();
    }

    /**
     * Returns the list from the latest parse call, or null if parse has not run.
     */
    public List<ConfigActivityDetails> getDetails()
    {
        return mDetails;
    }
}
