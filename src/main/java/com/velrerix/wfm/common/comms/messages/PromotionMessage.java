/*
 * Turns a Promotion entity into an XML string under a namespaced Promotion root. The constructor
 * creates the document and root, build checks the promotion and its name, then appends the fields
 * in a fixed order through the instance add. An identity Transformer writes the document to a
 * string. Nullable string fields go to add unchanged, so a null value leaves its element out. The
 * root keeps its children across calls, so repeated build calls on one instance append repeated
 * fields.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.entity.Promotion;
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

public class PromotionMessage {

    private static final String TAG = "PromotionMessage";
    private static final String ROOT = "Promotion";

    private static final String PROMOTION_NUM = "PromtionNum";
    private static final String NAME = "Name";
    private static final String DESCRIPTION = "Description";
    private static final String BUSINESS_NAME = "BusinessName";
    private static final String PROMOTION_TYPE = "PromotionType";
    private static final String START_PROMOTION = "StartPromotion";
    private static final String END_PROMOTION = "EndPromotion";
    private static final String DISCOUNT_PERCENTAGE = "DiscountPercentage";
    private static final String IS_ACTIVE = "IsActive";

    /**
     * Created once by the constructor and filled by build through add.
     */
    private Document mDoc;
    private Element mRoot;

    /**
     * Appends an element with the given text to mRoot and returns it. A null value adds nothing
     * and returns null, so optional string fields need no check at the call site.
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

    public PromotionMessage() throws ParserConfigurationException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        mDoc = dBuilder.newDocument();
        final String ns = "http://www.messaging.example";
        mRoot = mDoc.createElementNS(ns, ROOT);
        mDoc.appendChild(mRoot);
    }

    public String build(Context context, Promotion promotion) throws
                                                              TransformerException {
        
        // Either check failing returns null with nothing appended.
        if (promotion == null) {
            LogF.e(TAG, "Promotion is null! Cannot build XML message.");
            return null;
        }
        if (promotion.getName() == null) {
            LogF.e(TAG, "Name is null! Cannot build XML message.");
            return null;
        }
        
        // Values passed directly are expected to be strings; any that are null are simply omitted
        // by add.
        add(PROMOTION_NUM, promotion.getPromotionNum());
        add(NAME, String.valueOf(promotion.getName()));
        add(DESCRIPTION, promotion.getDescription());
        
        if (promotion.getBusinessName() != null ) {
            add(BUSINESS_NAME, promotion.getBusinessName());
        }
        
        // getPromotionType must not be null here: calling name() on null throws
        // NullPointerException and aborts the build. The enum constant's name is written, so a
        // constant PERCENT would appear as "PERCENT".
        add(PROMOTION_TYPE, promotion.getPromotionType().name());
        add(START_PROMOTION, promotion.getStartPromotion());
        add(END_PROMOTION, promotion.getEndPromotion());
        // Always written, since String.valueOf never returns null; for example, 15.5 becomes
        // "15.5".
        add(DISCOUNT_PERCENTAGE, String.valueOf(promotion.getDiscountPercentage()));
        add(IS_ACTIVE, String.valueOf(promotion.getIsActive()));
        
        /* Dump to XML */
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource source = new DOMSource(mDoc);
        transformer.transform(source, result);
        return writer.toString();
    }
}
