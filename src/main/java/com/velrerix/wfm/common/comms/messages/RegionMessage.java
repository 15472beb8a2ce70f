/*
 * Builds the XML text of a region under a namespaced Region root. The constructor creates the
 * document and root, and build appends up to four string fields through the instance add before an
 * identity Transformer serializes the document. Any field whose getter returns null is left out.
 * Elements remain on mRoot after build, so calling build again on the same instance repeats the
 * fields after the first set.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.entity.Region;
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

public class RegionMessage {

    private static final String TAG = "RegionMessage";
    private static final String ROOT = "Region";

    private static final String REGION_NUM = "RegionNum";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String NAME = "Name";

    /**
     * Owned by the instance; the constructor creates both, and add writes under mRoot.
     */
    private Document mDoc;
    private Element  mRoot;

    /**
     * Appends a text element to mRoot and returns it. A null value adds nothing and returns null,
     * which is how build skips absent coordinates or names.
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

    public RegionMessage() throws ParserConfigurationException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        mDoc = dBuilder.newDocument();
        final String ns = "http://www.messaging.example";
        mRoot = mDoc.createElementNS(ns, ROOT);
        mDoc.appendChild(mRoot);
    }

    public String build(Context context, Region region) throws
                                                           TransformerException {
        // A null region returns null without touching the document.
        if (region == null) {
            LogF.e(TAG, "Region is null! Cannot build XML message.");
            return null;
        }
        // The four values are passed as they are, so no check is needed for null. The elements
        // appear in call order: RegionNum, Longitude, Latitude, Name.
        add(REGION_NUM, region.getRegionNum());
        add(LONGITUDE, region.getLongitude());
        add(LATITUDE, region.getLatitude());
        add(NAME, region.getName());

        /* Dump to XML */
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource source = new DOMSource(mDoc);
        transformer.transform(source, result);
        return writer.toString();
    }
}
