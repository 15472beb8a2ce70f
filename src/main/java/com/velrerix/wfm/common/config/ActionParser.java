/*
 * Parses an XML configuration string into a list of ConfigAction objects, each holding an ordered
 * list of ConfigItem entries. A pull parser walks the document, and only elements inside an
 * Actions root are used. A WorkAction start tag creates the action. Child elements become items:
 * FieldRef and PickListRef items are created at their start tag and finished at their end tag,
 * while Heading, Section and LabelRef items are built entirely at their end tag. The action is
 * added to the result when its end tag is seen, and getActions returns the list built by the last
 * parse call.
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

public class ActionParser
{
	private static final String TAG = "ActionParser";
	private static final String ROOT_TAG = "Actions";
	private static final String ACTION_TAG = "WorkAction";

	/**
	 * Attributes are looked up with a null namespace, so unprefixed attribute names match.
	 */
	private static final String NS = null;

	/**
	 * Holds the result of the most recent parse; it stays null until parse has been called.
	 */
	private List<ConfigAction> mActions;
	/**
	 * Holds the items of the WorkAction currently open; a new list is made at each WorkAction
	 * start tag and attached to the action at its end tag.
	 */
	private List<ConfigItem> mItems;

	/**
	 * Becomes true once the Actions root opens, and every item rule checks it, so elements outside
	 * the root are ignored.
	 */
	boolean found = false;

	public ActionParser()
	{
	}

	public boolean parse(String xml)
	{
		// A fresh list on each call means results from earlier parses are not carried over.
		mActions = new ArrayList<ConfigAction>();
		ConfigAction action = null;
		ConfigItem item = null;

		String text = null;

		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput( new StringReader ( xml ) );
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String name = xpp.getName();
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					// Clearing the text at every start tag means an end tag sees only the text
					// that followed the latest opening tag; for example, <Heading>Intro</Heading>
					// leaves text as "Intro" when the Heading end tag arrives.
					text = "";
					if (name != null && name.equalsIgnoreCase(ROOT_TAG))
					{
						found = true;
					}
					else if (found && name != null && name.equalsIgnoreCase(ACTION_TAG))
					{
						// The name and image attributes are optional, and the setters are called
						// only when the attribute is present.
						action = new ConfigAction();
						String actionName = xpp.getAttributeValue(NS, "name");
						if (actionName != null)
							action.setActionName(actionName);
						String image = xpp.getAttributeValue(NS, "image");
						if (image != null)
							action.setImagePath(image);
						mItems = new ArrayList<ConfigItem>();
					}
					else if (found && action != null &&  name.equalsIgnoreCase("FieldRef"))
					{
						// The item is not added here; it waits for the FieldRef end tag, which
						// supplies its internal name from the element text.
						item = new ConfigItem();
						item.setType(ConfigElementTypeEnum.FIELD_REF);
						String mandatory = xpp.getAttributeValue(NS, "is_mandatory");
						// Only the value "true", in any letter case, sets a flag; a missing
						// attribute or any other value gives false.
						if (mandatory != null && mandatory.equalsIgnoreCase("true"))
							item.setIsMandatory(true);
						else
							item.setIsMandatory(false);
						String readonly = xpp.getAttributeValue(NS, "is_readonly");
						if (readonly != null && readonly.equalsIgnoreCase("true"))
							item.setIsReadOnly(true);
						else
							item.setIsReadOnly(false);
						String hidden = xpp.getAttributeValue(NS, "is_hidden");
						if (hidden != null && hidden.equalsIgnoreCase("true"))
							item.setIsHidden(true);
						else
							item.setIsHidden(false);
						String defaultValue = xpp.getAttributeValue(NS, "default_value");
						if (defaultValue != null)
							item.setDefaultValue(defaultValue);
					}
					else if (found && action != null &&  name.equalsIgnoreCase("PickListRef"))
					{
						// Built the same way as a FieldRef item, but typed as a pick list
						// reference; it is completed at its end tag.
						item = new ConfigItem();
						item.setType(ConfigElementTypeEnum.PICK_LIST_REF);
						String mandatory = xpp.getAttributeValue(NS, "is_mandatory");
						if (mandatory != null && mandatory.equalsIgnoreCase("true"))
							item.setIsMandatory(true);
						else
							item.setIsMandatory(false);
						String readonly = xpp.getAttributeValue(NS, "is_readonly");
						if (readonly != null && readonly.equalsIgnoreCase("true"))
							item.setIsReadOnly(true);
						else
							item.setIsReadOnly(false);
						String hidden = xpp.getAttributeValue(NS, "is_hidden");
						if (hidden != null && hidden.equalsIgnoreCase("true"))
							item.setIsHidden(true);
						else
							item.setIsHidden(false);
						String defaultValue = xpp.getAttributeValue(NS, "default_value");
						if (defaultValue != null)
							item.setDefaultValue(defaultValue);
					}
                    break;
				case XmlPullParser.TEXT:
				    text = xpp.getText();
					break;
				case XmlPullParser.END_TAG:
					// Closing the root clears both found and the open action, so any later
					// elements are skipped.
					if (name.equalsIgnoreCase(ROOT_TAG))
					{
						found = false;
						action = null;
					}
					else if (found && name.equalsIgnoreCase(ACTION_TAG))
					{
						// An action reaches the result list only when its closing tag is seen.
						action.setItems(mItems);
						mActions.add(action);
						action = null;
					}
					else if (found && name.equalsIgnoreCase("Heading"))
					{
						// A heading has no start-tag attributes, so the whole item is created
						// here, using the element text as its internal name, and it is never
						// mandatory.
						if (action != null && text != null)
						{
							item = new ConfigItem();
							item.setType(ConfigElementTypeEnum.HEADING);
							item.setInternalName(text);
							item.setIsMandatory(false);
							mItems.add(item);
						}
					}
                   else if (found && name.equalsIgnoreCase("Section"))
                    {
                        if (action != null && text != null)
                        {
                            item = new ConfigItem();
                            item.setType(ConfigElementTypeEnum.SECTION);
                            item.setInternalName(text);
                            item.setIsMandatory(false);
                            mItems.add(item);
                        }
                    }
					else if (found && name.equalsIgnoreCase("FieldRef"))
					{
						// This completes the item created at the FieldRef start tag: its text
						// becomes the internal name, and the item is then appended to the current
						// action's items.
						if (item != null && text != null)
						{
							item.setInternalName(text);
							mItems.add(item);
						}
					}
					else if (found && name.equalsIgnoreCase("LabelRef"))
					{
						if (action != null && text != null)
						{
							item = new ConfigItem();
							item.setType(ConfigElementTypeEnum.LABEL_REF);
							item.setInternalName(text);
							item.setIsMandatory(false);
							mItems.add(item);
						}
					}
					else if (found && name.equalsIgnoreCase("PickListRef"))
					{
						if (item != null && text != null)
						{
							item.setInternalName(text);
							mItems.add(item);
						}
					}
					break;
				}
				eventType = xpp.next();
			}
		}
		catch (XmlPullParserException e)
		{
			LogF.e(TAG, "Caught XmlPullParseException", e);
			return false;
		}
		catch (IOException e)
		{
			LogF.e(TAG, "Caught IOException", e);
			return false;
		}

		// An empty result only logs a warning and still returns true; false is returned only when
		// the parser or reader throws.
		if (mActions.isEmpty())
		{
			LogF.w(TAG, "No WorkActions parsed! Check configuration and make sure tags and attributes are properly named");
		}

		return true;
	}

	public List<ConfigAction> getActions()
	{
		return mActions;
	}
}
