/*
 * Parses XML into a map from visit type name to NextVisitGapVisitType. Inside a NextVisitGap root,
 * each VisitType start tag builds an object from its name and servicecode attributes. Its end tag
 * sets the trimmed text as the value and stores the object under the name. For example, <VisitType
 * name="A" servicecode="X"> 14 </VisitType> maps "A" to a value of "14". parse replaces the map on
 * each call, and getNextVisitGap returns it.
 */
package com.velrerix.wfm.common.gpvisitinfo;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NextVisitGapParser
{

    private static final String NS = null;
    private static final String TAG = "NextVisitGapParser";
    private static final String ROOT_TAG = "NextVisitGap";

    /**
     * True only between the root's start and end tags, so VisitType elements outside the root are
     * skipped; it is package-visible and kept between calls.
     */
    boolean found = false;

    private HashMap<String, NextVisitGapVisitType> nextVisitGapVisitType = null;

    public boolean parse( String xml ) {
        XmlPullParser parser;
        if (xml == null)
            return false;
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();

            parserFactory.setNamespaceAware(true);

            parser = parserFactory.newPullParser();

            nextVisitGapVisitType = new HashMap<String, NextVisitGapVisitType>();

            parser.setInput(new StringReader(xml));

            int event = parser.getEventType();

            // The visit type being read; it is null between elements, so text outside a VisitType
            // is never stored.
            NextVisitGapVisitType nextVisitGapVisit = null;
            String text=null,name;
            while (event !=XmlPullParser.END_DOCUMENT)
            {
                name = parser.getName();

                switch (event) {

                    case XmlPullParser.START_TAG:
                        if (name != null && name.equalsIgnoreCase(ROOT_TAG))
                            found = true;
                        else if (found && name != null && name.equalsIgnoreCase("VisitType"))
                        {
                            nextVisitGapVisit = new NextVisitGapVisitType();
                            text = null;

                            String visitTypeID = parser.getAttributeValue( NS,"name");
                            String serviceCode = parser.getAttributeValue( NS,"servicecode");

                            // With no name attribute the service code is not copied either, and
                            // the object ends up under a null key.
                            if  ( visitTypeID != null)
                            {
                                nextVisitGapVisit.setName (visitTypeID);
                                nextVisitGapVisit.setServiceCode(serviceCode);
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        // Closing the root stops collection until another NextVisitGap start tag.
                        if (name.equalsIgnoreCase(ROOT_TAG)) {
                            found = false;
                            break;
                        }
                        else if (found && name.equalsIgnoreCase("VisitType") && nextVisitGapVisit != null && text != null)
                        {
                            // This is the trimmed text of the most recent TEXT event. text is
                            // cleared at each VisitType start tag, so an empty VisitType is not
                            // stored.
                            nextVisitGapVisit.setValue( text.trim() );
                            // A repeated name replaces the earlier entry.
                            nextVisitGapVisitType.put( nextVisitGapVisit.getName(), nextVisitGapVisit);
                            nextVisitGapVisit = null;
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
        }
        // Returns true even if no VisitType was found, leaving the map empty.
        return true;
    }

    public HashMap<String, NextVisitGapVisitType> getNextVisitGap()
    {
        return nextVisitGapVisitType;
    }

}
