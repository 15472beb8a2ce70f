/*
 * Turns customer summary configuration XML into an ordered list of display items (headings, field
 * references, pick-list references and label references) held by a ConfigCustomerSummary. parse
 * walks the pull-parser events once and acts only on elements inside a CustomerSummary element.
 * Each item is appended in document order, as its end tag is reached. A FieldRef item is begun at
 * its start tag, so its colour attribute can be read, and finished at its end tag. Call parse
 * before getSummary; each call replaces both the summary and its list.
 */
package com.velrerix.wfm.common.config;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.velrerix.wfm.common.R;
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
/* Class CustomerSummaryParser                                              */
/*                                                                          */
/* Parses the customer summary configuration XML. This gives us a list of   */
/* the items to display in the customer summary.                            */
/*                                                                          */
/****************************************************************************/
public class CustomerSummaryParser {

   public CustomerSummaryParser() {
   }

   /**
    * Returns false only when the pull parser throws a parse or I/O error; every other outcome,
    * including input with no CustomerSummary element, returns true. The context is used only to
    * resolve colour resource IDs into colour values.
    */
   public boolean parse(Context context, String xmldata) {
      try {
         XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
         factory.setNamespaceAware(true);
         XmlPullParser xpp = factory.newPullParser();
         String text = null;
         ConfigItem item = null;
         // A new summary and list are made on every call, and the list is attached before parsing
         // starts, so items from an earlier call never carry over.
         mSummary = new ConfigCustomerSummary();
         mItems = new ArrayList<ConfigItem>();
         mSummary.setItems(mItems);
         // Gates all item handling: elements outside a CustomerSummary element are read but
         // ignored.
         boolean inCustomerSummary = false;

         // Iterate the XML elements collecting widget details
         xpp.setInput(new StringReader(xmldata));
         int eventType = xpp.getEventType();
         while (eventType != XmlPullParser.END_DOCUMENT) {
            // Handle the parts we're interested in
            String name = xpp.getName();
            switch (eventType) {
               case XmlPullParser.START_TAG:
                  // Resetting to an empty string gives an empty element such as <Heading/> an
                  // empty name rather than the text left from the previous element.
                  text = "";
                  // Flag that we're in the CustomerSummary section
                  if (name != null  &&  name.equalsIgnoreCase(ROOT)) {
                     inCustomerSummary = true;
                  }  else if (name != null  &&  name.equalsIgnoreCase(FIELD)
                          &&  inCustomerSummary) {
                     // Start a new item record
                     item = new ConfigItem();
                     // Only the type and optional colour are known here; the name comes from the
                     // text read before the matching end tag.
                     item.setType(ConfigElementTypeEnum.FIELD_REF);
                     // Check for a colour attribute
                     String attrib;
                     if ((attrib = xpp.getAttributeValue(NS, "colour")) != null) {
                        // Find corresponding color value
                        int color;
                        // Names match ignoring case, so colour="Teal" selects R.color.teal; an
                        // unrecognised name such as "pink" falls back to R.color.blue. Without a
                        // colour attribute the item's text colour is not set at all.
                        if (attrib.equalsIgnoreCase("dark_brown"))
                           color = R.color.dark_brown;
                        else if (attrib.equalsIgnoreCase("red"))
                           color = R.color.red;
                        else if (attrib.equalsIgnoreCase("orange"))
                           color = R.color.orange;
                        else if (attrib.equalsIgnoreCase("light_brown"))
                           color = R.color.light_brown;
                        else if (attrib.equalsIgnoreCase("gold"))
                           color = R.color.gold;
                        else if (attrib.equalsIgnoreCase("green"))
                           color = R.color.green;
                        else if (attrib.equalsIgnoreCase("dark_green"))
                           color = R.color.dark_green;
                        else if (attrib.equalsIgnoreCase("teal"))
                           color = R.color.teal;
                        else if (attrib.equalsIgnoreCase("blue"))
                           color = R.color.blue;
                        else if (attrib.equalsIgnoreCase("cobalt"))
                           color = R.color.cobalt;
                        else if (attrib.equalsIgnoreCase("light_purple"))
                           color = R.color.light_purple;
                        else if (attrib.equalsIgnoreCase("dark_purple"))
                           color = R.color.dark_purple;
                        else
                           color = R.color.blue;

                        // Now get the value from the color resources ID
                        item.setTextColour(ContextCompat.getColor(context, color));
                     }
                  }
                  break;

               case XmlPullParser.TEXT:
                  // Remember all element text until we get to the element end tag
                  text = xpp.getText();
                  break;

               case XmlPullParser.END_TAG:
                  // We appear to have reached the end of the dialogue elements
                  if (name != null  &&  name.equalsIgnoreCase(ROOT)) {
                     // After the root closes, the loop still runs to the end of the document, but
                     // no further items are added.
                     inCustomerSummary = false;
                  }  else if (name != null  &&  name.equalsIgnoreCase(HEADING)
                          &&  inCustomerSummary) {
                     // Got a heading item so add it to the array
                     if (text != null) {
                        // Headings carry no attributes, so the whole item is built at the end tag.
                        item = new ConfigItem();
                        item.setType(ConfigElementTypeEnum.HEADING);
                        item.setInternalName(text);
                        item.setIsMandatory(false);
                        mItems.add(item);
                     }
                  }  else if (name != null  &&  name.equalsIgnoreCase(FIELD)
                          &&  inCustomerSummary) {
                     // Got a field ref item so add it to the array item saved earlier
                     if (text != null  &&  item != null) {
                        // This completes the item started at the FieldRef start tag. The null
                        // check stops an end tag with no item ever created from adding anything.
                        item.setInternalName(text);
                        item.setIsMandatory(false);
                        mItems.add(item);
                     }
                  }  else if (name != null  &&  name.equalsIgnoreCase(PICKLIST)
                          &&  inCustomerSummary) {
                     // Got a picklist item so add it to the array
                     if (text != null) {
                        // As with headings, pick-list items are built entirely at the end tag.
                        item = new ConfigItem();
                        item.setType(ConfigElementTypeEnum.PICK_LIST_REF);
                        item.setInternalName(text);
                        item.setIsMandatory(false);
                        mItems.add(item);
                     }
                  }  else if (name!= null  &&  name.equalsIgnoreCase(LABEL)
                          &&  inCustomerSummary) {
                     // Got a label ref item so add it to the array
                     if (text != null) {
                        // Label items are also built entirely at the end tag.
                        item = new ConfigItem();
                        item.setType(ConfigElementTypeEnum.LABEL_REF);
                        item.setInternalName(text);
                        item.setIsMandatory(false);
                        mItems.add(item);
                     }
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
         // Items appended before the error stay in the summary's list, so getSummary returns a
         // partial summary.
         return false;
      }
      catch (IOException e) {
         LogF.e(TAG, "Caught IOException", e);
         return false;
      }

      // Reached after END_DOCUMENT. Input with no CustomerSummary element still returns true, with
      // an empty item list.
      return true;
   }

   /**
    * Returns null until parse has created a summary.
    */
   public ConfigCustomerSummary getSummary() {
      return mSummary;
   }

   // Local
   private ConfigCustomerSummary          mSummary = null;
   private List<ConfigItem>               mItems;

   // Literals
   private static final String   TAG = "CustomerSummaryParser";
   /**
    * With a null namespace, attributes are looked up by their plain local name.
    */
   private static final String   NS = null; // No namespace
   private static final String   ROOT = "CustomerSummary";
   private static final String   HEADING = "Heading";
   private static final String   FIELD = "FieldRef";
   private static final String   LABEL = "LabelRef";
   private static final String   PICKLIST = "PickListRef";
}
