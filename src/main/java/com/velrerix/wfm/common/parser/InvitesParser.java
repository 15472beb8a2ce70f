/*
 * Converts invite XML into Invite objects, returning either every Invite element as a list or the
 * first one as a single object. Both methods share one event loop: an Invite start tag creates the
 * object, text events keep the latest character data, and each field end tag copies non-null text
 * into the matching setter. Dates go through DateHelper.parseDateTime and reward amounts through
 * Integer.parseInt. Tag names match case-insensitively, and parse and I/O errors are logged rather
 * than thrown.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Invite;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class InvitesParser {
	private static final String TAG = "InvitesParser";

	/**
	 * Returns an empty list for null input. After a parse or I/O error the list keeps the invites
	 * whose end tag had already been reached.
	 */
	public List<Invite> parseList(String xmlString) {
		List<Invite> list = new ArrayList<Invite>();
		if (xmlString == null) {
			LogF.e(TAG, "parse: Data is null!");
			return list;
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xmlString));
			int eventType = xpp.getEventType();

			Invite anInvite = null;

			String text = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagname = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					text = null;
					// Start tag - create new Invite object
					if (tagname != null) {
						if (tagname.equalsIgnoreCase("Invite")) {
							anInvite = new Invite();
						}
					}
					break;
				case XmlPullParser.TEXT:
					// Data content (<InviteNum>1</InviteNum>)
					text = xpp.getText();
					break;
				case XmlPullParser.END_TAG:
					if (tagname.equalsIgnoreCase("Invite")) {
						/*
						 * At the end of the Invite tag That's the end this
						 * current invite
						 */
						if (anInvite != null) {
							list.add(anInvite);
						}
					} else if (tagname.equalsIgnoreCase("InviteNum")) {
						// Empty elements leave text null, so they are skipped and the setter for
						// that field is not called.
						if (anInvite != null && text != null) {
							anInvite.setInviteNum(text);
						}
					} else if (tagname.equalsIgnoreCase("Created")) {
						if (anInvite != null && text != null) {
							// Created, Claimed and Expires each pass the raw element text
							// unchanged to DateHelper.parseDateTime.
							anInvite.setCreated(DateHelper.parseDateTime(text));
						}
					} else if (tagname.equalsIgnoreCase("Claimed")) {
						if (anInvite != null && text != null) {
							anInvite.setClaimed(DateHelper.parseDateTime(text));
						}
					} else if (tagname.equalsIgnoreCase("Expires")) {
						if (anInvite != null && text != null) {
							anInvite.setExpires(DateHelper.parseDateTime(text));
						}
                    } else if (tagname.equalsIgnoreCase("InviteRewardAmount")) {
                        if (anInvite != null && text != null) {
                            try {
                                anInvite.setInviteRewardAmount(Integer
                                        .parseInt(text));
                            } catch (IllegalArgumentException e) {
                                LogF.e(TAG, "Invalid InviteRewardAmount: "
                                        + text);
                            }
                        }
                    } else if (tagname.equalsIgnoreCase(
                            "ClaimRewardAmount")) {
                        if (anInvite != null && text != null) {
                            try {
                                anInvite.setClaimRewardAmount(Integer
                                        .parseInt(text));
                            } catch (IllegalArgumentException e) {
                                LogF.e(TAG, "Invalid ClaimRewardAmount: "
                                        + text);
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("CustomerNum")
                            && anInvite != null && text != null) {
                        anInvite.setCustomerNum(text);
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
		return list;
	}

	/**
	 * Returns at the first Invite end tag, so later Invite elements in the same document are never
	 * read. Returns null for null input or when no Invite start tag appears, and a partly filled
	 * invite after a parse or I/O error.
	 */
	public Invite parse(String xmlString) {
		Invite anInvite = null;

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
					// Clearing text at each start tag keeps the whitespace before an empty element
					// from being taken as its value.
					text = null;
					// Start tag - create new Invite object
					if (tagname != null) {
						if (tagname.equalsIgnoreCase("Invite")) {
							anInvite = new Invite();
						}
					}
					break;
				case XmlPullParser.TEXT:
					// Data content (<InviteNum>1</InviteNum>)
					text = xpp.getText();
					break;
				case XmlPullParser.END_TAG:
					if (tagname.equalsIgnoreCase("Invite")) {
						/*
						 * At the end of the Invite tag This is the end of the
						 * Invite object
						 */
						return anInvite;
					} else if (tagname.equalsIgnoreCase("InviteNum")) {
						if (anInvite != null && text != null) {
							anInvite.setInviteNum(text);
						}
					} else if (tagname.equalsIgnoreCase("Created")) {
						if (anInvite != null && text != null) {
							anInvite.setCreated(DateHelper.parseDateTime(text));
						}
					} else if (tagname.equalsIgnoreCase("Claimed")) {
						if (anInvite != null && text != null) {
							anInvite.setClaimed(DateHelper.parseDateTime(text));
						}
					} else if (tagname.equalsIgnoreCase("Expires")) {
						if (anInvite != null && text != null) {
							anInvite.setExpires(DateHelper.parseDateTime(text));
						}
                    } else if (tagname.equalsIgnoreCase("InviteRewardAmount")) {
                        if (anInvite != null && text != null) {
                            try {
                                anInvite.setInviteRewardAmount(Integer
                                        .parseInt(text));
                            } catch (IllegalArgumentException e) {
                                LogF.e(TAG, "Invalid InviteRewardAmount: "
                                        + text);
                            }
                        }
                    } else if (tagname.equalsIgnoreCase(
                            "ClaimRewardAmount")) {
                        if (anInvite != null && text != null) {
                            try {
                                anInvite.setClaimRewardAmount(Integer
                                        .parseInt(text));
                            } catch (IllegalArgumentException e) {
                                LogF.e(TAG, "Invalid ClaimRewardAmount: "
                                        + text);
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("CustomerNum")
                            && anInvite != null && text != null) {
                        anInvite.setCustomerNum(text);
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
		// Reached only when no Invite end tag was processed: either no Invite element exists, so
		// this is null, or a parse or I/O error stopped the loop.
		return anInvite;
	}
}
