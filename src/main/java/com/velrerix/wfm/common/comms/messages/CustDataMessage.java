/*
 * Builds a customer-data message incrementally. The constructor creates a document whose
 * namespaced CustData root is kept in mRoot; addField, addPickListMulti and addKeyValues then
 * append children to that root in call order, and build serializes the current document. Unlike
 * the other message builders, every element here, and the key attribute, is created in the
 * namespace. build may be called more than once; the document keeps every field added so far.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.logging.LogF;

import java.io.StringWriter;
import java.util.Hashtable;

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

public class CustDataMessage {
	// Message Xml Root
	private static final String CUST_DATA_ROOT = "CustData";

	// Message Xml Elements / Attributes
	private static final String KEY = "key";
	private static final String KEY_NAME = "name";
	private static final String VALUE = "value";

	// Message Variables
	private Document mDoc;
	private Element mRoot;

	// Log TAG
	private static final String TAG = "CustDataMessage";

	/** Create Customer Data message to be sent.
	 * @throws ParserConfigurationException */
	public CustDataMessage() throws ParserConfigurationException {
		mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		mRoot = mDoc.createElementNS("http://www.vendor.example", CUST_DATA_ROOT);
		mDoc.appendChild(mRoot);
	}

	/** Add child to root node. */
	private Node add(String name, String data) {
		// Null data is skipped with a warning, so addField never produces an empty element.
		if (name == null) {
			LogF.e(TAG, "add: Name is null!");
			return null;
		}

		if (data != null) {
			Element child = mDoc.createElementNS("http://www.vendor.example", name);
			child.setTextContent(data);
			return mRoot.appendChild(child);
		}
		else {
			LogF.w(TAG, "Value is null for element name [" + name + "]");
		}
		return null;
	}

	/** Add child to parent node. */
	private static Node add(Document doc, Node parent, String name, String data) {
		if (doc == null) {
			LogF.e(TAG, "Document is null!");
			return null;
		}
		if (parent == null) {
			LogF.e(TAG, "Parent node is null!");
			return null;
		}
		if (name == null) {
			LogF.e(TAG, "Name is null!");
			return null;
		}
		Element child = doc.createElementNS("http://www.vendor.example", name);
		if (data != null)
			child.setTextContent(data);
		return parent.appendChild(child);
	}

	/** Add a key node to parent element. */
	private static Node addKey(Document doc, Node parent, String name, String data) {
		if (doc == null) {
			LogF.e(TAG, "Document is null!");
			return null;
		}
		if (parent == null) {
			LogF.e(TAG, "Parent node is null!");
			return null;
		}
		if (name == null) {
			LogF.e(TAG, "Key name is null!");
			return null;
		}
		// A key element gets its name attribute and text only when data is non-null; otherwise it
		// is appended bare.
		Element child = doc.createElementNS("http://www.vendor.example", KEY);
		if (data != null) {
			child.setAttributeNS("http://www.vendor.example", KEY_NAME, name);
			child.setTextContent(data);
		}
		return parent.appendChild(child);
	}

	/** Add a standard field. */
	public void addField(String name, String data) {
		add(name, data);
	}

	/** Add a pick list of multiple items. */
	public void addPickListMulti(String name, String[] data) {
		// If name is null no container is created and child is null, so each value call below logs
		// a null parent and adds nothing.
		Node child = add(mDoc, mRoot, name, null);
		if (data != null) {
			for (String str : data)
				add(mDoc, child, VALUE, str);
		}
	}

	/** Add an array of Key-Value entries. */
	public void addKeyValues(String name, Hashtable<String, String> keyValues) {
		Node child = add(mDoc, mRoot, name, null);
		if (keyValues != null) {
			// Hashtable iteration order is not insertion order, so key elements may come out in
			// any order; Hashtable also rejects null values, so get never returns null here.
			for (String key : keyValues.keySet())
				addKey(mDoc, child, key, keyValues.get(key));
		}
	}

	/** Build the message by serializing the XML Document.
	 * @return The serialized message. */
	public String build() throws TransformerException {
		// Exceptions propagate to the caller instead of being turned into a null result.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		transformer.transform(new DOMSource(mDoc), result);
		return writer.toString();
	}
}
