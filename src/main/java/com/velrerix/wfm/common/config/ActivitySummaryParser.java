/*
 * Turns an ActivitySummary XML string into a list of ConfigActivitySummary objects, one for each
 * WorkActivityCode inside the root, each with its ordered ConfigItem list. parse walks the
 * pull-parser events once. Start tags open a summary or record FieldRef attributes, and TEXT
 * events hold the latest text. The FieldRef, PickListRef and LabelRef end tags turn that text into
 * items. getSummaries returns the list from the latest parse.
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

public class ActivitySummaryParser
{
    private static final String      TAG          = "ActivitySummaryParser";
    private static final String      NS           = null;    // name space
    private static final String      ROOT_TAG     = "ActivitySummary";
    private static final String      SUMMARY_TAG  = "WorkActivityCode";

    /**
     * Replaced at the start of each parse; null until parse first runs.
     */
    private List<ConfigActivitySummary> mSummaries;
    /**
     * Items of the summary being read; a new list is made at each WorkActivityCode start tag and
     * handed to that summary at its end tag.
     */
    private List<ConfigItem>         mItems;

    /**
     * True between the ActivitySummary start and end tags; only those tags change it, so its value
     * carries over between parse calls.
     */
    boolean found = false;

    /**
     * Returns true when at least one WorkActivityCode was completed inside the root; errors are
     * logged, and summaries finished before them are kept.
     */
    public boolean parse(String activityWorkActivitySummary)
    {
        int                   eventType;
        // format and style are set only by a FieldRef start tag and are not cleared afterwards.
        // Each FieldRef start overwrites both, with null for a missing attribute, so one
        // FieldRef's values do not reach the next.
        String                tag, text, style = null, format = null;
        ConfigActivitySummary summary;

        mSummaries = new ArrayList<ConfigActivitySummary>();

        try
        {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);

            XmlPullParser parser = pullParserFactory.newPullParser();

            parser.setInput(new StringReader(activityWorkActivitySummary));

            eventType = parser.getEventType();
            text      = null;
            summary   = null;

            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                tag = parser.getName();

                switch(eventType)
                {
                    case XmlPullParser.START_TAG:
                    {
                        // Cleared so an empty element ends with an empty string instead of earlier
                        // text.
                        text = "";
                        if( tag != null && tag.equalsIgnoreCase(ROOT_TAG) )
                        {
                            found = true;
                        }
                        else if( found && tag != null && tag.equalsIgnoreCase(SUMMARY_TAG) )
                        {
                            // name and image are copied only when the attributes are present.
                            summary = new ConfigActivitySummary();

                            String name = parser.getAttributeValue(NS, "name");
                            if( name != null )
                                summary.setActivityCodeName(name);

                            String image = parser.getAttributeValue(NS, "image");
                            if( image != null )
                                summary.setImagePath(image);

                            mItems = new ArrayList<ConfigItem>();
                        }
                        else if( found && tag != null && tag.equalsIgnoreCase("FieldRef") )
                        {
                            format = parser.getAttributeValue(NS, "format");
                            style  = parser.getAttributeValue(NS, "textStyle");
                        }

                        break;
                    }

                    case XmlPullParser.END_TAG:
                        // An end tag always carries a name, so tag is not null-checked here.
                        if( tag.equalsIgnoreCase(ROOT_TAG) )
                        {
                            found   = false;
                            summary = null;
                        }
                        else if( found && tag.equalsIgnoreCase(SUMMARY_TAG) )
                        {
                            // Skips a WorkActivityCode end tag that has no matching start tag
                            // inside the root.
                            if( summary != null )
                            {
                                summary.setItems(mItems);
                                mSummaries.add(summary);
                            }

                            summary = null;
                        }
                        else if( found && tag.equalsIgnoreCase("FieldRef") )
                        {
                            // An item takes the text read since the latest start tag.
                            if( summary != null && text != null )
                            {
                                ConfigItem item = new ConfigItem();

                                item.setType(ConfigElementTypeEnum.FIELD_REF);
                                item.setInternalName(text);
                                item.setIsMandatory(false);
                                item.setFormat(format);
                                item.setStyle(style);

                                mItems.add(item);
                            }
                        }
                        else if( found && tag.equalsIgnoreCase("PickListRef") )
                        {
                            if( summary != null && text != null )
                            {
                                ConfigItem item = new ConfigItem();

                                // Pick lists and labels in a summary carry only their text as
                                // internal name, with no format or style.
                                item.setType(ConfigElementTypeEnum.PICK_LIST_REF);
                                item.setInternalName(text);
                                item.setIsMandatory(false);

                                mItems.add(item);
                            }
                        }
                        else if( found && tag.equalsIgnoreCase("LabelRef") )
                        {
                            if( summary != null && text != null )
                            {
                                ConfigItem item = new ConfigItem();

                                item.setType(ConfigElementTypeEnum.LABEL_REF);
                                item.setInternalName(text);
                                item.setIsMandatory(false);

                                mItems.add(item);
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Cleared at each start tag and replaced by each TEXT event; end tags read
                        // it as the element's value.
                        text = parser.getText();
                        break;
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            // Parse errors are logged rather than thrown; the caller sees only the return value.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        }
        catch (IOException e)
        {
            LogF.e(TAG, "Caught IOException", e);
        }

        return !mSummaries.isEmpty();
    }

    /**
     * Returns the list from the latest parse call, or null before the first call.
     */
    public List<ConfigActivitySummary> getSummaries()
    {
        return mSummaries;
    }
}
