package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses the standard responses after sending a Logon request
 * 
 * Sample XML
 * <Message>
 *  <message>Successfully logged on</message>
 * </Message>
 */
public class LogonResponseParser {
	private static final String TAG = "LogonResponseParser";
	private static final String TAG_MESSAGE = "message"; // Generic message tag
	private static final String TAG_ACCESS_TOKEN = "accessToken"; 

	private boolean mLogonSuccessful = false;
	private String mAccessToken = null;
	private String mMessage = null;
	
	/**
	 * Kicks off the parsing upon construction.  It's the responsibility
	 * of the calling class to check if parsing was successful.
	 * See: getIsLogonSuccessful().
	 * 
	 * @param xmlString The XML to be parsed.
	 */
	public LogonResponseParser(String xmlString) {
		// All results are fixed here, and the getters only report what this call found.
		parse(xmlString);
	}
	
	private void parse(String xmlString) {
		if (xmlString == null) {
			LogF.e(TAG, "parse: Data is null!");
			mLogonSuccessful = false;
			return;
		}
		try {
            XmlPullParserFactory factory = XmlPullParserFactory
            		.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            String text = null;
            xpp.setInput(new StringReader(xmlString));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname = xpp.getName();
                switch (eventType) {

                case XmlPullParser.TEXT:
                    // Data content (<message>Successfully logged on</message>)
                    text = xpp.getText();
                    break;
                case XmlPullParser.END_TAG:
                    // TAG_MESSAGE is matched exactly, so the outer Message end tag does not
                    // land here. Text is not reset after end tags, so mMessage holds the last
                    // text read before the final message end tag.
                    if (tagname.equals(TAG_MESSAGE)) {
                        // Success needs this exact phrase, ignoring case, and surrounding
                        // whitespace fails the match. Once true, only a parse or read error clears
                        // the flag.
                        if ((text != null) && (text.equalsIgnoreCase("Successfully logged on")))
                            mLogonSuccessful = true;
                        mMessage = text;
                    } else if(tagname.equalsIgnoreCase(TAG_ACCESS_TOKEN)){
                        if (text != null) {
                            // With several accessToken elements, the last one with text is kept.
                            mAccessToken = text;
                        }
                    }
                    break;

                }
                eventType = xpp.next();
            }	
		 } catch (XmlPullParserException e) {
	         LogF.e(TAG, "Caught XmlPullParseException", e);
	         // A failure after the success message was read still reports the logon as
	         // unsuccessful.
	         mLogonSuccessful = false;
	     } catch (IOException e) {
	    	 LogF.e(TAG, "Caught IOException", e);
	    	 mLogonSuccessful = false;
	     }
	}
	
	public boolean getIsLogonSuccessful() {
		return this.mLogonSuccessful;
	}

    public String getAccessToken() {
        return this.mAccessToken;
    }

	public String getMessage() {
		return this.mMessage;
	}
}
