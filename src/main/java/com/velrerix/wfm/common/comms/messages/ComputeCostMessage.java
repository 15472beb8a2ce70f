/*
 * Serializes one cost-calculation request into XML text. build checks that a cost number is
 * present, then adds CostNum, Distance, Weight and ReturnTrip in that fixed order under a
 * namespaced ComputeCost root and writes the document out with a default Transformer; each failure
 * returns null.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.logging.LogF;

import java.io.StringWriter;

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

public class ComputeCostMessage {
	// Message Xml Root
	private static final String ROOT = "ComputeCost";

	// Message Xml Elements
	private static final String COST_NUM = "CostNum";
	private static final String DISTANCE = "Distance";
	private static final String WEIGHT = "Weight";
	private static final String NAME = "Name";
	private static final String RETURN_TRIP = "ReturnTrip";

	// Log TAG
	private static final String TAG = "ComputeCostMessage";

	public static String build(String costNum, double distance, double weight, boolean returnTrip) {
		// Create Doc
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			return null;
		}

		// Ensure that we have an ID
		if (costNum == null || costNum.isEmpty()) {
			LogF.e(TAG, "CostNum is null or empty!");
			return null;
		}

		// Create and add the root node
		Element root = doc.createElementNS("http://www.vendor.example", ROOT);
		doc.appendChild(root);

		// Add Cost number element
		Element costNumChild = doc.createElement(COST_NUM);
		costNumChild.setTextContent(costNum);
		root.appendChild(costNumChild);

		// Add Distance element
		Element distanceChild = doc.createElement(DISTANCE);
		// String.valueOf(double) uses Java's double format, so 12.5 becomes "12.5" and 10000000.0
		// becomes "1.0E7"; the receiver must accept that form.
		distanceChild.setTextContent(String.valueOf(distance));
		root.appendChild(distanceChild);

		// Add Weight element
		Element weightChild = doc.createElement(WEIGHT);
		weightChild.setTextContent(String.valueOf(weight));
		root.appendChild(weightChild);

		// Add Return Trip element
		Element returnTripChild = doc.createElement(RETURN_TRIP);
		// Written as the text "true" or "false".
		returnTripChild.setTextContent(String.valueOf(returnTrip));
		root.appendChild(returnTripChild);

		// Create XML output
		Transformer transformer;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException tce) {
			tce.printStackTrace();
			return null;
		}

		// Write XML to string
		StringWriter buffer = new StringWriter();
		StreamResult result = new StreamResult(buffer);
		try {
			// The identity transform writes the DOM tree unchanged into the StringWriter.
			transformer.transform(new DOMSource(doc), result);
		} catch (TransformerException te) {
			te.printStackTrace();
			return null;
		}
		return buffer.toString();
	}
}
