/*
 * Parses XML into a map from provider id to GPScheduleDetails. Inside a GPSchedule root, each
 * ProviderID start tag creates a details object from its name, gender and practicetype attributes.
 * The Monday to Sunday child elements store their trimmed text under weekday numbers. The
 * ProviderID end tag then files the object under its id. Call parse first, then
 * getGPScheduleDetails; each parse call replaces the map.
 */
package com.velrerix.wfm.common.gpvisitinfo;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GPScheduleParser
{
    private static final String NS = null;
    private static final String TAG = "GPScheduleParser";
    private static final String ROOT_TAG = "GPSchedule";
    /**
     * All tag names are compared without regard to case.
     */
    private static final String ProviderID_TAG = "ProviderID";

    private static final String Monday_TAG = "Monday";
    private static final String Tuesday_TAG = "Tuesday";
    private static final String Wednesday_TAG = "Wednesday";
    private static final String Thursday_TAG = "Thursday";
    private static final String Friday_TAG = "Friday";
    private static final String Saturday_TAG = "Saturday";
    private static final String Sunday_TAG = "Sunday";

    /**
     * True between the GPSchedule start and end tags; it is package-visible and is carried between
     * parse calls.
     */
    boolean found = false;

    private HashMap<String, GPScheduleDetails> gPScheduleDetails = null;

    public boolean parse( String xml ) {
        XmlPullParser parser;
        if (xml == null)
            return false;
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();

            parserFactory.setNamespaceAware(true);

            parser = parserFactory.newPullParser();

            gPScheduleDetails = new HashMap<String, GPScheduleDetails>();

            parser.setInput(new StringReader(xml));

            int event = parser.getEventType();

            GPScheduleDetails details = null;
            // text holds the latest TEXT event. It is cleared at each start tag other than the
            // root and ProviderID, so an empty day does not take the hours of the day before; at a
            // ProviderID end tag it may be whitespace or text from an earlier element.
            String text=null,name;

            // The current provider's day map. It is null outside a ProviderID, so day elements
            // outside any provider are ignored.
            HashMap<Integer, String> hashWeekdays = null;

            while (event != XmlPullParser.END_DOCUMENT)
            {
                name = parser.getName();

                switch (event) {


                    case XmlPullParser.START_TAG:
                        if( name != null && name.equalsIgnoreCase(ROOT_TAG) )
                        {
                            found = true;
                        }
                        else if (found && name != null && name.equalsIgnoreCase(ProviderID_TAG))
                        {
                            details = new GPScheduleDetails();
                            hashWeekdays = new HashMap<Integer, String>();
                            String ProvName = parser.getAttributeValue(NS, "name");
                            String Sex = parser.getAttributeValue(NS, "gender");
                            String practiceType = parser.getAttributeValue(NS, "practicetype");

                            // Without a name attribute no attribute is copied, and the entry is
                            // later stored under a null key, which HashMap allows.
                            if( ProvName != null)
                            {
                                details.setProviderId(ProvName);
                                details.setGender(Sex);
                                details.setPracticeType(practiceType);
                            }
                        }
                        else
                        {
                            text = null;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:

                        // After the root closes, later elements are ignored until another
                        // GPSchedule start tag.
                        if (name.equalsIgnoreCase(ROOT_TAG))
                        {
                            found = false;
                            break;
                        }
                        else if (found && name.equalsIgnoreCase(ProviderID_TAG))
                        {
                            if ( details != null && text != null)
                            {
                                details.setWeekDays (hashWeekdays);
                                // A second ProviderID with the same name replaces the earlier
                                // entry. Resetting both references stops later day tags from being
                                // added to a provider that is already stored.
                                gPScheduleDetails.put( details.getProviderId(), details );
                                details = null;
                                hashWeekdays = null;
                            }
                        }
                        else if (found && name.equalsIgnoreCase(Monday_TAG) && hashWeekdays != null && text != null )
                        {
                            // Days are numbered like java.util.Calendar's DAY_OF_WEEK values,
                            // Sunday 1 through Saturday 7. For example, <Monday> 9-17 </Monday>
                            // stores 2 mapped to "9-17".
                            hashWeekdays.put( 2, text.trim());
                        }
                        else if (found && name.equalsIgnoreCase(Tuesday_TAG) && hashWeekdays != null && text != null )
                        {
                            hashWeekdays.put( 3, text.trim());
                        }
                        else if (found && name.equalsIgnoreCase(Wednesday_TAG) && hashWeekdays != null && text != null )
                        {
                            hashWeekdays.put( 4, text.trim());
                        }
                        else if (found && name.equalsIgnoreCase(Thursday_TAG) && hashWeekdays != null && text != null )
                        {
                            hashWeekdays.put( 5, text.trim());
                        }
                        else if (found && name.equalsIgnoreCase(Friday_TAG) && hashWeekdays != null && text != null )
                        {
                            hashWeekdays.put( 6, text.trim());
                        }
                        else if (found && name.equalsIgnoreCase(Saturday_TAG) && hashWeekdays != null && text != null )
                        {
                            hashWeekdays.put( 7, text.trim());
                        }
                        else if (found && name.equalsIgnoreCase(Sunday_TAG) && hashWeekdays != null && text != null )
                        {
                            hashWeekdays.put( 1, text.trim());
                        }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogF.e(TAG,"Caught XmlPullParseException", e);
            // On a parse error false is returned, but the map keeps the providers stored before
            // the error.
            return false;
        } catch (IOException e) {
            LogF.e(TAG,"Caught IOException", e);
            return false;
        }

        return true;
    }

    public HashMap<String, GPScheduleDetails> getGPScheduleDetails()
    {
        return gPScheduleDetails;
    }

}
