package com.velrerix.wfm.common.config;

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
/* Class CustomerDetailsParser                                              */
/*                                                                          */
/* Parses the customer details configuration XML. This gives us a list of  */
/* the items to display in the customer details.                            */
/*                                                                          */
/****************************************************************************/
public class CustomerDetailsParser {

   public CustomerDetailsParser() {
   }

   /**
    * Returns true only when the closing CustomerDetails tag is reached. The items are attached to
    * the details at that point and the rest of the input is not read. Errors and a missing end tag
    * return false. getDetails may then hold a config from the root start tag whose items were not
    * set, or one from an earlier call.
    */
   public boolean parse(String xmldata) {
      try {
         XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
         factory.setNamespaceAware(true);
         XmlPullParser xpp = factory.newPullParser();
         String text = null;
         ConfigItem item = null;
         String style = null;
         String labelRef = null;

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
                  // Root start replaces both the config and the item list, and every item check
                  // below needs this to have happened first.
                  mDetails = new ConfigCustomerDetails();
                  mItems = new ArrayList<ConfigItem>();
               }  else if (name != null  &&  name.equalsIgnoreCase(WIDGET)) {
                  // Remember the optional style and label reference for this widget
                  style = xpp.getAttributeValue(NS, "style");
                  labelRef = xpp.getAttributeValue(NS, "labelref");
               }
               break;

            case XmlPullParser.TEXT:
               // Remember all element text until we get to the element end tag
               text = xpp.getText();
               break;

            case XmlPullParser.END_TAG:
               // We appear to have reached the end of the dialogue elements
               if (name.equalsIgnoreCase(ROOT)) {
                  mDetails.setItems(mItems);
                  return true;
               }  else if (name.equalsIgnoreCase(SECTION)) {
                  // Got a section name add that as a section item in the item list
                  if (mDetails != null  &&  text != null) {
                     item = new ConfigItem();
                     item.setType(ConfigElementTypeEnum.SECTION);
                     item.setInternalName(text);
                     item.setIsMandatory(false);
                     mItems.add(item);
                  }
               }  else if (name.equalsIgnoreCase(FIELD)) {
                  // Got a field ref name add that as a field item in the item list
                  if (mDetails != null  &&  text != null) {
                     item = new ConfigItem();
                     item.setType(ConfigElementTypeEnum.FIELD_REF);
                     item.setInternalName(text);
                     item.setIsMandatory(false);
                     mItems.add(item);
                  }
               }  else if (name.equalsIgnoreCase(LABEL)) {
                  // Got a label name add that as a label item in the item list
                  if (mDetails != null  &&  text != null) {
                     item = new ConfigItem();
                     item.setType(ConfigElementTypeEnum.LABEL_REF);
                     item.setInternalName(text);
                     item.setIsMandatory(false);
                     mItems.add(item);
                  }
               }  else if (name.equalsIgnoreCase(PICKLIST)) {
                  // Got a picklist name add that as a picklist item in the item list
                  if (mDetails != null  &&  text != null) {
                     item = new ConfigItem();
                     item.setType(ConfigElementTypeEnum.PICK_LIST_REF);
                     item.setInternalName(text);
                     item.setIsMandatory(false);
                     mItems.add(item);
                  }
               }  else if (name.equalsIgnoreCase(WIDGET)) {
                  // Got a widget name add that as a widget item in the item list
                  if (mDetails != null  &&  text != null) {
                     item = new ConfigItem();
                     item.setType(ConfigElementTypeEnum.WIDGET_REF);
                     item.setInternalName(text);
                     item.setIsMandatory(false);
                     item.setStyle(style);
                     item.setLabelRef(labelRef);
                     mItems.add(item);
                  }
               }
               // Cleared after every end tag so that a later WidgetRef without attributes does not
               // inherit this widget's style or label.
               style = null;
               labelRef = null;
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
      LogF.d(TAG, "Failed to find </" + DETAILS_TAG + ">");
      return false;
   }

   public ConfigCustomerDetails getDetails() {
      return mDetails;
   }

   // Local
   private ConfigCustomerDetails          mDetails;
   private List<ConfigItem>               mItems;
   // Literals
   private static final String   TAG = "CustomerDetailsParser";
   private static final String   NS = null; // No namespace
   private static final String   DETAILS_TAG = "CustomerDetails";
   private static final String   ROOT = DETAILS_TAG;
   private static final String   SECTION = "Section";
   private static final String   FIELD = "FieldRef";
   private static final String   LABEL = "LabelRef";
   private static final String   PICKLIST = "PickListRef";
   private static final String   WIDGET = "WidgetRef";
}
