package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Config;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses configuration XML data.
 */
public class ConfigParser {

	private static final String TAG = "ConfigParser";

	/**
	 * Creates a new instance of ConfigParser.
	 */
	public ConfigParser() {

	}

	/**
	 * Parses the configuration XML data and returns the results as a Config
	 * entity.
	 * 
	 * <p>
	 * Note: If parsing does not complete, the returned value may be null or
	 * only partly filled.
	 * 
	 * @param data
	 *            XML data.
	 * @return Parsed configuration info as a Config entity
	 */
	public Config parse(String data) {

		String value = null;
		Config config = null;

		if (data == null) {
			LogF.e(TAG, "parse: Data is null!");
			return config;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(data));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					value = null;

					// beginning of a new config
					if (tagName != null
							&& tagName.equalsIgnoreCase("Config")) {
						// A second Config start tag before the first one closes replaces it with
						// an empty Config.
						config = new Config();
					}
					break;

				case XmlPullParser.TEXT:
					// value is cleared at each start tag, so an empty element leaves it null.
					value = parser.getText();
					break;

				case XmlPullParser.END_TAG:

					// Only the first Config is read. Returning at its closing tag skips any later
					// ones and the warning below.
					if (tagName.equalsIgnoreCase("Config")) {
						// return the object here
						// and do not continue further
						// only reading the first config
						return config;

					} else if (tagName
							.equalsIgnoreCase("AppTypeName")) {
						if (config != null && value != null) {
							config.setAppTypeName(value);
						}

					} else if (tagName
							.equalsIgnoreCase("Description")) {
						if (config != null && value != null) {
							config.setDescription(value);
						}

					} else if (tagName
							.equalsIgnoreCase("ConfigStateName")) {
						if (config != null && value != null) {
							config.setConfigStateName(value);
						}

					} else if (tagName
							.equalsIgnoreCase("ConfigData")) {
						if (config != null && value != null) {
							config.setConfigData(value);
						}

					} else if (tagName.equalsIgnoreCase("Updated")) {
						if (config != null && value != null) {
							config.setUpdated(value);
						}
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			LogF.e(TAG, "Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "Caught IOException", e);
		}

		// Reached only when no closing Config tag was seen or parsing failed, so the result may be
		// null or missing fields.
		LogF.w(TAG, "Parsing incomplete for Config entity!");

		return config;
	}
}
