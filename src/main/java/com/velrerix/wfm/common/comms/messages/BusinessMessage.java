/*
 * Builds the XML body for a Business entity. The constructor creates the DOM document and its
 * namespaced Business root, kept in mDoc and mRoot. build then appends one child per field through
 * the instance add helper and serializes the document with the default Transformer. The document
 * lives as long as the instance, and each build call appends more children to the same root, so
 * one instance yields one message.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.entity.Business;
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

public class BusinessMessage
{

  /**
   * Log tag for the error messages from the static add helper and from build.
   */
  private static final String TAG            = "BusinessMessage";

  // Root
  private static final String ROOT           = "Business";

  private static final String ADDRESS        = "Address";
  private static final String BUSINESS_DATA  = "BusinessData";
  private static final String BUSINESS_MODEL = "BusinessModel";
  private static final String CATEGORY       = "Category";
  private static final String COMMISSION_RATE = "CommissionRate";
  private static final String DESCRIPTION    = "Description";
  private static final String EMAIL          = "Email";
  private static final String HOST           = "Host";
  private static final String IS_ACTIVE      = "IsActive";
  private static final String IS_CORE        = "IsCore";
  private static final String IS_STRATA      = "IsStrata";
  private static final String SHOW_ON_VMEDICO  = "ShowOnVmedico";
  private static final String SHOW_ON_CONCIERR  = "ShowOnConcierr";
  private static final String IMAGE_PATH     = "ImagePath";
  private static final String LATITUDE       = "Latitude";
  private static final String LONGITUDE      = "Longitude";
  private static final String MERCHANT_ID    = "MerchantID";
  private static final String MERCHANT_PASSWORD = "MerchantPassword";
  private static final String NAME           = "Name";
  private static final String PAYMENT_TYPE   = "PaymentType";
  private static final String PHONE          = "Phone";
  private static final String REGION_NUM     = "RegionNum";
  private static final String TAX_RATE        = "TaxRate";
  private static final String UPDATE_COUNT     = "UpdateCount";

  /**
   * Created once in the constructor and shared by add and build.
   */
  private Document            mDoc;
  /**
   * Namespaced root that every instance add call appends to.
   */
  private Element             mRoot;

  // Adds a child element to the root, skipping null values
  private Node add(String field, String value)
  {
    if (value != null)
    {
      Element elem = mDoc.createElement(field);
      elem.setTextContent(value);
      return mRoot.appendChild(elem);
    }
    return null;
  }

  // The caller can reuse this document to add more children or multiline elements
  private static Node add(Document document, Node root, String label, String data)
  {
    // Did we get a valid document?
    if (document == null)
    {
      LogF.e(TAG, "Document is null!");
      return null;
    }

    // Did we get a root node?
    if (root == null)
    {
      LogF.e(TAG, "Parent node is null!");
      return null;
    }

    // Did we get a valid field name
    if (label == null)
    {
      LogF.e(TAG, "Name is null!");
      return null;
    }

    // Build the XML
    Element element = document.createElement(label);
    // Empty and null data both leave the element with no text node.
    if (data != null && !data.isEmpty())
    {
      element.setTextContent(data);
    }
    return root.appendChild(element); // Add the child element to parent
  }

  /**
   * Throws ParserConfigurationException if no DocumentBuilder can be made, so a failed
   * construction never leaves a half-built instance.
   */
  public BusinessMessage() throws ParserConfigurationException
  {
    // Create the DOM document object
    DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
    mDoc = docBuilder.newDocument();
    mRoot = mDoc.createElementNS("http://www.vendor.example", ROOT);
    mDoc.appendChild(mRoot); // Add the root element to xml tree
  }

  /**
   * Requires a non-null business with a non-null name, or logs and returns null.
   * getBusinessModelEnum must also be non-null, or name() throws.
   */
  public String build(Context context, Business business) throws TransformerException
  {
    // Sanity check!
    if (business == null)
    {
      LogF.e(TAG, "Crew is null! Cannot build XML message.");
      return (null);
    }
    if (business.getName() == null)
    {
      LogF.e(TAG, "Name is null! Cannot build XML message.");
      return (null);
    }

    // Children appear in the order of these calls, and null strings are skipped inside add.
    add(ADDRESS, business.getAddress());
    if (business.getBusinessData() != null)
    {
      add(BUSINESS_DATA, business.getBusinessData());
    }
    add(BUSINESS_MODEL, business.getBusinessModelEnum().name());
    add(CATEGORY, business.getCategory());
    // String.valueOf never returns null, so each value written through it always produces an
    // element.
    add(COMMISSION_RATE, String.valueOf(business.getCommissionRate()));
    add(DESCRIPTION, business.getDescription());
    add(EMAIL, business.getEmail());
    if (business.getHost() != null)
    {
      add(HOST, business.getHost());
    }
    add(IS_ACTIVE, String.valueOf(business.getIsActive()));
    add(IS_CORE, String.valueOf(business.getIsCore()));
    add(SHOW_ON_VMEDICO, String.valueOf(business.getShowOnVmedico()));
    add(SHOW_ON_CONCIERR, String.valueOf(business.getShowOnConcierr()));
    add(IS_STRATA, String.valueOf(business.getIsStrata()));
    if (business.getImagePath() != null)
    {
      add(IMAGE_PATH, business.getImagePath());
    }
    if (business.getLatitude() != null)
    {
      add(LATITUDE, business.getLatitude());
    }
    if (business.getLongitude() != null)
    {
      add(LONGITUDE, business.getLongitude());
    }
    if (business.getMerchantID() != null)
    {
      add(MERCHANT_ID, business.getMerchantID());
    }
    if (business.getMerchantPassword() != null)
    {
      add(MERCHANT_PASSWORD, business.getMerchantPassword());
    }
    // The name is already checked non-null above, so String.valueOf passes its text through
    // unchanged.
    add(NAME, String.valueOf(business.getName()));
    // If getPaymentType returns null, String.valueOf writes the text "null" rather than skipping
    // the element or throwing as BusinessModel would.
    add(PAYMENT_TYPE, String.valueOf(business.getPaymentType()));
    if (business.getPhone() != null)
    {
      add(PHONE, business.getPhone());
    }
    if (business.getRegionNum() != null)
    {
      add(REGION_NUM, business.getRegionNum());
    }
    add(TAX_RATE, String.valueOf(business.getTaxRate()));
    add(UPDATE_COUNT, String.valueOf(business.getUpdateCount()));

    // Output the XML
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    StringWriter sw = new StringWriter();
    StreamResult sr = new StreamResult(sw);
    transformer.transform(new DOMSource(mDoc), sr);
    return (sw.toString());
  }

}
