/*
 * Reads an XML string with a pull parser and takes the integer in a demographicNo element inside a
 * demographicTo1 root, matching names without regard to case. parse returns true on success, after
 * which getDemographic returns the result. A fresh Demographic is built on each call, so a
 * document without demographicNo yields a number of 0. getDemographic is null until parse has
 * reached the point of building one.
 */
package com.velrerix.wfm.common.gpvisitinfo;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DemoGraphicNoParser
{
    private static final String NS = null;
    private static final String TAG = "DemographicTo1Parser";
    private static final String ROOT_TAG = "demographicTo1";

    /**
     * True between the root's start and end tags, so only a demographicNo inside the root is used.
     * Package-visible, and it keeps its value between parse calls.
     */
    boolean found = false;

    private Demographic demographic = null;


    public boolean parse( String xml ) {
        XmlPullParser parser;
        // A null input returns false and leaves any earlier result in place.
        if (xml == null)
            return false;
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();

            parserFactory.setNamespaceAware(true);

            parser = parserFactory.newPullParser();

            // Replaced on every call that gets this far, even if parse later returns false.
            demographic = new Demographic();

            parser.setInput(new StringReader(xml));

            int event = parser.getEventType();
            String text=null,name;
            while (event != XmlPullParser.END_DOCUMENT)
            {
                // getName is null for TEXT events, which is why the START_TAG branch checks for
                // null.
                name = parser.getName();

                switch (event) {

                    case XmlPullParser.START_TAG:
                        if( name != null && name.equalsIgnoreCase(ROOT_TAG) )
                            found = true;
                        text = null;
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:

                        // First thing to do on root! break out.
                        if (name.equalsIgnoreCase(ROOT_TAG)) {
                            found = false;
                            break;
                        }
                        else if (found && name.equalsIgnoreCase("demographicNo")
                                && demographic != null && text != null )
                        {
                            // text is cleared at each start tag, so an empty demographicNo is
                            // skipped. If several demographicNo elements appear, the last one
                            // wins.
                            demographic.setDemographicNo( Integer.parseInt( text.trim()));
                        }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogF.e(TAG,"Caught XmlPullParseException", e);
            return false;
        } catch (IOException e) {
            LogF.e(TAG,"Caught IOException", e);
            return false;
        } catch (NumberFormatException e) {
            LogF.e(TAG,"Caught NumberFormatException", e);
            return false;
        }

        return true;
    }

    public Demographic getDemographic() {
        return demographic;
    }

}
