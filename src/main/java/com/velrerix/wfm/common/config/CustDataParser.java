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
/* Class CustDataParser                                                     */
/*                                                                          */
/* Parses customer XML data. The parser returns a map of XML elements that  */
/* can be used as widget data values in the apps.                           */
/*                                                                          */
/****************************************************************************/
public class CustDataParser {

   public CustDataParser() {
   }

   /**
    * Builds a fresh map on every call, so a map returned by an earlier call is not refilled by a
    * later one. Null input yields an empty map. On a parse or read error the error is logged and
    * the items gathered up to that point are returned.
    */
   public HashMap<String,DataField> parse(String xmldata) {
      // Return a map of data items, indexed by element
      mItems = new HashMap<String,DataField>();
      if (xmldata == null)
         return mItems;

      try {
         XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
         // With namespace processing on, getName gives the local name, so prefixed tags still
         // match CUSTDATA and VALUE.
         factory.setNamespaceAware(true);
         XmlPullParser xpp = factory.newPullParser();
         String text = null;
         List<String> valueList = new ArrayList<String>();
         boolean inCustomerData = false;

         // Parse the XML data
         xpp.setInput(new StringReader(xmldata));
         int eventType = xpp.getEventType();
         while (eventType != XmlPullParser.END_DOCUMENT) {
            // Handle the parts we're interested in
            String name = xpp.getName();
            switch (eventType) {
            case XmlPullParser.START_TAG:
               text = null;
               // Start of the CustData section
               if (name != null  &&  name.equalsIgnoreCase(CUSTDATA))
                  inCustomerData = true;
               break;

            // Only the latest text event is held, and whitespace between tags also replaces it.
            case XmlPullParser.TEXT:
               // Remember all element text until we get to the element end tag
               text = xpp.getText();
               break;

            case XmlPullParser.END_TAG:
               // Skip if not listing values in the CustData tags
               if (! inCustomerData) {
                  break;
               }  else if (name.equalsIgnoreCase(CUSTDATA)) {
                  inCustomerData = false;
               }  else if (name.equalsIgnoreCase(VALUE)) {
                  // Each value end tag adds the latest text, and the list builds up until the
                  // enclosing element's end tag uses it.
                  valueList.add(text);
               }  else {
                  // Got an element and its text content or set of value tags
                  if (valueList.isEmpty()) {
                     LogF.d(TAG, "Tag [" + name + "], value [" + text + "]");
                     // If an element name is seen twice, only the last entry is kept.
                     mItems.put(name, new DataField(name, text));
                  }  else {
                     LogF.d(TAG, "Tag [" + name + "], values " + valueList.toString());
                     mItems.put(name, new DataField(name, valueList));
                  }
                  // Reset the lists ready for the next element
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
   private static final String   TAG = "CustDataParser";
   private static final String   CUSTDATA = "CustData";
   private static final String   VALUE = "value";
}
