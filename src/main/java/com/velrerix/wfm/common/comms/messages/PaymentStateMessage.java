/*
 * Builds a PaymentState XML message reporting one payment: its number, state name, optional
 * method, amount, optional points amount and comments, under a namespaced root. Enum values are
 * written by their constant names and doubles by String.valueOf. Parser or transformer failures
 * print a stack trace and return null.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.entity.PaymentMethodEnum;
import com.velrerix.wfm.common.entity.PaymentStateEnum;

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
 * An XML message builder for sending payment state update
 * messages
 */
public class PaymentStateMessage {
	private static final String ROOT = "PaymentState";
	private static final String PAYMENT_NUM = "PaymentNum";
	private static final String PAYMENT_STATE_NAME = "PaymentStateName";
	private static final String PAYMENT_METHOD_NAME = "PaymentMethodName";
	private static final String AMOUNT = "Amount";
	private static final String POINTS_AMOUNT = "PointsAmount";
	private static final String COMMENTS = "Comments";
	
	/**
	 * Build a PaymentState XML Message for updating the status of a Payment record
	 * 
	 * @param iPaymentNum
	 * @param iState
	 * @param iMethod	(omitted when null)
	 * @param iAmount
	 * @param iPointsAmount	(omitted when negative)
	 * @param iComments
	 * @return XML for sending to the server
	 */
	public static String build(String iPaymentNum, PaymentStateEnum iState, PaymentMethodEnum iMethod, double iAmount, double iPointsAmount, String iComments) {
		// Build the DOM representation
		Document xmlDoc;
		try {
			// A builder failure returns null, so callers must treat null as no message.
			xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		
		Element root = xmlDoc.createElementNS("http://www.vendor.example", ROOT);
        xmlDoc.appendChild(root);
        
         Element paymentNum = xmlDoc.createElement(PAYMENT_NUM);
         paymentNum.setTextContent(iPaymentNum);
         root.appendChild(paymentNum);
        
        
        Element state = xmlDoc.createElement(PAYMENT_STATE_NAME);
        // iState must not be null, since its name is read without a check.
        state.setTextContent(iState.name());
        root.appendChild(state);
        
        // A null method omits the PaymentMethodName element.
        if( iMethod != null ) {
        	Element method = xmlDoc.createElement(PAYMENT_METHOD_NAME);
        	method.setTextContent(iMethod.name());
        	root.appendChild(method);
        }
        
        Element amount = xmlDoc.createElement(AMOUNT);
        // String.valueOf on a double always shows a decimal part, so an amount of 10 is written as
        // 10.0.
        amount.setTextContent(String.valueOf(iAmount));
        root.appendChild(amount);
        
        // Negative points omit the element while zero is kept: -1 writes nothing, 0 writes 0.0.
        if( iPointsAmount >= 0 ) {
	        Element pointsAmount = xmlDoc.createElement(POINTS_AMOUNT);
	        pointsAmount.setTextContent(String.valueOf(iPointsAmount));
	        root.appendChild(pointsAmount);
        }
        
        Element comments = xmlDoc.createElement(COMMENTS);
        // Comments are always present; a null value gives an empty element.
        comments.setTextContent(iComments);
        root.appendChild(comments);
		
		
		Transformer trans;
		try {
			trans = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		DOMSource source = new DOMSource(xmlDoc);
		try {
			// Transform errors also return null rather than partial XML.
			trans.transform(source, result);
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
		
		return writer.toString();
	}
}
