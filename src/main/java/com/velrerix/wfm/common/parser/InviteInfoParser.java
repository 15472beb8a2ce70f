/*
 * Reads an InviteInfo element from XML into an InviteInfo object using a namespace-aware pull
 * parser. Text events store the latest character data, and each field end tag converts it to an
 * integer and sets it. The InviteInfo end tag returns the object at once without reading further.
 * Invalid ValidDays or MaxClaims text makes the whole result null, while invalid reward amounts
 * are only logged and left unset.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.InviteInfo;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class InviteInfoParser {
	private static final String TAG = "InviteInfoParser";

	/**
	 * Returns null for null input, for a document with no InviteInfo start tag, or for a bad
	 * ValidDays or MaxClaims value. After a parse or I/O error it returns whatever was filled in
	 * before.
	 */
	public InviteInfo parse(String xmlString) {
		InviteInfo inviteInfo = null;

		if (xmlString == null) {
			LogF.e(TAG, "parse: Data is null!");
			return null;
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xmlString));
			int eventType = xpp.getEventType();

			String text = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagname = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					text = null;
					// Start tag - create new InviteInfo object
					if (tagname != null) {
						if (tagname.equalsIgnoreCase("InviteInfo")) {
							inviteInfo = new InviteInfo();
						}
					}
					break;
				case XmlPullParser.TEXT:
					// Data content (<ValidDays>365</ValidDays>)
					text = xpp.getText();
					break;
				case XmlPullParser.END_TAG:
					if (tagname.equalsIgnoreCase("InviteInfo")) {
						/*
						 * At the end of the InviteInfo tag This is the end of
						 * the InviteInfo object
						 */
						return inviteInfo;
					} else if (tagname.equalsIgnoreCase("ValidDays")) {
						// Empty elements leave text null and are skipped without a log entry, so
						// the setter is not called.
						if (inviteInfo != null && text != null) {
							try {
								inviteInfo.setValidDays(Integer.valueOf(text));
							} catch (NumberFormatException e) {
								LogF.e(TAG, "Invalid ValidDays [" + text + "]");
								// Discards the partly built object: for example
								// <ValidDays>abc</ValidDays> gives null even when every other
								// field was valid.
								return null;
							}
						}
                    } else if (tagname.equalsIgnoreCase("InviteRewardAmount")) {
                        if (inviteInfo!= null && text != null) {
                            try {
                                inviteInfo.setInviteRewardAmount(Integer
                                        .parseInt(text));
                            } catch (IllegalArgumentException e) {
                                LogF.e(TAG, "Invalid InviteRewardAmount: "
                                        + text);
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("ClaimRewardAmount")) {
                        if (inviteInfo!= null && text != null) {
                            try {
                                inviteInfo.setClaimRewardAmount(Integer
                                        .parseInt(text));
                            } catch (IllegalArgumentException e) {
                                LogF.e(TAG, "Invalid ClaimRewardAmount: "
                                        + text);
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("MaxClaims")) {
                        if (inviteInfo != null && text != null) {
                            try {
                                inviteInfo.setMaxClaims(Integer.valueOf(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid MaxClaims [" + text + "]");
                                return null;
                            }
                        }
                    }
                    // Set the data to null after handling it
                    text = null;
                    break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			LogF.e(TAG, "Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "Caught IOException", e);
		}

		return inviteInfo;
	}
}
