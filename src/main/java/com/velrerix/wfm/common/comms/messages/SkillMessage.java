/*
 * Serializes a Skill entity to an XML string under a namespaced Skill root. The constructor
 * prepares the document and root. build checks the skill and its name, appends the fields through
 * the instance add, and passes the document to an identity Transformer. Nullable numbers are
 * checked before conversion, while the description goes to add directly so a null one is left out.
 * The root keeps its children, so another build on the same instance appends a second set of
 * fields.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.entity.Skill;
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

public class SkillMessage {

    private static final String TAG = "SkillMessage";
    private static final String ROOT = "Skill";

    private static final String BUSINESS_NUM = "BusinessNum";
    private static final String DESCRIPTION = "Description";
    private static final String NAME = "Name";
    private static final String REGION_NUM = "RegionNum";
    private static final String SKILL_NUM = "SkillNum";
    private static final String UPDATE_COUNT = "UpdateCount";
    private static final String IS_ACTIVE = "IsActive";

    /**
     * Created by the constructor and shared by add and build for the life of the instance.
     */
    private Document mDoc;
    private Element mRoot;

    /**
     * Appends an element with the given text under mRoot and returns it. A null value is skipped
     * without logging and null is returned.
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

    public SkillMessage() throws ParserConfigurationException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        mDoc = dBuilder.newDocument();
        final String ns = "http://www.messaging.example";
        mRoot = mDoc.createElementNS(ns, ROOT);
        mDoc.appendChild(mRoot);
    }

    public String build(Context context, Skill skill) throws
                                                             TransformerException {
        
        // A null skill or a null name returns null before any element is added.
        if (skill == null) {
            LogF.e(TAG, "Crew is null! Cannot build XML message.");
            return null;
        }
        if (skill.getName() == null) {
            LogF.e(TAG, "Name is null! Cannot build XML message.");
            return null;
        }
        // Checked first because String.valueOf(null) would write the text "null" instead of
        // omitting the element.
        if (skill.getBusinessNum() != null) {
            add(BUSINESS_NUM, String.valueOf(skill.getBusinessNum()));
        }
        // A null description is dropped inside add.
        add(DESCRIPTION, skill.getDescription());
        add(NAME, String.valueOf(skill.getName()));
        if (skill.getRegionNum() != null) {
            add(REGION_NUM, String.valueOf(skill.getRegionNum()));
        }
        if (skill.getSkillNum() != null) {
            add(SKILL_NUM, String.valueOf(skill.getSkillNum()));
        }
        // Both are always written, since String.valueOf never returns null. For example, an update
        // count of 7 becomes "7" and an active flag becomes "true".
        add(UPDATE_COUNT, String.valueOf(skill.getUpdateCount()));
        add(IS_ACTIVE, String.valueOf(skill.getIsActive()));
        
        /* Dump to XML */
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource source = new DOMSource(mDoc);
        transformer.transform(source, result);
        return writer.toString();
    }
}
