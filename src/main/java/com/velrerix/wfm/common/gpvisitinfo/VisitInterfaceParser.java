/*
 * Parses XML into a map from channel name to VisitChannel. Each VisitChannel element supplies the
 * name from its attribute and the value from its trimmed text. VisitChannel elements are read
 * wherever they appear, whether inside the VisitInterface root or not. parse replaces the map on
 * each call, and getVisitInterface returns it.
 */
package com.velrerix.wfm.common.gpvisitinfo;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VisitInterfaceParser
{
    private static final String NS = null;
    private static final String TAG = "VisitInterfaceParser";
    private static final String ROOT_TAG = "VisitInterface";

    boolean found = false;

    private HashMap<String, VisitChannel> mVisitInterface = null;

    public boolean parse( String xml ) {
        XmlPullParser parser;
        // A null input returns false and keeps the previous map.
        if (xml == null)
            return false;

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parser = parserFactory.newPullParser();

            mVisitInterface = new HashMap<String, VisitChannel>();

            parser.setInput(new StringReader(xml));

            VisitChannel visitChannel = null;
            int event = parser.getEventType();

            String text = null, name;

            while (event != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();

                switch (event) {

                    case XmlPullParser.START_TAG:
                        if (name != null && name.equalsIgnoreCase(ROOT_TAG))
                            found = true;
                        else if (name != null && name.equalsIgnoreCase("VisitChannel")) {

                            visitChannel = new VisitChannel();
                            text = null;

                            String channelName = parser.getAttributeValue(NS, "name");

                            // Without a name attribute the channel is still stored, but under a
                            // null key.
                            if (channelName != null) {
                                visitChannel.setmName(channelName);
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if (name.equalsIgnoreCase("VisitChannel") && visitChannel != null && text != null) {
                            // text is cleared at each VisitChannel start tag, so an empty VisitChannel
                            // is not stored; otherwise the last text seen before its end tag, trimmed.
                            visitChannel.setValue(text.trim());
                            // A repeated channel name replaces the earlier channel.
                            mVisitInterface.put(visitChannel.getmName(), visitChannel);
                            visitChannel = null;
                        }
                        break;

                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogF.e(TAG, "Caught XmlPullParseException", e);
            // On failure false is returned, and channels stored before the error remain in the
            // map.
            return false;
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
            return false;
        }
        return true;
    }

    public HashMap<String, VisitChannel> getVisitInterface() {
        return mVisitInterface;
    }
}
