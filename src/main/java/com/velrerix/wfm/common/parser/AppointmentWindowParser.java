/*
 * Builds a list of AppointmentWindow objects from an XML response in one XmlPullParser pass. An
 * AppointmentWindow start tag opens a new item, and every start tag clears buffered text; end tags
 * store that text into the open item by local name, compared case-insensitively, and the closing
 * AppointmentWindow tag appends the item. Null input or malformed XML yield an empty or partial
 * list, never null.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.AppointmentWindow;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser of Appointment windows data
 * 
 */
public class AppointmentWindowParser {

	private static final String TAG = "AppointmentWindowParser";

	/**
	 * Parsing XML string into list of AppointmentWindow objects
	 * 
	 * @param result -
	 *            XML response string
	 * @return list of {@link AppointmentWindow} objects
	 */
	public List<AppointmentWindow> parse(String result) {

		List<AppointmentWindow> appointmentWindowList = new ArrayList<AppointmentWindow>();
		// Open window; null until the first AppointmentWindow start tag, so leaf values before it
		// are skipped.
		AppointmentWindow item = null;

		if (result == null) {
			LogF.e(TAG, "parse: Data is null!");
			return appointmentWindowList;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// Namespace awareness makes getName return local names without prefixes.
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			String text = null;

			parser.setInput(new StringReader(result));

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// Null for TEXT events and document start, hence the guard under START_TAG; end
				// tags always carry a name.
				String tag = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG: {
					text = null;
					if (tag != null
							&& tag.equalsIgnoreCase("AppointmentWindow")) {
						item = new AppointmentWindow();
					}
					break;
				}
				case XmlPullParser.TEXT: {
					// text keeps the last character data seen and is cleared at each start tag, so it is
					// meaningful only at the end tag of a leaf element.
					text = parser.getText();
					break;
				}
				case XmlPullParser.END_TAG: {
					// A window joins the list only when its element closes, so one left open at a
					// parse error is lost.
					if (tag.equalsIgnoreCase("AppointmentWindow")) {
						if (item != null) {
							appointmentWindowList.add(item);
						}
					} else if (tag.equalsIgnoreCase("Name")) {
						if (item != null && text != null) {
							item.setName(text);
						}
					} else if (tag.equalsIgnoreCase("Description")) {
						if (item != null && text != null) {
							item.setDescription(text);
						}
					} else if (tag.equalsIgnoreCase("StartTime")) {
						if (item != null && text != null) {
							// Start and end times are kept as the raw strings, with no parsing or
							// ordering check.
							item.setStartTime(text);
						}
					} else if (tag.equalsIgnoreCase("EndTime")) {
						if (item != null && text != null) {
							item.setEndTime(text);
						}
					} else if (tag.equalsIgnoreCase("UpdateCount")) {
						if (item != null && text != null) {
							try {
								// A non-numeric or out-of-int-range UpdateCount is logged with its
								// exception and left unset; parsing goes on.
								item.setUpdateCount(Integer.parseInt(text));
							} catch (NumberFormatException e) {
								LogF.e(TAG, "Invalid UpdateCount value", e);
							}
						}
					}
					break;
				}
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
		return appointmentWindowList;
	}
}
