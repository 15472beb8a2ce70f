/*
 * Reads an XML configuration string and collects ConfigActivityComplete entries, each pairing an
 * activity code name with the next action to take. Only WorkActivityCode elements inside an
 * ActivityComplete root are used, and all their data comes from attributes on the start tag. The
 * parse method fills the list, which getComplete then returns. A parse or read exception is logged
 * and makes parse return false.
 */
package com.velrerix.wfm.common.config;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ActivityCompleteParser
{
    private static final String TAG = "ActivityCompleteParser";
    private static final String ROOT_TAG = "ActivityComplete";
    private static final String ACTIVITY_CODE_TAG = "WorkActivityCode";

    private static final String NS = null;

    /**
     * Holds the entries from the most recent parse call; it is null before any call.
     */
    private List<ConfigActivityComplete> mComplete;

    /**
     * Starts as true and is set to false when parsing throws; parse returns it.
     */
    boolean valid = true;

    public ActivityCompleteParser()
    {
    }

    public boolean parse(String xml)
    {
        mComplete = new ArrayList<ConfigActivityComplete>();
        ConfigActivityComplete ac;

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
  
            xpp.setInput(new StringReader(xml));
            int eventType = xpp.getEventType();
            // Because found is a local variable, each call starts outside the root element.
            boolean found = false;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String name = xpp.getName();
                switch (eventType)
                {
                case XmlPullParser.START_TAG:
                    if (name != null && name.equalsIgnoreCase(ROOT_TAG))
                    {
                        found = true;
                    }
                    else if (found && name != null && name.equalsIgnoreCase(ACTIVITY_CODE_TAG))
                    {
                        // Attributes are read when the activity code element opens
                        String wac = xpp.getAttributeValue(NS, "name");
                        String action = xpp.getAttributeValue(NS, "next");
                        // An entry is added only when both the name and next attributes are
                        // present; an element missing either one is skipped without a warning.
                        if (wac != null && action != null)
                        {
                            ac = new ConfigActivityComplete(wac, action);
                            mComplete.add(ac);
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    xpp.getText();
                    break;
                case XmlPullParser.END_TAG:
                    // Leaving the root stops collection, so WorkActivityCode elements that follow
                    // it are ignored.
                    if (name.equalsIgnoreCase(ROOT_TAG))
                    {
                        found = false;
                    }
                    break;
                }
                eventType = xpp.next();
            }
        }
        catch (XmlPullParserException e)
        {
            LogF.e(TAG, "Caught XmlPullParseException", e);
            valid = false;
        }
        catch (IOException e)
        {
            LogF.e(TAG, "Caught IOException", e);
            valid = false;
        }

        return valid;
    }

    public List<ConfigActivityComplete> getComplete()
    {
        return mComplete;
    }
}
