/*
 * Builds the XML text of a pick list message. The constructor creates an empty DOM document with a
 * namespaced PickList root, and build appends one child element per chosen field through add. An
 * identity Transformer then serializes the document to a string. Children are created without a
 * namespace and appear in the order build adds them. Elements stay on mRoot between calls, so a
 * second build on the same instance serializes both sets of fields.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.entity.PickList;
import com.velrerix.wfm.common.logging.LogF;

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

public class PickListMessage {

    private static final String TAG = "PickListMessage";
    private static final String ROOT = "PickList";

    private static final String NAME = "Name";
    private static final String DESC = "Description";
    private static final String INTERNAL_NAME = "InternalName";
    private static final String BUSINESS_NAME = "BusinessName";

    /**
     * Created once per instance by the constructor; add and build both write into this document
     * and its root.
     */
    private Document mDoc;
    private Element mRoot;

    /**
     * Creates a child element with the given text, appends it under mRoot and returns the appended
     * node. A null value is logged as a warning, nothing is added and null is returned.
     */
    private Node add(final String name, final String value){
        if(value != null){
            Element elem = mDoc.createElement(name);
            elem.setTextContent(value);
            return mRoot.appendChild(elem);
        } else{
            LogF.w(TAG, "Value is null for element name [" + name + "]");
            return null;
        }
    }


    public PickListMessage() throws ParserConfigurationException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        mDoc = dBuilder.newDocument();
        final String ns = "http://www.messaging.example";
        mRoot = mDoc.createElementNS(ns, ROOT);
        mDoc.appendChild(mRoot);
    }

    public String build(Context context, PickList pickList) throws
                                                              TransformerException {
        // A null pick list returns null before anything is appended, so the root stays empty.
        if (pickList == null) {
            LogF.e(TAG, "PickList is null! Cannot build XML message.");
            return null;
        }
        // String.valueOf never returns null, so Name is always written.
        add(NAME, String.valueOf(pickList.getName()));

        // Description and BusinessName are skipped when null or empty, while InternalName below is
        // skipped only when null, so an empty internal name still yields an empty InternalName
        // element.
        if (pickList.getDescription() != null && !pickList.getDescription().isEmpty()) {
            add(DESC, String.valueOf(pickList.getDescription()));
        }

        if ( pickList.getInternalName() != null) {
            add(INTERNAL_NAME, String.valueOf(pickList.getInternalName()));
        } 
        
        if ( pickList.getBusinessName() != null && !pickList.getBusinessName().isEmpty()) {
            add(BUSINESS_NAME, String.valueOf(pickList.getBusinessName()));
        } 

        /* Dump to XML */
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource source = new DOMSource(mDoc);
        transformer.transform(source, result);
        return writer.toString();
    }
}
