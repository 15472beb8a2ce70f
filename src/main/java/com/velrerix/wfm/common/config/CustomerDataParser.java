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

/****************************************************************************/
/*                                                                          */
/* Class CustomerDataParser                                                 */
/*                                                                          */
/* Parses customer XML data. The parser returns a map of XML elements that  */
/* can be used as widget data values in the apps.                           */
/*                                                                          */
/****************************************************************************/
public class CustomerDataParser {

   public CustomerDataParser() {
   }

   /**
    * Builds a fresh map on each call, and null or empty input returns it empty. On a parse or read
    * error the error is logged and the items collected so far are returned.
    */
   public HashMap<String,DataField> parse(String xmldata) {
      // Return a map of data items, indexed by element
      mItems = new HashMap<String,DataField>();
      if (xmldata == null  ||  xmldata.isEmpty())
         return mItems;

      try {
         XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
         factory.setNamespaceAware(true);
         XmlPullParser xpp = factory.newPullParser();
         String text = null;
         List<String> valueList = new ArrayList<String>();
         boolean inCustomerData = false;
         DataNoteItem item = null;
         List<DataNoteItem> noteList = null;

         // Parse the XML data
         xpp.setInput(new StringReader(xmldata));
         int eventType = xpp.getEventType();
         while (eventType != XmlPullParser.END_DOCUMENT) {
            // Handle the parts we're interested in
            String name = xpp.getName();
            switch (eventType) {
               case XmlPullParser.START_TAG:
                  text = null;
                  // Start of the CustData section OR start of a note tag within a 'custdata' tag
                  if (name != null  &&  name.equalsIgnoreCase(CUSTDATA)) {
                     inCustomerData = true;
                  }  else if (inCustomerData  &&  name != null  &&  name.equalsIgnoreCase(NOTE)) {
                     // The note list is created on the first note and handed to the enclosing
                     // element at its end tag. A non-null list therefore means the current element
                     // has notes.
                     if (noteList == null)
                        noteList = new ArrayList<>();
                     // Get any optional attributes
                     item = new DataNoteItem();
                     String attrib;
                     // price and id are optional and are only set when present.
                     if ((attrib = xpp.getAttributeValue(NS, PRICE)) != null)
                        item.setPrice(attrib);
                     if ((attrib = xpp.getAttributeValue(NS, ID)) != null)
                        item.setID(attrib);
                  }
                  break;

               case XmlPullParser.TEXT:
                  // Remember all element text until we get to the element end tag
                  text = xpp.getText();
                  break;

               case XmlPullParser.END_TAG:
                  // Skip if not listing values in the CustData tags
                  if (! inCustomerData) {
                     break;
                  }  else if (name != null  &&  name.equalsIgnoreCase(CUSTDATA)) {
                     inCustomerData = false;
                  }  else if (name != null  &&  name.equalsIgnoreCase(VALUE)) {
                     valueList.add(text);
                  }  else if (name != null  &&  name.equalsIgnoreCase(NOTE)) {
                     // Got a note item so append it to the list for this record
                     if (item != null  &&  noteList != null) {
                        // The text here is the note's own content, since it is the latest text
                        // event before the note end tag.
                        item.setNoteText(text);
                        noteList.add(item);
                     }
                  }  else if (name != null) {
                     // Got an element and either its text content, set of value
                     // tags or set of note tags
                     if (valueList.isEmpty()  &&  noteList == null) {
                        // Notes take priority over values if an element has both. Plain text is
                        // used only when there are neither.
                        mItems.put(name, new DataField(name, text));
                        // Clearing the text stops a following element with no text before its end
                        // tag from reusing this value.
                        text = null;
                     }  else if (noteList != null) {
                        DataField df = new DataField(name);
                        df.setNoteList(noteList);
                        mItems.put(name, df);
                        // Dropping the list means the next element's notes go into a new list, not
                        // this one.
                        noteList = null;
                     }  else {
                        mItems.put(name, new DataField(name, valueList));
                     }
                     // Reset the value list ready for the next element
                     valueList.clear();
                  }
                  break;

               default:
                  break;
            }

            // Walk the event tree
            eventType = xpp.next();
         }
      }  catch (XmlPullParserException e) {
         LogF.e(TAG, "Caught XmlPullParseException", e);
      }  catch (IOException e) {
         LogF.e(TAG, "Caught IOException", e);
      }

      return mItems;
   }

   // Local
   private HashMap<String,DataField>    mItems;

   // Literals
   private static final String   TAG = "CustomerDataParser";
   private static final String   NS = null; // No namespace
   private static final String   CUSTDATA = "CustData";
   private static final String   NOTE = "note";
   private static final String   VALUE = "value";
   private static final String   PRICE = "price";
   private static final String   ID = "id";
}
