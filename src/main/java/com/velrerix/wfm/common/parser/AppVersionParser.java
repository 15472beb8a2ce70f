/*
 * Reads an application name, version number and description from an XML response into this
 * parser's own fields, which the getters expose once parse returns. Those values are taken only
 * after a Version element has opened, and parse reports the outcome as a boolean: false for null
 * input, a non-numeric or out-of-int-range AppVersion, or malformed XML, and true otherwise.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Results live in instance fields between parse and the getter calls; a later parse only
 * overwrites fields whose elements appear in its input.
 */
public class AppVersionParser {

	private static final String TAG = "AppVersionParser";

	private String mAppName;
	private int mVersionNum;
	private String mDescription;

	public boolean parse(String result) {

		// Becomes true at the first Version start tag and stays true for the rest of the document.
		boolean insideAppVerTag = false;

		if (result == null) {
			LogF.e(TAG, "parse: Data is null!");
			return false;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			String text = null;

			parser.setInput(new StringReader(result));

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				String tag = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if (tag != null && tag.equalsIgnoreCase("Version")) {
						insideAppVerTag = true;
					}
					break;
				}
				case XmlPullParser.TEXT: {
					text = parser.getText();
					break;
				}
				case XmlPullParser.END_TAG: {
					if (tag.equalsIgnoreCase("AppName")) {
						if (insideAppVerTag && text != null) {
							setAppName(text);
						}
					} else if (tag.equalsIgnoreCase("AppVersion")) {
						if (insideAppVerTag && text != null) {
							try {
								setVersionNum(Integer.parseInt(text));
							} catch (NumberFormatException e) {
								LogF.e(TAG, "Invalid AppVersion: " + text);
								// A bad version number returns false at once, though AppName may
								// already be stored if it came earlier.
								return false;
							}
						}
					} else if (tag.equalsIgnoreCase("Description")) {
						if (insideAppVerTag && text != null) {
							setDescription(text);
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
			return false;
		} catch (IOException e) {
			LogF.e(TAG, "Caught IOException", e);
			return false;
		}
		return true;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String mAppName) {
		this.mAppName = mAppName;
	}

	public int getVersionNum() {
		return mVersionNum;
	}

	public void setVersionNum(int mVersionNum) {
		this.mVersionNum = mVersionNum;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}
}
