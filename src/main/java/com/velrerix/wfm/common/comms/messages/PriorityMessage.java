/*
 * Serializes a Priority entity to an XML string under a namespaced Priority root. The constructor
 * prepares the document and root. build checks the input, appends one child per field through the
 * instance add, then runs an identity Transformer over the document. Fields are written in call
 * order, so Description precedes Name and IsActive precedes IsEmergency. mRoot keeps its children,
 * so a second build on the same instance writes the fields again after the first set.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.entity.Priority;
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

public class PriorityMessage {

    private static final String TAG = "PriorityMessage";
    private static final String ROOT = "Priority";

    private static final String BUSINESS_NUM = "BusinessNum";
    private static final String DESCRIPTION = "Description";
    private static final String NAME = "Name";
    private static final String REGION_NUM = "RegionNum";
    private static final String PRIORITY_NUM = "PriorityNum";
    private static final String UPDATE_COUNT = "UpdateCount";
    private static final String PRIORITY_LEVEL = "PriorityLevel";
    private static final String IS_EMERGENCY = "IsEmergency";
    private static final String IS_ACTIVE = "IsActive";


    /**
     * Shared by the constructor, add and build; every element build adds ends up under this root.
     */
    private Document mDoc;
    private Element mRoot;

    /**
     * Creates an element in mDoc, sets its text and appends it to mRoot, returning the appended
     * node. A null value is dropped without logging and null is returned. build relies on this for
     * optional fields such as Description.
     */
    private Node add(final String name, final String value) {
        if (value != null) {
            Element elem = mDoc.createElement(name);
            elem.setTextContent(value);
            return mRoot.appendChild(elem);
        } else {
            return null;
        }
    }

    private static Node add(final Document doc, final Node parent, final String name,
                            final String value) {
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
        Element e = doc.createElement(name);
        if (value != null && !value.isEmpty()) {
            e.setTextContent(value);
        }
        return parent.appendChild(e);
    }

    public PriorityMessage() throws ParserConfigurationException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        mDoc = dBuilder.newDocument();
        final String ns = "http://www.messaging.example";
        mRoot = mDoc.createElementNS(ns, ROOT);
        mDoc.appendChild(mRoot);
    }

    public String build(Context context, Priority priority) throws
                                                             TransformerException {
        // A null priority or a null name returns null before anything is appended, leaving the
        // root empty.
        if (priority == null) {
            LogF.e(TAG, "Crew is null! Cannot build XML message.");
            return null;
        }
        if (priority.getName() == null) {
            LogF.e(TAG, "Name is null! Cannot build XML message.");
            return null;
        }
        // Nullable numbers are checked first because String.valueOf would turn a null reference
        // into the text "null" instead of leaving the element out.
        if (priority.getBusinessNum() != null) {
            add(BUSINESS_NUM, String.valueOf(priority.getBusinessNum()));
        }
        // Passed straight to add, so a null description is left out.
        add(DESCRIPTION, priority.getDescription());
        add(NAME, String.valueOf(priority.getName()));
        if (priority.getRegionNum() != null) {
            add(REGION_NUM, String.valueOf(priority.getRegionNum()));
        }
        if (priority.getPriorityNum() != null) {
            add(PRIORITY_NUM, String.valueOf(priority.getPriorityNum()));
        }
        // These four are always written, since String.valueOf never returns null. For example, a
        // level of 2 becomes "2" and a true flag becomes "true".
        add(UPDATE_COUNT, String.valueOf(priority.getUpdateCount()));
        add(PRIORITY_LEVEL, String.valueOf(priority.getPriorityLevel()));
        add(IS_ACTIVE, String.valueOf(priority.getIsActive()));
        add(IS_EMERGENCY, String.valueOf(priority.getIsEmergency()));

        
        
        /* Dump to XML */
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource source = new DOMSource(mDoc);
        transformer.transform(source, result);
        return writer.toString();
    }
}
