/*
 * Reads one ZoomMeeting from XML with an XmlPullParser in a single pass. The ZoomMeeting start tag
 * creates the object and text events keep the latest content. The end tags MeetingID, ActivityNum,
 * MeetingNum, MeetingPassword and Started, matched ignoring case, copy that text in as plain
 * strings. Null input gives null, and XML or read errors are logged while the meeting built so far
 * is returned.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.ZoomMeeting;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZoomMeetingParser 
{
	private static final String TAG = "ZoomMeetingParser";

	/**
	 * The result is the object made at the last ZoomMeeting start tag, because the closing tag
	 * keeps it. If no such tag appears, the result is null and every field tag is ignored. An
	 * empty field element sets null, since text is cleared both at each start tag and after each
	 * non-root end tag.
	 */
	public ZoomMeeting parse(String zmeetingXml) 
	{
        int event;
        String tag = null;
        String text = null;
        
        ZoomMeeting zoomMeeting = null;        
		
        if (zmeetingXml == null) {
			LogF.e(TAG, "parse: Data is null!");
			return null;
		}
        
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(zmeetingXml));
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                tag = parser.getName();
                switch (event) 
                {
                	case XmlPullParser.START_TAG:
                		// Clearing here means whitespace or content from an earlier element cannot
                		// reach the next field's setter.
                		text = null;
                		if (tag!=null && tag.equalsIgnoreCase("ZoomMeeting")) {
                			zoomMeeting = new ZoomMeeting();

                		}
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;			                        
                    case XmlPullParser.END_TAG:		// We will assign the values when we hit a closing tag.
                        if (tag.equalsIgnoreCase("ZoomMeeting")) 
                        {                      		   
                    		// Keep the meeting, it is the result
                    	}
                        else
                        {
                            if (tag.equalsIgnoreCase("MeetingID")) 
                            {
                                if (zoomMeeting != null) 
                                {
                                    zoomMeeting.setMeetingID(text);
                                }
                            }
                            else if (tag.equalsIgnoreCase("ActivityNum")) 
                            {
                                if (zoomMeeting != null) 
                                {
                                    zoomMeeting.setActivityNum(text);
                                }
                            }
                            else if (tag.equalsIgnoreCase("MeetingNum")) 
                            {
                                if (zoomMeeting != null) 
                                {
                                    zoomMeeting.setMeetingNum(text);
                                }
                            }
                            else if (tag.equalsIgnoreCase("MeetingPassword")) 
                            {
                                if (zoomMeeting != null) 
                                {
                                    zoomMeeting.setMeetingPassword(text);
                                }
                            }
                            else if (tag.equalsIgnoreCase("Started")) 
                            {
                                if (zoomMeeting != null) 
                                {
                                    // Stored as the raw text; no date parsing happens in this
                                    // parser.
                                    zoomMeeting.setStarted(text);
                                }
                            }
                            // Clear the text so an empty element doesn't take the previous value
                            text = null;
                        }
                }
                // Advancing at the end of the body lets START_DOCUMENT, the first event, pass
                // through the switch untouched.
                event = parser.next();
            }

        } catch (XmlPullParserException e) {
			LogF.e(TAG, "parse() Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "parse() Caught IOException", e);
		}
        
        return zoomMeeting;
	}	
}
