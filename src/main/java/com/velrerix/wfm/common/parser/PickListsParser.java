/*
 * Turns an XML response into a list of PickList objects, one per PickList element, by walking
 * pull-parser events. A PickList start tag creates a new object, text events hold the latest text,
 * and the Name, InternalName, Description and BusinessName end tags copy that text into the
 * current object. Tag names are compared without regard to letter case and at any depth. The
 * method is static and keeps no state between calls.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.PickList;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PickListsParser {
    private static final String TAG = "PickListsParser";

    /**
     * Null input returns null, not an empty list; a parse error returns the lists whose end tag
     * was already reached.
     */
    public static List<PickList> parseList(String data) {
        PickList ret = null;
        if (data == null) {
            LogF.e(TAG, "parseList: data is null!");
            return null;
        }
        List<PickList> ret_lst = new ArrayList<PickList>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            int eventType = parser.getEventType();
            String l_text = null;
            String tagName = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Clearing the text at each start tag leaves a field unset when its
                        // element is empty, instead of filling it with whitespace that came
                        // before.
                        l_text = null;
                        if ((tagName != null) && (tagName.equalsIgnoreCase("PickList"))) {
                            // Each PickList start tag replaces ret, so the fields that follow go
                            // to the list currently open.
                            ret = new PickList();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        l_text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("PickList")) {
                            // Lists are added at their end tag, in document order, so one still
                            // open when parsing fails is left out.
                            ret_lst.add(ret);
                        } else if (tagName.equalsIgnoreCase("Name")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setName(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("InternalName")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setInternalName(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("Description")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setDescription(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("BusinessName")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setBusinessName(l_text);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }
        return ret_lst;
    }

}
