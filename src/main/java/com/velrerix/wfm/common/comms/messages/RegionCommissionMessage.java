/*
 * Produces the XML text of a region commission record under a namespaced RegionCommission root.
 * The constructor prepares the document and root, and build appends each field through the
 * instance add. Values that are nullable objects are checked before String.valueOf, while strings
 * go to add unchanged so nulls drop out. An identity Transformer then serializes the document.
 * Children are appended in build's order and stay on the root, so another build on the same
 * instance adds a second set.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.entity.RegionCommission;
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

public class RegionCommissionMessage {

    private static final String TAG = "RegionCommissionMessage";
    private static final String ROOT = "RegionCommission";

    
    private static final String REGION_NUM = "RegionNum";
    private static final String REGION_COMMISSION_NUM = "RegionCommissionNum";
    private static final String BUSINESS_MODEL_NAME = "BusinessModelName";
    private static final String COST_NUM = "CostNum";
    private static final String NAME = "Name";
    private static final String CREDIT_COMMISSION_RATE = "CreditCommissionRate";
    private static final String TRANSACTION_COMMISSION_RATE = "TransactionCommissionRate";
    private static final String TRANSACTION_MERCHANT_COMMISSION_RATE = "TransactionMerchantCommissionRate";
    private static final String ENABLE_DELAYED_COMMISSION = "EnableDelayedCommission";
    private static final String DELAYED_COMMISSION_PERIOD = "DelayedCommissionPeriod";
   
    /**
     * Set up once by the constructor; build writes every element under mRoot.
     */
    private Document mDoc;
    private Element  mRoot;

    /**
     * Creates an element with the given text, appends it to mRoot and returns it. A null value
     * leaves the document unchanged and returns null.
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

    public RegionCommissionMessage() throws ParserConfigurationException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        mDoc = dBuilder.newDocument();
        final String ns = "http://www.messaging.example";
        mRoot = mDoc.createElementNS(ns, ROOT);
        mDoc.appendChild(mRoot);
    }

    public String build(Context context, RegionCommission region) throws
                                                                  TransformerException {
        // A null record returns null with the root still empty; unlike the other builders, a null
        // name does not stop the build.
        if (region == null) {
            LogF.e(TAG, "Region is null! Cannot build XML message.");
            return null;
        }
        // String values go straight to add, so a null region number, commission number, cost
        // number or name is left out.
        add(REGION_NUM, region.getRegionNum());
        add(REGION_COMMISSION_NUM, region.getRegionCommissionNum());
        // The business model is checked first because calling name() on null would throw. When
        // present, its enum constant name becomes the text.
        if (region.getBusinessModel() != null) {
            add(BUSINESS_MODEL_NAME, region.getBusinessModel().name());
        }
        add(COST_NUM, region.getCostNum());
        add(NAME, region.getName());
        // Each rate is checked because String.valueOf(null) would write the text "null". A present
        // rate such as 0.025 is written as "0.025".
        if (region.getCreditCommissionRate() != null) {
            add(CREDIT_COMMISSION_RATE, String.valueOf(region.getCreditCommissionRate()));
        }
        if (region.getTransactionCommissionRate() != null) {
            add(TRANSACTION_COMMISSION_RATE, String.valueOf(region.getTransactionCommissionRate()));
        }
        if (region.getTransactionMerchantCommissionRate() != null) {
            add(TRANSACTION_MERCHANT_COMMISSION_RATE, String.valueOf(region.getTransactionMerchantCommissionRate()));
        }
        // Always written, since String.valueOf never returns null; for example, true becomes
        // "true".
        add(ENABLE_DELAYED_COMMISSION, String.valueOf(region.getEnableDelayedCommission()));
        // The period is optional and omitted when null, even if delayed commission is enabled.
        if ( region.getDelayedCommissionPeriod() != null) {
            add(DELAYED_COMMISSION_PERIOD, String.valueOf(region.getDelayedCommissionPeriod()));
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
