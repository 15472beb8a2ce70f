/*
 * Turns an activity's custom data XML into a map from field name to DataField. Only elements
 * inside a CustData element are read. Each child element other than value, key or note starts a
 * field named after its tag. Nested value, key and note elements are collected into local
 * accumulators. At the field's end tag, whichever accumulators were filled decide whether the
 * field gets plain text, a value list, key pairs, notes or pick items, and then the accumulators
 * are reset for the next field.
 */
package com.velrerix.wfm.common.config;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ActivityDataParser {

	private static final String TAG = "ActivityDataParser";
    private static final String NS = null;
    /**
     * Used only in the parse-error log message, so setActivityNum should be called before parse.
     */
    private String mActivityNum;


    private static final String KEY_NAME  = "name";
    private static final String NOTE = "note";
    private static final String KEY = "key";
    private static final String VALUE = "value";



    public void setActivityNum(String activityNum) {
  	  this.mActivityNum = activityNum;
    }


    /**
     * Returns a new map on each call. Fields that close after the same name was already stored
     * replace the earlier entry.
     */
    public HashMap<String, DataField> parse(String aData) {

        HashMap<String, DataField> data = new HashMap<String, DataField>();


    	// Null or empty input returns the empty map without creating a parser.
    	if (aData == null || aData.isEmpty()) {
    		return data;
    	}

		try {
			{
	    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    		factory.setNamespaceAware(true);

	    		XmlPullParser parser = factory.newPullParser();

	    		// Collects the text of value elements that have no pick attributes. It is shared
	    		// across fields and cleared at each field end.
	    		ArrayList<String> aLabelValues = new ArrayList<String>();
	    		parser.setInput(new StringReader(aData));

	    		DataField f = null;
				String aKey = null;
				// Elements outside CustData are ignored, both at start and at end.
				boolean inCustData = false;
				// Last text event seen since the latest start tag, whitespace included. Closing
				// value, key, note and field tags all take their text from here.
				String aValue = null;
				Hashtable<String,String> aKeys = null;
				Hashtable<String,DataPickItem> aItems = null;
				DataPickItem aRec = null;


				/* support note values */
				DataNoteItem aNote = null;
				List<DataNoteItem> aNoteItem = null;


	            int eventType;
				eventType = parser.getEventType();

	            while (eventType != XmlPullParser.END_DOCUMENT){
	                String name = parser.getName();
	                switch (eventType){
	                case XmlPullParser.START_TAG:
	                	// Cleared so that an element with no text closes with null instead of an
	                	// earlier element's text.
	                	aValue = null;

	                	if (name != null && name.equalsIgnoreCase("CustData")) {
		                        inCustData = true;
	                         }

		                        else
		                          if (inCustData && name.equalsIgnoreCase(VALUE)) {
		                            	  aRec = new DataPickItem();

				                          	// Any of quantity, price or sale_price turns this
				                          	// field's values into pick items: the item table is
				                          	// created and each value's text becomes a key.
				                          	String aString = parser.getAttributeValue(NS, "quantity");
					                        if (aString != null) {
					                        	if (aItems==null) {
					                        		aItems = new Hashtable<String,DataPickItem>();
					                        	}
					                        	try {
					                        	     // "3" is stored. "3.5" throws NumberFormatException,
					                        	     // which is logged, and the record is kept without a
					                        	     // quantity.
					                        	     aRec.setQuantity(Integer.valueOf(aString)); }
					                        	 catch (NumberFormatException nfe) {
					                        		 LogF.e(TAG, "Invalid quantity: " + aString);
					                        	 };
					                        }
					                        aString = parser.getAttributeValue(NS, "price");
					                        if (aString != null) {
					                        	if (aItems==null) {
					                        		aItems = new Hashtable<String,DataPickItem>();
					                        	}
					                        	aRec.setPrice(aString);
					                        }
					                        aString = parser.getAttributeValue(NS, "sale_price");
					                        if (aString != null) {
					                        	if (aItems==null) {
					                        		aItems = new Hashtable<String,DataPickItem>();
					                        	}
					                        	aRec.setSalePrice(aString);
					                        }
					                }
		                          else

	                             if (inCustData && name.equalsIgnoreCase(KEY)) {
	                        	 String aString = parser.getAttributeValue(NS, KEY_NAME);
		                         if (aString != null) {
					                    if (aKeys==null) {
					                      aKeys = new Hashtable<String,String>();
					                    }
					                    // Remembered until the matching closing key tag, which
					                    // pairs it with the text.
					                    aKey = aString;
		                         }


	                          }
	                         else
	                         if (inCustData && name.equalsIgnoreCase(NOTE)) {

	                        	   if (aNoteItem == null) {
	                        		   aNoteItem = new  ArrayList<DataNoteItem>();
	                        	   }
	                        	aNote = new DataNoteItem();
	                        	String aString = parser.getAttributeValue(NS, "price");
	                        if (aString != null) {

	                        	aNote.setPrice(aString);
	                          }

	                        aString = parser.getAttributeValue(NS, "id");
	                        if (aString != null) {
	                        	aNote.setID(aString);
		                          }
		                        }
	                        else
	                         if (inCustData){

	                         // Any other tag inside CustData starts a field named by that tag.
	                         // This tag name becomes the map key when the field closes.
	                         f = new DataField(name);

		                   		}
		                    break;

	                case XmlPullParser.END_TAG:
	                    if (inCustData && name.equalsIgnoreCase("CustData")) {
	                    	 inCustData = false;
	                    }
	                    else
	                    if (inCustData && name.equalsIgnoreCase(VALUE)) {
	                    	// Plain values go to the label list. Once pick attributes have been
	                    	// seen, each value goes into the item table instead.
	                    	if (aItems == null) {
	                    		aLabelValues.add(aValue);
	                    	}
	                    	else {

	                    		if (aRec != null) {
						                    		 aRec.setItemNum(aValue);
						                    	  }

	                		// Keyed by the value's text. For example, <value
	                		// quantity="2">A1</value> stores A1 mapped to a record with quantity 2
	                		// and item number A1. A repeated text replaces the earlier record.
	                		aItems.put(aValue,aRec);


	                    	}
	                    }
	                    else
	                 	if (inCustData && name.equalsIgnoreCase(KEY)) {
	                    		// For example, <key name="colour">red</key> stores colour mapped
	                    		// to red. A key with no name or no text is skipped.
	                    		if (aKeys != null && aKey != null && aValue != null) {
	                    			aKeys.put(aKey, aValue);
	                    		}
	                    		aKey = null;
	                         }
	                    else
	                 	   if (inCustData && name.equalsIgnoreCase(NOTE)) {

	                 		/* a note */

	                 		aNote.setNoteText(aValue);
	                 		// Each closed note is appended, with its text set from the note
	                 		// element's content.
	                 		aNoteItem.add(aNote);

	                 	}
	                    else
	                    if (inCustData){
	                    		  // The accumulators are checked in a fixed order: plain text,
	                    		  // then the value list, then key pairs, then notes, and otherwise
	                    		  // pick items. The text case stores whatever text came last,
	                    		  // which can be null.
	                    		  if (aLabelValues.isEmpty() && aItems == null && aKeys == null && aNoteItem == null) {
	                    			  f.setValue(aValue);
	                    			  data.put(name,f);
	                    			  aValue = null;
	                          }
	                          else
	                    	  if (!aLabelValues.isEmpty() && aItems == null && aKeys == null && aNoteItem == null) {

			                    		 /* multi value */
	                    		    f.setValues(aLabelValues);
			                          	// The map gets a new DataField built from the label list
			                          	// rather than f itself.
			                          	data.put(name, new DataField(name, aLabelValues));


			                      }
	                         else
	                         /* had a previous key value */
	                    	 if (aKeys != null){
	                    		 	f.setKeyValues(aKeys);

				                  /* add to the list of field values */
		                         	data.put(name, f);
		                         	aKeys = null;
	                         }
	                         else
	                        	 if (aNoteItem != null) {
	                        		 	f.setNoteList(aNoteItem);
		                               data.put(name, f);
		                         	aNoteItem = null;
	                        	 }
		                         else
	                         {
		                      	    f.setItemList(aItems);
			                    	data.put(name, f);

			                    	aItems = null;
	                         }
	                         // Resetting here keeps one field's values from passing into the next
	                         // field.
	                         aLabelValues.clear();
	                         f = null;
	                    }
		                    break;


	                     case XmlPullParser.TEXT:
	                    	aValue = parser.getText();
	                        break;
	                default:
	                    break;
	                }
	                eventType = parser.next();
	            }
	      	}

	  	} catch (XmlPullParserException e) {
	  		LogF.e(TAG, "Caught XmlPullParseException for activity [" + mActivityNum + "]", e);

	  	} catch (IOException e) {
	  		LogF.e(TAG, "Caught IOException", e);
	  	}
	  	// On a parse or read error, the fields completed before the error are still returned.
	  	return data;
	  }


}
