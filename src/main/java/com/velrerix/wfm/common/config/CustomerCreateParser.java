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

/****************************************************************************/
/*                                                                          */
/* Class CustomerCreateParser                                               */
/*                                                                          */
/* Parses the customer create configuration XML. This gives us a list of   */
/* the items to display when creating a customer.                           */
/*                                                                          */
/****************************************************************************/
public class CustomerCreateParser {

   public CustomerCreateParser() {
   }

   /**
    * Returns true only once the closing CustomerCreate tag is reached. At that point the collected
    * items are attached to the create config and nothing after it is read. A parse or read error,
    * or a document without that end tag, returns false. getCreate may then hold a config whose
    * items this call never set, or one from an earlier call.
    */
   public boolean parse(String xmldata) {
      // Set per group from its app_type attribute and cleared at each Group end tag. While it is
      // true, no items are added.
      boolean excluded = false;
      // Counts only included groups, so IDs run 1, 2, 3 across them. For example, included,
      // excluded, included gives IDs 1 and 2.
      int     groupID = 0;
      boolean inGroup = false;

      try {
         XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
         factory.setNamespaceAware(true);
         XmlPullParser xpp = factory.newPullParser();
         String text = null;
         ConfigItem item = null;

         // Iterate the XML elements collecting widget details
         xpp.setInput(new StringReader(xmldata));
         int eventType = xpp.getEventType();
         while (eventType != XmlPullParser.END_DOCUMENT) {
            // Handle the parts we're interested in
            String name = xpp.getName();
            switch (eventType) {
               case XmlPullParser.START_TAG:
                  text = "";
                  // Create and initialise the dialogue config data
                  if (name != null  &&  name.equalsIgnoreCase(ROOT)) {
                     mCreate = new ConfigCustomerCreate();
                     mItems = new ArrayList<ConfigItem>();
                  }  else if (name != null  &&  name.equalsIgnoreCase(FIELD)) {
                     // Create a new item container for any fields we process
                     if (mCreate != null) {
                        item = new ConfigItem();
                        item.setType(ConfigElementTypeEnum.FIELD_REF);
                        item.setIsReadOnly(false);

                        String attrib;
                        // Anything other than a case-insensitive "true", or no attribute at all,
                        // makes the field optional.
                        if ((attrib = xpp.getAttributeValue(NS, IS_MANDATORY)) != null  &&
                                attrib.equalsIgnoreCase("true"))
                           item.setIsMandatory(true);
                        else
                           item.setIsMandatory(false);
                        // Only FieldRef reads is_hidden; PickListRef does not read it.
                        if ((attrib = xpp.getAttributeValue(NS, IS_HIDDEN)) != null  &&
                                attrib.equalsIgnoreCase("true"))
                           item.setIsHidden(true);
                        else
                           item.setIsHidden(false);
                     }
                  }  else if (name != null  &&  name.equalsIgnoreCase(PICKLIST)) {
                     // Create a new item container for any pick lists we process
                     if (mCreate != null) {
                        item = new ConfigItem();
                        item.setType(ConfigElementTypeEnum.PICK_LIST_REF);
                        item.setIsReadOnly(false);

                        String attrib;
                        if ((attrib = xpp.getAttributeValue(NS, IS_MANDATORY)) != null  &&
                                attrib.equalsIgnoreCase("true"))
                           item.setIsMandatory(true);
                        else
                           item.setIsMandatory(false);
                     }
                  }  else if (name != null  &&  name.equalsIgnoreCase(WIDGET)) {
                     // Create a new item container for any widgetrefs we process
                     item = new ConfigItem();
                     // WidgetRef always gets a new item, unlike FieldRef and PickListRef, which
                     // need the root.
                     item.setType(ConfigElementTypeEnum.WIDGET_REF);

                     // See if there is a label associated with the widget
                     String attrib;
                     // An empty labelref is treated the same as a missing one.
                     if ((attrib = xpp.getAttributeValue(NS, WIDGET_LABELREF)) != null  &&
                             ! attrib.isEmpty())
                        item.setLabelRef(attrib);
                     else
                        item.setLabelRef(null);
                  }  else if (name != null  &&  name.equalsIgnoreCase(GROUP)) {
                     // See if this group is marked for including in this app
                     // If it is then mark it for processing...
                     String[] appTypes = null;
                     // app_type is a comma-separated list. The group is included only if one entry
                     // equals the current app type's enum name exactly, with case and spaces
                     // counting: "A,B" matches B but "A, B" does not. A group with no app_type is
                     // included.
                     String attrib = xpp.getAttributeValue(NS, APP_TYPE);
                     if (attrib != null) {
                        appTypes = attrib.split(",");
                        excluded = true;
                        for (int x=0; x < appTypes.length; x++) {
                           if (appTypes[x].equals(BaseApp.getAppTypeEnum().name())) {
                              LogF.d(TAG, "Found " + BaseApp.getAppTypeName() + " included in this group");
                              excluded = false;
                           }
                        }
                        if (excluded)
                           LogF.d(TAG, "Excluding this app (" + BaseApp.getAppTypeName() + ") from this group");
                     }

                     // Append a group start item UNLESS we don't want to include this group
                     if (!excluded) {
                        item = new ConfigItem();
                        item.setType(ConfigElementTypeEnum.START_GROUP);
                        groupID++;
                        item.setGroupID(groupID);
                        mItems.add(item);
                     }
                     inGroup = true;
                  }
                  break;

               case XmlPullParser.TEXT:
                  // Remember all element text until we get to the element end tag
                  text = xpp.getText();
                  break;

               case XmlPullParser.END_TAG:
                  // We appear to have reached the end of the dialogue elements
                  if (name != null  &&  name.equalsIgnoreCase(ROOT)) {
                     // Returning here stops parsing, so tags after the root end tag are never
                     // read.
                     mCreate.setItems(mItems);
                     return true;
                  }  else if (name != null  &&  name.equalsIgnoreCase(SECTION)) {
                     // Got a section name add that as a section item in the item list
                     if (mCreate != null  &&  !excluded  &&  text != null) {
                        // Section and LabelRef items are built entirely at their end tag from the
                        // element's text, and item is cleared afterwards.
                        item = new ConfigItem();
                        item.setType(ConfigElementTypeEnum.SECTION);
                        item.setInternalName(text);
                        item.setIsMandatory(false);
                        if (inGroup)
                           item.setGroupID(groupID);
                        mItems.add(item);
                        item = null;
                     }
                  }  else if (name != null  &&  name.equalsIgnoreCase(FIELD)) {
                     // Got a field ref name add that as a field item in the item list
                     if (mCreate != null  &&  !excluded  &&  text != null  &&
                             item != null) {
                        // Completes the item created at the matching start tag.
                        item.setInternalName(text);
                        // Items outside a group get no group ID here.
                        if (inGroup)
                           item.setGroupID(groupID);
                        mItems.add(item);
                     }
                  }  else if (name != null  &&  name.equalsIgnoreCase(LABEL)) {
                     // Got a label name add that as a label item in the item list
                     if (mCreate != null  &&  !excluded  &&  text != null) {
                        item = new ConfigItem();
                        item.setType(ConfigElementTypeEnum.LABEL_REF);
                        item.setInternalName(text);
                        item.setIsMandatory(false);
                        if (inGroup)
                           item.setGroupID(groupID);
                        mItems.add(item);
                        item = null;
                     }
                  }  else if (name != null  &&  name.equalsIgnoreCase(PICKLIST)) {
                     // Got a picklist name add that as a picklist item in the item list
                     if (mCreate != null  &&  !excluded  &&  text != null  &&
                             item != null) {
                        item.setInternalName(text);
                        if (inGroup)
                           item.setGroupID(groupID);
                        mItems.add(item);
                     }
                  }  else if (name != null  &&  name.equalsIgnoreCase(WIDGET)) {
                     // Got a widget name add that as a widget item in the item list
                     if (mCreate != null  &&  !excluded  &&  text != null  &&
                             item != null) {
                        // The type is set again and mandatory is forced off, while the labelref
                        // read at the start tag is kept.
                        item.setType(ConfigElementTypeEnum.WIDGET_REF);
                        item.setInternalName(text);
                        item.setIsMandatory(false);
                        if (inGroup)
                           item.setGroupID(groupID);
                        mItems.add(item);
                     }
                  }  else if (name != null  &&  name.equalsIgnoreCase(GROUP)) {
                     // Append a group end item UNLESS we don't want to include this group
                     if (!excluded) {
                        // The end item carries the same ID as its start item, so the pair brackets
                        // the group's items.
                        item = new ConfigItem();
                        item.setType(ConfigElementTypeEnum.END_GROUP);
                        item.setGroupID(groupID);
                        mItems.add(item);
                     }
                     // Groups are not tracked as nested. The first Group end tag clears both
                     // flags, so a following group starts included unless its own app_type
                     // excludes it.
                     excluded = false;
                     inGroup = false;
                  }
                  break;

                default:
                   break;
            }

            // Walk the event tree
            eventType = xpp.next();
         }
      }
      catch (XmlPullParserException e) {
         LogF.e(TAG, "Caught XmlPullParseException", e);
      }
      catch (IOException e) {
         LogF.e(TAG, "Caught IOException", e);
      }

      // Reached after an error as well as when the root end tag is missing.
      LogF.d(TAG, "Failed to find </" + ROOT + ">");
      return false;
   }

   public ConfigCustomerCreate getCreate() {
      return mCreate;
   }

   // Local
   private ConfigCustomerCreate         mCreate;
   private List<ConfigItem>               mItems;

   // Literals
   private static final String   TAG = "CustomerCreateParser";
   private static final String   NS = null; // No namespace
   private static final String   ROOT = "CustomerCreate";
   private static final String   IS_MANDATORY = "is_mandatory";
   private static final String   IS_HIDDEN = "is_hidden";
   private static final String   APP_TYPE = "app_type";
   private static final String   GROUP = "Group";
   private static final String   SECTION = "Section";
   private static final String   FIELD = "FieldRef";
   private static final String   LABEL = "LabelRef";
   private static final String   PICKLIST = "PickListRef";
   private static final String   WIDGET = "WidgetRef";
   private static final String   WIDGET_LABELREF = "labelref";
}
