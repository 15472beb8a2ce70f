/*
 * Builds a customer record as an XML document. Baseline fields sit directly under a namespaced
 * Customer root, and custom fields go in a separate CustData tree that is never attached to the
 * document. Callers create an instance, add fields through the public setters and adders in any
 * order, then call build. build first serializes the CustData tree to a string and stores it as
 * the text of a CustomerData element under the root, so the custom data travels as escaped text
 * rather than as child elements. It then serializes the whole document.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.config.DataNoteItem;
import com.velrerix.wfm.common.logging.LogF;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.List;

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
 * An XML message packager for sending Customer Records
 */
public class CustomerMessage implements Serializable {
	/**
	 * Log tag passed to every LogF call in this class.
	 */
	private static final String TAG = "CustomerMessage";
	private static final String ROOT = "Customer";
	private static final String CUST_DATA_ROOT = "CustData";
	
	// Customer data elements
	private static final String CUSTOMER_NUM = "CustomerNum";
	private static final String IS_ACTIVE = "IsActive";
	private static final String UPDATE_COUNT = "UpdateCount";
	
	private static final String BUSINESSES_GROUP = "Businesses";
	private static final String BUSINESS_NUM = "BusinessNum";	// Multiple, inside Businesses

	private static final String CUSTOMER_DATA = "CustomerData";
	
	// Note data elements
	private static final String NOTE = "note";
	
	// Multi element attribute names
	private static final String VALUE = "value";
	
	/**
	 * Detached CustData element: custom fields, note groups and pick lists hang here, and it is
	 * serialized only on its own, by buildCustomData.
	 */
	private Node mCustData;
	
	/**
	 * Document that creates every node this instance uses, including the detached CustData tree,
	 * since nodes may only be appended within the document that made them.
	 */
	private Document mDoc;
	// ROOTs
	private Element mRoot;		// of Baseline record data
	
	/**
	 * Constructor
	 * 
	 * @throws ParserConfigurationException
	 */
	public CustomerMessage() throws ParserConfigurationException {
		// The document is made first because the root and the CustData element must both be
		// created by it.
		mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		
		mRoot = mDoc.createElementNS("http://www.vendor.example", ROOT);
		mDoc.appendChild(mRoot);
		
		// Created by mDoc but never appended, so serializing mDoc alone never shows these fields.
		mCustData = mDoc.createElementNS("http://www.vendor.example", CUST_DATA_ROOT);
	}
	
	/**
	 * Add a new child element of the root
	 * 
	 * @param iName
	 * @param iValue
	 */
	private Node add(String iName, String iValue) {
		// A null value skips the element entirely and only logs a warning; the caller gets null
		// back.
		if( iValue != null) {
			Element ele = mDoc.createElement(iName);
			ele.setTextContent(iValue);
			return mRoot.appendChild(ele);
		} else {
			LogF.w(TAG, "Value is null for element name [" + iName + "]");
		}
		
		return null;
	}
	
	/**
	 * Add a new child element of the given parent
	 * 
	 * @param iParent
	 * @param iName
	 * @param iValue
	 */
	private Node add(Node iParent, String iName, String iValue) {
		// Same null rule as the root variant, but the caller chooses the parent, which is how
		// custom fields land under CustData.
		if( iValue != null) {
			Element ele = mDoc.createElement(iName);
			ele.setTextContent(iValue);
			return iParent.appendChild(ele);
		} else {
			LogF.w(TAG, "Value is null for element name [" + iName + "]");
		}
		
		return null;
	}
	
	/**
	 * Add a new note element
	 * 
	 * @param iDoc
	 * @param iParent
	 * @param iId
	 * @param iPrice
	 * @param iText
	 * @return the appended node, or null
	 */
	private static Node addNoteItem(Document iDoc, Node iParent, String iId, String iPrice, String iText) {
		// Each required input that is null logs an error and aborts without adding anything; only
		// the price may be missing.
		if( iDoc == null ) {
			LogF.e(TAG, "Document is null!");
			return null;
		}
		
		if( iParent == null ) {
			LogF.e(TAG, "Parent node is null!");
			return null;
		}
		
		if( iId == null ) {
			LogF.e(TAG, "id is null!");
			return null;
		}
		
		if( iText == null ) {
			LogF.e(TAG, "Text is null!");
			return null;
		}
		
		// For example id 7, price 2.50 and text Wax give a note element with id and price
		// attributes and Wax as its text.
		Element ele = iDoc.createElement(NOTE);
		ele.setAttribute("id", iId);
		
		if( iPrice != null ) {
			ele.setAttribute("price", iPrice);
		}
		
		ele.setTextContent(iText);
		return iParent.appendChild(ele);
	}
	
	/**
	 * Creates a group element named iElementName under CustData, then one note per item; a null
	 * item list still leaves the empty group in place.
	 */
	public void addNoteItems(String iElementName, List<DataNoteItem> iItems) {
		if( iElementName == null ) {
			LogF.e(TAG, "Element name is null!");
			return;
		}
		
		// A null value here makes an empty container element rather than skipping it, unlike the
		// instance add helpers.
		Node dataNode = add(mDoc, mCustData, iElementName, null);
		
		if( iItems == null ) {
			return;
		}
		
		// An item whose id or text is null is dropped by addNoteItem while the rest are still
		// added.
		for( DataNoteItem i : iItems ) {
			addNoteItem(mDoc, dataNode, i.getID(), i.getPrice(), i.getNoteText());
		}
	}
	
	/**
	 * Unlike the instance add helpers, a null value still creates the element, just with no text,
	 * which lets it serve as a group container.
	 */
	private static Node add(Document iDoc, Node iParent, String iName, String iValue) {
		if( iDoc == null ) {
			LogF.e(TAG, "Document is null!");
			return null;
		}
		
		if( iParent == null ) {
			LogF.e(TAG, "Parent node is null!");
			return null;
		}
		
		if( iName == null ) {
			LogF.e(TAG, "Name is null!");
			return null;
		}
		
		Element ele = iDoc.createElement(iName);
		if( iValue != null ) {
			ele.setTextContent(iValue);
		}
		
		return iParent.appendChild(ele);
	}
	
	public void addBaselineField(String iName, String iValue) {
		add(iName, iValue);
	}
	
	public void addCustomerField(String iName, String iValue) {
		add(mCustData, iName, iValue);
	}
	
	/**
	 * Writes a container named iName with one value child per entry, so {A, B} gives two value
	 * elements; iValues must not be null, and a null entry becomes an empty value element.
	 */
	public void addPickListMulti(String iName, String[] iValues) {
		Node node = add(mDoc, mCustData, iName, null);
		
		for( String s : iValues ) {
			add(mDoc, node, VALUE, s);
		}
	}
	
	public void addBusinesses(List<String> iBusinessNums) {
		// A null or empty list adds nothing, so no empty Businesses group is written.
		if( (iBusinessNums != null) && (!iBusinessNums.isEmpty()) ) {
			Node n = add(mDoc, mRoot, BUSINESSES_GROUP, null);
			for( String s : iBusinessNums ) {
				add(mDoc, n, BUSINESS_NUM, s);
			}
		}
	}
	
	public void setCustomerNum(String iCustomerNum) {
		add(CUSTOMER_NUM, iCustomerNum);
	}
	
	/**
	 * The int is written as its decimal text, e.g. 3.
	 */
	public void setUpdateCount(int iUpdateCount) {
		add(UPDATE_COUNT, String.valueOf(iUpdateCount));
	}
	
	/**
	 * The boolean is written as true or false.
	 */
	public void setIsActive(boolean iIsActive) {
		add(IS_ACTIVE, String.valueOf(iIsActive));
	}
	
	/**
	 * Serializes only the detached CustData tree with a default identity transformer and returns
	 * it as a string.
	 */
	public String buildCustomData() throws TransformerException {
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		DOMSource source = new DOMSource(mCustData);
		trans.transform(source, result);
		
		return writer.toString();
	}
	
	public String build() throws TransformerException {
		// Each call appends another CustomerData element to the root, so calling build twice
		// leaves two CustomerData elements in the output.
		addBaselineField(CUSTOMER_DATA, buildCustomData());
		
		// Serialize the whole document
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		// Serializing from the document node writes the namespaced root and everything appended to
		// it.
		DOMSource source = new DOMSource(mDoc);
		trans.transform(source, result);
		
		return writer.toString();
	}
}
