/*
 * Builds a ClientXml from a client XML string in one pull-parser pass, mapping four loading-dialog
 * elements, matched without case, onto its setters. Text is held from its text event until the
 * next end tag, then cleared. The loop runs to the end of the document rather than stopping at the
 * closing root. A parse or read error is logged, and the method still returns whatever object was
 * built, or null.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.ClientXml;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ClientXmlParser {

	private static final String TAG = "ClientXmlParser";
	private static final String ROOT = "Client";

	/**
	 * Parses the Client XML data and returns the results as a ClientXml
	 * entity.
	 * 
	 * @param data
	 *            XML data.
	 * @return ClientXml entity
	 */
	public static ClientXml parse(String data) {

		String value = null;
		ClientXml client = null;

		if (data == null) {
			LogF.e(TAG, "parse: Data is null!");
			return null;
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

					// start of client entity
					if (tagName != null && tagName.equalsIgnoreCase(ROOT)) {
						// Each Client start tag replaces the object, so when there are several
						// roots only the last one's fields are returned.
						client = new ClientXml();
					}
					break;

				case XmlPullParser.TEXT:
					// value is cleared only after end tags, so an empty element takes any text
					// seen since the previous end tag, such as indentation whitespace.
					value = parser.getText();
					break;

				case XmlPullParser.END_TAG:

					if (tagName.equalsIgnoreCase("ShowLoadingDialog")) {
						if (client != null) {
							// Boolean.parseBoolean gives false for null, so an empty element
							// stores false instead of leaving the field alone.
							client.setShowLoadingDialog(Boolean.parseBoolean(value));
						}
										
					} else if (tagName.equalsIgnoreCase("LoadingDialogStyle")) {
						if (client != null && value != null) {
							client.setLoadingDialogStyle(value);
						}
										
					} else if (tagName.equalsIgnoreCase("LoadingDialogTitle")) {
						// Title and body are set even when value is null, so an empty element
						// clears them; only the style is guarded against null.
						if (client != null) {
							client.setLoadingDialogTitle(value);
						}
										
					} else if (tagName.equalsIgnoreCase("LoadingDialogBody")) {
						if (client != null) {
							client.setLoadingDialogBody(value);
						}
					}

					// reset field value to null
					value = null;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			LogF.e(TAG, "Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "Caught IOException", e);
		}

		// Reached after the whole document or after a logged error, so the object may be only
		// partly filled or null.
		return client;
	}
}
