/*
 * Builds a list of Privilege objects from an XML response, one for each Privilege element, keeping
 * only the text of the PrivilegeName element as the name. It walks pull-parser events: a Privilege
 * start tag creates the object, text events hold the latest text, and the end tags store it.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Privilege;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrivilegeParser {
    private static final String TAG = "PrivilegeParser";

    /**
     * Never returns null: null input gives an empty list, and a parse error gives the privileges
     * finished before it.
     */
    public List<Privilege> parse(String data) {
        Privilege ret = null;
        List<Privilege> ret_lst = new ArrayList<Privilege>();
        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return ret_lst;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            int eventType = parser.getEventType();
            String l_text = null;
            String tagName = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, hence the null check in the start-tag branch
                // only.
                tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ((tagName != null) && (tagName.equalsIgnoreCase("Privilege"))) {
                            ret = new Privilege();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        l_text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("Privilege")) {
                            // A privilege is added at its end tag, so one still open when parsing
                            // fails is left out; names are matched without regard to letter case.
                            if (ret != null)
                                ret_lst.add(ret);
                        } else if (tagName.equalsIgnoreCase("PrivilegeName")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setName(l_text);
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
