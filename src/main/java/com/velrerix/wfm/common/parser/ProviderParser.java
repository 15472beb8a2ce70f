/*
 * Turns an XML string into a list of ProvidersItem objects by walking pull-parser events. Each
 * Item start tag opens a new item, and the text of a firstName or lastName child is copied onto
 * that item when the child closes. The Item end tag appends the item to the list. Null input,
 * malformed XML and read errors are all logged, and the method returns whatever list it has built
 * so far, so callers never get null back.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.ProvidersItem;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProviderParser {

    private static final String TAG = "ProviderParser";

    public List<ProvidersItem> parse(String data){
        List<ProvidersItem> items = new ArrayList<>();
        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return items;
        }
        String text = null;
        try{
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( new StringReader( data ) );
            int eventType = xpp.getEventType();
            ProvidersItem prov = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname = xpp.getName();
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        // Clearing the text here means an empty element such as <firstName/>
                        // leaves the field unset instead of picking up whitespace from before it.
                        text = null;
                        // Matching ignores case and uses the local name because the factory is
                        // namespace aware, so both ITEM and a prefixed p:Item open an item.
                        if ((tagname != null) && tagname.equalsIgnoreCase("Item")){
                            prov = new ProvidersItem();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if ((tagname != null) && tagname.equalsIgnoreCase("Item")){
                            if (prov != null) items.add(prov);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("firstName")){
                            if ((prov != null) && (text != null)) prov.setFirstName(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("lastName")){
                            if ((prov != null) && (text != null)) prov.setLastName(text);
                        }
                        // Reset after each end tag so one child's text is not applied again at a
                        // later end tag.
                        text = null;
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        }catch(XmlPullParserException e){
            LogF.e(TAG, "Caught XmlPullParseException", e);

        }catch(IOException e){
            LogF.e(TAG, "Caught IOException", e);

        }
        return items;
    }
}
