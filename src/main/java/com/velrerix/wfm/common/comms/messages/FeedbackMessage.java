/*
 * Turns a Feedback entity into an XML string with a namespaced Feedback root and one child element
 * per field, in a fixed order. The text fields, the rating and the attachment data are always
 * written. Each of the eight metrics is written only when its getter returns non-null. Any parser
 * or transformer failure prints a stack trace and makes build return null instead of throwing.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.entity.Feedback;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Formatter for Feedback message XML
 */
public class FeedbackMessage {
	/**
	 * Element names used in the output; the order of children is set by build, not by the order of
	 * these constants.
	 */
	private final static String ROOT = "Feedback";
	private final static String FEEDBACK_NUM = "FeedbackNum";
	private final static String USER_ID = "UserID";
	private final static String RECIPIENT_IDS = "RecipientIDs";
	private final static String CREATED = "Created";
	private final static String ACTIVITY_NUM = "ActivityNum";
	private final static String ORDER_NUM = "OrderNum";
	private final static String MESSAGE = "Message";
	private final static String REPLY_TO = "ReplyTo";
	private final static String RATING = "Rating";
	
	/**
	 * Optional metric elements, each written only when its value is present.
	 */
	private final static String METRIC1 = "Metric1";
	private final static String METRIC2 = "Metric2";
	private final static String METRIC3 = "Metric3";
	private final static String METRIC4 = "Metric4";
	private final static String METRIC5 = "Metric5";
	private final static String METRIC6 = "Metric6";
	private final static String METRIC7 = "Metric7";
	private final static String METRIC8 = "Metric8";
	
	private final static String ATTACHMENT_DATA = "AttachmentData";
	
	/**
	 * Build the XML for a Feedback message
	 * 
	 * @param i Feedback to send
	 * @return String
	 */
	public static String build(Feedback i) {
		// i must not be null, since every field is read from it without a check.
		Document xmlDoc;
		try {
			// A failure to get a builder is reported by a null return, so callers must check for
			// null.
			xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		
		Element root = xmlDoc.createElementNS("http://www.vendor.example", ROOT);
        xmlDoc.appendChild(root);
        
        Element ele = xmlDoc.createElement(FEEDBACK_NUM);
		// A null getter value leaves the element present but empty, because setting null text
		// content adds no text node.
		ele.setTextContent(i.getFeedbackNum());
		root.appendChild(ele);
		
		Element ele2 = xmlDoc.createElement(USER_ID);
		ele2.setTextContent(i.getUserID());
		root.appendChild(ele2);
		
		Element ele3 = xmlDoc.createElement(RECIPIENT_IDS);
		ele3.setTextContent(i.getRecipientIDs());
		root.appendChild(ele3);
		
		Element ele4 = xmlDoc.createElement(CREATED);
		ele4.setTextContent(i.getCreated());
		root.appendChild(ele4);
		
		Element ele5 = xmlDoc.createElement(ACTIVITY_NUM);
		ele5.setTextContent(i.getActivityNum());
		root.appendChild(ele5);
		
		Element ele6 = xmlDoc.createElement(ORDER_NUM);
		ele6.setTextContent(i.getOrderNum());
		root.appendChild(ele6);
		
		Element ele7 = xmlDoc.createElement(MESSAGE);
		ele7.setTextContent(i.getMessage());
		root.appendChild(ele7);
		
		Element ele8 = xmlDoc.createElement(REPLY_TO);
		ele8.setTextContent(i.getReplyTo());
		root.appendChild(ele8);
		
		Element ele9 = xmlDoc.createElement(RATING);
		// The rating is converted with String.valueOf and is always present.
		ele9.setTextContent(String.valueOf(i.getRating()));
		root.appendChild(ele9);
		
		// Metrics are null-checked, so a missing metric produces no element at all, unlike the
		// text fields above.
		if( i.getMetric1() != null ) {
			Element ele10 = xmlDoc.createElement(METRIC1);
			ele10.setTextContent(String.valueOf(i.getMetric1()));
			root.appendChild(ele10);
		}
		
		if( i.getMetric2() != null ) {
			Element ele11 = xmlDoc.createElement(METRIC2);
			ele11.setTextContent(String.valueOf(i.getMetric2()));
			root.appendChild(ele11);
		}
		
		if( i.getMetric3() != null ) {
			Element ele12 = xmlDoc.createElement(METRIC3);
			ele12.setTextContent(String.valueOf(i.getMetric3()));
			root.appendChild(ele12);
		}
		
		if( i.getMetric4() != null ) {
			Element ele13 = xmlDoc.createElement(METRIC4);
			ele13.setTextContent(String.valueOf(i.getMetric4()));
			root.appendChild(ele13);
		}
		
		if( i.getMetric5() != null ) {
			Element ele14 = xmlDoc.createElement(METRIC5);
			ele14.setTextContent(String.valueOf(i.getMetric5()));
			root.appendChild(ele14);
		}
		
		if( i.getMetric6() != null ) {
			Element ele15 = xmlDoc.createElement(METRIC6);
			ele15.setTextContent(String.valueOf(i.getMetric6()));
			root.appendChild(ele15);
		}
		
		if( i.getMetric7() != null ) {
			Element ele16 = xmlDoc.createElement(METRIC7);
			ele16.setTextContent(String.valueOf(i.getMetric7()));
			root.appendChild(ele16);
		}
		
		if( i.getMetric8() != null ) {
			Element ele17 = xmlDoc.createElement(METRIC8);
			ele17.setTextContent(String.valueOf(i.getMetric8()));
			root.appendChild(ele17);
		}
		
		// Attachment data is always written last, empty when the getter returns null.
		Element ele18 = xmlDoc.createElement(ATTACHMENT_DATA);
		ele18.setTextContent(i.getAttachmentsData());
		root.appendChild(ele18);
		
		// Serialize the document
		Transformer trans;
		try {
			// Default identity transformer; its output settings are left unchanged.
			trans = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		DOMSource source = new DOMSource(xmlDoc);
		try {
			// A transform failure also yields null, so partially written text is never returned.
			trans.transform(source, result);
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
		
		return writer.toString();
	}
}
