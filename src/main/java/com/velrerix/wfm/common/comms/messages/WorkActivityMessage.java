/*
 * Assembles work activity data into XML DOM trees and serializes them to strings with the standard
 * JAXP identity transformer. An instance owns one document whose WorkActivity root collects
 * elements from the setters, addBaselineField and addValueMap. Customer-defined fields go into a
 * separate CustData element that is never attached to that document. build() serializes that
 * element first, stores the string, adds it as ActivityData text, appends any pickup location
 * gathered from baseline fields, and then serializes the whole document. Static overloads take a
 * caller's document and parent node so activities can be written into other messages, as the list
 * form of build does. Setters append and never replace, so calling one twice, or a build method
 * twice, adds duplicate elements.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.config.ConfigDataTypeEnum;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.config.DataNoteItem;
import com.velrerix.wfm.common.config.DataPickItem;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.CheckItem;
import com.velrerix.wfm.common.entity.Location;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.TaxiRequest;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.logging.LogF;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class to build a WorkActivity messages to send to the server.
 *
 */
public class WorkActivityMessage {

	/**
	 * Log tag passed to every LogF call in this class.
	 */
	private static final String TAG = "WorkActivityMessage";

	/**
	 * Element name of the detached customer data container, used by the constructor and by the
	 * static buildCustomData.
	 */
	private static final String CUST_DATA_ROOT = "CustData";
	/**
	 * Wrapper element that the static build creates to hold one WorkActivity element per activity.
	 */
	private static final String LIST_ROOT = "WorkActivities";

    /**
     * Element names declared here beside the other element constants further down; setListNum and
     * setCustomerNum use them in the same way.
     */
    private static final String LIST_NUM = "ListNum";

    private static final String CUSTOMER_NUM = "CustomerNum";

	/**
	 * Builds an empty document with only the root attached. Callers then add fields and finish
	 * with one of the build methods.
	 */
	public WorkActivityMessage(){
        try {
            // A new DocumentBuilder each time, so every instance gets its own independent
            // document.
            mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // Only the root is created with a namespace. Every child element below comes from
            // createElement, so children carry no namespace of their own.
            mRoot = mDoc.createElementNS(NAMESPACE, ROOT);
            mDoc.appendChild(mRoot);
            // mCustData belongs to mDoc but is never appended to it. It reaches the output only
            // through buildCustomData, which serializes it alone.
            mCustData = mDoc.createElementNS(NAMESPACE, CUST_DATA_ROOT);
        } catch (ParserConfigurationException e) {
            // The error is only logged and the constructor does not throw, so after a failure the
            // document fields stay null.
            LogF.e(TAG, "Holy Batman! Cannot instantiate WorkActivityMessage! ", e);
        }
    }

    /**
     * Instance helper that appends a text element directly under the root. Unlike the static add,
     * a null value is rejected and nothing is appended, so addBaselineField drops baseline fields
     * whose value is null.
     */
    private Node add(String name, String val) {
        if (name == null) {
            LogF.e(TAG, "add: Name is null!");
            return null;
        }
        // A null value is a warning, not an error: the field is skipped and the method returns
        // null.
        if (val == null) {
            LogF.w(TAG, "add: Value is null for element name [" + name + "]");
            return null;
        }
        Element elem = mDoc.createElement(name);
        elem.setTextContent(val);
        return mRoot.appendChild(elem);
    }

    /**
     * Core helper that every setter uses. It appends an element named name under parent and
     * returns the appended node, or null when doc, parent or name is null. A null or empty value
     * still produces the element, only without text, so an empty string yields an empty tag.
     */
    private static Node add(Document doc, Node parent, String name, String val) {
        if (doc == null) {
            LogF.e(TAG, "add: Document is null!");
            return null;
        }
        if (parent == null) {
            LogF.e(TAG, "add: Parent node is null!");
            return null;
        }
        if (name == null) {
            LogF.e(TAG, "add: Name is null!");
            return null;
        }
        Element elem = doc.createElement(name);
        // Skipping empty text is what lets callers create empty container elements by passing
        // null, and what makes setTravelDistance() emit a bare TravelDistance tag.
        if ((val != null) && (!val.isEmpty())) {
            elem.setTextContent(val);
        }
        return parent.appendChild(elem);
    }

    /**
     * Appends a key element for one entry of a key/value widget. The entry's name goes into the
     * name attribute and its value becomes the element text.
     */
    private static Node addKey(Document doc, Node parent, String name, String value) {
        if (doc == null) {
            LogF.e(TAG, "Document is null!");
            return null;
        }
        if (parent == null) {
            LogF.e(TAG, "Parent node is null!");
            return null;
        }
        if (name == null) {
            LogF.e(TAG, "Key name is null!");
            return null;
        }
        // With a null value the key element is still appended, but with neither the name attribute
        // nor text, so the entry's name is lost.
        Element elem = doc.createElement(KEY);
        if (value != null) {
            elem.setAttribute(KEY_NAME, name);
            elem.setTextContent(value);
        }
        return parent.appendChild(elem);
    }

    /**
     * Appends one note element with its id as an attribute and the note text as content. A note
     * with a null id or null text is logged and skipped, so a list can come out with fewer notes
     * than it was given.
     */
    private static Node addNoteItem(Document doc, Node parent, String id, String price, String text) {
        if (doc == null) {
            LogF.e(TAG, "Document is null!");
            return null;
        }
        if (parent == null) {
            LogF.e(TAG, "Parent node is null!");
            return null;
        }
        if (id == null) {
            LogF.e(TAG, "id is null!");
            return null;
        }
        if (text == null) {
            LogF.e(TAG, "Text is null!");
            return null;
        }
        Element elem = doc.createElement(NOTE);
        elem.setAttribute("id", id);
        // Price is optional; without it the note carries only the id attribute.
        if (price != null) {
            elem.setAttribute("price", price);
        }
        elem.setTextContent(text);
        return parent.appendChild(elem);
    }

    /**
     * Appends one pick-list item. The item number is the text, with quantity, price and sale_price
     * as attributes. For example, val "A1", price "5.00", salePrice null and q 2 give a value
     * element with text A1, quantity "2" and price "5.00".
     */
    private static Node addItem(Document doc, Node parent, String name, String val, String price, String salePrice, int q) {
        if (doc == null) {
            LogF.e(TAG, "add: Document is null!");
            return null;
        }
        if (parent == null) {
            LogF.e(TAG, "add: Parent node is null!");
            return null;
        }
        if (name == null) {
            LogF.e(TAG, "add: Name is null!");
            return null;
        }
        // A quantity of zero or less rejects the whole item, so nothing is appended for it.
        if (q < 1) {
            LogF.e(TAG, "add: Quantity must be > 0. Value: " + q);
            return null;
        }
        Element elem = doc.createElement(name);
        // When val is null the element is appended empty, and no attributes are set at all, not
        // even quantity.
        if (val != null) {
            elem.setTextContent(val);
            elem.setAttribute("quantity", String.valueOf(q));
            if (price != null) {
                elem.setAttribute("price", price);
            }
            if (salePrice != null) {
                elem.setAttribute("sale_price", salePrice);
            }
        }
        return parent.appendChild(elem);
    }

    /**
     * Routes one single-valued baseline field. Pickup fields are gathered into mPickupLocation, to
     * be written out later as one PickupLocation block. Taxi request fields are dropped. Every
     * other field becomes a root element named after the field.
     */
    public void addBaselineField(String name, String val) {
        if (ConfigManager.isPickupLocationField(name)) {
            // The location is created on the first pickup field and reused by the rest. It is
            // written out only when build() or buildWithoutCustomData() runs.
            if (mPickupLocation == null) {
                mPickupLocation = new Location();
            }
            // Only these names are mapped. A name that ConfigManager counts as a pickup field but
            // that is not listed here still creates the location, with nothing set on it.
            if (name.equals("PickupFirstName")) {
                mPickupLocation.setFirstName(val);
            } else if (name.equals("PickupLastName")) {
                mPickupLocation.setLastName(val);
            } else if (name.equals("PickupAddress")) {
                mPickupLocation.setAddress(val);
            } else if (name.equals("PickupAptUnit")) {
                mPickupLocation.setAptUnit(val);
            } else if (name.equals("PickupPhone")) {
                mPickupLocation.setPhone(val);
            } else if (name.equals("PickupEmail")) {
                mPickupLocation.setEmail(val);
            } else if (name.equals("PickupLatitude")) {
                mPickupLocation.setLatitude(val);
            } else if (name.equals("PickupLongitude")) {
                mPickupLocation.setLongitude(val);
            } else if (name.equals("PickupAreaName")) {
                mPickupLocation.setAreaName(val);
            }
        } else if (ConfigManager.isTaxiRequestField(name)) {
            // Ignore if it is a TaxiRequest field
        } else {
            // Goes through the instance add, so a null value adds nothing here.
            add(name, val);
        }
    }

    /**
     * Only SkillName is handled; any other name is ignored. Each call adds a new Skills element
     * with one SkillNum child per value, in array order.
     */
    public void addBaselineField(String name, String[] vals) {
        if (name.equals("SkillName")) {
            Element list = mDoc.createElement("Skills");
            Node l = mRoot.appendChild(list);
            for (String v : vals) {
                add(mDoc, l, "SkillNum", v);
            }
        }
    }

    /**
     * Same as the array form, but each SkillNum takes the item number of a PickItem.
     */
    public void addBaselineField(String name, List <PickItem> items) {
        if (name.equals("SkillName")) {
            Element list = mDoc.createElement("Skills");
            Node l = mRoot.appendChild(list);
            for (PickItem item : items) {
                add(mDoc, l, "SkillNum", item.getItemNum());
            }
        }
    }

    /**
     * Adds a plain text field to the detached customer data element. The field name is used as the
     * element name.
     */
    public void addCustomerField(String name, String val) {
        add(mDoc, mCustData, name, val);
    }

    /**
     * Adds a widget element under customer data with one key child per map entry. Hashtable key
     * order is unspecified, so the order of the key elements is not fixed.
     */
    public void addKeyValues(String name, Hashtable<String, String> values) {
        if (name == null) {
            LogF.e(TAG, "Element name is null!");
            return;
        }
        // Passing null creates an empty container element for the keys to go under.
        Node keyList = add(mDoc, mCustData, name, null);
        if (values != null) {
            for (String key : values.keySet()) {
                addKey(mDoc, keyList, key, values.get(key));
            }
        }
    }

    /**
     * Static form for a caller's document and parent; the static buildCustomData uses it. If the
     * container cannot be created, keyList is null and each addKey call only logs.
     */
    public static void addKeyValues(Document doc, Node parent, String name, Hashtable<String, String> values) {
        if (name == null) {
            LogF.e(TAG, "External name is null!");
            return;
        }
        Node keyList = add(doc, parent, name, null);
        if (values != null) {
            for (String key : values.keySet()) {
                addKey(doc, keyList, key, values.get(key));
            }
        }
    }

    /**
     * Adds a free-form list under customer data: one note element per item, in list order.
     */
    public void addNoteItems(String name, List<DataNoteItem> values) {
        if (name == null) {
            LogF.e(TAG, "Element name is null!");
            return;
        }
        Node keyList = add(mDoc, mCustData, name, null);
        if (values != null) {
            for (DataNoteItem note : values) {
                addNoteItem(mDoc, keyList, note.getID(), note.getPrice(), note.getNoteText());
            }
        }
    }

    /**
     * Static form of addNoteItems, used by the static buildCustomData.
     */
    public static void addNoteItems(Document doc, Node parent, String name, List<DataNoteItem> values) {
        if (name == null) {
            LogF.e(TAG, "External name is null!");
            return;
        }
        Node keyList = add(doc, parent, name, null);
        if (values != null) {
            for (DataNoteItem note : values) {
                addNoteItem(doc, keyList, note.getID(), note.getPrice(), note.getNoteText());
            }
        }
    }

    /**
     * Adds a multi-choice field as a container with one value child per chosen string. Null
     * strings in the array become empty value elements.
     */
    public void addPickListMulti(String name, String[]vals) {
        Node n = add(mDoc, mCustData, name, null);
        for (String val : vals) {
            add(mDoc, n, VALUE, val);
        }
    }

    /**
     * Writes a pick-item field as a container with one value child per PickItem, carrying quantity
     * and price attributes. An item whose quantity is below 1 is dropped by addItem.
     */
    public void addPickItems(FieldValue field) {
        Node n = add(mDoc, mCustData, field.getExternalName(), null);
        for (PickItem item: field.getPickItemsList()) {
            addItem(mDoc, n, VALUE, item.getItemNum(), item.getPrice(), item.getSalePrice(), item.getQuantity());
        }
    }

    /**
     * The instance setters write onto mRoot. Each static twin writes the same element under any
     * parent in any document.
     */
    public void setActivityNum(String val) {
        add(mDoc, mRoot, ACTIVITY_NUM, val);
    }

    public static void setActivityNum(Document doc, Node parent, String val) {
        add(doc, parent, ACTIVITY_NUM, val);
    }

    public void setActivityCodeName(String val) {
        add(mDoc, mRoot, ACTIVITY_CODE_NAME, val);
    }

    public static void setActivityCodeName(Document doc, Node parent, String val) {
        add(doc, parent, ACTIVITY_CODE_NAME, val);
    }

    public void setActivityStateName(String val) {
        add(mDoc, mRoot, ACTIVITY_STATE_NAME, val);
    }

    public static void setActivityStateName(Document doc, Node parent, String val) {
        add(doc, parent, ACTIVITY_STATE_NAME, val);
    }

    public void setActivityData(String val) {
        add(mDoc, mRoot, ACTIVITY_DATA, val);
    }

    public static void setActivityData(Document doc, Node parent, String val) {
        add(doc, parent, ACTIVITY_DATA, val);
    }

    /**
     * Integer fields are written in decimal, and zero is still written, e.g. 0 becomes
     * ActualDuration text "0".
     */
    public void setActualDuration(int val) {
        add(mDoc, mRoot, ACTUAL_DURATION, String.valueOf(val));
    }

    public static void setActualDuration(Document doc, Node parent, int val) {
        add(doc, parent, ACTUAL_DURATION, String.valueOf(val));
    }

    public void setAddress(String val) {
        add(mDoc, mRoot, ADDRESS, val);
    }

    public static void setAddress(Document doc, Node parent, String val) {
        add(doc, parent, ADDRESS, val);
    }

    public void setAreaName(String val) {
        add(mDoc, mRoot, AREA_NAME, val);
    }

    public static void setAreaName(Document doc, Node parent, String val) {
        add(doc, parent, AREA_NAME, val);
    }

    public void setAssignedUser(String val) {
        add(mDoc, mRoot, ASSIGNED_USER, val);
    }

    public static void setAssignedUser(Document doc, Node parent, String val) {
        add(doc, parent, ASSIGNED_USER, val);
    }

    public void setAttachmentsData(String val) {
        add(mDoc, mRoot, ATTACHMENTS_DATA, val);
    }

    public static void setAttachmentsData(Document doc, Node parent, String val) {
        add(doc, parent, ATTACHMENTS_DATA, val);
    }

    public void setBusinessName(String val) {
        add(mDoc, mRoot, BUSINESS_NAME, val);
    }

    public static void setBusinessName(Document doc, Node parent, String val) {
        add(doc, parent, BUSINESS_NAME, val);
    }

    public void setCompleteBy(String val) {
        add(mDoc, mRoot, COMPLETE_BY, val);
    }

    public static void setCompleteBy(Document doc, Node parent, String val) {
        add(doc, parent, COMPLETE_BY, val);
    }

    /**
     * A null app type adds no CreatedBy element. Otherwise the enum constant name is written.
     */
    public void setCreatedBy(AppTypeEnum appTypeEnum) {
        if (appTypeEnum != null) {
            add(mDoc, mRoot, CREATED_BY, appTypeEnum.name());
        }
    }

    public static void setCreatedBy(Document doc, Node parent, AppTypeEnum appTypeEnum) {
        if (appTypeEnum != null) {
            add(doc, parent, CREATED_BY, appTypeEnum.name());
        }
    }

    public void setCustomerNum(String val) {
        add(mDoc, mRoot, CUSTOMER_NUM, val);
    }

    public static void setCustomerNum(Document doc, Node parent, String val) {
        add(doc, parent, CUSTOMER_NUM, val);
    }

    public void setCustomerPushToken(String val) {
        add(mDoc, mRoot, CUSTOMER_PUSH_TOKEN, val);
    }

    public static void setCustomerPushToken(Document doc, Node parent, String val) {
        add(doc, parent, CUSTOMER_PUSH_TOKEN, val);
    }

    public void setExpectedDuration(int val) {
        add(mDoc, mRoot, EXPECTED_DURATION, String.valueOf(val));
    }

    public static void setExpectedDuration(Document doc, Node parent, int val) {
        add(doc, parent, EXPECTED_DURATION, String.valueOf(val));
    }

    /**
     * The int becomes a boolean string: any positive value, e.g. 1, writes "true", while 0 or -1
     * write "false".
     */
    public void setIsAutoAssignable(int val) {
        if (val > 0) {
            add(mDoc, mRoot, IS_AUTO_ASSIGNABLE, "true");
        } else {
            add(mDoc, mRoot, IS_AUTO_ASSIGNABLE, "false");
        }
    }

    public static void setIsAutoAssignable(Document doc, Node parent, int val) {
        if (val > 0) {
            add(doc, parent, IS_AUTO_ASSIGNABLE, "true");
        } else {
            add(doc, parent, IS_AUTO_ASSIGNABLE, "false");
        }
    }

    /**
     * Same mapping as setIsAutoAssignable: values above zero write "true", all others write
     * "false".
     */
    public void setIsEmergency(int val) {
        if (val > 0) {
            add(mDoc, mRoot, IS_EMERGENCY, "true");
        } else {
            add(mDoc, mRoot, IS_EMERGENCY, "false");
        }
    }

    public static void setIsEmergency(Document doc, Node parent, int val) {
        if (val > 0) {
            add(doc, parent, IS_EMERGENCY, "true");
        } else {
            add(doc, parent, IS_EMERGENCY, "false");
        }
    }

    public void setEarliestStart(String val) {
        add(mDoc, mRoot, EARLIEST_START, val);
    }

    public static void setEarliestStart(Document doc, Node parent, String val) {
        add(doc, parent, EARLIEST_START, val);
    }

    public void setFirstName(String val) {
        add(mDoc, mRoot, FIRST_NAME, val);
    }

    public static void setFirstName(Document doc, Node parent, String val) {
        add(doc, parent, FIRST_NAME, val);
    }

    public void setLastName(String val) {
        add(mDoc, mRoot, LAST_NAME, val);
    }

    public static void setLastName(Document doc, Node parent, String val) {
        add(doc, parent, LAST_NAME, val);
    }

    public void setOrderNum(String val) {
        add(mDoc, mRoot, ORDER_NUM, val);
    }

    public static void setOrderNum(Document doc, Node parent, String val) {
        add(doc, parent, ORDER_NUM, val);
    }

    public void setOrdinal(int val) {
        add(mDoc, mRoot, ORDINAL, String.valueOf(val));
    }

    public static void setOrdinal(Document doc, Node parent, int val) {
        add(doc, parent, ORDINAL, String.valueOf(val));
    }

    /**
     * Builds a Payment element with Amount and PaymentStateName children and appends it to the
     * root. A null amount adds nothing. The state must not be null, because state.name() is called
     * on it.
     */
    public void setPaymentAmount(Double amount, PaymentStateEnum state) {
        if (amount == null) {
            return;
        }
        Element payNode = mDoc.createElement(PAYMENT);
        // String.valueOf on a Double gives Java's decimal form, e.g. 12.5 becomes "12.5" and 10.0
        // becomes "10.0".
        add(mDoc, payNode, "Amount", String.valueOf(amount));
        add(mDoc, payNode, "PaymentStateName", state.name());
        // The Payment element is filled first and then attached, so it enters the tree complete.
        mRoot.appendChild(payNode);
    }

    public static void setPaymentAmount(Document doc, Node parent, Double amount, PaymentStateEnum state) {
        if (amount == null) {
            return;
        }
        Element payNode = doc.createElement(PAYMENT);
        add(doc, payNode, "Amount", String.valueOf(amount));
        add(doc, payNode, "PaymentStateName", state.name());
        parent.appendChild(payNode);
    }

    public void setPreviousActivityNum(String val) {
        add(mDoc, mRoot, PREVIOUS_ACTIVITY_NUM, val);
    }

    public static void setPreviousActivityNum(Document doc, Node parent, String val) {
        add(doc, parent, PREVIOUS_ACTIVITY_NUM, val);
    }

    public void setPriorityName(String val) {
        add(mDoc, mRoot, PRIORITY_NAME, val);
    }

    public static void setPriorityName(Document doc, Node parent, String val) {
        add(doc, parent, PRIORITY_NAME, val);
    }

    public void setPromotionName(String val) {
        add(mDoc, mRoot, PROMOTION_NAME, val);
    }

    public static void setPromotionName(Document doc, Node parent, String val) {
        add(doc, parent, PROMOTION_NAME, val);
    }

    /**
     * A null percentage adds no element. Otherwise the Double is written in Java's decimal form,
     * e.g. 15.0 becomes "15.0".
     */
    public void setPromotionDiscountPercentage(Double val) {
        if (val != null) {
            add(mDoc, mRoot, PROMOTION_DISCOUNT_PERCENTAGE, String.valueOf(val));
        }
    }

    public static void setPromotionDiscountPercentage(Document doc, Node parent, Double val) {
        if (val != null) {
            add(doc, parent, PROMOTION_DISCOUNT_PERCENTAGE, String.valueOf(val));
        }
    }

    public void setLatestStart(String val) {
        add(mDoc, mRoot, LATEST_START, val);
    }

    public static void setLatestStart(Document doc, Node parent, String val) {
        add(doc, parent, LATEST_START, val);
    }

    public void setLatitude(String val) {
        add(mDoc, mRoot, LATITUDE, val);
    }

    public static void setLatitude(Document doc, Node parent, String val) {
        add(doc, parent, LATITUDE, val);
    }

    public void setListNum(String val) {
        add(mDoc, mRoot, LIST_NUM, val);
    }

    public static void setListNum(Document doc, Node parent, String val) {
        add(doc, parent, LIST_NUM, val);
    }

    public void setLongitude(String val) {
        add(mDoc, mRoot, LONGITUDE, val);
    }

    public static void setLongitude(Document doc, Node parent, String val) {
        add(doc, parent, LONGITUDE, val);
    }

    public void setPhone(String val) {
        add(mDoc, mRoot, PHONE, val);
    }

    public static void setPhone(Document doc, Node parent, String val) {
        add(doc, parent, PHONE, val);
    }

    public void setSite(String val) {
        add(mDoc, mRoot, SITE, val);
    }

    public static void setSite(Document doc, Node parent, String val) {
        add(doc, parent, SITE, val);
    }

    /**
     * Writes the same ActivityStateName element as setActivityStateName, taking the enum constant
     * name. The state must not be null.
     */
    public void setState(WorkActivityStateEnum state) {
        add(mDoc, mRoot, ACTIVITY_STATE_NAME, state.name());
    }

    public static void setState(Document doc, Node parent, WorkActivityStateEnum state) {
        add(doc, parent, ACTIVITY_STATE_NAME, state.name());
    }

    public void setTemplateNum(String val) {
        add(mDoc, mRoot, TEMPLATE_NUM, val);
    }

    public static void setTemplateNum(Document doc, Node parent, String val) {
        add(doc, parent, TEMPLATE_NUM, val);
    }

    public void setTravelDistance(int val) {
        add(mDoc, mRoot, TRAVEL_DISTANCE, String.valueOf(val));
    }

    /**
     * Adds an empty TravelDistance element; the empty string makes add leave out the text.
     */
    public void setTravelDistance() {
        add(mDoc, mRoot, TRAVEL_DISTANCE, "");
    }

    public static void setTravelDistance(Document doc, Node parent, int val) {
        add(doc, parent, TRAVEL_DISTANCE, String.valueOf(val));
    }

    public void setTravelDuration(int val) {
        add(mDoc, mRoot, TRAVEL_DURATION, String.valueOf(val));
    }

    /**
     * Adds an empty TravelDuration element, the same way as the no-argument setTravelDistance.
     */
    public void setTravelDuration() {
        add(mDoc, mRoot, TRAVEL_DURATION, "");
    }

    public static void setTravelDuration(Document doc, Node parent, int val) {
        add(doc, parent, TRAVEL_DURATION, String.valueOf(val));
    }

    public void setUpdateCount(int val) {
        add(mDoc, mRoot, UPDATE_COUNT, String.valueOf(val));
    }

    public static void setUpdateCount(Document doc, Node parent, int val) {
        add(doc, parent, UPDATE_COUNT, String.valueOf(val));
    }

    /**
     * Delegates to the static form, with the root as parent.
     */
    public void setWorkSteps(List<WorkStep> steps) {
        setWorkSteps(mDoc, mRoot, steps);
    }

    /**
     * Always appends a WorkSteps element, which is left empty when steps is null or empty. Each
     * step becomes a WorkStep element holding seven children.
     */
    public static void setWorkSteps(Document doc, Node parent, List<WorkStep> steps) {
        Element list = doc.createElement("WorkSteps");
        Node l = parent.appendChild(list);
        if ((steps != null) && (!steps.isEmpty())){
            Element step;
            for (WorkStep ws : steps) {
                step = doc.createElement("WorkStep");
                add(doc, step, "StepNum", ws.getStepNum());
                add(doc, step, "ActionName", ws.getActionName());
                add(doc, step, "StepKey", ws.getStepKey());
                add(doc, step, "StepData", ws.getStepData());
                // The step state is turned into an enum through WorkStep.toEnum, and the constant
                // name is written.
                add(doc, step, "StepStateName", WorkStep.toEnum(ws.getStepState()).name());
                add(doc, step, "StepOrdinal", String.valueOf(ws.getOrdinal()));
                add(doc, step, "StepUpdateCount", String.valueOf(ws.getUpdateCount()));
                // The step is attached only after all its children are added.
                l.appendChild(step);
            }
        }
    }

	/**
	 * Check item output is done by CheckStockMessage; here it only points that at this document's
	 * root.
	 */
	public void setCheckItems(List<CheckItem> items) {
        CheckStockMessage.setCheckItems(mDoc, mRoot, items);
    }

    /**
     * Always appends a TaxiRequest element, left empty for a null request. The requested gender is
     * written as the enum ordinal, e.g. the second constant gives "1", so the number depends on
     * the declaration order of the enum constants.
     */
    public void setTaxiRequest(TaxiRequest taxiRequest) {
        Element elem = mDoc.createElement("TaxiRequest");
        Node taxi = mRoot.appendChild(elem);
        if (taxiRequest != null) {
            add(mDoc, taxi, "RequestedGender", String.valueOf(taxiRequest.getRequestedGender().ordinal()));
            add(mDoc, taxi, "ReturnTrip", String.valueOf(taxiRequest.getReturnTrip()));
        }
    }

    /**
     * Static form used for activity lists. It writes RequestedGender, as an ordinal, under a
     * TaxiRequest element that is always appended.
     */
    public static void setTaxiRequest(Document doc, Node parent, TaxiRequest taxiRequest) {
        Node taxi = parent.appendChild(doc.createElement("TaxiRequest"));
        if (taxiRequest != null) {
            add(doc, taxi, "RequestedGender", String.valueOf(taxiRequest.getRequestedGender().ordinal()));
        }
    }

    /**
     * Always appends a PickupLocation element, left empty for a null location. Null parts become
     * empty child elements, because the static add keeps the tag when the value is null.
     */
    public void setPickupLocation(Location pickupLocation) {
        Element elem = mDoc.createElement("PickupLocation");
        Node pickup = mRoot.appendChild(elem);
        if (pickupLocation != null) {
            add(mDoc, pickup, FIRST_NAME, pickupLocation.getFirstName());
            add(mDoc, pickup, LAST_NAME, pickupLocation.getLastName());
            add(mDoc, pickup, ADDRESS, pickupLocation.getAddress());
            add(mDoc, pickup, "AptUnit", pickupLocation.getAptUnit());
            add(mDoc, pickup, PHONE, pickupLocation.getPhone());
            add(mDoc, pickup, "Email", pickupLocation.getEmail());
            add(mDoc, pickup, LATITUDE, pickupLocation.getLatitude());
            add(mDoc, pickup, LONGITUDE, pickupLocation.getLongitude());
            add(mDoc, pickup, AREA_NAME, pickupLocation.getAreaName());
        }
    }

    /**
     * Static form used by the list build; its output is the same as the instance form.
     */
    public static void setPickupLocation(Document doc, Node parent, Location pickupLocation) {
        Node pickup = parent.appendChild(doc.createElement("PickupLocation"));
        if (pickupLocation != null) {
            add(doc, pickup, FIRST_NAME, pickupLocation.getFirstName());
            add(doc, pickup, LAST_NAME, pickupLocation.getLastName());
            add(doc, pickup, ADDRESS, pickupLocation.getAddress());
            add(doc, pickup, "AptUnit", pickupLocation.getAptUnit());
            add(doc, pickup, PHONE, pickupLocation.getPhone());
            add(doc, pickup, "Email", pickupLocation.getEmail());
            add(doc, pickup, LATITUDE, pickupLocation.getLatitude());
            add(doc, pickup, LONGITUDE, pickupLocation.getLongitude());
            add(doc, pickup, AREA_NAME, pickupLocation.getAreaName());
        }
    }

    /**
     * Serializes only the detached customer data element. Calling it does not change the document,
     * so it can be called more than once.
     */
    public String buildCustomData() throws TransformerException {
        Transformer trans = TransformerFactory.newInstance().newTransformer();
        StringWriter writer = new StringWriter();
        StreamResult sr = new StreamResult(writer);
        trans.transform(new DOMSource(mCustData), sr);
        return (writer.toString());
    }

    /**
     * Builds and serializes customer data straight from configured fields, without an instance.
     * Returns null if the document, the transformer or the transform fails.
     */
    public static String buildCustomData(HashMap<String, DataField> fields) {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            LogF.e(TAG, "buildCustomData", e);
            return (null);
        }
        Element custData = doc.createElement(CUST_DATA_ROOT);
        // HashMap iteration order is unspecified, so the order of the customer elements can differ
        // from the order in which fields were entered.
        for (String key : fields.keySet()) {
            DataField field = fields.get(key);
            // The checks run in a fixed priority: a plain value wins, then a non-empty pick item
            // map, then key/values, then notes. A field with none of these is left out.
            if (field.getValue() != null) {
                String value = field.getValue();
                LogF.d(TAG, "Adding customer field [" + field.getExternalName() + "]");
                add(doc, custData, field.getExternalName(), value);
            } else if ((field.getItemList() != null) && (!field.getItemList().isEmpty())) {
                LogF.d(TAG, "Adding customer pick list [" + field.getExternalName() + "]");
                Node list = add(doc, custData, field.getExternalName(), null);
                Hashtable<String, DataPickItem> items = field.getItemList();
                // The map key is used as the item number, and each entry becomes a value element
                // with its quantity and prices.
                for (String itemNum : items.keySet()) {
                    DataPickItem dpi= items.get(itemNum);
                    int quantity = dpi.getQuantity();
                    // Items with a quantity below 1 are dropped by addItem.
                    addItem(doc, list, VALUE, itemNum, dpi.getPrice(), dpi.getSalePrice(), quantity);
                }
            } else if (field.getKeyValues() != null) {
                LogF.d(TAG, "Adding widget [" + field.getExternalName() + "]");
                addKeyValues(doc, custData, field.getExternalName(), field.getKeyValues());
            } else if (field.getNoteList() != null) {
                LogF.d(TAG, "Adding freeform list widget [" + field.getExternalName() + "]");
                addNoteItems(doc, custData, field.getExternalName(), field.getNoteList());
            }
        }

        // The custData element is never attached to doc, and the transform serializes the detached
        // element directly.
        Transformer trans;
        try {
            trans = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerConfigurationException | TransformerFactoryConfigurationError e) {
            LogF.e(TAG, "buildCustomData", e);
            return (null);
        }
        StringWriter writer = new StringWriter();
        StreamResult streamResult = new StreamResult(writer);
        try {
            trans.transform(new DOMSource(custData), streamResult);
        } catch (TransformerException e) {
            LogF.e(TAG, "buildCustomData", e);
            return (null);
        }

        return (writer.toString());
    }

    /**
     * Copies every field of a WorkActivity onto this instance's root and serializes the whole
     * document. The order of the calls sets the order of the elements in the output. Customer data
     * and the mPickupLocation gathered from baseline fields are not written here; the activity's
     * own pickup location is.
     */
    public String build(WorkActivity activity) throws TransformerException {
        setActivityCodeName(activity.getActivityCodeName());
        setActivityData(activity.getData());
        setActivityNum(activity.getActivityNum());
        // The state must not be null, because name() is called on it.
        setActivityStateName(activity.getStateEnum().name());
        setActualDuration(activity.getActualDuration());
        setAddress(activity.getAddress());
        setAreaName(activity.getAreaName());
        setAssignedUser(activity.getAssignedUser());
        setAttachmentsData(activity.getAttachmentsData());
        setBusinessName(activity.getBusinessName());
        setCompleteBy(activity.getCompleteBy());
        setCustomerNum(activity.getCustomerNum());
        setCustomerPushToken(activity.getCustomerPushToken());
        setCreatedBy(activity.getCreatedBy());
        setExpectedDuration(activity.getExpectedDuration());
        setIsAutoAssignable(activity.getIsAutoAssignable());
        setIsEmergency(activity.getIsEmergency());
        setEarliestStart(activity.getEarliestStart());
        setFirstName(activity.getFirstName());
        setLastName(activity.getLastName());
        setLatestStart(activity.getLatestStart());
        setLatitude(activity.getLatitude());
        setListNum(activity.getListNum());
        setLongitude(activity.getLongitude());
        setOrderNum(activity.getOrderNum());
        setOrdinal(activity.getOrdinal());
        setPickupLocation(activity.getPickupLocation());
        // Payment is written only when its state is something other than NONE. Even then, a null
        // amount writes nothing.
        if (activity.getPaymentState() != PaymentStateEnum.NONE) {
            setPaymentAmount(activity.getPaymentAmount(), activity.getPaymentState());
        }
        setPreviousActivityNum(activity.getPreviousActivityNum());
        setPriorityName(activity.getPriorityName());
        setPromotionName(activity.getPromotionName());
        setPromotionDiscountPercentage(activity.getPromotionDiscountPercentage());
        setPhone(activity.getPhone());
        setSite(activity.getSite());
        setTaxiRequest(activity.getTaxiRequest());
        setTemplateNum(activity.getTemplateNum());
        setTravelDistance(activity.getTravelDistance());
        setTravelDuration(activity.getTravelDuration());
        setUpdateCount(activity.getUpdateCount());
        setWorkSteps(activity.getWorkSteps());

        // Identity transform of the whole document, including the namespaced root, into a string.
        Transformer trans = TransformerFactory.newInstance().newTransformer();
        StringWriter writer = new StringWriter();
        StreamResult sr = new StreamResult(writer);
        trans.transform(new DOMSource(mDoc), sr);
        return(writer.toString());
    }

    /**
     * Appends a WorkActivities element to parent and fills it with one WorkActivity element per
     * activity, each built with the static setters. Returns the list element, or null when doc or
     * parent is null. A null or empty list leaves it empty.
     */
    public static Node build(org.w3c.dom.Document doc, Element parent, List<WorkActivity> workActivities) {
        Node list = add(doc, parent, LIST_ROOT, null);
        if (list == null) {
            return (null);
        }
        if ((workActivities != null) && (!workActivities.isEmpty())){
            for (WorkActivity wa : workActivities) {
                // Each activity element is created with the plain createElement, unlike the
                // namespaced root of the instance document.
                Element activity = doc.createElement(ROOT);
                setActivityCodeName(doc, activity, wa.getActivityCodeName());
                setActivityData(doc, activity, wa.getData());
                setActivityNum(doc, activity, wa.getActivityNum());
                setActivityStateName(doc, activity, wa.getStateEnum().name());
                setActualDuration(doc, activity, wa.getActualDuration());
                setAddress(doc, activity, wa.getAddress());
                setAreaName(doc, activity, wa.getAreaName());
                setAssignedUser(doc, activity, wa.getAssignedUser());
                setAttachmentsData(doc, activity, wa.getAttachmentsData());
                setBusinessName(doc, activity, wa.getBusinessName());
                // Check items for each activity are written by CheckStockMessage into the activity
                // element.
                CheckStockMessage.setCheckItems(doc, activity, wa.getCheckItems());
                setCompleteBy(doc, activity, wa.getCompleteBy());
                setCustomerNum(doc, activity, wa.getCustomerNum());
                setCustomerPushToken(doc, activity, wa.getCustomerPushToken());
                setCreatedBy(doc, activity, wa.getCreatedBy());
                setExpectedDuration(doc, activity, wa.getExpectedDuration());
                setIsAutoAssignable(doc, activity, wa.getIsAutoAssignable());
                setIsEmergency(doc, activity, wa.getIsEmergency());
                setEarliestStart(doc, activity, wa.getEarliestStart());
                setFirstName(doc, activity, wa.getFirstName());
                setLastName(doc, activity, wa.getLastName());
                setLatestStart(doc, activity, wa.getLatestStart());
                setLatitude(doc, activity, wa.getLatitude());
                setListNum(doc, activity, wa.getListNum());
                setLongitude(doc, activity, wa.getLongitude());
                setOrderNum(doc, activity, wa.getOrderNum());
                setOrdinal(doc, activity, wa.getOrdinal());
                setPickupLocation(doc, activity, wa.getPickupLocation());
                if (wa.getPaymentState() != PaymentStateEnum.NONE) {
                    setPaymentAmount(doc, activity, wa.getPaymentAmount(), wa.getPaymentState());
                }
                setPreviousActivityNum(doc, activity, wa.getPreviousActivityNum());
                setPriorityName(doc, activity, wa.getPriorityName());
                setPhone(doc, activity, wa.getPhone());
                setPromotionName(doc, activity, wa.getPromotionName());
                setPromotionDiscountPercentage(doc, activity, wa.getPromotionDiscountPercentage());
                setSite(doc, activity, wa.getSite());
                setTaxiRequest(doc, activity, wa.getTaxiRequest());
                setTemplateNum(doc, activity, wa.getTemplateNum());
                setTravelDistance(doc, activity, wa.getTravelDistance());
                setTravelDuration(doc, activity, wa.getTravelDuration());
                setUpdateCount(doc, activity, wa.getUpdateCount());
                setWorkSteps(doc, activity, wa.getWorkSteps());
                // The activity is attached to the list only after all its children are written.
                list.appendChild(activity);
            }
        }
        return(list);
    }

    /**
     * Sorts a map of field values into baseline root elements or customer data elements. Entries
     * with a null internal name are logged and skipped. Map iteration order is unspecified.
     */
    public void addValueMap(HashMap<String, FieldValue> fields) {
        if (fields == null) {
            return;
        }
        for (String key : fields.keySet()) {
            FieldValue fieldValue = fields.get(key);
            String value = fieldValue.getValue();
            if (fieldValue.getInternalName() == null) {
                LogF.e(TAG, "FieldValue internal name is null. Skipping this field.");
                continue;
            }
            LogF.d(TAG, "Adding FieldValue internal name [" + fieldValue.getInternalName() + "]");
            // A field goes to the root only when it is not custom and ConfigManager lists its
            // internal name as a baseline field. Everything else goes to customer data.
            if (!fieldValue.getIsCustom() && (ConfigManager.isBaselineActivityField(fieldValue.getInternalName()))) {
                // A baseline field is dropped when its single value is null, even if it is
                // multi-choice and its values array is filled.
                if (value != null) {
                    // Multi-choice baseline fields are handed over as the values array; only
                    // SkillName produces output from that.
                    if (fieldValue.getIsMultiChoice()) {
                        addBaselineField(fieldValue.getExternalName(), fieldValue.getValues());
                    } else {
                        addBaselineField(fieldValue.getExternalName(), value);
                    }
                }
            } else if ((fieldValue.getDataType() == ConfigDataTypeEnum.CHOICE) && (fieldValue.getIsMultiChoice())) {
                // For a multi-choice CHOICE field, pick items with quantities are preferred over
                // the plain values array.
                if (fieldValue.getPickItems() != null) {
                    addPickItems(fieldValue);
                } else if (fieldValue.getValues() != null) {
                    addPickListMulti(fieldValue.getExternalName(), fieldValue.getValues());
                }
            } else if (fieldValue.getDataType() == ConfigDataTypeEnum.WIDGET) {
                // For a WIDGET field, key/value pairs are preferred over the note list.
                if (fieldValue.getKeyValues() != null) {
                    addKeyValues(fieldValue.getExternalName(), fieldValue.getKeyValues());
                } else if (fieldValue.getNoteItems() != null) {
                    addNoteItems(fieldValue.getExternalName(), fieldValue.getNoteItems());
                }
            } else if (value != null) {
                // Any other field with a non-null value becomes a plain text element in customer
                // data.
                addCustomerField(fieldValue.getExternalName(), value);
            }
        }
    }

    /**
     * Null until build() has run.
     */
    public String getSerializedCustData() { return(mSerializedCustData); }

	/**
	 * Finishing step for an instance filled through addValueMap and the setters. It serializes
	 * customer data, stores it, adds it as the ActivityData field, appends the pickup location,
	 * and serializes the document. Returns null if a transform fails.
	 */
	public String build() {
        try {
            // The customer data XML goes through addBaselineField as a string, so it becomes
            // ActivityData text unless ConfigManager counts that name as a pickup or taxi field.
            // On output, DOM serialization escapes its markup.
            addBaselineField(ACTIVITY_DATA, mSerializedCustData = buildCustomData());

            // Pickup fields are gathered during addValueMap and written here, after ActivityData.
            // So a location gathered before build is written exactly once, as long as build runs
            // only once.
            if (mPickupLocation != null) {
                setPickupLocation(mPickupLocation);
            }

            Transformer trans = TransformerFactory.newInstance().newTransformer();
            StringWriter writer = new StringWriter();
            StreamResult sr = new StreamResult(writer);
            trans.transform(new DOMSource(mDoc), sr);
            return(writer.toString());
        }
        catch (TransformerException e) {
            LogF.e(TAG, "Failed to transform WorkActivityMessage.", e);
            return(null);
        }
    }

    /**
     * Same as build() but leaves out customer data: no ActivityData element is added, and
     * mSerializedCustData stays unchanged.
     */
    public String buildWithoutCustomData() {
        try {
            if (mPickupLocation != null) {
                setPickupLocation(mPickupLocation);
            }

            Transformer trans = TransformerFactory.newInstance().newTransformer();
            StringWriter writer = new StringWriter();
            StreamResult sr = new StreamResult(writer);
            trans.transform(new DOMSource(mDoc), sr);
            return(writer.toString());
        }
        catch (TransformerException e) {
            LogF.e(TAG, "Failed to transform WorkActivityMessage.", e);
            return(null);
        }
    }

	// Instance attributes
	private Document mDoc;
	/**
	 * The WorkActivity root that the instance setters write under. It is the only child of mDoc.
	 */
	private Element mRoot;
	/**
	 * Detached CustData container, filled by addCustomerField, addKeyValues, addNoteItems,
	 * addPickListMulti and addPickItems.
	 */
	private Node mCustData;
    /**
     * Pickup fields gathered by addBaselineField. It stays null until the first pickup field
     * arrives, and it is written out only by the build methods that take no arguments.
     */
    private Location mPickupLocation;

    // Serialized customer data
    private String mSerializedCustData;

	/**
	 * The same name is used for the instance document root and for each activity element in the
	 * static list build.
	 */
	private static final String ROOT = "WorkActivity";
	/**
	 * Namespace URI, applied only to the instance document root.
	 */
	private static final String NAMESPACE = "http://www.vendor.example";

	// Elements
	private static final String ACTIVITY_CODE_NAME = "ActivityCodeName";
	private static final String ACTIVITY_DATA = "ActivityData";
	private static final String ACTIVITY_NUM = "ActivityNum";
    private static final String ACTIVITY_STATE_NAME = "ActivityStateName";
	private static final String ACTUAL_DURATION = "ActualDuration";

	private static final String ADDRESS = "Address";

	private static final String AREA_NAME = "AreaName";
	private static final String ASSIGNED_USER = "AssignedUser";
	private static final String ATTACHMENTS_DATA = "AttachmentsData";

	private static final String BUSINESS_NAME = "BusinessName";

	private static final String COMPLETE_BY = "CompleteBy";
    private static final String CREATED_BY = "CreatedBy";
	private static final String CUSTOMER_PUSH_TOKEN = "CustomerPushToken";

	private static final String EXPECTED_DURATION = "ExpectedDuration";
    private static final String IS_AUTO_ASSIGNABLE = "IsAutoAssignable";
    private static final String IS_EMERGENCY = "IsEmergency";
	private static final String EARLIEST_START = "EarliestStart";

	private static final String FIRST_NAME = "FirstName";

	private static final String LAST_NAME = "LastName";
	private static final String LATEST_START = "LatestStart";
	private static final String LATITUDE = "Latitude";
	private static final String LONGITUDE = "Longitude";

	/**
	 * Element names in the output can differ from the constant names: this one writes
	 * ActivityOrdinal.
	 */
	private static final String ORDINAL = "ActivityOrdinal";
	private static final String ORDER_NUM = "OrderNum";
    private static final String PAYMENT = "Payment";
	private static final String PHONE = "Phone";
    private static final String PREVIOUS_ACTIVITY_NUM = "PreviousActivityNum";
	private static final String PRIORITY_NAME = "PriorityName";
    private static final String PROMOTION_NAME = "PromotionName";
    private static final String PROMOTION_DISCOUNT_PERCENTAGE = "PromotionDiscountPercentage";

	private static final String SITE = "Site";

	private static final String TEMPLATE_NUM = "TemplateNum";

	private static final String TRAVEL_DISTANCE = "TravelDistance";
	private static final String TRAVEL_DURATION = "TravelDuration";

	/**
	 * Written as ActivityUpdateCount; the static WorkSteps output uses StepUpdateCount for steps
	 * instead.
	 */
	private static final String UPDATE_COUNT = "ActivityUpdateCount";

    /**
     * Child element and attribute names inside customer data: value items, key entries with a name
     * attribute, and note elements.
     */
    private static final String VALUE = "value";
    private static final String KEY = "key";
    private static final String KEY_NAME = "name";
    private static final String NOTE = "note";
}
