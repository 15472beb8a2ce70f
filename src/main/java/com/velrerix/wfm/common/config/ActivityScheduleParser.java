/*
 * Reads an ActivitySchedule XML string into a map from activity code name to a resolved colour
 * value. parse walks the pull-parser events once and tracks whether it is inside the
 * ActivitySchedule element. For each WorkActivityCode found there with both name and colour
 * attributes, it looks the colour word up in the app's colour resources through the given Context.
 */
package com.velrerix.wfm.common.config;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ActivityScheduleParser
{
    private static final String      TAG          = "ActivityScheduleParser";
    private static final String      NS           = null;    // name space

    /**
     * A new map is made on every parse call and returned directly, so a map from an earlier call
     * is not changed by a later one.
     */
    private HashMap<String, Integer> mItems;

    /**
     * Returns an empty map for null input; on malformed XML or a read error the exception is
     * logged and the entries read before it are returned.
     */
    public HashMap<String, Integer> parse(Context context, String xmlStr)
    {
        int     eventType;
        String  tag, name, colour;
        // Set by the ActivitySchedule start tag and cleared by its end tag; WorkActivityCode
        // elements outside it are ignored.
        boolean inSchedule;

        mItems = new HashMap<String, Integer>();

        if( xmlStr == null )
            return mItems;

        try
        {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);

            XmlPullParser parser = pullParserFactory.newPullParser();

            parser.setInput(new StringReader(xmlStr));

            eventType = parser.getEventType();
            inSchedule = false;

            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                tag = parser.getName();

                switch(eventType)
                {
                    case XmlPullParser.START_TAG:
                        if( tag != null && tag.equalsIgnoreCase("ActivitySchedule") )
                        {
                            inSchedule = true;
                        }
                        else if( tag != null && tag.equalsIgnoreCase("WorkActivityCode") && inSchedule )
                        {
                            name   = parser.getAttributeValue(NS, "name");
                            colour = parser.getAttributeValue(NS, "colour");

                            LogF.d(TAG, "Activity Code [" + name + "], colour [" + colour + "]");

                            // An element missing either attribute is skipped; a repeated name
                            // keeps the colour of its last occurrence.
                            if( name != null && colour != null )
                            {
                                int colourID;

                                // Colour words match case-insensitively, so Red and RED both give
                                // the red resource; any word not listed falls back to blue.
                                if( colour.equalsIgnoreCase("dark_brown") )
                                    colourID = ContextCompat.getColor(context, R.color.dark_brown);
                                else if( colour.equalsIgnoreCase("red") )
                                    colourID = ContextCompat.getColor(context, R.color.red);
                                else if( colour.equalsIgnoreCase("orange") )
                                    colourID = ContextCompat.getColor(context, R.color.orange);
                                else if( colour.equalsIgnoreCase("light_brown") )
                                    colourID = ContextCompat.getColor(context, R.color.light_brown);
                                else if( colour.equalsIgnoreCase("gold") )
                                    colourID = ContextCompat.getColor(context, R.color.gold);
                                else if( colour.equalsIgnoreCase("green") )
                                    colourID = ContextCompat.getColor(context, R.color.green);
                                else if( colour.equalsIgnoreCase("dark_green") )
                                    colourID = ContextCompat.getColor(context, R.color.dark_green);
                                else if( colour.equalsIgnoreCase("teal") )
                                    colourID = ContextCompat.getColor(context, R.color.teal);
                                else if( colour.equalsIgnoreCase("blue") )
                                    colourID = ContextCompat.getColor(context, R.color.blue);
                                else if( colour.equalsIgnoreCase("cobalt") )
                                    colourID = ContextCompat.getColor(context, R.color.cobalt);
                                else if( colour.equalsIgnoreCase("light_purple") )
                                    colourID = ContextCompat.getColor(context, R.color.light_purple);
                                else if( colour.equalsIgnoreCase("dark_purple") )
                                    colourID = ContextCompat.getColor(context, R.color.dark_purple);
                                else
                                    colourID = ContextCompat.getColor(context, R.color.blue);

                                // Stores the colour int that ContextCompat.getColor resolved, so
                                // callers can apply it without another resource lookup.
                                mItems.put(name, colourID);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // An end tag always carries a name, so tag is not null-checked here.
                        if( inSchedule && tag.equalsIgnoreCase("ActivitySchedule") )
                        {
                            inSchedule = false;
                        }
                        break;
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            LogF.e(TAG, "Caught XmlPullParseException", e);
        }
        catch (IOException e)
        {
            LogF.e(TAG, "Caught IOException", e);
        }

        return mItems;
    }
}
