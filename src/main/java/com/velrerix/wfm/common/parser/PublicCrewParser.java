/*
 * Reads crew records out of XML, either a single record or every record in a document. Both
 * methods drive the same pull-parser loop. A PublicCrew start tag creates a fresh object, and the
 * last text seen is held in a local and applied to that object when a known child element closes,
 * then cleared. Numeric children are parsed with a logged fallback value instead of failing. parse
 * stops at the first PublicCrew end tag and returns that object, while parseList appends each
 * finished object and carries on to the end of the document.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PublicCrewParser {

    private static final String TAG = "PublicCrewParser";

    /**
     * Returns null for null input and for a document with no PublicCrew element. Any child tag
     * seen before the first PublicCrew start tag is ignored because retObject is still null at
     * that point.
     */
    public PublicCrew parse(String data){

        PublicCrew retObject = null;
        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return retObject;
        }
        String text = null;
        try{
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return the local part of a tag, so prefixed tags
            // still match the names below.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( new StringReader( data ) );
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, which is why every tag comparison below checks
                // for null first.
                String tagname = xpp.getName();
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        // The match ignores case. A second PublicCrew start tag arriving before an
                        // end tag replaces the object being filled and discards it.
                        if ((tagname != null) && tagname.equalsIgnoreCase("PublicCrew")){
                            retObject = new PublicCrew();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Only the most recent text event is kept, so the value applied at an end
                        // tag is the text just before it; for example, <Name>Crew A</Name> sets
                        // the name to Crew A.
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if ((tagname != null) && tagname.equalsIgnoreCase("PublicCrew")){
                            // Returning here ignores everything after the first crew, including
                            // any later PublicCrew elements; parseList handles documents that hold
                            // several.
                            return retObject;
                        }else if((tagname != null) && tagname.equalsIgnoreCase("AverageRating")){
                            // The log line shows a user ID only if UserID appeared earlier in the
                            // element. Double.parseDouble accepts forms such as 4.5, 1e1 or a
                            // value with surrounding spaces. Text such as n/a falls back to a null
                            // rating rather than aborting the parse.
                            if ((retObject != null) && (text != null))
                                try{
                                    retObject.setAverageRating((Double.parseDouble(text)));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Failed to parse AverageRating for user [" + retObject.getUserID() + "]. Value [" + text + "]");
                                    retObject.setAverageRating(null);
                                }
                        }else if((tagname != null) && tagname.equalsIgnoreCase("LabourRate")){
                            // Same rule as AverageRating: a bad value leaves the rate null and
                            // parsing continues.
                            if ((retObject != null) && (text != null))
                                try{
                                    retObject.setLabourRate((Double.parseDouble(text)));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Failed to parse LabourRate for user [" + retObject.getUserID() + "]. Value [" + text + "]");
                                    retObject.setLabourRate(null);
                                }
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("Name")){
                            // Plain string fields are copied as they are, with no trimming, so any
                            // whitespace inside the element is kept.
                            if ((retObject != null) && (text != null)) retObject.setName(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("Description")){
                            if ((retObject != null) && (text != null)) retObject.setDescription(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("UserID")){
                            // UserID is stored as text. A repeated child of any field overwrites
                            // the earlier value within the same crew.
                            if ((retObject != null) && (text != null)) retObject.setUserID(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("ImagePath")){
                            if ((retObject != null) && (text != null)) retObject.setImagePath(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("Latitude")){
                            // Coordinates are kept as text, and no numeric check is made here.
                            if ((retObject != null) && (text != null)) retObject.setLatitude(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("Longitude")){
                            if ((retObject != null) && (text != null)) retObject.setLongitude(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("MapIcon")){
                            // Integer.parseInt does not trim, so ' 3' or '3.0' fail and the icon
                            // falls back to 0.
                            if ((retObject != null) && (text != null))
                                try{
                                    retObject.setMapIcon((Integer.parseInt(text)));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Invalid MapIcon [" + text + "]. Defaulting to 0");
                                    retObject.setMapIcon(0);
                                }
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("Phone")){
                            if ((retObject != null) && (text != null)) retObject.setPhone(text);
                        }else if((tagname != null) && tagname.equalsIgnoreCase("TravelDistance")){
                            // Negative and non-integer values are both replaced with 0. For
                            // example, -5 becomes 0 after the range check, 'ten' becomes 0 in the
                            // catch, and 25 stays 25. Values outside the int range also throw and
                            // end up as 0.
                            if ((retObject != null) && (text != null))
                                try{
                                    retObject.setTravelDistance((Integer.parseInt(text)));
                                    if (retObject.getTravelDistance() < 0) {
                                        LogF.e(TAG, "Invalid TravelDistance [" + text + "]. Defaulting to 0");
                                        retObject.setTravelDistance(0);
                                    }
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Invalid TravelDistance [" + text + "]. Defaulting to 0");
                                    retObject.setTravelDistance(0);
                                }
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("VehiclePlateNum")){
                            if ((retObject != null) && (text != null)) retObject.setVehiclePlateNum(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("VehicleMake")){
                            if ((retObject != null) && (text != null)) retObject.setVehicleMake(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("VehicleModel")){
                            if ((retObject != null) && (text != null)) retObject.setVehicleModel(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("VehicleColour")){
                            if ((retObject != null) && (text != null)) retObject.setVehicleColour(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("RegionName")){
                            if ((retObject != null) && (text != null)) retObject.setRegionName(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("RegionNum")){
                            if ((retObject != null) && (text != null)) retObject.setRegionNum(text);
                        }

                        // Clearing after each end tag keeps one child's text from being applied
                        // again at the next end tag.
                        text = null;
                        break;
                }
                eventType = xpp.next();
            }
        }catch(XmlPullParserException e){
            // Parse and read errors end the loop, and the object built so far is returned below;
            // it may be incomplete or null.
            LogF.e(TAG, "Caught XmlPullParseException", e);

        }catch(IOException e){
            LogF.e(TAG, "Caught IOException", e);

        }
        // Reached when the document ends without a PublicCrew end tag, or after an exception has
        // been caught.
        return retObject;
    }

    /**
     * Returns an empty list, never null, for null input. Otherwise the list gets one entry per
     * PublicCrew end tag, in document order.
     */
    public List<PublicCrew> parseList(String data){

        PublicCrew retObject = null;
        List<PublicCrew> publicCrewList = new ArrayList<>();
        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return publicCrewList;
        }
        String text = null;
        try{
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( new StringReader( data ) );
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname = xpp.getName();
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        if ((tagname != null) && tagname.equalsIgnoreCase("PublicCrew")){
                            retObject = new PublicCrew();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if ((tagname != null) && tagname.equalsIgnoreCase("PublicCrew")){
                            // Resetting to null after adding means child tags between two crew
                            // elements are ignored until the next PublicCrew start tag creates a
                            // new object, so fields never leak from one crew into the next.
                            publicCrewList.add(retObject);
                            retObject = null;
                        }else if((tagname != null) && tagname.equalsIgnoreCase("AverageRating")){
                            // Field handling mirrors parse: a bad AverageRating or LabourRate
                            // becomes null, and a bad MapIcon or TravelDistance becomes 0. One bad
                            // value therefore never drops a crew from the list.
                            if ((retObject != null) && (text != null))
                                try{
                                    retObject.setAverageRating((Double.parseDouble(text)));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Failed to parse AverageRating for user [" + retObject.getUserID() + "]. Value [" + text + "]");
                                    retObject.setAverageRating(null);
                                }
                        }else if((tagname != null) && tagname.equalsIgnoreCase("LabourRate")){
                            if ((retObject != null) && (text != null))
                                try{
                                    retObject.setLabourRate((Double.parseDouble(text)));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Failed to parse LabourRate for user [" + retObject.getUserID() + "]. Value [" + text + "]");
                                    retObject.setLabourRate(null);
                                }
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("Name")){
                            // The order of these branches does not matter, since each end tag
                            // matches at most one name.
                            if ((retObject != null) && (text != null)) retObject.setName(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("UserID")){
                            if ((retObject != null) && (text != null)) retObject.setUserID(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("Description")){
                            if ((retObject != null) && (text != null)) retObject.setDescription(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("ImagePath")){
                            if ((retObject != null) && (text != null)) retObject.setImagePath(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("Latitude")){
                            if ((retObject != null) && (text != null)) retObject.setLatitude(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("Longitude")){
                            if ((retObject != null) && (text != null)) retObject.setLongitude(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("MapIcon")){
                            if ((retObject != null) && (text != null))
                                try{
                                    // A non-integer icon such as 'pin' is logged and falls back to
                                    // 0.
                                    retObject.setMapIcon((Integer.parseInt(text)));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Invalid MapIcon [" + text + "]. Defaulting to 0");
                                    retObject.setMapIcon(0);
                                }
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("Phone")){
                            if ((retObject != null) && (text != null)) retObject.setPhone(text);
                        }else if((tagname != null) && tagname.equalsIgnoreCase("TravelDistance")){
                            if ((retObject != null) && (text != null))
                                try{
                                    retObject.setTravelDistance((Integer.parseInt(text)));
                                    if (retObject.getTravelDistance() < 0) {
                                        LogF.e(TAG, "Invalid TravelDistance [" + text + "]. Defaulting to 0");
                                        retObject.setTravelDistance(0);
                                    }
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Invalid TravelDistance [" + text + "]. Defaulting to 0");
                                    retObject.setTravelDistance(0);
                                }
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("VehiclePlateNum")){
                            if ((retObject != null) && (text != null)) retObject.setVehiclePlateNum(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("VehicleMake")){
                            if ((retObject != null) && (text != null)) retObject.setVehicleMake(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("VehicleModel")){
                            if ((retObject != null) && (text != null)) retObject.setVehicleModel(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("VehicleColour")){
                            if ((retObject != null) && (text != null)) retObject.setVehicleColour(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("RegionName")){
                            if ((retObject != null) && (text != null)) retObject.setRegionName(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("RegionNum")){
                            if ((retObject != null) && (text != null)) retObject.setRegionNum(text);
                        }

                        // Cleared after each end tag for the same reason as in parse.
                        text = null;
                        break;

                    default:
                        break;
                }
                eventType = xpp.next();
            }
        }catch(XmlPullParserException e){
            // On an XML error the loop stops, and the list holds only the crews whose end tag was
            // reached; a crew that was still being filled at that moment is dropped.
            LogF.e(TAG, "Caught XmlPullParseException", e);

        }catch(IOException e){
            LogF.e(TAG, "Caught IOException", e);

        }
        return publicCrewList;
    }
}
