/*
 * Serializes a WorkAction entity as the XML text of a WorkAction message. The constructor creates
 * a DOM document with a namespaced root kept in fields. build requires the action and its name,
 * appends the action's fields as children of that root through the instance add helper, then
 * serializes the document with an identity transformer. Every build call appends to the root held
 * by the instance, so one instance serves one message. Parser errors escape from the constructor
 * and transformer errors from build.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.entity.WorkAction;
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
 * The WorkActionMessage class builds an XML message containing 
 * the data of a work action.
 *
 **/

public class WorkActionMessage {
	private static final String ROOT = "WorkAction";
	private static final String KEY  = "Key";
	private static final String ACTION = "Action";
	private static final String DESCRIPTION = "Description";
	private static final String IS_MANDATORY = "IsMandatory";
	private static final String NAME = "Name";
	private static final String UPDATE_COUNT = "UpdateCount";
	private static final String IS_ACTIVE = "IsActive";
	
	/**
	 * Created in the constructor; every element that build adds hangs from mRoot.
	 */
	private Document mDoc;
	private Element mRoot;
	
	private static final String TAG = "WorkActionMessage";
	
	/**
	 * Appends a text element under the root. A null value adds nothing and returns null, so
	 * Action, Description and Key drop out when their getters return null.
	 */
	private Node add(String name, String value)
	{
		if( value != null )
		{
			Element elem = mDoc.createElement(name);
			elem.setTextContent(value);
			return mRoot.appendChild(elem);
		}
		return null;
	}
	
	/**
	 * Appends under any parent, logging and returning null when the doc, parent or name is
	 * missing. A null or empty value still gives an element without text.
	 */
	private static Node add(Document doc, Node parent, String name, String value) 
	{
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
		Element elem = doc.createElement(name);
		if( value != null && !value.isEmpty() ) {
			elem.setTextContent(value);
		}
		return parent.appendChild(elem);
	}
	
	public WorkActionMessage() throws ParserConfigurationException
	{	
		mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		mRoot = mDoc.createElementNS("http://www.wfm-vendor.example", ROOT);
		mDoc.appendChild(mRoot);
	}

	public String build(Context ctx, WorkAction work) throws TransformerException 
	{
		// Null on both early returns, which mark a missing action or a missing name.
		String value = null;
		if (work == null) {
			LogF.e(TAG, "Crew is null! Cannot build XML message.");
			return value;
		} 
		if (work.getName() == null) {
			LogF.e(TAG, "Name is null! Cannot build XML message.");
			return value;
		}
		// Children are written in call order, which differs from the order of the name constants
		// above.
		add(ACTION, work.getAction());
		add(DESCRIPTION, work.getDescription());
		add(IS_MANDATORY, String.valueOf(work.getIsMandatory()));
		add(NAME, String.valueOf(work.getName()));
		add(KEY, work.getKey());
		add(UPDATE_COUNT, String.valueOf(work.getUpdateCount()));
		add(IS_ACTIVE, String.valueOf(work.getIsActive()));
		
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource source = new DOMSource(mDoc);
        // Transformer failures are not caught here and reach the caller as a TransformerException.
        transformer.transform(source, result);
        value = writer.toString();
        return value;
	}
	
}
