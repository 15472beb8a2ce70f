/*
 * Reads WorkTemplate objects from XML with an XmlPullParser, either every WorkTemplate element as
 * a list or one template. Each method makes one pass. A WorkTemplate start tag creates the object,
 * text events keep the latest content, and the end tags TemplateNum, Name, Description and
 * UpdateCount, matched ignoring case, copy that content in. Null input gives an empty list or
 * null. XML or read errors are logged, and what was built so far is returned.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.WorkTemplate;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WorkTemplateParser 
{
	private static final String TAG = "WorkTemplateParser";

	/**
	 * Returns templates in document order, each added when its WorkTemplate element closes. Field
	 * tags outside a template are skipped by the null checks. On an XML or read error, the
	 * templates already closed are kept.
	 */
	public List<WorkTemplate> parseList(String wtemplateXml) 
	{
        int event;
        String tag = null;
        String text = null;
        
        List<WorkTemplate> wtList = new ArrayList<WorkTemplate>();
        WorkTemplate wTemplate = null;        
		
        if (wtemplateXml == null) {
			LogF.e(TAG, "parseList: Data is null!");
			return wtList;
		}
        
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(wtemplateXml));
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                tag = parser.getName();
                switch (event) 
                {
                	case XmlPullParser.START_TAG:
                		// Text is reset to null here, not to an empty string. An empty
                		// TemplateNum, Name or Description therefore sets null, and an empty
                		// UpdateCount is skipped by its null check.
                		text = null;
                		if (tag!=null && tag.equalsIgnoreCase("WorkTemplate")) {
                			wTemplate = new WorkTemplate();

                		}
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;			                        
                    case XmlPullParser.END_TAG:		// We will assign the values when we hit a closing tag.
                        if (tag.equalsIgnoreCase("WorkTemplate")) {                      		   
                    		   // Clearing wTemplate after it is added stops field tags that follow
                    		   // outside any template from overwriting the one already in the
                    		   // list.
                    		   wtList.add(wTemplate);
                    		   wTemplate = null;
                    	}
                    	else if (tag.equalsIgnoreCase("TemplateNum")) {
                     		if (wTemplate != null) {
                     			wTemplate.setTemplateNum(text);
                     		}
                         }
                         else if (tag.equalsIgnoreCase("Name")) {
                     		if (wTemplate != null) {
                     			wTemplate.setName(text);
                     		}
                         }
                         else if (tag.equalsIgnoreCase("Description")) {
                     		if (wTemplate != null) {
                     			wTemplate.setDescription(text);
                     		}
                         }
                    	else if (tag.equalsIgnoreCase("UpdateCount")) {
                    		if (wTemplate != null && text != null) {
                        		// Only null text is guarded. A non-numeric value makes
                        		// Integer.parseInt throw NumberFormatException, which neither
                        		// catch block handles, so it leaves the method; parse below
                        		// behaves the same way.
                        		wTemplate.setUpdateCount(Integer.parseInt(text));
                    		}
                    	}

                }
                event = parser.next();
            }

        } catch (XmlPullParserException e) {
			LogF.e(TAG, "parseList() Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "parseList() Caught IOException", e);
		}
        
        return wtList;
	}
	
	/**
	 * Builds one template. Nothing is cleared at the closing tag, so with several WorkTemplate
	 * elements each start tag replaces the object and the last one is returned. With no such
	 * element, or null input, the result is null. On an XML or read error the partly filled
	 * template is returned.
	 */
	public WorkTemplate parse(String wtemplateXml) 
	{
        int event;
        String tag = null;
        String text = null;
        
        WorkTemplate wTemplate = null;        
		
        if (wtemplateXml == null) {
			LogF.e(TAG, "parse: Data is null!");
			return null;
		}
        
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(wtemplateXml));
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                tag = parser.getName();
                switch (event) 
                {
                	case XmlPullParser.START_TAG:
                		text = null;
                		if (tag!=null && tag.equalsIgnoreCase("WorkTemplate")) {
                			wTemplate = new WorkTemplate();

                		}
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;			                        
                    case XmlPullParser.END_TAG:		// We will assign the values when we hit a closing tag.
                        if (tag.equalsIgnoreCase("WorkTemplate")) {   
                        	// Don't reset or you'll lose the data!
                    	}
                    	else if (tag.equalsIgnoreCase("TemplateNum")) {
                     		if (wTemplate != null) {
                     			wTemplate.setTemplateNum(text);
                     		}
                         }
                         else if (tag.equalsIgnoreCase("Name")) {
                     		if (wTemplate != null) {
                     			wTemplate.setName(text);
                     		}
                         }
                         else if (tag.equalsIgnoreCase("Description")) {
                     		if (wTemplate != null) {
                     			wTemplate.setDescription(text);
                     		}
                         }
                    	else if (tag.equalsIgnoreCase("UpdateCount")) {
                    		if (wTemplate != null && text != null) {
                        		wTemplate.setUpdateCount(Integer.parseInt(text));
                    		}
                    	}

                }
                event = parser.next();
            }

        } catch (XmlPullParserException e) {
			LogF.e(TAG, "parse() Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "parse() Caught IOException", e);
		}
        
        return wTemplate;
	}	
}
