/*
 * Serializes a PickItem entity into a namespaced PickItem XML document held by the instance. The
 * constructor creates the document and root, and build appends one child per field, then
 * serializes the whole document. Most string fields are written only when non-null and non-empty,
 * and the stock level only when non-negative. The name and update count are always written.
 * Children accumulate on the instance's document, so each build call on the same instance adds to
 * what earlier calls appended.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.logging.LogF;

import java.io.StringWriter;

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
 * An XML message formatter for sending PickItems
 */
public class PickItemMessage {
	/**
	 * Log tag for LogF messages.
	 */
	private static final String TAG = "PickItemMessage";
	
	private static final String ROOT 			= "PickItem";
	
	private static final String ITEM_NUM 		= "ItemNum";
	private static final String NAME 			= "Name";
	private static final String DESC 			= "Description";
	private static final String IMAGE_PATH 		= "ImagePath";
	private static final String PRICE			= "Price";
	private static final String PROMOTION_NUM	= "PromotionNum";
	private static final String SALE_PRICE		= "SalePrice";
	private static final String STOCK_LEVEL		= "StockLevel";
	private static final String AUX1			= "Aux1";
	private static final String AUX2			= "Aux2";
	private static final String AUX3			= "Aux3";
	
	private static final String UPDATE_COUNT 	= "UpdateCount";
	
	/**
	 * The document and root are created once per instance and shared by every build call.
	 */
	private Document mDoc;
	private Element mRoot;
	
	private Node add(String iName, String iValue) {
		// A null value is skipped with a warning; build never reaches this case, because it
		// concatenates an empty string onto every value first.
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
	 * Constructor
	 * 
	 * @throws ParserConfigurationException
	 */
	public PickItemMessage() throws ParserConfigurationException {
		mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		mRoot = mDoc.createElementNS("http://www.vendor.example", ROOT);
		mDoc.appendChild(mRoot);
	}
	
	/**
	 * Build the PickItem message
	 * 
	 * @param iContext
	 * @param iItem
	 * @throws TransformerException 
	 */
	public String build(Context iContext, PickItem iItem) throws TransformerException {
		// A null item logs an error and returns null before anything is appended.
		if( iItem == null ) {
			LogF.e(TAG, "PickItem is null! Cannot build XML message.");
			return null;
		}
		
		// Concatenating with an empty string turns a null name into the text null, so the Name
		// element is always written.
		add(NAME, iItem.getName() + "");
		
		// ItemNum is written only when present; any non-null value is converted to text.
		if( iItem.getItemNum() != null) {
			add(ITEM_NUM, iItem.getItemNum() + "");
		}
		
		// Null and empty strings are both skipped, so an empty description writes no element; the
		// same rule holds for the optional string fields below.
		if( (iItem.getDescription() != null) && (!iItem.getDescription().isEmpty()) ) {
			add(DESC, iItem.getDescription() + "");
		}
		
		if( (iItem.getImagePath() != null) && (!iItem.getImagePath().isEmpty()) ) {
			add(IMAGE_PATH, iItem.getImagePath() + "");
		}
		
		if( (iItem.getPrice() != null) && (!iItem.getPrice().isEmpty()) ) {
			add(PRICE, iItem.getPrice() + "");
		}
		
		if( (iItem.getPromotionNum() != null) && (!iItem.getPromotionNum().isEmpty()) ) {
			add(PROMOTION_NUM, iItem.getPromotionNum() + "");
		}
		
		if( (iItem.getSalePrice() != null) && (!iItem.getSalePrice().isEmpty()) ) {
			add(SALE_PRICE, iItem.getSalePrice() + "");
		}
		
		// A stock level of -1 omits the element, while 0 writes 0.
		if( iItem.getStockLevel() >= 0 ) {
			add(STOCK_LEVEL, iItem.getStockLevel() + "");
		}
		
		if( (iItem.getAux1() != null) && (!iItem.getAux1().isEmpty()) ) {
			add(AUX1, iItem.getAux1() + "");
		}
		
		if( (iItem.getAux2() != null) && (!iItem.getAux2().isEmpty()) ) {
			add(AUX2, iItem.getAux2() + "");
		}
		
		if( (iItem.getAux3() != null) && (!iItem.getAux3().isEmpty()) ) {
			add(AUX3, iItem.getAux3() + "");
		}

		// The update count is always written and ends the child list.
		add(UPDATE_COUNT, iItem.getUpdateCount() + "");
		
		// Build the message
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		// Serializing from the document node includes the root and all children appended so far.
		DOMSource source = new DOMSource(mDoc);
		trans.transform(source, result);
		
		return writer.toString();
	}
}
