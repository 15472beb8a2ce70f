/*
 * Builds the XML body that acknowledges an alert. The root element is AlertAcknowledge in a fixed
 * namespace, with UserID and AlertID children, and the default Transformer writes the DOM out to a
 * String.
 */
package com.velrerix.wfm.common.comms.messages;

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

public class AlertAcknowledgeMessage
{

  private static final String ROOT     = "AlertAcknowledge";
  private static final String ALERT_ID = "AlertID";
  private static final String USER_ID  = "UserID";

  /**
   * Parameters come as alertID then UserID, but the elements are written in the other order.
   */
  public static String build(String alertID, String UserID) throws ParserConfigurationException,
                                                                TransformerException
  {
    // Create the DOM document object
    DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
    Document document = docBuilder.newDocument();
    // Create the root element
    Element root = document.createElementNS("http://www.vendor.example", ROOT);
    document.appendChild(root); // Add the root element to xml tree

    Element incident = document.createElement(USER_ID);
    // By the DOM setTextContent rule, a null UserID leaves an empty element rather than failing.
    incident.setTextContent(UserID);
    root.appendChild(incident);

    Element xtra = document.createElement(ALERT_ID);
    xtra.setTextContent(alertID);
    root.appendChild(xtra);

    // Output the XML
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    StringWriter sw = new StringWriter();
    StreamResult sr = new StreamResult(sw);
    transformer.transform(new DOMSource(document), sr);
    return (sw.toString());
  }
}
