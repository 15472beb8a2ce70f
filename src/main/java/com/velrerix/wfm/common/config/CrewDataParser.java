/*
 * Turns an XML string into a map from element name to DataField, keeping only elements that close
 * inside a UserData element, matched without regard to case. Each parse call builds a fresh map,
 * keeps it in a field and returns it. The same map comes back for null input or when parsing fails
 * partway, holding whatever was collected before the failure.
 */
package com.velrerix.wfm.common.config;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CrewDataParser {
	private final static String TAG = "CrewDataParser";
	
	private HashMap<String, DataField> mItems;
	
	public HashMap<String, DataField> parse(final String data) {
		mItems = new HashMap<String, DataField>();
		
		// Null input skips the parser and returns the new, empty map.
		if (data == null) return mItems;
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			
			String text = null;
			parser.setInput(new StringReader(data));
			int eventType = parser.getEventType();
			boolean userDataTag = false;
			while (eventType != XmlPullParser.END_DOCUMENT){
				String name = parser.getName();
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// The flag is set at a UserData start tag and cleared at its end tag, so the
					// closing UserData itself never becomes an entry.
					if (name != null && name.equalsIgnoreCase("UserData")) userDataTag = true;
					break;
				case XmlPullParser.END_TAG:
					if (userDataTag == true && name.equalsIgnoreCase("UserData")) userDataTag = false;
					if(userDataTag) {
						// HashMap.put lets a repeated element name overwrite the earlier entry.
						// Clearing text afterwards means an element with no text of its own gets
						// null, or whatever text was read after the previous entry.
						mItems.put(name, new DataField(name, text));
						text = null;
					}
					break;
				case XmlPullParser.TEXT:
					text = parser.getText();
					break;
					
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			LogF.e(TAG, "Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "Caught IOException", e);
		}
		return mItems;
	}

}
