/*
 * Parses XML into a map from provider id to ProvidersDetails, each carrying a list of
 * ProviderVisitLengths. The expected nesting is a Providers root, then ProviderID (name, gender),
 * then VisitLengths, then VisitType (name, patienttovisitothers, canceltimeallowed), with the
 * VisitType text as the duration. A VisitType end tag appends to the current list, and a
 * ProviderID end tag attaches the list and files the details under the id. Each parse call
 * replaces the map.
 */
package com.velrerix.wfm.common.gpvisitinfo;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProvidersParser
{

    private static final String NS = null;
    private static final String TAG = "ProvidersParser";
    private static final String ROOT_TAG = "Providers";
    private static final String ProviderID_TAG = "ProviderID";
    private static final String VisitLengths_TAG = "VisitLengths";
    private static final String VisitType_TAG = "VisitType";

    /**
     * True between the Providers start and end tags; it is package-visible and kept between calls.
     */
    boolean found = false;

    private HashMap<String, ProvidersDetails> providersDetails = null;

    public boolean parse( String xml ) {
        XmlPullParser parser;
        if (xml == null)
            return false;
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();

            parserFactory.setNamespaceAware(true);
            parser = parserFactory.newPullParser();

            providersDetails=  new HashMap<String, ProvidersDetails> ();

            parser.setInput(new StringReader(xml));

            // The current provider, visit type and list follow the nesting. Each is reset to null
            // once stored, so stray tags do not attach to a finished entry.
            ProvidersDetails details = null;
            ProviderVisitLengths providerVisitLengths = null;
            List<ProviderVisitLengths> providerVisitLengthsList = null;

            int event = parser.getEventType();
            // text keeps the latest TEXT event. It is cleared at each VisitType start tag, so an
            // empty VisitType does not take the text of an earlier element.
            String text=null,name;
            while (event != XmlPullParser.END_DOCUMENT)
            {
                name = parser.getName();


                switch (event)
                {

                    case XmlPullParser.START_TAG:
                        if (name != null && name.equalsIgnoreCase(ROOT_TAG))
                            found = true;
                        else if (found && name != null && name.equalsIgnoreCase(ProviderID_TAG))
                        {
                            details = new ProvidersDetails();

                            String ProvName = parser.getAttributeValue(NS, "name");
                            String Sex = parser.getAttributeValue(NS, "gender");

                            if (ProvName != null)
                            {
                                details.setProviderId(ProvName);
                                details.setGender(Sex);
                            }
                        }
                        else if (found && details != null && name != null && name.equalsIgnoreCase(VisitLengths_TAG))
                        {
                            providerVisitLengthsList = new ArrayList<>();
                        }
                        else if (found && details != null && providerVisitLengthsList != null && name != null && name.equalsIgnoreCase(VisitType_TAG))
                        {
                            providerVisitLengths = new ProviderVisitLengths();
                            text = null;

                            String visitTypeName = parser.getAttributeValue(NS, "name");
                            String patientToVisitOthers = parser.getAttributeValue(NS, "patienttovisitothers");
                            String cancelTimeAllowed = parser.getAttributeValue(NS,"canceltimeallowed");

                            if (visitTypeName != null)
                            {
                                providerVisitLengths.setVisitTypeName(visitTypeName);

                                // True only when the attribute equals "TRUE", ignoring case; a
                                // missing or different value gives false.
                                providerVisitLengths.setPatientToVisitOthers ( "TRUE".equalsIgnoreCase(patientToVisitOthers) ?  true : false );

                                providerVisitLengths.setCancelTimeAllowed(cancelTimeAllowed);
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                    text = parser.getText();
                    break;


                    case XmlPullParser.END_TAG:

                        // Closing the root stops collection until another Providers start tag.
                        if ( name.equalsIgnoreCase(ROOT_TAG) )
                        {
                            found = false;
                            break;
                        }
                        else if (found && name.equalsIgnoreCase(ProviderID_TAG))
                        {
                            if ( details != null && text != null)
                            {
                                details.setProviderVisitLengths( providerVisitLengthsList );
                                // A repeated provider name replaces the earlier entry, list
                                // included.
                                providersDetails.put( details.getProviderId(), details );
                                details = null;
                                providerVisitLengthsList = null;
                            }
                        }
                        else if (found && name.equalsIgnoreCase(VisitLengths_TAG))
                        {
                            // This catches a VisitType that its own end tag did not add because it
                            // had no text, e.g. a self-closing <VisitType name="A"/> that comes
                            // last. That entry is added here with a null duration. An empty
                            // VisitType that is followed by another VisitType is instead
                            // overwritten.
                            if ( providerVisitLengthsList != null && providerVisitLengths != null)
                            {
                                providerVisitLengthsList.add( providerVisitLengths );
                                providerVisitLengths = null;
                            }
                        }
                        else if (found && name.equalsIgnoreCase(VisitType_TAG) && providerVisitLengths != null && text != null)
                        {
                            // The duration is stored untrimmed, so " 30 " keeps its spaces.
                            providerVisitLengths.setDuration( text );
                            providerVisitLengthsList.add( providerVisitLengths );
                            providerVisitLengths = null;
                        }
                }
                event = parser.next();
            }
        }
        catch (XmlPullParserException e) {
            LogF.e(TAG,"Caught XmlPullParseException", e);
            return false;
        }
        catch (IOException e) {
            LogF.e(TAG,"Caught IOException", e);
            return false;
        }
        return true;
    }

    public HashMap<String, ProvidersDetails> getProvidersDetails()
    {
        return providersDetails;
    }
}
