/*
 * Turns a list of AttachmentData into one XML document, or null when there is nothing to send.
 * Under an AttachmentData root in a fixed namespace, each list entry becomes one Attachment
 * element, in list order. Each Attachment holds child elements only for the fields that are set,
 * with a fixed rule per field: non-null for text and enum values, not -1 for the request ID, true
 * for the queued flag. The finished DOM is serialized by the default Transformer.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.entity.AttachmentData;

import java.io.StringWriter;
import java.util.List;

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

public class AttachmentDataMessage
{
  /**
   * Root element, in the same namespace URI as the other message builders.
   */
  private static final String ROOT = "AttachmentData";

  // List element in the list
  private static final String GROUP      = "Attachment";
  // These are the actual fields value from the attachment struct / class
  private static final String FILEPATH   = "FilePath";
  private static final String FILENAME   = "FileName";
  private static final String FILEDATE   = "FileDate";
  private static final String FILETYPE   = "FileType";
  private static final String COMMENTS   = "Comments";
  private static final String FOLDER     = "Folder";
  /**
   * Written only when the attachment's request ID is not -1.
   */
  private static final String REQUEST_ID = "RequestID";
  /**
   * Written only when the attachment is queued.
   */
  private static final String QUEUED     = "Queued";

  /**
   * Each list entry must be non-null, as its getters are called without a check.
   */
  public static String build(List<AttachmentData> attachment) throws ParserConfigurationException,
                                                              TransformerException
  {
    // A null or empty list returns null instead of an empty document, so callers must handle a
    // null result.
    if (attachment == null || attachment.isEmpty())
    {
      return null;
    }

    // Create the DOM document object
    DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
    Document document = docBuilder.newDocument();
    // Create the root element
    Element root = document.createElementNS("http://www.vendor.example", ROOT);
    document.appendChild(root); // Add the root element to xml tree

    for (AttachmentData a : attachment)
    {
      // Create the attachment object.
      Node group = document.createElement(GROUP);
      if (a.getFilePath() != null)
      {
        Element filePath = document.createElement(FILEPATH);
        filePath.setTextContent(a.getFilePath());
        group.appendChild(filePath);
      }
      if (a.getFileName() != null)
      {
        Element fileName = document.createElement(FILENAME);
        fileName.setTextContent(a.getFileName());
        group.appendChild(fileName);
      }
      if (a.getFileDate() != null)
      {
        Element fileDate = document.createElement(FILEDATE);
        fileDate.setTextContent(a.getFileDate());
        group.appendChild(fileDate);
      }
      if (a.getFileType() != null)
      {
        Element fileType = document.createElement(FILETYPE);
        // The file type is written by its enum name.
        fileType.setTextContent(a.getFileType().name());
        group.appendChild(fileType);
      }
      if (a.getComments() != null)
      {
        Element comments = document.createElement(COMMENTS);
        comments.setTextContent(a.getComments());
        group.appendChild(comments);
      }
      if (a.getFolder() != null)
      {
        Element folder = document.createElement(FOLDER);
        folder.setTextContent(a.getFolder());
        group.appendChild(folder);
      }
      // -1 is the unset marker, so any other value, including 0, is written. For example, 42 gives
      // RequestID with text "42".
      if (a.getRequestID() != -1)
      {
        Element requestID = document.createElement(REQUEST_ID);
        requestID.setTextContent(String.valueOf(a.getRequestID()));
        group.appendChild(requestID);
      }
      // A false flag writes no element, so only queued attachments carry a Queued element with
      // text "true".
      if (a.isQueued() == true)
      {
        Element queued = document.createElement(QUEUED);
        queued.setTextContent("true");
        group.appendChild(queued);
      }
      // Add the Group Node to Root
      root.appendChild(group);
    }
    // Output the XML
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    StringWriter sw = new StringWriter();
    StreamResult sr = new StreamResult(sw);
    transformer.transform(new DOMSource(document), sr);
    return (sw.toString());
  }

}
