/*
 * Builds the XML bodies for registering and unregistering an app type. Both methods create an
 * AppRegister root in a fixed namespace and write an Operation element first, REGISTER or
 * UNREGISTER, then AppTypeName from the enum's name(). register can add version, device and
 * registration IDs, and unregister sends only those two elements. Each result is serialized to a
 * String by the default Transformer.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.entity.AppTypeEnum;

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

public class AppRegisterMessage
{
  private static final String ROOT     = "AppRegister";
  private static final String OPERATION = "Operation";
  private static final String APP_TYPE = "AppTypeName";
  private static final String APP_VERSION = "AppVersion";
  private static final String DEVICE_ID = "DeviceID";
  private static final String REG_ID  = "RegistrationID";

  /**
   * appType must be non-null, since appType.name() is called on it without a check.
   */
  public static String register(AppTypeEnum appType, String appVersion, String deviceId, String registrationId) throws ParserConfigurationException, TransformerException
  {
    // Create the DOM document object
    DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
    Document document = docBuilder.newDocument();
    // Create the root element
    Element root = document.createElementNS("http://www.vendor.example", ROOT);
    document.appendChild(root); // Add the root element to xml tree

    Element elem = document.createElement(OPERATION);
    // The Operation text is the only element that tells a register body from an unregister body,
    // since both use the same root.
    elem.setTextContent("REGISTER");
    root.appendChild(elem);

    elem = document.createElement(APP_TYPE);
    elem.setTextContent(appType.name());
    root.appendChild(elem);

    // Each optional value is left out entirely when null, not written as an empty element, and
    // their order stays fixed. For example, register(appType, "1.2", null, "abc") gives Operation,
    // AppTypeName, AppVersion, RegistrationID, with no DeviceID.
    if (appVersion != null)
    {
      elem = document.createElement(APP_VERSION);
      elem.setTextContent(appVersion);
      root.appendChild(elem);
    }

    if (deviceId != null)
    {
      elem = document.createElement(DEVICE_ID);
      elem.setTextContent(deviceId);
      root.appendChild(elem);
    }

    if (registrationId != null)
    {
      elem = document.createElement(REG_ID);
      elem.setTextContent(registrationId);
      root.appendChild(elem);
    }

    // Output the XML
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    StringWriter sw = new StringWriter();
    StreamResult sr = new StreamResult(sw);
    transformer.transform(new DOMSource(document), sr);
    return (sw.toString());
  }

  /**
   * Same root and Operation/AppTypeName pair as register, but with no optional elements.
   */
  public static String unregister(AppTypeEnum appType) throws ParserConfigurationException, TransformerException
  {
    // Create the DOM document object
    DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
    Document document = docBuilder.newDocument();
    // Create the root element
    Element root = document.createElementNS("http://www.vendor.example", ROOT);
    document.appendChild(root); // Add the root element to xml tree

    Element elem = document.createElement(OPERATION);
    elem.setTextContent("UNREGISTER");
    root.appendChild(elem);

    elem = document.createElement(APP_TYPE);
    elem.setTextContent(appType.name());
    root.appendChild(elem);

    // Output the XML
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    StringWriter sw = new StringWriter();
    StreamResult sr = new StreamResult(sw);
    transformer.transform(new DOMSource(document), sr);
    return (sw.toString());
  }
}
