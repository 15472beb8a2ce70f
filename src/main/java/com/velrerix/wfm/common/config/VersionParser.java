package com.velrerix.wfm.common.config;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Determines the version of the configuration contents by parsing
 * the Configuration tag.
 *
 */
public class VersionParser {

    private final static String ROOT_TAG = "Configuration";
    private static final String TAG = "VersionParser";

    private ConfigVersion mVersion;

    public VersionParser(){
        mVersion = new ConfigVersion();
    }

    /**
     * Returns true only on reaching the closing Configuration tag, when the version fields have
     * already been filled. Returns false on a parse error, an IO error, or a document that ends
     * without that tag.
     */
    public boolean parse(String configXML)
    {
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            StringReader reader = new StringReader(configXML);
            parser.setInput(reader);
            int eventType = parser.getEventType();
            String text = null;

            /*
             * Loop and grab the version info. The version information
             * exists and we are done as soon as we hit the end Configuration
             * document tag.
             */
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                 // Get the name of the tag
                 String name = parser.getName();

                 // Act according to the current tag name and event type
                 switch (eventType)
                 {
                       case XmlPullParser.START_TAG:
                            text = "";
                            // Search for the <Configuration> tag so we can get the version #
                           if ((name != null) && name.equalsIgnoreCase(ROOT_TAG)) {
                               LogF.d(TAG, "Found Configuration tag");
                           }
                           break;

                        case XmlPullParser.TEXT:
                            // Holds the most recent text event, so at the closing VersionNum or
                            // VersionComment tag it is that element's content.
                            text = parser.getText();
                            break;

                        case XmlPullParser.END_TAG:
                            // Tag names are compared without regard to case, so "configuration"
                            // also ends the parse.
                            if(name.equalsIgnoreCase(ROOT_TAG)){
                                // Returning here means nothing after the closing root tag is read.
                                return true; /* we're done!*/
                            }
                            else if(name.equalsIgnoreCase("VersionNum")){
                                if(mVersion != null){
                                    if(text != null)
                                        mVersion.setVersionNum(text);
                                }
                            }
                            else if(name.equalsIgnoreCase("VersionComment")){
                                if((mVersion != null) && (text != null)){
                                    mVersion.setVersionComment(text);
                                }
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

        // This is also reached after either exception is logged.
        LogF.d(TAG, "Failed to find version information in configuration.");
        return false;
    }

    public ConfigVersion getVersion(){
        return mVersion;
    }
}
