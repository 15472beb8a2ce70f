/*
 * Builds the XML text of a stock-check request from a list of CheckItem entries. setCheckItems
 * creates a namespaced CheckStock element, attaches it to the given parent or, when the parent is
 * null, makes it the document element, then appends one CheckItem child per entry. build creates a
 * fresh DOM document, calls setCheckItems with a null parent and serializes the result to a string
 * with a default Transformer. Any parser or transformer failure prints the stack trace and makes
 * build return null.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.entity.CheckItem;
import com.velrerix.wfm.common.logging.LogF;

import java.io.StringWriter;
import java.util.List;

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
import org.w3c.dom.Node;

public class CheckStockMessage {
	// Message Xml Root
	private static final String ROOT = "CheckStock";
	private static final String CHECK_ITEM_ROOT = "CheckItem";

	// Message Xml Elements
	private static final String INTERNAL_NAME = "InternalName";
	private static final String ITEM_NUM = "ItemNum";
	private static final String QUANTITY = "Quantity";

	// Log TAG
	private static final String TAG = "CheckStockMessage";

	/**
	 * Returns null after logging when the document, parent or name is missing; otherwise the new
	 * child is always appended, and null or empty data leaves it as an empty element rather than
	 * skipping it.
	 */
	private static Node add(Document doc, Node parent, String name, String data) {
		if (doc == null) {
			LogF.e(TAG, "add: Document is null!");
			return null;
		}
		if (parent == null) {
			LogF.e(TAG, "add: Parent node is null!");
			return null;
		}
		if (name == null) {
			LogF.e(TAG, "add: Name is null!");
			return null;
		}
		Element child = doc.createElement(name);
		if (data != null && !data.isEmpty())
			child.setTextContent(data);
		return parent.appendChild(child);
	}

	/** Append the stock list to a node in an existing document. */
	public static void setCheckItems(Document doc, Node parent,
			List<CheckItem> stockList) {
		// Add items if there are some
		if (stockList != null && !stockList.isEmpty()) {
			// Create and add the root node
			Element root = doc.createElementNS("http://www.vendor.example", ROOT);
			// A document holds a single element child, so the null-parent branch is meant to run
			// once per document, as build does.
			if (parent == null)
				doc.appendChild(root);
			else
				parent.appendChild(root);

			// Add check items to message
			for (CheckItem item : stockList) {
				// Each item becomes a CheckItem element holding InternalName, ItemNum and Quantity
				// in that order; these children have no namespace, unlike the CheckStock root.
				Element itemChild = doc.createElement(CHECK_ITEM_ROOT);
				CheckStockMessage
						.add(doc, itemChild, INTERNAL_NAME, item.getInternalName());
				CheckStockMessage.add(doc, itemChild, ITEM_NUM, item.getItemNum());
				// String.valueOf never yields an empty string, so Quantity always carries text,
				// while a null name or number gives an empty element.
				CheckStockMessage.add(doc, itemChild, QUANTITY,
						String.valueOf(item.getQuantity()));
				root.appendChild(itemChild);
			}
		}
	}

	/**
	 * With a null or empty list nothing is added, so the serialized document has no root element.
	 */
	public static String build(List<CheckItem> stockList) {
		// Create Doc
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			return null;
		}

		// Note: parent is null, meaning document is the parent
		setCheckItems(doc, null, stockList);

		// Create XML output
		Transformer transformer;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException tce) {
			tce.printStackTrace();
			return null;
		}

		// Write XML to string
		StringWriter buffer = new StringWriter();
		StreamResult result = new StreamResult(buffer);
		try {
			transformer.transform(new DOMSource(doc), result);
		} catch (TransformerException te) {
			te.printStackTrace();
			return null;
		}
		return buffer.toString();
	}
}
