/*
 * Reads a list of AttachmentData records from an XML response in one XmlPullParser pass. An
 * Attachment start tag opens a record, every start tag clears buffered text, and each end tag
 * copies that text into the open record's field chosen by local name, compared case-insensitively;
 * the closing Attachment tag appends the record and clears the pointer. Bad enum or number text is
 * logged, with FileType falling back to FILE, and malformed XML yields the records collected so
 * far.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.AttachmentTypeEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AttachmentDataParser {

	private static final String TAG = "AttachmentDataParser";

	public List<AttachmentData> parse(String result) {

		List<AttachmentData> items = new ArrayList<AttachmentData>();
		// Open attachment; null before the first Attachment start tag and after each one closes,
		// so leaf elements outside an attachment are ignored.
		AttachmentData item = null;

		if (result == null) {
			// Null input returns an empty list, with no log entry.
			return items;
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
				// always set on end tags.
				String tag = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG: {
					text = null;
					if (tag != null && tag.equalsIgnoreCase("Attachment")) {
						item = new AttachmentData();
					}
					break;
				}
				case XmlPullParser.TEXT: {
					// text keeps the last character data seen and is cleared at each start tag, so
					// it is meaningful only at the end tag of a leaf element.
					text = parser.getText();
					break;
				}
				case XmlPullParser.END_TAG: {
					if (tag.equalsIgnoreCase("Attachment")) {
                        if (item != null) {
                            items.add(item);
                            // ! Reset item pointer (new item should be created during further parsing)
                            item = null;
                        }
                    } else if (tag.equalsIgnoreCase("FileName")) {
						if (item != null && text != null) {
							item.setFileName(text);
						}
					} else if (tag.equalsIgnoreCase("FilePath")) {
						if (item != null && text != null) {
							item.setFilePath(text);
						}
					} else if (tag.equalsIgnoreCase("FileDate")) {
						if (item != null && text != null) {
							item.setFileDate(text);
						}
					} else if (tag.equalsIgnoreCase("FileType")) {
						if (item != null && text != null) {
							try {
								item.setFileType(AttachmentTypeEnum
										.valueOf(text));
							} catch (IllegalArgumentException e) {
								LogF.e(TAG,
										"Failed to parse AttachmentTypeEnum ["
												+ text + "]. Default to FILE.");
								// An unknown or untrimmed FileType falls back to FILE instead of
								// leaving the type unset.
								item.setFileType(AttachmentTypeEnum.FILE);
							}
						}
					} else if (tag.equalsIgnoreCase("Folder")) {
						if (item != null && text != null) {
							item.setFolder(text);
						}
					} else if (tag.equalsIgnoreCase("Comments")) {
						if (item != null && text != null) {
							item.setComments(text);
						}
					} else if (tag.equalsIgnoreCase("RequestID")) {
						if (item != null && text != null) {
							try {
								// Integer.valueOf boxes the parsed number; a non-numeric or
								// out-of-range RequestID is logged and left unset.
								item.setRequestID(Integer.valueOf(text));
							} catch (NumberFormatException e) {
								LogF
										.e(TAG,
												"Invalid integer for field <RequestID>. Ignoring.");
							}
						}
					} else if (tag.equalsIgnoreCase("Queued")) {
						if (item != null && text != null) {
							// Boolean.valueOf gives true only for 'true' in any letter case and
							// never throws, so 'TRUE' is true while 'yes', '1' or ' true' become
							// false.
							item.setQueued(Boolean.valueOf(text));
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
			// Malformed XML ends the loop; attachments closed before the error remain in the
			// returned list.
			LogF.e(TAG, "Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "Caught IOException", e);
		}
		return items;
	}
}
