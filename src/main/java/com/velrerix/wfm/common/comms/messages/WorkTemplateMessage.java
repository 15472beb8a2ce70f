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
import org.w3c.dom.Node;

/**
 * Contains all methods for building a WorkTemplate message. The WorkTemplate xml message is of the 
 * following format:
 * 
 * <WorkTemplate>
 *	 <TemplateNum>TemplateNum</TemplateNum>
 *	 <Name>Name</Name>
 *	 <Description>Description</Description>
 *	 <UpdateCount>0</UpdateCount>
 * </WorkTemplate>
 */
//TODO: Use work order serialization
public class WorkTemplateMessage {
	private static final String ROOT 			= "WorkTemplate";
	private static final String DESCRIPTION 	= "Description";
	private static final String NAME 	   		= "Name";
	private static final String TEMPLATE_NUM 	= "TemplateNum";
	private static final String UPDATE_COUNT 	= "UpdateCount";
	
	/**
	 * Creates the xml document to send in a WorkOrderTemplate REST message
	 * 
	 * @param templateNum The template's number
	 * @param name The name of the template
	 * @param description The description of the template
	 * @param updateCount The update count
	 * 
	 * @return The WorkTemplate XML document has a String
	 * 
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public static String build(String templateNum, String name, String description, int updateCount) throws ParserConfigurationException, TransformerException {
		Document document;
		DocumentBuilderFactory factory;
		DocumentBuilder 	   builder;
		Node				   root;
		Element				   element;
		
		factory    = DocumentBuilderFactory.newInstance();
		builder    = factory.newDocumentBuilder();
		document   = builder.newDocument();
		root       = document.createElementNS("http://www.fieldsvc.example", ROOT);
		document.appendChild(root);
		
		// TemplateNum and Name are always written. If either is null, its element is still present
		// but empty.
		element = document.createElement(TEMPLATE_NUM);						// set the template num (this field is mandatory)
		element.setTextContent(templateNum); 
		root.appendChild(element);
		
		element = document.createElement(NAME);								// set the name (this field is mandatory)
		element.setTextContent(name); 
		root.appendChild(element);
		
		// Only the description may be left out. A null value omits the element rather than writing
		// it empty.
		if(description != null) {											// set the description (if any)
			element = document.createElement(DESCRIPTION);						
			element.setTextContent(description);		
			root.appendChild(element);
		}
		
		// UpdateCount comes last, after the optional Description. It is always written, even when
		// zero.
		element = document.createElement(UPDATE_COUNT);						// set the UpdateCount
		element.setTextContent(String.valueOf(updateCount));
		root.appendChild(element);
		
		Transformer transformer;
		transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		// Transform errors are passed to the caller rather than caught here.
		transformer.transform(new DOMSource(document), result);
		return writer.toString();
	}
}
