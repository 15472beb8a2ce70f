/*
 * Reads DataVersion records from an XML string into a list, with one object per DataVersion
 * element in document order. Published and Updated are converted through DateHelper before
 * storing. Errors are logged, and the records gathered so far are returned.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.DataVersion;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * Parses a list of <DataVersion> elements with DataTypeName, PickListName,
 * PickListInternalName, Description, Published and Updated children.
 */

public class DataVersionsParser {	
	private static final String TAG = "DataVersionsParser";
	
	/**
	 * Null input gives an empty list. Names match without case, and by local name because the
	 * parser is namespace aware.
	 */
	public List<DataVersion> parse(String data) {    
		List<DataVersion> list = new ArrayList<>();
		DataVersion entity = null;
        String val = null;
        
        if (data == null) {
        	LogF.e(TAG, "parse: Data is null!");
        	return list;
        }
        
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(data));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType) {
	                case XmlPullParser.START_TAG:    
	                	// Cleared on every opening tag, so an empty child like <Description/>
	                	// leaves its field unset instead of reusing earlier text.
	                	val = null;
	                	if (name != null && name.equalsIgnoreCase("DataVersion")) {
	                		// A new record per DataVersion element. Children met before the first
	                		// one opens are skipped because entity is still null.
	                		entity = new DataVersion();
	                	}
	                    break;                    
	                case XmlPullParser.TEXT:
	                    val = xpp.getText();
	                    break;                    
	                case XmlPullParser.END_TAG:
						if (name.equalsIgnoreCase("DataVersion")) {
							if (entity != null)
								list.add(entity);
						} else if (name.equalsIgnoreCase("DataTypeName")) {
							if (entity != null && val != null)
								entity.setDataTypeName(val);
						} else if (name.equalsIgnoreCase("PickListName")) {
							if (entity != null && val != null)
								entity.setPickListName(val);
						} else if (name.equalsIgnoreCase("PickListInternalName")) {
							if (entity != null && val != null)
								entity.setInternalName(val);
						} else if (name.equalsIgnoreCase("Description")) {
							if (entity != null && val != null)
								entity.setDescription(val);
						} else if (name.equalsIgnoreCase("Published")) {
							if (entity != null && val != null)
								entity.setPublished(DateHelper.localW3CDateTime(val));
						} else if (name.equalsIgnoreCase("Updated")) {
							if (entity != null && val != null)
								entity.setUpdated(DateHelper.localW3CDateTime(val));
						}
                        // val is not cleared here; the next opening tag clears it.
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
        	LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
        	LogF.e(TAG, "Caught IOException", e);
        }
		return list;
	}	
}
