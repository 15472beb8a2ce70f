/*
 * Reads a data definition XML string into four lookup tables of ConfigField, ConfigLabel,
 * ConfigPickList and ConfigWidget objects, each keyed by its internal_name attribute. One
 * pull-parser pass creates each definition at its start tag from required and optional attributes.
 * At the end tag it takes the element's text as the external name or label and stores the
 * definition. Parsing succeeds only if a DataDef element was seen and no definition was rejected;
 * the getters return the tables built by the most recent call.
 */
package com.velrerix.wfm.common.config;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataDefParser
{
    private static final String TAG = "DataDefParser";

    /**
     * With a null namespace, attributes are matched by local name alone.
     */
    private static final String NS = null;

    /**
     * Replaced with empty maps on each parse before any input is read, so they are null before the
     * first call and keep partial contents after a failed one.
     */
    private HashMap<String, ConfigField>        mFields;
    private HashMap<String, ConfigLabel>        mLabels;
    private HashMap<String, ConfigPickList>     mPickLists;
    private HashMap<String, ConfigWidget>       mWidgets;

    /**
     * Returns hasDataDef, so well-formed input without a DataDef element still gives false. A
     * Field lacking internal_name or type, an unknown type, or a Label, PickList or Widget lacking
     * internal_name stops parsing at once with false; entries stored before that stay in the maps.
     */
    public boolean parse(String in)
    {
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            mFields = new HashMap<>();
            mLabels = new HashMap<>();
            mPickLists = new HashMap<>();
            mWidgets = new HashMap<>();

            parser.setInput(new StringReader(in));

            // Holds the latest text event and is reset to empty at each start tag; an element with
            // no text takes an empty value.
            String value = null;
            // Any DataDef element in the document sets this; definitions are collected whether or
            // not they sit inside it.
            boolean hasDataDef = false;
            ConfigField field = null;
            ConfigLabel label = null;
            ConfigPickList pickList = null;
            ConfigWidget widget = null;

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
                        if (name != null && name.equalsIgnoreCase("DataDef"))
                        {
                            hasDataDef = true;
                        }
                        else if (name != null && name.equalsIgnoreCase("Field"))
                        {
                            // A Field needs internal_name and a type that ConfigField.toEnum
                            // accepts; an IllegalArgumentException from toEnum is treated as an
                            // invalid type.
                            field = new ConfigField();

                            String internalName = parser.getAttributeValue(NS, "internal_name");
                            if (internalName == null)
                            {
                                LogF.e(TAG, "Missing internal name for Field");
                                return (false);
                            }
                            field.setInternalName(internalName);

                            String type = parser.getAttributeValue(NS, "type");
                            if (type == null)
                            {
                                LogF.e(TAG, "Missing type attribute for Field [" + type + "]");
                                return (false);
                            }

                            ConfigDataTypeEnum cdte;
                            try
                            {
                                cdte = ConfigField.toEnum(type);
                            }
                            catch (IllegalArgumentException e)
                            {
                                LogF.e(TAG, "Invalid ConfigDataTypeEnum [" + type + "]");
                                return (false);
                            }

                            field.setType(cdte);

                            // is_custom is only ever set to true, for "true" in any case; other
                            // values leave the object's default.
                            String is_custom = parser.getAttributeValue(NS, "is_custom");
                            if ( is_custom != null && is_custom.equalsIgnoreCase("true") )
                            {
                                field.setIsCustom(true);
                            }

                            // Check for aux name specified in the def
                            String aux = parser.getAttributeValue(NS, "aux");
                            // An empty aux attribute is still stored, while a missing one leaves
                            // the aux column unset.
                            if (aux != null)
                            {
                                field.setAuxColumn(aux);
                            }
                        }
                        else if (name != null && name.equalsIgnoreCase("Label"))
                        {
                            label = new ConfigLabel();

                            String internalName = parser.getAttributeValue(NS, "internal_name");
                            if (internalName == null)
                            {
                                LogF.e(TAG, "Missing internal name for Label");
                                return (false);
                            }
                            label.setInternalName(internalName);
                        }
                        else if (name != null && name.equalsIgnoreCase("PickList"))
                        {
                            pickList = new ConfigPickList();

                            String internalName = parser.getAttributeValue(NS, "internal_name");
                            if (internalName == null)
                            {
                                LogF.e(TAG, "Missing internal name for PickList");
                                return (false);
                            }
                            pickList.setInternalName(internalName);

                            // Check for a source list
                            String sourceList = parser.getAttributeValue(NS, "source_list");
                            if (sourceList != null)
                            {
                                pickList.setSourceList(sourceList);
                            }

                            String is_custom = parser.getAttributeValue(NS, "is_custom");
                            if ( is_custom != null && is_custom.equalsIgnoreCase("true") )
                            {
                                pickList.setIsCustom(true);
                            }

                            // Unlike is_custom, the multi-choice flag is always set, false unless
                            // the attribute is "true".
                            String is_multichoice = parser.getAttributeValue(NS, "is_multichoice");
                            if ( is_multichoice != null && is_multichoice.equalsIgnoreCase("true") )
                            {
                                pickList.setIsMultiChoice(true);
                            } else {
                                pickList.setIsMultiChoice(false);
                            }

                            // Check for aux name specified in the def
                            String aux = parser.getAttributeValue(NS, "aux");
                            if (aux != null)
                            {
                                pickList.setAuxColumn(aux);
                            }


                            // Check for style specified in the def
                            String style = parser.getAttributeValue(NS, "style");
                            // Style is matched without regard to case; any value other than
                            // summary or detail is only logged, the parse goes on and the style
                            // stays unset.
                            if (style != null)
                            {
                                if (style.equalsIgnoreCase("summary")) {
                                    pickList.setStyle(ConfigPickList.PickListStyleEnum.SUMMARY);
                                } else if (style.equalsIgnoreCase("detail")) {
                                    pickList.setStyle(ConfigPickList.PickListStyleEnum.DETAIL);
                                } else {
                                    LogF.e(TAG, "Unhandled PickList style: " + style);
                                }
                            }
                        }
                        else if (name != null && name.equalsIgnoreCase("Widget"))
                        {
                            widget = new ConfigWidget();

                            String internalName = parser.getAttributeValue(NS, "internal_name");
                            if (internalName == null)
                            {
                                LogF.e(TAG, "Missing internal name for Widget");
                                return (false);
                            }
                            widget.setInternalName(internalName);
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        // Each end tag stores its definition under its internal name; a repeated
                        // internal name replaces the earlier entry of that kind, since HashMap.put
                        // overwrites.
                        if (name.equalsIgnoreCase("Field"))
                        {
                            if (field != null && value != null)
                            {
                                // External names are trimmed, so "  Job Number \n" becomes "Job
                                // Number"; an element with no text gets an empty name, because
                                // value was reset at its start tag.
                                field.setExternalName(value.trim());
                            }

                            mFields.put(field.getInternalName(), field);
                        }
                        else if (name.equalsIgnoreCase("Label"))
                        {
                            if (label != null && value != null)
                            {
                                // Label text is stored as read, without trimming.
                                label.setLabel(value);
                            }

                            mLabels.put(label.getInternalName(), label);
                        }
                        else if (name.equalsIgnoreCase("PickList"))
                        {
                            if (pickList != null && value != null)
                            {
                                pickList.setExternalName(value.trim());
                            }

                            mPickLists.put(pickList.getInternalName(), pickList);
                        }
                        else if (name.equalsIgnoreCase("Widget"))
                        {
                            if (widget != null && value != null)
                            {
                                widget.setExternalName(value.trim());
                            }

                            mWidgets.put(widget.getInternalName(), widget);
                        }

                        break;

                    case XmlPullParser.TEXT:
                        value = parser.getText();
                        break;
                }

                eventType = parser.next();
            }

            return (hasDataDef);
        }
        catch (XmlPullParserException e)
        {
            // Parse errors and read errors are logged and reach the false return below.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        }
        catch (IOException e)
        {
            LogF.e(TAG, "Caught IOException", e);
        }

        return (false);
    }

    /**
     * These getters return the maps themselves, so a caller's changes are seen by later getter
     * calls until the next parse replaces them.
     */
    public HashMap<String, ConfigField> getFields()
    {
        return (mFields);
    }

    public HashMap<String, ConfigLabel> getLabels()
    {
        return (mLabels);
    }

    public HashMap<String, ConfigPickList> getPickLists()
    {
        return (mPickLists);
    }

    public HashMap<String, ConfigWidget> getWidgets()
    {
        return (mWidgets);
    }
}
