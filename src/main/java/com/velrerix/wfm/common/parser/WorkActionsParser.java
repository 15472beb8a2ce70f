/*
 * Turns WorkAction XML into a list of WorkAction objects with a pull parser. Each WorkAction start
 * tag opens a new object and the latest text event is held. Each end tag copies that text into the
 * field whose name matches, ignoring case. An object joins the list when its WorkAction element
 * closes, and XML or I/O errors are logged while the list built so far is returned.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.WorkAction;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class parses WorkAction XML data.
 */
public class WorkActionsParser {
	private static final String TAG = "WorkActionsParser";

	/**
	 * This parser parses WorkAction XML data
	 * into a list of WorkActions.
	 * @param data - The XML data to be parsed.
	 * @return The parsed List of WorkActions.
	 */
	public List<WorkAction> parse(String data) {
		List<WorkAction> workActions = new ArrayList<WorkAction>();
		WorkAction workAction = null;
		
		if(data == null) {
			LogF.e(TAG, "parse: Data is null!");
			// Null input yields an empty list, never null.
			return workActions;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			int eventType;
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(data));
			eventType = xpp.getEventType();
			
			String name;
			String text = null;
			while(eventType != XmlPullParser.END_DOCUMENT) {
				name = xpp.getName();
				switch(eventType) {
				case XmlPullParser.START_TAG:
					text = null;
					if(name != null && name.equalsIgnoreCase("WorkAction")) {
						workAction = new WorkAction();
					}
					break;
				case XmlPullParser.TEXT:
					text = xpp.getText();
					break;
				case XmlPullParser.END_TAG:
					// The break skips the field chain and the text reset; the next start tag
					// clears text.
					if(name.equalsIgnoreCase("WorkAction")) {
						if(workAction != null) {
							workActions.add(workAction);
						}
						break;
					}
					
					if(name.equalsIgnoreCase("Name")) {
						if(workAction != null && text != null) {
							workAction.setName(text);
						}
					} else if(name.equalsIgnoreCase("Description")) {
						if(workAction != null && text != null) {
							workAction.setDescription(text);
						}
					} else if(name.equalsIgnoreCase("Action")) {
						if(workAction != null && text != null) {
							workAction.setAction(text);
						}
					} else if(name.equalsIgnoreCase("Key")) {
						if(workAction != null && text != null) {
							workAction.setKey(text);
						}
					} else if(name.equalsIgnoreCase("ConfigData")) {
						if(workAction != null && text != null) {
							workAction.setConfigData(text);
						}
					} else if(name.equalsIgnoreCase("IsMandatory")) {
						if(workAction != null && text != null) {
							// parseBoolean gives true only for "true" in any letter case; any
							// other text gives false.
							workAction.setIsMandatory(Boolean.parseBoolean(text));
						}
					} else if(name.equalsIgnoreCase("UpdateCount")) {
						if(workAction != null && text != null) {
							// A non-numeric value throws NumberFormatException out of parse, since
							// only XmlPullParserException and IOException are caught below.
							workAction.setUpdateCount(Integer.parseInt(text));
						}
					} else if(name.equalsIgnoreCase("IsActive")) {
						// Unlike the other fields, IsActive is written even when the element is
						// empty. Any text other than "true" (ignoring case), or no text at all,
						// sets it to false.
						if(workAction != null && text != null && text.equalsIgnoreCase("true")) {
							workAction.setIsActive(true);
						} else if(workAction != null) {
							workAction.setIsActive(false);
						}
					}
					
					text = null; //MUST BE DONE!
					break;
				}
				eventType = xpp.next();
			}
		} catch(XmlPullParserException e) {
			LogF.e(TAG, "Caught XmlPullParseException", e);
		} catch(IOException e) {
			LogF.e(TAG, "Caught IOException", e);
		}
		
		return workActions;
	}
}
