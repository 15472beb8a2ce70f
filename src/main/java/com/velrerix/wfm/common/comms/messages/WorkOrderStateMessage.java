package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.entity.WorkOrderStateEnum;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Contains all methods needed to build a Work Order state message. The following is an example WorkOrderStateMultipleMessage.xml file:
 * 
 * <?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n
 * <WorkOrderState>
 * 	<OrderNum>20130723XY323</OrderNum>
 * 	<OrderStateName>Initiated</OrderStateName>
 * 	<InitiatedBy>UserID</InitiatedBy>
 * 	<AssignedUser>UserID</AssignedUser>
 * 	<OrderUpdateCount>37</OrderUpdateCount>
 * 	<Comments>CommentsIfAny</Comments>
 * </WorkOrderState>
 */
public class WorkOrderStateMessage {
	/**
	 * The root is namespaced and the children are not, matching the other message builders.
	 */
	private static final String ROOT 			= "WorkOrderState";
	private static final String ASSIGNED_USER   = "AssignedUser";
	private static final String COMMENTS 	    = "Comments";
	private static final String INITIATED_BY    = "InitiatedBy";
	private static final String ORDER_NUM       = "OrderNum";
	private static final String ORDER_STATE_NAME= "OrderStateName";
	private static final String UPDATE_COUNT    = "OrderUpdateCount";
	
	/**
	 * Build the xml document to send in a WorkOrderState REST message
	 * 
	 * @param workOrder The workorder being serialized
	 * @param stateEnum The new workorder state
	 * @param assignedUser The user ID of the user this workorder is assigned to
	 * @param comments Comments associated to the activity
	 * 
	 * @return The WorkOrderState XML document has a String
	 * 
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public static String build(WorkOrder workOrder, WorkOrderStateEnum stateEnum, String assignedUser, String comments) throws ParserConfigurationException, TransformerException {
		Document document;
		DocumentBuilderFactory factory;
		DocumentBuilder 	   builder;
		Node				   root;
		Element				   element;
		
		// Elements are emitted as OrderUpdateCount, OrderNum, OrderStateName, InitiatedBy, then
		// the optional AssignedUser and Comments.
		factory    = DocumentBuilderFactory.newInstance();
		builder    = factory.newDocumentBuilder();
		document   = builder.newDocument();
		root       = document.createElementNS("http://www.fieldsvc.example",ROOT);
		document.appendChild(root);
		
		element = document.createElement(UPDATE_COUNT);									// set the UpdateCount
		element.setTextContent(String.valueOf(workOrder.getUpdateCount()));
		root.appendChild(element);
		
		element = document.createElement(ORDER_NUM);									// set the OrderNum
		// Unlike AssignedUser and Comments, OrderNum is always written. A null number leaves the
		// element empty.
		element.setTextContent(workOrder.getOrderNum()); 
		root.appendChild(element);
		
		element = document.createElement(ORDER_STATE_NAME);								// set the WorkOrder state name
		// stateEnum must not be null, or name() throws.
		element.setTextContent(stateEnum.name());
		root.appendChild(element);
		
		element = document.createElement(INITIATED_BY);									// set the UserID of app user
		// InitiatedBy is always the signed-in user taken from RestClient, not the workOrder, so it
		// can differ from AssignedUser.
		element.setTextContent(RestClient.getInstance(BaseApp.getAppContext()).getUserID());									 
		root.appendChild(element);
		
		// A null assignedUser leaves the element out altogether, rather than writing it empty.
		if(assignedUser != null) {														// set the AssignedUser (if any)
			element = document.createElement(ASSIGNED_USER);								
			element.setTextContent(assignedUser);		
			root.appendChild(element);
		}
		
		if(comments != null) {															// set the Comments (if any)
			element = document.createElement(COMMENTS);
			element.setTextContent(comments);
			root.appendChild(element);
		}
		
		Transformer transformer;
		transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		transformer.transform(new DOMSource(document), result);
		return writer.toString();
	}
}
