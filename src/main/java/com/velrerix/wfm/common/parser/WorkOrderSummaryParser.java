package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.WorkActivitySummaryItem;
import com.velrerix.wfm.common.entity.WorkOrderSummaryItem;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds WorkOrderSummaryItem objects from XML, each holding the WorkActivitySummaryItem elements
 * nested inside it. Element names are matched without regard to case.
 */
public class WorkOrderSummaryParser 
{
	private static final String TAG = "WorkOrderSummaryParser";

	/**
	 * Null input is logged and gives an empty list. On an XML or read error, the orders already
	 * closed are still returned. A non-numeric update count is logged and left unset.
	 */
	public List<WorkOrderSummaryItem> parse(String wapResultsXml) 
	{
        int event;
        String tag = null;
        String text = null;
        
        List<WorkOrderSummaryItem> wapList = new ArrayList<WorkOrderSummaryItem>();
        WorkOrderSummaryItem wap = null;        
        List<WorkActivitySummaryItem> wapActivities = null;		// We'll add the work activities to this list then embed the list into the workorder
        WorkActivitySummaryItem wapActivity = null;				// We'll add work activities to this list in-line while looping through them
        
		if (wapResultsXml == null) {
			LogF.e(TAG, "parse: Data is null!");
			return wapList;
		}
        
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so prefixed elements still match
            // the names below.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(wapResultsXml));
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                tag = parser.getName();
                switch (event) 
                {
                	case XmlPullParser.START_TAG:
                		text = null;
                		if (tag!=null && tag.equalsIgnoreCase("WorkOrderSummaryItem")) {
                			wap = new WorkOrderSummaryItem();
                			wapActivities = new ArrayList<WorkActivitySummaryItem>();
                		}
                		// A non-null activity list means we are inside a work order. Activities
                		// outside one are never collected.
                		if (tag!=null && wapActivities!=null) {
                			if (tag.equalsIgnoreCase("WorkActivitySummaryItem")) {
                				wapActivity = new WorkActivitySummaryItem();
                			}
                		}
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;			                        
                    case XmlPullParser.END_TAG:		// We will assign the values when we hit a closing tag.
                        if (tag.equalsIgnoreCase("WorkOrderSummaryItem")) {
                        	if (wap != null) {
                         		// If we are building an activity list, set it
                        		if (wapActivities != null) {
     							   wap.setActivities(wapActivities);
                        		}
                        		// An order joins the result only at its closing tag, so an order
                        		// left open by a parse error is not returned.
                        		wapList.add(wap);

                        		// Clear the activity list - We will need a new one for the next workorder
                        		wapActivities = null;
                     		}
                    	}
                    	else if (tag.equalsIgnoreCase("OrderNum")) {
                    		if (wap != null && text != null) {
                    			wap.setOrderNum(text);
                    		}
                    	}
                    	else if (tag.equalsIgnoreCase("OrderUpdateCount")) {
                    		if (wap != null && text != null) {
                    			try {
                    				wap.setUpdateCount(Integer.parseInt(text));
                    			} catch (NumberFormatException nE) {
                    				LogF.e(TAG, "Caught NumberFormatException", nE);
                    			}
                    		}
                    	}
                        else if (tag.equalsIgnoreCase("WorkActivitySummaryItem")) {
                            	// An activity joins the current order's list only when its own
                            	// element closes. One that never closes is not added.
                            	if (wapActivities!=null && wapActivity!=null) {
                           		   wapActivities.add(wapActivity);
                           		   wapActivity = null;	// set new activity to null - We will need a new one for the next activity
                           	}
                         } else if (tag.equalsIgnoreCase("ActivityNum")) {
                     		if (wapActivity != null && text != null) {
                     			wapActivity.setActivityNum(text);
                     		}
                         }	                                 
                        else if (tag.equalsIgnoreCase("ActivityUpdateCount")) {
                     		if (wapActivity != null && text != null) {
                     			try {
                     				wapActivity.setUpdateCount(Integer.parseInt(text));
                     			} catch (NumberFormatException nE) {
                     				LogF.e(TAG, "Caught NumberFormatException", nE);
                     			}
                     		}
                        }
                }
                event = parser.next();
            }

        } catch (XmlPullParserException e) {
			LogF.e(TAG, "Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "Caught IOException", e);
		}
        
        return wapList;
	}
}
