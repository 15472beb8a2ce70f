/*
 * Turns a customer update XML string into a ConfigCustomerUpdate holding a flat, ordered list of
 * ConfigItem entries, in one forward pass of an XmlPullParser. Start tags create items and read
 * their flag attributes, text events record the latest text, and end tags set the internal name
 * and append the item, so list order follows document order. Each included Group becomes a
 * START_GROUP and an END_GROUP entry that share a numeric id with the items between them. A group
 * whose app_type list does not name the running app adds nothing for itself or its contents. The
 * items are attached, and parse returns true, only once the closing CustomerUpdate tag is reached;
 * getUpdate then exposes them.
 */
package com.velrerix.wfm.common.config;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This parser will parse the customer update XML file and return a ConfigCustomerUpdate object.
 */
public class CustomerUpdateParser
{
    private static final String TAG = "CustomerUpdateParser";
    private static final String ROOT_TAG = "CustomerUpdate";

    /**
     * A null namespace makes getAttributeValue match attributes by local name alone, which is how
     * this parser reads all of its attributes.
     */
    private static final String NS = null;

    /**
     * Created at the CustomerUpdate start tag and gates creation of most items from then on, but
     * it receives mItems only at the matching end tag, so after a false result it may exist
     * without them.
     */
    private ConfigCustomerUpdate    mUpdate = null;
    /**
     * Items in document order; a second CustomerUpdate start tag replaces both objects and drops
     * the items gathered so far.
     */
    private List<ConfigItem>        mItems = null;

    /**
     * Returns true only when the closing CustomerUpdate tag is reached after its opening tag;
     * malformed XML, read errors or a document ending without that tag are logged and give false.
     * Parsing stops at the root end tag, so nothing after it is read.
     */
    public boolean parse(String in)
    {
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(in));

            // Holds the most recent text event and is reset to empty at each start tag, so an
            // element with no text of its own sees an empty value.
            String value = null;
            // True inside a Group whose app_type excludes this app; while set, Section, FieldRef,
            // LabelRef, PickListRef and WidgetRef items are not added, and every Group end tag
            // clears it.
            boolean isExcluded = false;
            // True between a Group start and end tag, even for an excluded group, so items read
            // there are stamped with the current groupId.
            boolean isGroupItem = false;
            // Counts included groups only and is pre-incremented, so the first included group gets
            // id 1; for included, excluded, included groups the ids are 1, none, 2.
            int groupId = 0;

            // FieldRef, PickListRef and WidgetRef create this at the start tag and finish it at
            // the end tag, while Section, LabelRef and the group markers create and add it in one
            // step.
            ConfigItem item = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String name = parser.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        value = "";
                        if (name != null && name.equalsIgnoreCase(ROOT_TAG))
                        {
                            mUpdate = new ConfigCustomerUpdate();
                            mItems = new ArrayList<>();
                        }
                        else if (name != null && name.equalsIgnoreCase("FieldRef"))
                        {
                            // The item is created once the root element has been seen. Its internal
                            // name is filled in from the element's text at the end tag.
                            if (mUpdate != null)
                            {
                                item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.FIELD_REF);

                                // Only the text "true", in any letter case, sets a flag; a missing
                                // attribute or any other value such as "yes" or "1" gives false.
                                String is_mandatory = parser.getAttributeValue(NS, "is_mandatory");
                                if ( is_mandatory != null && is_mandatory.equalsIgnoreCase("true") )
                                {
                                    item.setIsMandatory(true);
                                }
                                else
                                {
                                    item.setIsMandatory(false);
                                }

                                String is_readonly = parser.getAttributeValue(NS, "is_readonly");
                                if ( is_readonly != null && is_readonly.equalsIgnoreCase("true") )
                                {
                                    item.setIsReadOnly(true);
                                }
                                else
                                {
                                    item.setIsReadOnly(false);
                                }

                                // The hidden flag is read only for FieldRef; PickListRef and
                                // WidgetRef never set it here.
                                String is_hidden = parser.getAttributeValue(NS, "is_hidden");
                                if ( is_hidden != null && is_hidden.equalsIgnoreCase("true") )
                                {
                                    item.setIsHidden(true);
                                }
                                else
                                {
                                    item.setIsHidden(false);
                                }
                            }
                        }
                        else if (name != null && name.equalsIgnoreCase("PickListRef"))
                        {
                            if (mUpdate != null)
                            {
                                item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.PICK_LIST_REF);

                                // PickListRef takes the same mandatory and read-only flags as
                                // FieldRef, and its internal name likewise comes from the element
                                // text at the end tag.
                                String is_mandatory = parser.getAttributeValue(NS, "is_mandatory");
                                if ( is_mandatory != null && is_mandatory.equalsIgnoreCase("true") )
                                {
                                    item.setIsMandatory(true);
                                }
                                else
                                {
                                    item.setIsMandatory(false);
                                }

                                String is_readonly = parser.getAttributeValue(NS, "is_readonly");
                                if ( is_readonly != null && is_readonly.equalsIgnoreCase("true") )
                                {
                                    item.setIsReadOnly(true);
                                }
                                else
                                {
                                    item.setIsReadOnly(false);
                                }
                            }
                        }
                        else if (name != null && name.equalsIgnoreCase("WidgetRef"))
                        {
                            // A WidgetRef item is created at its start tag, even before any text
                            // has been seen.
                            item = new ConfigItem();
                            item.setType(ConfigElementTypeEnum.WIDGET_REF);

                            String is_readonly = parser.getAttributeValue(NS, "is_readonly");
                            if ( is_readonly != null && is_readonly.equalsIgnoreCase("true") )
                            {
                                item.setIsReadOnly(true);
                            }
                            else
                            {
                                item.setIsReadOnly(false);
                            }

                            // An empty labelref attribute is stored as null, the same as a missing
                            // one.
                            String labelRef = parser.getAttributeValue(NS, "labelref");
                            if(labelRef != null && !labelRef.isEmpty())
                            {
                                item.setLabelRef(labelRef);
                            }
                            else
                            {
                                item.setLabelRef(null);
                            }
                        }
                        else if (name != null && name.equalsIgnoreCase("Group"))
                        {
                            String app_type = parser.getAttributeValue(NS, "app_type");
                            if (app_type != null)
                            {
                                // When an app_type is defined we are excluded unless one of its entries matches
                                isExcluded = true;

                                // app_type can have multiple app types separated by a 'comma'. All app types names must match AppTypeEnum name.
                                String s[] = app_type.split(",");
                                // Entries are compared exactly and case-sensitively with the app
                                // type enum's name, without trimming, so a space after a comma
                                // keeps that entry from matching; for app_type "A,B" with app type
                                // B, the second entry clears isExcluded.
                                for (int i = 0; i < s.length; i++)
                                {
                                    if (s[i].equals(BaseApp.getAppTypeEnum().name()))
                                    {
                                        // we found one that matches
                                        LogF.d(TAG, "Found " + BaseApp.getAppTypeName() + " included in this group");
                                        isExcluded = false;
                                    }
                                }

                                if (isExcluded)
                                {
                                    LogF.d(TAG, "Excluding this app (" + BaseApp.getAppTypeName() + ") from this group");
                                }
                            }

                            // An included group adds a START_GROUP entry with a fresh id; an
                            // excluded group adds nothing here, and its end tag adds nothing
                            // either.
                            if (!isExcluded)
                            {
                                item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.START_GROUP);
                                item.setGroupID(++groupId);
                                mItems.add(item);
                            }

                            isGroupItem = true;
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        // The root end tag is the only exit that returns true; the items are
                        // attached here and the loop is left, so later content is ignored.
                        if (mUpdate != null && name.equalsIgnoreCase(ROOT_TAG))
                        {
                            // successfully parsed
                            mUpdate.setItems(mItems);
                            return (true);
                        }
                        else if (name != null && name.equalsIgnoreCase("Section"))
                        {
                            // Section and LabelRef entries are created only at their end tags,
                            // taking the element's text as the internal name, with mandatory set
                            // to false.
                            if (mUpdate != null && !isExcluded && value != null)
                            {
                                item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.SECTION);
                                item.setInternalName(value);
                                item.setIsMandatory(false);
                                if (isGroupItem)
                                {
                                    item.setGroupID(groupId);
                                }
                                mItems.add(item);
                            }
                        }
                        else if (name != null && name.equalsIgnoreCase("FieldRef"))
                        {
                            // Completes the item opened at the FieldRef start tag; outside a group
                            // its group id keeps the ConfigItem default.
                            if (mUpdate != null && !isExcluded && value != null)
                            {
                                item.setInternalName(value);
                                if (isGroupItem)
                                {
                                    item.setGroupID(groupId);
                                }
                                mItems.add(item);
                            }
                        }
                        else if (name != null && name.equalsIgnoreCase("LabelRef"))
                        {
                            if (mUpdate != null && !isExcluded && value != null)
                            {
                                item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.LABEL_REF);
                                item.setInternalName(value);
                                item.setIsMandatory(false);
                                if (isGroupItem)
                                {
                                    item.setGroupID(groupId);
                                }
                                mItems.add(item);
                            }
                        }
                        else if (name != null && name.equalsIgnoreCase("PickListRef"))
                        {
                            if (mUpdate != null && !isExcluded && value != null)
                            {
                                item.setInternalName(value);
                                if (isGroupItem)
                                {
                                    item.setGroupID(groupId);
                                }
                                mItems.add(item);
                            }
                        }
                        else if (name != null && name.equalsIgnoreCase("WidgetRef"))
                        {
                            if (mUpdate != null && !isExcluded && value != null)
                            {
                                item.setInternalName(value);
                                item.setIsMandatory(false);
                                if (isGroupItem)
                                {
                                    item.setGroupID(groupId);
                                }
                                mItems.add(item);
                            }
                        }
                        else if (name != null && name.equalsIgnoreCase("Group"))
                        {
                            // The END_GROUP entry carries the same id as its START_GROUP so the
                            // two can be paired; both group flags are then reset, so items after
                            // the group are neither excluded nor grouped.
                            if (!isExcluded)
                            {
                                item = new ConfigItem();
                                item.setType(ConfigElementTypeEnum.END_GROUP);
                                item.setGroupID(groupId);
                                mItems.add(item);
                            }
                            isExcluded = false;
                            isGroupItem = false;
                        }

                        break;

                    case XmlPullParser.TEXT:
                        // Each TEXT event replaces value, so at an end tag it holds the text read
                        // since the latest start tag, which for a leaf element is its own content.
                        value = parser.getText();
                        break;
                }

                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            // Parse and read errors are logged and fall through to the false return below; the
            // items gathered so far stay unattached to mUpdate.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        }
        catch (IOException e)
        {
            LogF.e(TAG, "Caught IOException", e);
        }

        // end of document but no </CustomerUpdate> found!!!
        LogF.d(TAG, "Failed to find </" + ROOT_TAG + ">");
        return (false);
    }

    /**
     * Null until a CustomerUpdate start tag has been parsed; after parse returns true it holds the
     * ordered items.
     */
    public ConfigCustomerUpdate getUpdate()
    {
        return (mUpdate);
    }
}
