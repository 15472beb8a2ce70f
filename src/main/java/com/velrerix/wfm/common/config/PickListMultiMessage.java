package com.velrerix.wfm.common.config;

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

/**
 * Builds a PickList XML message: a root element with a name attribute and one value element per
 * value, in the order they were added.
 */
public class PickListMultiMessage {

    // Namespace
    private static final String NS = null;

    // Root tag
    private static final String PL_MULTI_ROOT = "PickList";

    private static final String VALUE = "value";

    private Document mDoc;

    private Element mRoot;

    /**
     * Creates the message with a PickList root carrying the given name
     */
    public PickListMultiMessage(String name) throws ParserConfigurationException{

        // Create the document from the builder
        mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

        // Create the root element
        mRoot = mDoc.createElement(PL_MULTI_ROOT);
        // A null namespace makes this a plain name attribute on the root.
        mRoot.setAttributeNS(NS, "name", name);

        // attach root to the doc
        mDoc.appendChild(mRoot);
    }

    /**
     * Add a pick list value
     *
     * @param value the value to add; ignored if null
     */
    public void addValue(String value) {
        // do nothing if we don't have a value
        if(value != null) {
            // create the value element
            Element valueElement = mDoc.createElement(VALUE);
            // Stored as a text node, so markup characters in the value are escaped when build()
            // serializes the document.
            valueElement.setTextContent(value);

            // add the element
            mRoot.appendChild(valueElement);
        }
    }

    /**
     * A null or empty list adds nothing, and null entries are skipped by addValue.
     */
    public void addValues(List<String> values) {
        if(values != null && !values.isEmpty()) {
            // add each of the values
            for(String value: values){
                addValue(value);
            }
        }
    }

    /**
     * Serializes the document as it stands. Values added after this call appear in the next
     * build().
     */
    public String build() throws TransformerException {
        TransformerFactory transFac = TransformerFactory.newInstance();
        Transformer transformer = transFac.newTransformer();
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        DOMSource src = new DOMSource(mDoc);
        // transform the message
        transformer.transform(src, result);
        // return the transformed message
        return sw.toString();
    }
}
