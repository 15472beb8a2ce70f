/*
 * Builds a list of Area objects from an XML response in one XmlPullParser pass. An Area start tag
 * opens a new item, every start tag clears buffered text, and each end tag copies that text into
 * the open area's field named by the element's local name, compared case-insensitively. The
 * restriction type falls back to NONE when its element is empty or names no constant, and null
 * input or malformed XML give an empty or partial list rather than null.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Area;
import com.velrerix.wfm.common.entity.AreaRestrictionTypeEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser of Areas data
 * 
 */
public class AreasParser {

	private static final String TAG = "AreasParser";

	/**
	 * Parsing XML string into list of Area objects
	 * 
	 * @param result -
	 *            XML response string
	 * @return list of {@link Area} objects
	 */
	public List<Area> parse(String result) {

		List<Area> areasList = new ArrayList<Area>();
		// Open area; null until the first Area start tag, so leaf values before it are skipped.
		Area item = null;

		if (result == null) {
			LogF.e(TAG, "parse: Data is null!");
			return areasList;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			String text = null;

			parser.setInput(new StringReader(result));

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// Local name through namespace awareness; null for TEXT events and document start,
				// present on every end tag.
				String tag = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG: {
					text = null;
					if (tag != null && tag.equalsIgnoreCase("Area")) {
						item = new Area();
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
					if (tag.equalsIgnoreCase("Area")) {
						if (item != null) {
							// An area enters the list only when its element closes, so one cut
							// short by a parse error is dropped.
							areasList.add(item);
						}
					} else if (tag.equalsIgnoreCase("BusinessName")) {
						if (item != null && text != null) {
							item.setBusinessName(text);
						}
					} else if (tag.equalsIgnoreCase("Name")) {
						if (item != null && text != null) {
							item.setName(text);
						}
					} else if (tag.equalsIgnoreCase("Description")) {
						if (item != null && text != null) {
							item.setDescription(text);
						}
					} else if (tag.equalsIgnoreCase("RestrictionTypeName")) {
						if (item != null && text != null) {
							// Fallback when the text is not exactly a constant name; valueOf is
							// case-sensitive and the text is not trimmed.
							AreaRestrictionTypeEnum restrictionType = AreaRestrictionTypeEnum.NONE;
							try {
								restrictionType = AreaRestrictionTypeEnum
										.valueOf(text);
							} catch (IllegalArgumentException e) {
								LogF.e(TAG, "Invalid restriction type: " + text);
							}
							item.setRestrictionTypeEnum(restrictionType);
						} else {
							// Reached for an empty RestrictionTypeName element, whose start tag
							// left text null; the area then gets NONE explicitly instead of
							// keeping its prior value.
							item.setRestrictionTypeEnum(AreaRestrictionTypeEnum.NONE);
						}
					} else if (tag.equalsIgnoreCase("UpdateCount")) {
						if (item != null && text != null) {
							try {
								// Non-numeric or out-of-int-range text is logged and the count
								// stays unset.
								item.setUpdateCount(Integer.parseInt(text));
							} catch (NumberFormatException e) {
								LogF.e(TAG, "Invalid update count: " + text);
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
		return areasList;
	}
}
