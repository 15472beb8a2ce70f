package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.entity.WorkStepStateEnum;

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
 * Contains all methods needed to build a Work Step message. The following is an example WorkStepstate.xml file:
 * 
 * <?xml version="1.0" encoding="utf-8"?>
 * <WorkStepState>
 * 	<StepNum>20130723XY323</StepNum>
 * 	<StepStateName>Reviewed</StepStateName>
 * 	<StepUpdateCount>XX</StepUpdateCount>
 * 	<StepData>data</StepData>
 *  <Comments>CommentsIfAny</Comments>
 * </WorkStepState>
 */
public class WorkStepMessage {
	/**
	 * The builder writes only the name constants declared below, in the fixed order set by the
	 * three-argument build.
	 */
	private static final String ROOT 			= "WorkStepState";
	private static final String COMMENTS 	    = "Comments";
	private static final String STEP_NUM        = "StepNum";
	private static final String STEP_DATA       = "StepData";
	private static final String STEP_STATE_NAME = "StepStateName";
	private static final String UPDATE_COUNT    = "StepUpdateCount";
	
	/**
	 * Build the xml document to send in a WorkStepState REST message
	 * 
	 * @param workStep The WorkStep being serialized
	 * 
	 * @return The StateWorkStep XML document has a String
	 * 
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public static String build(WorkStep workStep) throws ParserConfigurationException, TransformerException {
		// A null comment means no Comments element is written.
		return build(workStep, null);
	}
	
	/**
	 * Build the xml document to send in a WorkStepState REST message
	 * 
	 * @param workStep The WorkStep being serialized
	 * @param comments Comments for the transition
	 * 
	 * @return The WorkStepState XML document has a String
	 * 
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public static String build(WorkStep workStep, String comments) throws ParserConfigurationException, TransformerException {
		// Reads the number, state, update count and step data from the WorkStep. workStep must not
		// be null.
		return build(workStep.getStepNum(), 
					 WorkStep.toEnum(workStep.getStepState()),
					 workStep.getUpdateCount(), 
					 workStep.getStepData(), 
					 comments);
	}
	
	/**
	 * Build the xml document to send in a WorkStepState REST message
	 * 
	 * @param stepNum The step number
	 * @param stepStateEnum The state enumeration
	 * @param updateCount The update count
	 * @param stateData The external data
	 * @param comments Comments for the transition
	 * 
	 * @return The WorkStepState XML document has a String
	 * 
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public static String build(String stepNum, WorkStepStateEnum stepStateEnum, int updateCount, String stateData, String comments) throws ParserConfigurationException, TransformerException {
		Document document;
		DocumentBuilderFactory factory;
		DocumentBuilder 	   builder;
		Node				   root;
		Element				   element;
		
		factory  = DocumentBuilderFactory.newInstance();
		builder  = factory.newDocumentBuilder();
		document = builder.newDocument();
		// Elements are emitted as StepUpdateCount, StepNum, StepStateName, then the optional
		// StepData and Comments. StepUpdateCount is first regardless of the example above.
		root     = document.createElementNS("http://www.fieldsvc.example", ROOT);
		document.appendChild(root);
		
		element = document.createElement(UPDATE_COUNT);										// set the UpdateCount
		// The update count is always written, including zero or negative values.
		element.setTextContent(String.valueOf(updateCount));
		root.appendChild(element);
		
		// A null stepNum leaves StepNum out, so the message then carries only the count and the
		// state.
		if(stepNum != null) {
			element = document.createElement(STEP_NUM);										// set the StepNum	
			element.setTextContent(stepNum); 
			root.appendChild(element);
		}
		
		element = document.createElement(STEP_STATE_NAME);									// set the WorkStep state name
		// stepStateEnum must not be null, or name() throws before any output is produced.
		element.setTextContent(stepStateEnum.name());		
		root.appendChild(element);
		
		// A null stateData leaves StepData out; an empty string still writes an empty element.
		if(stateData != null) {																// set the StepData (if any)
			element = document.createElement(STEP_DATA);						
			element.setTextContent(stateData);		
			root.appendChild(element);
		}
		
		// Comments follow the same rule: null omits the element.
		if(comments != null) {																// set the Comments (if any)
			element = document.createElement(COMMENTS);
			element.setTextContent(comments);
			root.appendChild(element);
		}
		
		Transformer transformer;
		transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		transformer.transform(new DOMSource(document), result);
		return writer.toString();
	}
}
