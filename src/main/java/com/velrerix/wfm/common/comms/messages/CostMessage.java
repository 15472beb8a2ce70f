/*
 * Turns a Cost entity into XML text. build creates a new document with a namespaced Cost root,
 * appends one child element per cost property in a fixed order, and serializes it to a string with
 * a default Transformer. CostNum and BusinessNum appear only when non-null; Name and Description
 * are always written, and the numeric and boolean values go through String.valueOf. Parser or
 * transformer failures print the stack trace and return null.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.entity.Cost;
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
import org.w3c.dom.Node;

public class CostMessage {
	// Message Xml Root
	private static final String ROOT = "Cost";

	// Message Xml Elements
	private static final String COST_NUM = "CostNum";
	private static final String NAME = "Name";
	private static final String DESCRIPTION = "Description";
	private static final String BUSINESS_NUM = "BusinessNum";
	private static final String PRICING_MODEL_NAME = "PricingModelName";
	private static final String BASE_PRICE = "BasePrice";
	private static final String DISTANCE_PRICE = "DistancePrice";
	private static final String WEIGHT_PRICE = "WeightPrice";
	private static final String FIXED_COST_ENABLED = "FixedCostEnabled";
	private static final String FIXED_COST_PRICE = "FixedCostPrice";
	private static final String FIXED_COST_MAX_DISTANCE = "FixedCostMaxDistance";
	private static final String IS_ACTIVE = "IsActive";
	private static final String MIN_STOP_DURATION = "MinStopDuration";
	private static final String STOP_PRICE_PER_MIN = "StopPricePerMin";
	private static final String RETURN_TRIP_SURCHARGE = "ReturnTripSurcharge";
	private static final String UPDATE_COUNT = "UpdateCount";

	// Log TAG
	private static final String TAG = "CostMessage";

	/**
	 * Returns null after logging when the document, parent or name is null; null or empty data
	 * still produces an appended, empty element.
	 */
	private static Node add(Document doc, Node parent, String name, String data) {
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
		Element child = doc.createElement(name);
		if (data != null && !data.isEmpty())
			child.setTextContent(data);
		return parent.appendChild(child);
	}

	/**
	 * cost must be non-null and its pricing model must be set, since both are dereferenced without
	 * checks and a NullPointerException is not caught here.
	 */
	public static String build(Cost cost) {
		// Create Doc
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			return null;
		}

		// Create and add the root node
		Element root = doc.createElementNS("http://www.vendor.example", ROOT);
		doc.appendChild(root);

		// CostNum is left out entirely when null, so the receiver sees no element rather than an
		// empty one.
		if (cost.getCostNum() != null) {
			Element costNumChild = doc.createElement(CostMessage.COST_NUM);
			costNumChild.setTextContent(cost.getCostNum());
			root.appendChild(costNumChild);
		}

		Element nameChild = doc.createElement(CostMessage.NAME);
		// Name is written even when null; a null text content leaves the element empty instead of
		// dropping it.
		nameChild.setTextContent(cost.getName());
		root.appendChild(nameChild);

		Element descChild = doc.createElement(CostMessage.DESCRIPTION);
		descChild.setTextContent(cost.getDescription());
		root.appendChild(descChild);

		// BusinessNum is optional in the same way as CostNum.
		if (cost.getBusinessNum() != null) {
			Element businessNumChild = doc.createElement(CostMessage.BUSINESS_NUM);
			businessNumChild.setTextContent(cost.getBusinessNum());
			root.appendChild(businessNumChild);
		}

		Element priceModelChild = doc.createElement(CostMessage.PRICING_MODEL_NAME);
		// The pricing model is sent by its name() value, not by any numeric code.
		priceModelChild.setTextContent(cost.getPricingModel().name());
		root.appendChild(priceModelChild);

		Element baseChild = doc.createElement(CostMessage.BASE_PRICE);
		// The price fields keep the order BasePrice, DistancePrice, WeightPrice; String.valueOf
		// turns a value such as 2.5 into "2.5".
		baseChild.setTextContent(String.valueOf(cost.getBasePrice()));
		root.appendChild(baseChild);

		Element distChild = doc.createElement(CostMessage.DISTANCE_PRICE);
		distChild.setTextContent(String.valueOf(cost.getDistancePrice()));
		root.appendChild(distChild);

		Element weightChild = doc.createElement(CostMessage.WEIGHT_PRICE);
		weightChild.setTextContent(String.valueOf(cost.getWeightPrice()));
		root.appendChild(weightChild);

		Element fixedCostEnabledChild = doc.createElement(CostMessage.FIXED_COST_ENABLED);
		// The fixed-cost flag, price and maximum distance are always sent together, whatever the
		// flag's value.
		fixedCostEnabledChild.setTextContent(String.valueOf(cost.getFixedCostEnabled()));
		root.appendChild(fixedCostEnabledChild);

		Element fixedCostChild = doc.createElement(CostMessage.FIXED_COST_PRICE);
		fixedCostChild.setTextContent(String.valueOf(cost.getFixedCostPrice()));
		root.appendChild(fixedCostChild);

		Element fixedCostMaxChild = doc.createElement(CostMessage.FIXED_COST_MAX_DISTANCE);
		fixedCostMaxChild.setTextContent(String.valueOf(cost.getFixedCostMaxDistance()));
		root.appendChild(fixedCostMaxChild);

		Element isActiveChild = doc.createElement(CostMessage.IS_ACTIVE);
		isActiveChild.setTextContent(String.valueOf(cost.getIsActive()));
		root.appendChild(isActiveChild);

		Element minStopDuration = doc.createElement(CostMessage.MIN_STOP_DURATION);
		minStopDuration.setTextContent(String.valueOf(cost.getMinStopDuration()));
		root.appendChild(minStopDuration);

		Element stopPricePerMin = doc
				.createElement(CostMessage.STOP_PRICE_PER_MIN);
		stopPricePerMin.setTextContent(String.valueOf(cost.getStopPricePerMin()));
		root.appendChild(stopPricePerMin);

		Element returnTripSurcharge = doc
				.createElement(CostMessage.RETURN_TRIP_SURCHARGE);
		returnTripSurcharge
				.setTextContent(String.valueOf(cost.getReturnTripSurcharge()));
		root.appendChild(returnTripSurcharge);

		// UpdateCount is the last child; all elements except the root are created without a
		// namespace.
		Element updateCountChild = doc.createElement(CostMessage.UPDATE_COUNT);
		updateCountChild.setTextContent(String.valueOf(cost.getUpdateCount()));
		root.appendChild(updateCountChild);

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
			// Serializes the whole document, root included, into the StringWriter that backs the
			// returned string.
			transformer.transform(new DOMSource(doc), result);
		} catch (TransformerException te) {
			te.printStackTrace();
			return null;
		}
		return buffer.toString();
	}
}
