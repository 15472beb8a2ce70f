/*
 * Turns feedback XML into Feedback objects with a namespace-aware pull parser. It can return every
 * Feedback element as a list or a single one. Both methods walk the same event loop: a Feedback
 * start tag creates the object, text events store the latest character data in a local, and each
 * field end tag passes that text to the matching setter before clearing it. Tag names are compared
 * case-insensitively, and field tags are ignored while no Feedback object is open. Parse and I/O
 * errors are logged rather than thrown, so callers get whatever was built before the failure.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Feedback;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedbackParser {
	private static final String TAG = "FeedbackParser";
	
	/**
	 * Returns an empty list, never null, when the input is null. On a malformed document the list
	 * holds only the Feedback elements whose end tag was reached before the error, and the error
	 * is only logged.
	 */
	public List<Feedback> parseList(String xmlString) {
		List<Feedback> list = new ArrayList<Feedback>();
		if (xmlString == null) {
			LogF.e(TAG, "parseList: Data is null!");
			return list;
		}
		try {
            XmlPullParserFactory factory = XmlPullParserFactory
            		.newInstance();
            // With namespace awareness, getName returns the local name, so a prefixed tag still
            // matches the plain names compared below.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlString));
            int eventType = xpp.getEventType();
            
            Feedback aFeedback = null;

            String text = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events, which is why only the START_TAG branch checks
                // for null. At END_TAG the name is always set, so equalsIgnoreCase there cannot
                // hit a null.
                String tagname = xpp.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Clearing here means an element with no character data, such as an empty
                    // Message, reaches its end tag with text still null rather than with the
                    // whitespace that came before it.
                    text = null;
                    // Start tag - create new Feedback object
                    if (tagname !=null) {
                    	if (tagname.equalsIgnoreCase("Feedback")) {
                    		// Each Feedback start replaces any object still open, so fields read
                    		// after this point go to the new object.
                    		aFeedback = new Feedback();
                    	}
                    }
                    break;
                // Whitespace between tags is also reported as TEXT. A field takes the text read
                // since its own start tag, as text is cleared at every start and end tag.
                case XmlPullParser.TEXT:
                	// Data content (<OrderNum>12345</OrderNum>)
                	text = xpp.getText();
                	break;
                case XmlPullParser.END_TAG:
                	if (tagname.equalsIgnoreCase("Feedback")) {
                		/*
                		 * At the end of the Feedback tag
                		 * That's the end of this current feedback
                		 */
                		list.add(aFeedback);
                		// Resetting to null makes field tags after this Feedback and before the
                		// next one fall through, instead of overwriting the object already in the
                		// list.
                		aFeedback = null;
                	} else if (tagname.equalsIgnoreCase("Created") && aFeedback != null) {
                        aFeedback.setCreated(text);
                    } else 	if (tagname.equalsIgnoreCase("FeedbackNum") && aFeedback != null) {
                        aFeedback.setFeedbackNum(text);
                    } else 	if (tagname.equalsIgnoreCase("ReplyTo") && aFeedback != null) {
                        aFeedback.setReplyTo(text);
                    } else 	if (tagname.equalsIgnoreCase("UserID") && aFeedback != null) {
                        aFeedback.setUserID(text);
                    } else 	if (tagname.equalsIgnoreCase("RecipientIDs") && aFeedback != null) {
                        aFeedback.setRecipientIDs(text);
                    } else 	if (tagname.equalsIgnoreCase("ActivityNum") && aFeedback != null) {
                        aFeedback.setActivityNum(text);
                    } else 	if (tagname.equalsIgnoreCase("OrderNum") && aFeedback != null) {
                        aFeedback.setOrderNum(text);
                    } else if(tagname.equalsIgnoreCase("Rating") && aFeedback!= null){
                        try {
                            // parseInt neither trims nor accepts null. Text "4" gives rating 4,
                            // but " 4 " or an empty element (text null) throws
                            // NumberFormatException, which is logged and the setter is not called.
                            aFeedback.setRating(Integer.parseInt(text));
                        } catch (NumberFormatException e) {
                            LogF.e(TAG, "Invalid rating value ["+text+"]");
                        }
                    } else if(tagname.equalsIgnoreCase("Message") && aFeedback!= null){
                    	aFeedback.setMessage(text);
                    } else if (tagname.equalsIgnoreCase("Metric1") && aFeedback != null) {
                        // Unlike Rating, a metric element with no text is skipped with no log
                        // entry, and only non-numeric text is logged. Metric1 through Metric8 all
                        // follow this pattern.
                        if(text != null){
                            try {
                                aFeedback.setMetric1(Integer.valueOf(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid metric value ["+text+"]");
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("Metric2") && aFeedback != null) {
                        if(text != null){
                            try {
                                aFeedback.setMetric2(Integer.valueOf(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid metric value ["+text+"]");
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("Metric3") && aFeedback != null) {
                        if(text != null){
                            try {
                                aFeedback.setMetric3(Integer.valueOf(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid metric value ["+text+"]");
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("Metric4") && aFeedback != null) {
                        if(text != null){
                            try {
                                aFeedback.setMetric4(Integer.valueOf(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid metric value ["+text+"]");
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("Metric5") && aFeedback != null) {
                        if(text != null){
                            try {
                                aFeedback.setMetric5(Integer.valueOf(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid metric value ["+text+"]");
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("Metric6") && aFeedback != null) {
                        if(text != null){
                            try {
                                aFeedback.setMetric6(Integer.valueOf(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid metric value ["+text+"]");
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("Metric7") && aFeedback != null) {
                        if(text != null){
                            try {
                                aFeedback.setMetric7(Integer.valueOf(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid metric value ["+text+"]");
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("Metric8") && aFeedback != null) {
                        if(text != null){
                            try {
                                aFeedback.setMetric8(Integer.valueOf(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid metric value ["+text+"]");
                            }
                        }
                    } else if (tagname.equalsIgnoreCase("AttachmentsData") && aFeedback != null) {
                        // The attachment text is passed to the setter exactly as read, with no
                        // decoding here.
                        aFeedback.setAttachmentsData(text);
                    }
                	// Set the data to null after handling it
                	text = null;
                    break;

                }
                // If next() hits malformed XML it throws, which jumps to the catch blocks below
                // and ends the loop with the partial list.
                eventType = xpp.next();
            }	
		 } catch (XmlPullParserException e) {
	         LogF.e(TAG, "parseList() Caught XmlPullParseException", e);
	     } catch (IOException e) {
	    	 LogF.e(TAG, "parseList() Caught IOException", e);
	     }
		return list;
	}

    /**
     * Returns one Feedback, or null when the input is null or has no Feedback start tag. The loop
     * runs to END_DOCUMENT rather than stopping at the Feedback end tag, so a second Feedback
     * element would replace the first. Only the text fields, Rating and AttachmentsData are read
     * here, so Metric tags match no branch.
     */
    public Feedback parse(String xmlString) {
        Feedback feedback = null;
        if (xmlString == null) {
            LogF.e(TAG, "parse: Data is null!");
            return feedback;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlString));
            int eventType = xpp.getEventType();

            String text = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        text = null;
                        // Start tag - create new Feedback object
                        if (tagname !=null) {
                            if (tagname.equalsIgnoreCase("Feedback")) {
                                feedback = new Feedback();
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Data content (<OrderNum>12345</OrderNum>)
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // The break inside this branch leaves the switch and skips the text reset
                        // below. The next start tag clears text anyway, so no later field sees it.
                        if (tagname.equalsIgnoreCase("Feedback")) {
                            /*
                             * At the end of the Feedback tag
                             * the current text is kept as it is
                             */
                            break;
                        } else if (tagname.equalsIgnoreCase("Created") && feedback != null) {
                            feedback.setCreated(text);
                        } else 	if (tagname.equalsIgnoreCase("FeedbackNum") && feedback != null) {
                            feedback.setFeedbackNum(text);
                        } else 	if (tagname.equalsIgnoreCase("ReplyTo") && feedback != null) {
                            feedback.setReplyTo(text);
                        } else 	if (tagname.equalsIgnoreCase("UserID") && feedback != null) {
                            feedback.setUserID(text);
                        } else 	if (tagname.equalsIgnoreCase("RecipientIDs") && feedback != null) {
                            feedback.setRecipientIDs(text);
                        } else 	if (tagname.equalsIgnoreCase("ActivityNum") && feedback != null) {
                            feedback.setActivityNum(text);
                        } else 	if (tagname.equalsIgnoreCase("OrderNum") && feedback != null) {
                            feedback.setOrderNum(text);
                        } else if(tagname.equalsIgnoreCase("Rating") && feedback!= null){
                            try {
                                // Same rule as in parseList: null or padded text is logged and the
                                // rating is not set.
                                feedback.setRating(Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid rating value ["+text+"]");
                            }
                        } else if(tagname.equalsIgnoreCase("Message") && feedback!= null){
                            feedback.setMessage(text);
                        } else if (tagname.equalsIgnoreCase("AttachmentsData") && feedback != null) {
                            feedback.setAttachmentsData(text);
                        }
                        // Set the data to null after handling it
                        text = null;
                        break;

                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            LogF.e(TAG, "parse() Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "parse() Caught IOException", e);
        }
        // After a parse or I/O error this is the partly filled object, or null if no Feedback
        // start tag was reached.
        return feedback;
    }
}
