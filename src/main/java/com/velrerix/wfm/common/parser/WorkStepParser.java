/*
 * Turns XML text into WorkStep objects with an XmlPullParser, either a list of every WorkStep
 * element or a single step. Both methods make one pass over the events. A WorkStep start tag
 * creates the object, text events keep the latest content, and each end tag, matched by name
 * ignoring case, copies that content into the matching setter. ActivityNum is held in a local and
 * only applied when the WorkStep closes. Null input and XML or read errors are logged rather than
 * thrown.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.entity.WorkStepStateEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WorkStepParser 
{
	private static final String TAG = "WorkStepParser";
	
	/**
	 * Returns the steps in document order, one for each closed WorkStep element. A null argument
	 * gives an empty list. On an XML or read error, the steps already closed are returned and the
	 * one in progress is dropped. Field tags outside a WorkStep, ActivityNum included, are ignored
	 * because every setter is guarded by step != null.
	 */
	public List<WorkStep> parseList(String stepsXml) 
	{
        int event;
        String tag = null;
        String text = null;
        // Not reset between steps, so a step with no ActivityNum of its own takes the value from
        // an earlier step. With ActivityNum A1 in the first step and none in the second, both
        // steps end up with A1.
        String activityNum = null;	// Reusable placeholder for the ActivityNum as this is a reused reference for each step
        
        List<WorkStep> stepList = new ArrayList<WorkStep>();
        WorkStep step = null;        
        
        if (stepsXml == null) {
			LogF.e(TAG, "parseList: Data is null!");
			return stepList;
		}
        
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(stepsXml));
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName gives null for TEXT events, which is why the START_TAG branch checks tag
                // for null. END_TAG events always carry a name, so those branches call
                // equalsIgnoreCase directly.
                tag = parser.getName();
                switch (event) 
                {
                	case XmlPullParser.START_TAG:
                		// Reset to an empty string rather than null, so an empty StepData or
                		// StepKey element sets "" instead of keeping the text of the element
                		// before it. Whitespace between tags is also wiped here before the next
                		// field is read.
                		text = "";
                		if (tag!=null && tag.equalsIgnoreCase("WorkStep")) {
                			step = new WorkStep();
                		}
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;			                        
                    case XmlPullParser.END_TAG:		// We will assign the values when we hit a closing tag.
                        if (tag.equalsIgnoreCase("WorkStep")) {
                        	if (step != null) {
                     		   step.setActivityNum(activityNum);		// activityNum is the activity number for the ALL steps in the collection
                     		   // The step joins the list only at its closing tag. Clearing it
                     		   // afterwards makes any field tags before the next WorkStep start
                     		   // tag fall through the null checks.
                     		   stepList.add(step);
                     		   step = null;
                     	    }
                    	}
                    	else if (tag.equalsIgnoreCase("ActivityNum")) {
                     		if (step != null) {
                     			// Only recorded here; it lands on the step when the WorkStep end
                     			// tag arrives, so it must appear before that tag to count.
                     			activityNum = text;
                     		}
                         }
                    	else if (tag.equalsIgnoreCase("Completed")) {
                     		if (step != null) {
                     			// The text goes to DateHelper for conversion, and whatever it
                     			// returns is stored unchanged.
                     			step.setCompleted(DateHelper.localW3CDateTime(text));
                     		}
                    	}                                	
                    	else if (tag.equalsIgnoreCase("StepNum")) {
                    		if (step != null) {
                    			step.setStepNum(text);
                    		}
                    	}
                    	else if (tag.equalsIgnoreCase("StepKey")) {
                    		if (step != null) {
                    			step.setStepKey(text);
                    		}
                    	}
                    	else if (tag.equalsIgnoreCase("StepData")) {
                    		if (step != null) {
                    			step.setStepData(text);
                    		}
                    	}
                    	else if (tag.equalsIgnoreCase("ActionName")) {
                    		if (step != null) {
                    			step.setActionName(text);
                    		}
                    	}
                    	else if (tag.equalsIgnoreCase("StepOrdinal")) {
                    		if (step != null) {
                    			// Integer.parseInt is not wrapped in a try here, and the same
                    			// holds for StepUpdateCount below. An empty or non-numeric value
                    			// therefore throws NumberFormatException, which neither catch
                    			// block below handles, so it leaves the method.
                    			step.setOrdinal(Integer.parseInt(text));
                    		}
                    	}
                    	else if (tag.equalsIgnoreCase("StepUpdateCount")) {
                    		if (step != null) {
                    			step.setUpdateCount(Integer.parseInt(text));
                    		}
                    	}
                    	else if (tag.equalsIgnoreCase("StepStateName")) {
                    		if (step != null) {
	                   			// valueOf needs the exact constant name, case included. The step
	                   			// stores the constant's ordinal, not its name, so the stored
	                   			// number follows the declaration order of WorkStepStateEnum. An
	                   			// unknown name is logged and the state stays unset.
	                   			try {
	                   				// Convert text to the enumeration value
	                   				step.setStepState(WorkStepStateEnum.valueOf(text).ordinal());
	                   			} catch (IllegalArgumentException e) {
	                   				LogF.e(TAG, "Error while converting StepStateName, value [" + text + "]", e);
	                   			}
	                		}
                    	}
                                                                    	
                }
                // Advancing at the bottom of the loop lets the first event from getEventType,
                // START_DOCUMENT, pass through the switch with no matching case.
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
			LogF.e(TAG, "parseList() Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "parseList() Caught IOException", e);
		}
        
        return stepList;
	}
	
	/**
	 * Builds one step with the same tag handling as parseList, but the step is never cleared at
	 * its closing tag. With several WorkStep elements, each start tag replaces the object and the
	 * last one is returned; with none, or with null input, the result is null. On an XML or read
	 * error the partly filled step is returned, and its activity number is set only if the
	 * WorkStep end tag was reached.
	 */
	public WorkStep parse(String stepXml) 
	{
        int event;
        String tag = null;
        String text = null;
        String activityNum = null;	// Reusable placeholder for the ActivityNum which is a reused reference for each step
        WorkStep step = null;        
        
        if (stepXml == null) {
			LogF.e(TAG, "parse: Data is null!");
			return null;
		}
        
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(stepXml));
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                tag = parser.getName();
                switch (event) 
                {
                	case XmlPullParser.START_TAG:
                		text = "";
                		if (tag!=null && tag.equalsIgnoreCase("WorkStep")) {
                			step = new WorkStep();
                		}
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;			                        
                    case XmlPullParser.END_TAG:		// We will assign the values when we hit a closing tag.
                        if (tag.equalsIgnoreCase("WorkStep")) {
                        	if (step != null) {
                     		   step.setActivityNum(activityNum);		// activityNum is the activity number for the ALL steps in the collection
                     	    }
                    	}
                    	else if (tag.equalsIgnoreCase("ActivityNum")) {
                     		if (step != null) {
                     			activityNum = text;
                     		}
                         }
                    	else if (tag.equalsIgnoreCase("Completed")) {
                     		if (step != null) {
                     			step.setCompleted(DateHelper.localW3CDateTime(text));
                     		}
                    	}                                	
                    	else if (tag.equalsIgnoreCase("StepNum")) {
                    		if (step != null) {
                    			step.setStepNum(text);
                    		}
                    	}
                    	else if (tag.equalsIgnoreCase("StepKey")) {
                    		if (step != null) {
                    			step.setStepKey(text);
                    		}
                    	}
                    	else if (tag.equalsIgnoreCase("StepData")) {
                    		if (step != null) {
                    			step.setStepData(text);
                    		}
                    	}
                    	else if (tag.equalsIgnoreCase("ActionName")) {
                    		if (step != null) {
                    			step.setActionName(text);
                    		}
                    	}
                    	else if (tag.equalsIgnoreCase("StepOrdinal")) {
                    		if (step != null) {
                    			step.setOrdinal(Integer.parseInt(text));
                    		}
                    	}
                    	else if (tag.equalsIgnoreCase("StepUpdateCount")) {
                    		if (step != null) {
                    			step.setUpdateCount(Integer.parseInt(text));
                    		}
                    	}
                    	else if (tag.equalsIgnoreCase("StepStateName")) {
                    		if (step != null) {
	                   			try {
	                   					// Convert text to the enumeration value
	                   					step.setStepState(WorkStepStateEnum.valueOf(text).ordinal());
	                   			} catch (IllegalArgumentException e) {
	                   				LogF.e(TAG, "Error while converting StepStateName, value [" + text + "]", e);
	                   			}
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
        
        return step;
	}	
}
