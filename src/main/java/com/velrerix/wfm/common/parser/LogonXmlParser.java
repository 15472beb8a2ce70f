/*
 * Builds a LogonXml from a Logon document, reading the logo name and background colour with a
 * namespace-aware pull parser. A Logon start tag creates the object, text events keep the latest
 * character data, and the LogoName and BackgroundColour end tags copy that text in before it is
 * cleared. Returns null for null input or when no Logon start tag is seen. Errors are logged, and
 * the partly filled object is returned.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.LogonXml;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LogonXmlParser {
    private static final String TAG = "LogonXmlParser";
    private static final String ROOT = "Logon";
    
    public static LogonXml parse(String xmlString) {
        LogonXml logonXml = null;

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
                // Start tags do not clear text here, so an element's value is the last text read
                // since the previous end tag. For an empty element that can be the whitespace
                // before it.
                case XmlPullParser.START_TAG:
                    // Start tag - create new LogonXml object
                    if (tagname != null) {
                        if (tagname.equalsIgnoreCase(ROOT)) {
                            logonXml = new LogonXml();
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Data content (<LogoName>logo</LogoName>)
                    text = xpp.getText();
                    break;
                case XmlPullParser.END_TAG:
                    if (tagname.equalsIgnoreCase("LogoName")) {
                        if (logonXml != null) {
                            // LogoName is set even when text is null, while BackgroundColour below
                            // is set only for non-empty text, so an empty colour element leaves
                            // any earlier value in place.
                            logonXml.setLogoName(text);
                        }
                    } else if (tagname.equalsIgnoreCase(
                            "BackgroundColour")) {
                        if (logonXml != null && text != null && !text.isEmpty()) {
                            logonXml.setBackgroundColour(text);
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

        return logonXml;
    }
}
