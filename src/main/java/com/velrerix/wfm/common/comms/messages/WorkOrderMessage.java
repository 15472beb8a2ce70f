package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.config.DataNoteItem;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.logging.LogF;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the XML for one Work Order. The root element carries the namespace, but every child is
 * created without one. Customer fields collect in a separate CustData tree that is attached only
 * as text, through build().
 */
public class WorkOrderMessage {
	private static final String  TAG                         = "WorkOrderMessage";
	// node/attribute names
	private static final String	 ROOT 						 = "WorkOrder";
	private static final String	 ACTUAL_DURATION 			 = "ActualDuration";
	private static final String	 ASSIGNED_USER 				 = "AssignedUser";
	private static final String	 ATTACHMENTS_DATA 			 = "AttachmentsData";
	private static final String	 BUSINESS_NAME 				 = "BusinessName";
	private static final String	 CUST_DATA_ROOT 			 = "CustData";
	private static final String	 CUSTOMER_NUM 				 = "CustomerNum";
	private static final String	 EXPECTED_DURATION 			 = "ExpectedDuration";
	private static final String	 IS_EMERGENCY 				 = "IsEmergency";
	private static final String	 ORDER_CODE_NAME 			 = "OrderCodeName";
	private static final String	 ORDER_DATA 				 = "OrderData";
	private static final String  ORDER_NUM 					 = "OrderNum";
	private static final String	 ORDER_STATE_NAME 			 = "OrderStateName";
	private static final String	 PRIORITY_NAME 				 = "PriorityName";
	private static final String	 TEMPLATE_NUM 				 = "TemplateNum";
	private static final String	 UPDATE_COUNT 				 = "OrderUpdateCount";
	
	/**
	 * Every set and add method appends to this one document. Calling build(Context, WorkOrder)
	 * twice on the same instance therefore repeats each baseline element.
	 */
	private Document mDoc;
	private Element	 mRoot;							// the common (baseline) fields for a Work Order
	private Node	 mCustData;						// node for customer formatted fields 
	
	/** 
	 * Constructor for a Work Order data message
	 * 
	 * @throws ParserConfigurationException 
	 */
	public WorkOrderMessage() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder 	   builder = factory.newDocumentBuilder();
		
    	mDoc    = builder.newDocument();
		mRoot   = mDoc.createElementNS("http://www.fieldsvc.example",ROOT);
		mDoc.appendChild(mRoot);

		// CustData is created but never appended to mDoc. It is serialized separately by
		// buildCustomData() and stored as the text of OrderData by build().
		mCustData = mDoc.createElement(CUST_DATA_ROOT);
	}
	
	/**
	 * Add an item to the baseline node of the XML message
	 * 
	 * @param nodeName The XML node name
	 * @param nodeValue The value
	 * 
	 * @return The new element or null
	 */
	private Node add(String nodeName, String nodeValue) {
		// Instance overload for root fields. A null value adds nothing and returns null, unlike
		// the static overload. An existing element of the same name is kept, so repeated calls
		// give duplicates.
		Node child = null;
		
		if(nodeValue != null) {
			Element element = mDoc.createElement(nodeName);
			element.setTextContent(nodeValue);
			child = mRoot.appendChild(element);
		} else
			LogF.w(TAG, "Value is null for element name [" + nodeName + "]");
		
		return child;
	}
	
	/**
	 * Add an item to the XML message tree
	 * 
	 * @param parentNode The parent node
	 * @param nodeName The name of the node to add
	 * @param nodeValue The value of the node
	 * 
	 * @return The new element or null
	 */
	private Node add(Node parentNode, String nodeName, String nodeValue) {
		// Same null rule as the root overload: a null value is logged and skipped, and the parent
		// is left unchanged.
		Node child = null;
		
		if(nodeValue != null) {
			Element element = mDoc.createElement(nodeName);
			
			element.setTextContent(nodeValue);
			child = parentNode.appendChild(element);
		} else
			LogF.w(TAG, "Value is null for element name [" + nodeName + "]");
		
		return child;
	}
	
	/**
	 * Add a Note Item to the XML message
	 * 
	 * @param doc The DOM document to add this node to
	 * @param parentNode The parent node
	 * @param id The user-based id (number) of the Note Item
	 * @param itemPrice The price attribute of the Note Item (optional)
	 * @param noteText The free-form text of the Note Item
	 * 
	 * @return The appended node
	 */
	private static Node addNoteItem(Document doc, Node parentNode, String id, String itemPrice, String noteText) {
		// A null id or text drops the whole note. Only the price is optional, and it is left off
		// the element when null.
		if(doc == null) {
			LogF.e(TAG, "Document is null!");
			return null;
		}
		
		if(parentNode == null) {
			LogF.e(TAG, "Parent node is null!");
			return null;
		}
		
		if(id == null) {
			LogF.e(TAG, "id is null!");
			return null;
		}
		
		if(noteText == null) {
			LogF.e(TAG, "Text is null!");
			return null;
		}
		
		Element noteNode = doc.createElement("note");
		noteNode.setAttribute("id", id);
		if(itemPrice != null)
			noteNode.setAttribute("price", itemPrice);
		noteNode.setTextContent(noteText);
		
		return parentNode.appendChild(noteNode);
	}
	
	/**
	 * Add all Note Items to the XML message
	 * 
	 * @param parentName The parent element these Note Items will be added to
	 * @param noteItems The list of NoteItems to add
	 */
	public void addNoteItems(String parentName, List<DataNoteItem> noteItems) {
		if(parentName == null) {
			LogF.e(TAG, "Element name is null!");
			return;
		}
		
		// The parent is created as an empty element even when noteItems is null or empty. The call
		// does not remove an earlier parent of the same name, so a second call adds a second
		// group.
		Node parent = add(mDoc, mCustData, parentName, null);
		if(noteItems != null) {
			// Items with a null id or null text are skipped one by one. The rest of the list is
			// still added.
			for(DataNoteItem currentItem : noteItems)
				addNoteItem(mDoc, parent, currentItem.getID(), currentItem.getPrice(), currentItem.getNoteText());
		}
	}
	
	/**
	 * Add an item to the XML message tree
	 * 
	 * @param doc The DOM document to add this node to
	 * @param parentNode The parent node
	 * @param nodeName The name of the node to add
	 * @param nodeValue The value of the node
	 * 
	 * @return The new element or null
	 */
	private static Node add(Document doc, Node parentNode, String nodeName, String nodeValue) {
		// Unlike the instance overloads, a null value still appends an element, just an empty one.
		// Callers use this to create container nodes.
		if(doc == null) {
			LogF.e(TAG, "Document is null!");
			return null;
		}
		
		if(parentNode == null) {
			LogF.e(TAG, "Parent node is null!");
			return null;
		}
		
		if(nodeName == null) {
			LogF.e(TAG, "Name is null!");
			return null;
		}
		
		Element element = doc.createElement(nodeName);
		if(nodeValue != null) 
			element.setTextContent(nodeValue);
		
		return parentNode.appendChild(element);
	}
	
	/**
	 * Removes given element from message tree
	 * 
	 * @param parentNode the node that this element resides under; if null, then root node is assumed 
	 * @param element the name if the element to remove; if there are multiple items by this name they will
	 * 		all be removed.
	 */
	private void remove(Node parentNode, String element) {
		NodeList  children;
		
		// A null parent means the root element, not CustData.
		if(parentNode == null)
			children = mRoot.getChildNodes();
		else 
			children = parentNode.getChildNodes();
			
		// walk backwards since the child list is live and shrinks on removal
	    for(int index = children.getLength() - 1; index >= 0; --index) {
	    	Node current = children.item(index);
	    	
	    	// Only element names can match here. Text nodes report "#text", so they are never
	    	// removed unless that is the name given.
	    	if(current.getNodeName().equals(element)) {
	    		try {
	    			if(parentNode == null)
	    				mRoot.removeChild(current);
	    			else 
	    				parentNode.removeChild(current);
	    		} 
	    		catch(DOMException e) {
	    			LogF.e(TAG, "Cannot remove child node", e);
	    		}
	    	}
	    }
	}

	/**
	 * Adds the OrderStateName field to the root node (if not null)
	 * 
	 * @param stateEnumName The Work Order state name
	 */
	public void setOrderStateName(String stateEnumName) {
		add(ORDER_STATE_NAME, stateEnumName);		
	}

	/**
	 * Adds the ActualDuration field to the root node
	 * 
	 * @param actualDuration The actual duration of the Work Order in minutes
	 */
	public void setActualDuration(int actualDuration) {
		add(ACTUAL_DURATION, String.valueOf(actualDuration));		
	}
	
	/**
	 * Adds the AssignedUser field to the root node (if not null)
	 * 
	 * @param assignedUser The UserID of the user assigned to the Work Order
	 */
	public void setAssignedUser(String assignedUser) {
		add(ASSIGNED_USER, assignedUser);		
	}
	
	/**
	 * Adds the AttachmentsData field to the root node (if not null)
	 * 
	 * @param attachmentsData The attachments data for this Work Order
	 */
	public void setAttachmentsData(String attachmentsData) {
		add(ATTACHMENTS_DATA, attachmentsData);
	}

	/**
	 * Adds the BusinessName field to the root node (if not null)
	 * 
	 * @param businessName The business name of the customer
	 */
	public void setBusinessName(String businessName) {
		add(BUSINESS_NAME, businessName);
	}

	/**
	 * Adds an item to the work order
	 * 
	 * @param doc The DOM document to add this node to
	 * @param parentNode The parent node where the child node will be added
	 * @param nodeName The name for the new node added
	 * @param itemValue The item number
	 * @param itemQuantity The item quantity (must be greater than 0)
	 * 
	 * @return The newly added node or null if not added
	 */
	private static Node addItem(Document doc, Node parentNode, String nodeName, String itemValue, int itemQuantity) {
		// Items with a quantity below 1 are refused outright and return null. For example, 0 or -2
		// adds nothing.
		if(doc == null) {
			LogF.e(TAG, "add: Document is null!");
			return null;
		}
		
		if(parentNode == null) {
			LogF.e(TAG, "add: Parent node is null!");
			return null;
		}
		
		if(nodeName == null) {
			LogF.e(TAG, "add: Name is null!");
			return null;
		}
		
		if(itemQuantity < 1) {
			LogF.e(TAG, "add: Quantity must be > 0. Value: " + itemQuantity);
			return null;
		}
		
		Element element = doc.createElement(nodeName);
		// A null item number still appends an empty element, but without the quantity attribute.
		if(itemValue != null) {
			element.setTextContent(itemValue);
			element.setAttribute("quantity", String.valueOf(itemQuantity));	//TODO: Move this string to const
		}
		
		return parentNode.appendChild(element);
	}

	/**
	 * Add an item to the baseline node of the Work Order
	 * 
	 * @param fieldName The XML node name
	 * @param fieldValue The value
	 */
	public void addBaselineField(String fieldName, String fieldValue) {
		// Removes every root child with this name, then adds the new one. The field is therefore
		// replaced rather than repeated, and a null value leaves it removed altogether.
		remove(null, fieldName);
		add(fieldName, fieldValue);
	}
	
	/**
	 * Add a customer field to the Customer node of the Work Order
	 * 
	 * @param fieldName The XML node name
	 * @param fieldValue The node value
	 */
	public void addCustomerField(String fieldName, String fieldValue) {
		// Replace semantics as for baseline fields, applied under CustData.
		remove(mCustData, fieldName);
		add(mCustData, fieldName, fieldValue);
	}
	
	/**
	 * Add a MultiSelect value as a set of Customer node of the Work Order
	 * 
	 * @param fieldName The XML node name
	 * @param fieldValue The node value
	 */
	public void addPickListMulti(String fieldName, String[] fieldValue) {
		final String nodeName = "value";
		// Any earlier group with this name is removed first, so the call replaces the whole
		// selection. fieldValue must not be null, because the for-each would throw.
		remove(mCustData, fieldName);
		Node parent = add(mDoc, mCustData, fieldName, null);
		
		// A null entry in the array still produces an empty value element, since the static add
		// keeps it.
		for(String currentValue : fieldValue)
			add(mDoc, parent, nodeName, currentValue);
	}
	
	/**
	 * Add all field value pick items to the XML message
	 * 
	 * @param fieldValue The field containing the items to add
	 */
	public void addPickItems(FieldValue fieldValue) {
		final String nodeName = "value";
		// Unlike addPickListMulti, an existing group of the same name is not removed first. Pick
		// items with a quantity below 1 are skipped.
		Node parentNode = add(mDoc, mCustData, fieldValue.getExternalName(), null);
		
		for(PickItem currentItem : fieldValue.getPickItemsList())
			addItem(mDoc, parentNode, nodeName, currentItem.getItemNum(), currentItem.getQuantity());
	}
	
	/**
	 * Adds the CustomerNum field to the root node (if not null)
	 * 
	 * @param customerNum The customer number associated to the Work Order
	 */
	public void setCustomerNum(String customerNum) {
		add(CUSTOMER_NUM, customerNum);
	}
	
	/**
	 * Adds the ExpectedDuration field to the root node
	 * 
	 * @param expectedDuration The expected duration of the Work Order in minutes
	 */
	public void setExpectedDuration(int expectedDuration) {
		add(EXPECTED_DURATION, String.valueOf(expectedDuration));		
	}

	/**
	 * Adds the IsEmergency field to the root node ("true" if > 0, otherwise "false")
	 * 
	 * @param isEmergency If zero is false, otherwise true
	 */
	public void setIsEmergency(int isEmergency) {
		// Any positive value counts as true. Zero and negative values both give "false".
		if(isEmergency > 0)
			add(IS_EMERGENCY, "true");
		else
			add(IS_EMERGENCY, "false");
	}

	/**
	 * Adds the OrderNum field to the root node (if not null)
	 * 
	 * @param orderNum The Work Order Number
	 */
	public void setOrderNum(String orderNum) {
		add(ORDER_NUM, orderNum);
	}
	
	/**
	 * Adds the OrderCodeName field to the root node (if not null)
	 * 
	 * @param orderCodeName The code name associated to the Work Order
	 */
	public void setOrderCodeName(String orderCodeName) {
		add(ORDER_CODE_NAME, orderCodeName);
	}
	
	/**
	 * Adds the OrderData field to the root node (if not null)
	 * 
	 * @param orderData The custom data for this Work Order
	 */
	public void setOrderData(String orderData) {
		add(ORDER_DATA, orderData);
	}
	
	/**
	 * Adds the PriorityName field to the root node (if not null)
	 * 
	 * @param priorityName The priority level
	 */
	public void setPriorityName(String priorityName) {
		add(PRIORITY_NAME, priorityName);
	}
	
	/**
	 * Adds the TemplateNum field to the root node (if not null)
	 * 
	 * @param templateNum The Work Order template number
	 */
	public void setTemplateNum(String templateNum) {
		add(TEMPLATE_NUM, templateNum);
	}
	
	/**
	 * Adds the UpdateCount field to the root node
	 * 
	 * @param updateCount The number of times this Work Order has been updated
	 */
	public void setUpdateCount(int updateCount) {
		add(UPDATE_COUNT, String.valueOf(updateCount));
	}
	
	/**
	 * Add the Activity nodes to the Work Order XML document
	 * 
	 * @param context The application Context
	 * @param activities The user's list of activities
	 */
	public void setActivities(Context context, List<WorkActivity> activities) {
		WorkActivityMessage.build(mDoc, mRoot, activities);
	}
	
	/**
	 * Returns a String containing the XML formatted work order customer data
	 * (for standalone use)
	 * 
	 * @return The work order customer data encoded as an XML formatted String
	 * 
	 * @throws TransformerException
	 */
	public String buildCustomData() throws TransformerException {
		// Serializes only the detached CustData tree, with CustData as its top element.
		Transformer transformer;
		transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		transformer.transform(new DOMSource(mCustData), result);
		
		return writer.toString();
	}
	
	/**
	 * Returns a String containing the XML formatted customer data node
	 * 
	 * @param fields The fields from the Workorder, keyed by name
	 * 
	 * @return The fields with a value encoded as an XML formatted String, or null on error
	 */
	public static String buildCustomData(HashMap<String, DataField> fields) {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException ex) {
			LogF.e(TAG, "buildCustomData", ex);
			return null;
		}
		Node cust = document.createElement(CUST_DATA_ROOT);

		// HashMap iteration order is unspecified, so the order of the emitted elements can vary
		// between runs.
		Set<String> keys = fields.keySet();
		for (String key : keys) {
			DataField f = fields.get(key);
			String value = f.getValue();
			// Fields without a value are left out entirely rather than written as empty elements.
			// A null map or a null entry would throw.
			if (value == null)
				continue;

			// A null external name is logged and skipped by the static add. The debug log below
			// still runs for it.
			add(document, cust, f.getExternalName(), value);
			LogF.d(TAG, "Adding customer field [" + f.getExternalName() + "]");
		}

		Transformer transformer;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
		}
		catch (TransformerConfigurationException | TransformerFactoryConfigurationError ex) {
			LogF.e(TAG, "buildCustomData", ex);
			return null;
		}

		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		try {
			transformer.transform(new DOMSource(cust), result);
		}
		catch (TransformerException ex) {
			LogF.e(TAG, "buildCustomData", ex);
			return null;
		}

		return writer.toString();
	}
	
	/**
	 * Helper method used to map a WorkOrder to a WorkOrderMessage and serialize it as a string of XML
	 * 
	 * @param context The application context
	 * @param workOrder The work order to serialize
	 * 
	 * @return The xml for this Work Order has a String
	 */
	public String build(Context context, WorkOrder workOrder) {
		// Appends each baseline field once. Fields with a null value are skipped, but the int
		// fields are always written, including zero.
		setActualDuration(workOrder.getActualDuration());						
		setAssignedUser(workOrder.getAssignedUser());							
		setAttachmentsData(workOrder.getAttachmentsData());						
		setBusinessName(workOrder.getBusinessName());							
		setCustomerNum(workOrder.getCustomerNum());								
		setExpectedDuration(workOrder.getExpectedDuration());					
		setIsEmergency(workOrder.getIsEmergency());								
		setOrderCodeName(workOrder.getOrderCodeName());							
		setOrderData(workOrder.getOrderData());									
		setOrderNum(workOrder.getOrderNum());									
		// getStateEnum() must not be null here, or name() throws before anything is serialized.
		setOrderStateName(workOrder.getStateEnum().name());						
		setPriorityName(workOrder.getPriorityName());							
		setTemplateNum(workOrder.getTemplateNum());				
		setUpdateCount(workOrder.getUpdateCount());				
		// CustData is not included by this method. Only build() copies it into OrderData.
		setActivities(context, workOrder.getActivities());
		
		String xml = null;
		
		try {
			Transformer transformer;
			transformer = TransformerFactory.newInstance().newTransformer();
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			transformer.transform(new DOMSource(mDoc), result);
			
			xml = writer.toString();
			
		} catch (TransformerException e) {
			// On a transform failure the error is logged and null is returned instead of thrown.
			LogF.e(TAG, "build caught exception", e);
		}
		
		return xml;
	}
	
	/**
	 * Returns a String containing the XML formatted message
	 * 
	 * @return The Work Order data encoded as an XML formatted String
	 * 
	 * @throws TransformerException
	 */
	public String build() throws TransformerException {
		// Replaces any OrderData already set, for example by setOrderData, with the serialized
		// CustData. Because it goes in through setTextContent, the markup is escaped as text and
		// not nested as elements.
		addBaselineField(ORDER_DATA, buildCustomData());
		
		Transformer transformer;
		transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		transformer.transform(new DOMSource(mDoc), result);
		
		return writer.toString();
	}
}
