/*
 * Reads a CrewSummary XML string into a ConfigCrewSummary whose item list holds headings and
 * field, pick-list and label references. Each parse call creates a new summary and a new list and
 * attaches the list first, so every item appended during the pull loop shows up in the summary
 * returned by getSummary. A boolean result reports whether the whole string parsed without a
 * parser or IO exception.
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

public class CrewSummaryParser {
	private final static String TAG = "CrewSummaryParser";
	private final static String ROOT_TAG = "CrewSummary";
	
	private List<ConfigItem> mItems;
	/**
	 * Stays null until the first parse call, so getSummary returns null before then.
	 */
	private ConfigCrewSummary mSummary = null;
	
	/**
	 * Returns true after reaching the end of the document and false after logging a parser or IO
	 * exception; either way, the summary built so far stays in place.
	 */
	public boolean parse(final String data) {
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			
			String text = null;
			// Both objects are replaced on every call, so a summary fetched earlier keeps the
			// items from its own parse.
			mSummary = new ConfigCrewSummary();
			mItems = new ArrayList<ConfigItem>();
			mSummary.setItems(mItems);
			
			// data must not be null, because it goes straight into a StringReader.
			parser.setInput(new StringReader(data));
			int eventType = parser.getEventType();
			boolean rootTag = false;
			while (eventType != XmlPullParser.END_DOCUMENT){
				String name = parser.getName();
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Each start tag clears the text to an empty string, so text read before the
					// tag does not carry over, and an empty element such as <FieldRef/> yields an
					// item whose internal name is empty.
					text = "";
					if (name != null && name.equalsIgnoreCase(ROOT_TAG)) rootTag = true;
					break;
				case XmlPullParser.END_TAG:
					// Only Heading, FieldRef, PickListRef and LabelRef elements closed inside
					// CrewSummary become items. They are added in document order, all
					// non-mandatory, named by the text read since the latest start tag.
					if (name != null && name.equalsIgnoreCase(ROOT_TAG)) {
						// Once the root closes, any later reference elements are ignored unless
						// another CrewSummary start tag sets the flag again.
						rootTag = false;
					} else if (name != null && name.equalsIgnoreCase("Heading") && rootTag) {
						if (text != null) {
							ConfigItem item = new ConfigItem();
							item.setType(ConfigElementTypeEnum.HEADING);
							item.setInternalName(text);
							item.setIsMandatory(false);
							mItems.add(item);
						}
					} else if (name != null && name.equalsIgnoreCase("FieldRef") && rootTag) {
						if (text != null) {
							ConfigItem item = new ConfigItem();
							item.setType(ConfigElementTypeEnum.FIELD_REF);
							item.setInternalName(text);
							item.setIsMandatory(false);
							mItems.add(item);							
						}
					} else if (name != null && name.equalsIgnoreCase("PickListRef") && rootTag) {
						if (text != null) {
							ConfigItem item = new ConfigItem();
							item.setType(ConfigElementTypeEnum.PICK_LIST_REF);
							item.setInternalName(text);
							item.setIsMandatory(false);
							mItems.add(item);							
						}
					} else if (name != null && name.equalsIgnoreCase("LabelRef") && rootTag) {
						if (text != null) {
							ConfigItem item = new ConfigItem();
							item.setType(ConfigElementTypeEnum.LABEL_REF);
							item.setInternalName(text);
							item.setIsMandatory(false);
							mItems.add(item);							
						}
					}
					break;
				case XmlPullParser.TEXT:
					// Only the latest text event is kept. For <Heading>A<x/>B</Heading>, the x
					// start tag clears the A, so the heading is named B.
					text = parser.getText();
					break;
					
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			LogF.e(TAG, "Caught XmlPullParseException", e);
			// Returns false, but getSummary still returns the partly filled summary from this
			// call.
			return false;
		} catch (IOException e) {
			LogF.e(TAG, "Caught IOException", e);
			return false;
		}
		return true;
	}

	/**
	 * Returns the summary from the most recent parse, which may be partial if that parse returned
	 * false.
	 */
	public ConfigCrewSummary getSummary() {
		return mSummary;
	}
}
