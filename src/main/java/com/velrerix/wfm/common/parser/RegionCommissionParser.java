/*
 * Builds commission settings for a region from XML, either one record or a list of them. Both
 * methods share one pull-parser loop. A RegionCommission start tag creates an object, text is held
 * until a known child closes, and the child's value is then parsed into the matching field. A bad
 * enum name or number is treated as fatal: the method logs it and returns null, discarding
 * everything read. XML and read errors only end the loop, and the method returns what it has built
 * so far.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.RegionCommission;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RegionCommissionParser {

    private static final String TAG = "RegionCommissionParser";

    /**
     * Returns null for null input, for a document with no RegionCommission element, and for any
     * invalid BusinessModelName, rate or period.
     */
    public RegionCommission parse(String data){

        RegionCommission retObject = null;
        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return retObject;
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
                        // A child tag seen before this start tag is skipped because retObject is
                        // still null at that point.
                        if ((tagname != null) && tagname.equalsIgnoreCase("RegionCommission")){
                            retObject = new RegionCommission();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Only the last text event before an end tag is kept.
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if ((tagname != null) && tagname.equalsIgnoreCase("RegionCommission")){
                            // Only the first RegionCommission element is read; the method returns
                            // as soon as it closes.
                            return retObject;
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("Name")){
                            if ((retObject != null) && (text != null)) retObject.setName(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("CostNum")){
                            // CostNum, RegionCommissionNum and RegionNum are kept as text, with no
                            // numeric check.
                            if ((retObject != null) && (text != null)) retObject.setCostNum(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("RegionCommissionNum")){
                            if ((retObject != null) && (text != null)) retObject.setRegionCommissionNum(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("RegionNum")){
                            if ((retObject != null) && (text != null)) retObject.setRegionNum(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("BusinessModelName")){
                            if ((retObject != null) && (text != null))
                                try {
                                    // Enum valueOf needs the exact constant name, including case
                                    // and with no spaces. Text that differs in case or has padding
                                    // throws, and the whole parse then returns null.
                                    retObject.setBusinessModel(BusinessModelEnum.valueOf(text));
                                }catch(IllegalArgumentException illArgExp){
                                    LogF.e(TAG, "Invalid BusinessModelName [" + text + "]!");
                                    return null;
                                }
                        }else if((tagname != null) && tagname.equalsIgnoreCase("CreditCommissionRate")){
                            if ((retObject != null) && (text != null))
                                try{
                                    // Double.parseDouble trims whitespace and accepts forms like
                                    // 0.15 or 1.5e-1. Anything else, for example '15%', aborts the
                                    // parse with null.
                                    retObject.setCreditCommissionRate(Double.parseDouble(text));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Invalid CreditCommissionRate [" + text + "]!");
                                    return null;
                                }
                        }else if((tagname != null) && tagname.equalsIgnoreCase("TransactionCommissionRate")){
                            if ((retObject != null) && (text != null))
                                try{
                                    // The transaction rates follow the same rule: any text that
                                    // Double.parseDouble rejects aborts the parse with null.
                                    retObject.setTransactionCommissionRate(Double.parseDouble(text));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Invalid TransactionCommissionRate [" + text + "]!");
                                    return null;
                                }
                        }else if((tagname != null) && tagname.equalsIgnoreCase("TransactionMerchantCommissionRate")){
                            if ((retObject != null) && (text != null))
                                try{
                                    retObject.setTransactionMerchantCommissionRate(Double.parseDouble(text));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Invalid TransactionMerchantCommissionRate [" + text + "]!");
                                    return null;
                                }
                        }else if((tagname != null) && tagname.equalsIgnoreCase("EnableDelayedCommission")) {
                                // Boolean.parseBoolean never throws. Only 'true', in any case,
                                // gives true, so 'yes' or '1' store false.
                                if((retObject != null) && (text != null)) retObject.setEnableDelayedCommission(Boolean.parseBoolean(text));
                        }else if((tagname != null) && tagname.equalsIgnoreCase("DelayedCommissionPeriod")){
                            if ((retObject != null) && (text != null))
                                try{
                                    // Integer.parseInt does not trim, so '30' works but ' 30' or
                                    // '30.0' abort the parse with null.
                                    retObject.setDelayedCommissionPeriod(Integer.parseInt(text));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Invalid DelayedCommissionPeriod [" + text + "]!");
                                    return null;
                                }
                        }

                        // Cleared after every end tag so a child's text is not reused by a later
                        // end tag.
                        text = null;
                        break;
                }
                eventType = xpp.next();
            }
        }catch(XmlPullParserException e){
            // XML and read errors are only logged, and the partly filled object (or null) is
            // returned below.
            LogF.e(TAG, "Caught XmlPullParseException", e);

        }catch(IOException e){
            LogF.e(TAG, "Caught IOException", e);

        }
        // Reached only if the document ends without a RegionCommission end tag, or after a caught
        // exception.
        return retObject;
    }


    /*
    This is a list version of the single object parser
    */
    public List<RegionCommission> parseList(String data){

        // Null input returns null, not an empty list, so callers must check for both. Otherwise
        // the list gets one entry per RegionCommission end tag, in document order.
        if (data == null) {
            LogF.e(TAG, "parseList: Data is null!");
            return null;
        }

        List<RegionCommission> retObjectList = new ArrayList<>();
        RegionCommission retObject = null;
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
                        if ((tagname != null) && tagname.equalsIgnoreCase("RegionCommission")){
                            // Each start tag makes a new object, so the fields of one record never
                            // carry into the next, even though retObject is not cleared after it
                            // is added.
                            retObject = new RegionCommission();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if ((tagname != null) && tagname.equalsIgnoreCase("RegionCommission")){
                            // The object stays referenced after it is added. A known child element
                            // that appears after this end tag and before the next start tag would
                            // therefore still write into the record already in the list.
                            retObjectList.add(retObject);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("Name")){
                            if ((retObject != null) && (text != null)) retObject.setName(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("CostNum")){
                            if ((retObject != null) && (text != null)) retObject.setCostNum(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("RegionCommissionNum")){
                            if ((retObject != null) && (text != null)) retObject.setRegionCommissionNum(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("RegionNum")){
                            if ((retObject != null) && (text != null)) retObject.setRegionNum(text);
                        }else if ((tagname != null) && tagname.equalsIgnoreCase("BusinessModelName")){
                            if ((retObject != null) && (text != null))
                                try {
                                    // Any bad enum name or number in any record returns null for
                                    // the whole call and drops the records already collected. For
                                    // example, a list of three records where the second has
                                    // CreditCommissionRate 'abc' yields null, not one record.
                                    retObject.setBusinessModel(BusinessModelEnum.valueOf(text));
                                }catch(IllegalArgumentException illArgExp){
                                    LogF.e(TAG, "Invalid BusinessModelName [" + text + "]!");
                                    return null;
                                }
                        }else if((tagname != null) && tagname.equalsIgnoreCase("CreditCommissionRate")){
                            if ((retObject != null) && (text != null))
                                try{
                                    retObject.setCreditCommissionRate(Double.parseDouble(text));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Invalid CreditCommissionRate [" + text + "]!");
                                    return null;
                                }
                        }else if((tagname != null) && tagname.equalsIgnoreCase("TransactionCommissionRate")){
                            if ((retObject != null) && (text != null))
                                try{
                                    retObject.setTransactionCommissionRate(Double.parseDouble(text));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Invalid TransactionCommissionRate [" + text + "]!");
                                    return null;
                                }
                        }else if((tagname != null) && tagname.equalsIgnoreCase("TransactionMerchantCommissionRate")){
                            if ((retObject != null) && (text != null))
                                try{
                                    retObject.setTransactionMerchantCommissionRate(Double.parseDouble(text));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Invalid TransactionMerchantCommissionRate [" + text + "]!");
                                    return null;
                                }
                        }else if((tagname != null) && tagname.equalsIgnoreCase("EnableDelayedCommission")) {
                            // Boolean.parseBoolean gives false for anything other than 'true' in
                            // any case, so this field cannot fail the list.
                            if((retObject != null) && (text != null)) retObject.setEnableDelayedCommission(Boolean.parseBoolean(text));
                        }else if((tagname != null) && tagname.equalsIgnoreCase("DelayedCommissionPeriod")){
                            if ((retObject != null) && (text != null))
                                try{
                                    // Integer.parseInt accepts neither decimals nor padding. A
                                    // period of '7' is stored, while '7 days' returns null for the
                                    // whole list.
                                    retObject.setDelayedCommissionPeriod(Integer.parseInt(text));
                                }catch(NumberFormatException numEx) {
                                    LogF.e(TAG, "Invalid DelayedCommissionPeriod [" + text + "]!");
                                    return null;
                                }
                        }

                        // Reset so the next end tag sees only text read after this one.
                        text = null;
                        break;
                }
                eventType = xpp.next();
            }
        }catch(XmlPullParserException e){
            // On XML or read errors the records completed so far are returned, unlike the
            // invalid-field case, which returns null.
            LogF.e(TAG, "Caught XmlPullParseException", e);

        }catch(IOException e){
            LogF.e(TAG, "Caught IOException", e);

        }
        return retObjectList;
    }

}
