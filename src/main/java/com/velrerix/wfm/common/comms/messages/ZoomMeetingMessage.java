package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.entity.ZoomMeeting;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helper class for building Zoom Meeting XML for storing, ect. A typical message should look something like:
 *
 * <?xml version=\"1.0\" encoding\"utf-8\"?>\r\n
 * <ZoomMeeting xsi:nil=\"true\">
 *		<MeetingID>20130723TE432</MeetingID>
 * 		<ActivityNum></ActivityNum>
 * 		<MeetingNum></MeetingNum>
 * 		<MeetingPassword></MeetingPassword>
 * 		<MeetingState>Scheduled</MeetingState>
 * 		or
 * 		<MeetingState>Started</MeetingState>
 * 		or
 * 		<MeetingState>Ended</MeetingState>
 * ...
 */
public class ZoomMeetingMessage {
	// node/attribute names
	private static final String ROOT 			  = "ZoomMeeting";
	private static final String MEETING_ID		  = "MeetingID";
	private static final String ACTIVITY_NUM      = "ActivityNum"; 
	private static final String MEETING_NUM 	  = "MeetingNum"; 
	private static final String MEETING_PASSWORD  = "MeetingPassword";
	private static final String MEETING_STATE     = "MeetingState"; 
	
	/**
	 * Helper method used to map a Zoom meeting to a Zoom Meeting XML message and serialize it as a string 
	 * of XML
	 * 
	 * @param zoomMeeting The Zoom meeting to serialize
	 * 
	 * @return The xml for this Zoom meeting as a String, or null on error
	 */
	public static String build(ZoomMeeting zoomMeeting) {
		// Configuration and transform errors are printed and turn into a null return, so callers
		// must check for null.
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder 	   builder = factory.newDocumentBuilder();
	    	document = builder.newDocument();
		} 
		catch (ParserConfigurationException e1) {
			e1.printStackTrace();
			return null;
		}
        
		Node root = document.createElementNS("http://www.fieldsvc.example", ROOT);
		document.appendChild(root);
		Element	element;
		
		// Only MeetingID is optional. The other fields are always written, and ActivityNum and
		// MeetingPassword become empty elements when null.
		if(zoomMeeting.getMeetingID() != null) {
			// set the MeetingID
			element	= document.createElement(MEETING_ID);
			element.setTextContent(zoomMeeting.getMeetingID());
			root.appendChild(element);
		}
			
		// ActivityNum 
		element = document.createElement(ACTIVITY_NUM);
		element.setTextContent(zoomMeeting.getActivityNum());
		root.appendChild(element);
		
		// Meeting Num
		element = document.createElement(MEETING_NUM);
		element.setTextContent(String.valueOf(zoomMeeting.getMeetingNum()));
		root.appendChild(element);

		// Meeting Password
		element = document.createElement(MEETING_PASSWORD);
		element.setTextContent(zoomMeeting.getMeetingPassword());
		root.appendChild(element);
		
		// Meeting State
		element = document.createElement(MEETING_STATE);
		// getMeetingStateEnum() must not be null, or name() throws, since only checked exceptions
		// are caught here.
		element.setTextContent(zoomMeeting.getMeetingStateEnum().name());
		root.appendChild(element);
		
		Transformer transformer;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
		} 
		catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		try {
			transformer.transform(new DOMSource(document), result);
		} 
		catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
		
		return writer.toString();
	}
}
