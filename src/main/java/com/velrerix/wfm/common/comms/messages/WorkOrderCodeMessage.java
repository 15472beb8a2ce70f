/*
 * Turns a WorkOrderCode entity into an XML string under a namespaced WorkOrderCode root. The
 * constructor creates the document and root, and the instance keeps both. build appends the scalar
 * fields, then a WorkActivityCodeNames wrapper with one Name child per activity-code name, and
 * serializes with an identity transformer. The document is only ever appended to, so one instance
 * should build one message.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.entity.WorkOrderCode;
import com.velrerix.wfm.common.logging.LogF;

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

public class WorkOrderCodeMessage
{
    private static final String TAG = "WorkOrderCodeMessage";

    private static final String ROOT = "WorkOrderCode";

    private static final String BUSINESS_NAME = "BusinessName";
    private static final String DESCRIPTION = "Description";
    private static final String IMAGE_PATH= "ImagePath";
    private static final String NAME = "Name";
    private static final String UPDATE_COUNT = "UpdateCount";
    private static final String IS_ACTIVE = "IsActive";
    /**
     * Its children reuse the Name tag, which also names the order code at root level; only the
     * parent element tells them apart.
     */
    private static final String WORK_ACTIVITY_CODE_NAMES = "WorkActivityCodeNames";

    private Document mDoc;
    private Element mRoot;


    /**
     * Null values are skipped entirely; an empty string still gives an empty element.
     */
    private Node add(String name, String value)
    {
        if(value!=null)
        {
            Element element = mDoc.createElement(name);
            element.setTextContent(value);
            return mRoot.appendChild(element);
        }

        return null;
    }


    /**
     * Logs and returns null when doc, root or name is null; a null or empty value still appends an
     * element with no text.
     */
    private static Node add(Document doc, Node root, String name, String value)
    {
        if(doc==null)
        {
            LogF.e(TAG, "Document is null!");
            return null;
        }

        if(root==null)
        {
            LogF.e(TAG, "Parent node is null!");
            return null;
        }

        if(name==null)
        {
            LogF.e(TAG, "Name is null!");
            return null;
        }

        Element element = doc.createElement(name);

        if (value!=null && !value.isEmpty())
            element.setTextContent(value);

        return root.appendChild(element);
    }


    public WorkOrderCodeMessage() throws ParserConfigurationException
    {
        mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        mRoot = mDoc.createElementNS("http://www.tetrams.com", ROOT);
        mDoc.appendChild(mRoot);
    }


    /**
     * When oc or its name is null, it logs and returns null with the document left untouched.
     */
    public String build(Context context, WorkOrderCode oc) throws TransformerException
    {
        if(oc==null)
        {
            LogF.e(TAG, "Crew is null! Cannot build XML message.");
            return null;
        }

        if(oc.getName()==null)
        {
            LogF.e(TAG, "Name is null! Cannot build XML message.");
            return null;
        }

        // These three rely on add to drop null values, so each element is absent when its value is
        // null.
        add(BUSINESS_NAME, oc.getBusinessName());
        add(DESCRIPTION, oc.getDescription());
        add(IMAGE_PATH, oc.getImagePath());
        add(NAME, String.valueOf(oc.getName()));
        // String.valueOf always yields text, so UpdateCount and IsActive are always written.
        add(UPDATE_COUNT, String.valueOf(oc.getUpdateCount()));
        add(IS_ACTIVE, String.valueOf(oc.getIsActive()));
        // The wrapper is appended even when there are no names, which gives an empty
        // WorkActivityCodeNames element.
        Element nameElement = mDoc.createElement(WORK_ACTIVITY_CODE_NAMES);
        Node actionsNode = mRoot.appendChild(nameElement);
        List<String> names = oc.getActivityCodes();
        if (names != null && !names.isEmpty()) {
            for (String acName : names) {
                add(mDoc, actionsNode, NAME, acName);
            }
        }
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();

        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);

        transformer.transform(new DOMSource(mDoc), result);

        return writer.toString();

    }

}
