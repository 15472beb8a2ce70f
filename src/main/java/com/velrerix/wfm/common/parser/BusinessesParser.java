package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses business XML data that is returned as a collection of merchants.
 */
public class BusinessesParser {

	private static final String TAG = "BusinessesParser";

	/**
	 * Parses a collection of Business from the specified XML data and returns
	 * the results as a list of Business entities.
	 * 
	 * <p>
	 * Note: A value of null is never returned. If an error occurs, the
	 * businesses parsed so far are returned.
	 * 
	 * @param data
	 *            XML data.
	 * @return A list of Business entities.
	 */
	public List<Business> parse(String data) {

		// value holds the text of the most recent TEXT event and is cleared at every start and end
		// tag, so one element's text does not carry over to the next element.
		String value = null;
		Business business = null;
		List<Business> parsedCollection;

		// create an empty list
		parsedCollection = new ArrayList<Business>();

		if (data == null) {
			LogF.e(TAG, "parse: Data is null!");
			return parsedCollection;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(data));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName() is null for TEXT and document events, so it is only compared for start
				// and end tags.
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					value = null;

					// start of a new business entity
					if (tagName != null
							&& tagName.equalsIgnoreCase("Business")) {
						// A new start tag replaces any business still open, so one that never
						// reached its closing tag is dropped.
						business = new Business();
					}
					break;

				case XmlPullParser.TEXT:
					value = parser.getText();
					break;

				case XmlPullParser.END_TAG:

					// Read all attributes for the Business entity
					if (tagName
							.equalsIgnoreCase("Business")) {
						// if a business was previously parsed, add it to the
						// list
						if (business != null) {
							// A business is kept only once its closing tag is seen, so after a
							// parse error the list holds only the completed ones.
							parsedCollection.add(business);
						}
					} else if (tagName
							.equalsIgnoreCase("Address")) {
						if (business != null && value != null) {
							business.setAddress(value);
						}
					} else if (tagName
							.equalsIgnoreCase("BusinessData")) {
						if (business != null && value != null) {
							business.setBusinessData(value);
						}
					} else if (tagName
							.equalsIgnoreCase("BusinessModel")) {
						if (business != null && value != null) {
							try {
								// valueOf needs the exact constant name, case included, unlike the
								// tag names, which match in any case. The ordinal is what gets
								// stored, so reordering BusinessModelEnum changes the saved
								// numbers.
								BusinessModelEnum directoryModel = BusinessModelEnum
										.valueOf(value);
								business.setBusinessModel(directoryModel
										.ordinal());
							} catch (IllegalArgumentException e) {
								LogF.e(TAG,
										"Invalid business model name ["
												+ value
												+ "]. Skipping this business.");
								// Clearing the business makes every later field and its closing
								// tag skip it, so it never reaches the list.
								business = null;
							}
						}
					} else if (tagName
							.equalsIgnoreCase("BusinessNum")) {
						if (business != null && value != null) {
							business.setBusinessNum(value);
						}
					} else if (tagName
							.equalsIgnoreCase("Category")) {
						if (business != null && value != null) {
							business.setCategory(value);
						}
					} else if (tagName
							.equalsIgnoreCase("CommissionRate")) {
						if (business != null && value != null) {
							try {
								// A bad rate leaves the field unset but keeps the business.
								business.setCommissionRate(Double.parseDouble(value));
							} catch (NumberFormatException e) {
								LogF.e(TAG,
										"Invalid commission rate: "
												+ value + ". Ignoring");
							}
						}
					} else if (tagName
							.equalsIgnoreCase("Description")) {
						if (business != null && value != null) {
							business.setDescription(value);
						}
					} else if (tagName
							.equalsIgnoreCase("Email")) {
						if (business != null && value != null) {
							business.setEmail(value);
						}
					} else if (tagName
							.equalsIgnoreCase("Host")) {
						if (business != null && value != null) {
							business.setHost(value);
						}
					} else if (tagName
							.equalsIgnoreCase("ImagePath")) {
						if (business != null && value != null) {
							business.setImagePath(value);
						}
					} else if (tagName
							.equalsIgnoreCase("IsActive")) {
						if (business != null && value != null) {
							// parseBoolean never throws: only "true", in any case, gives true, and
							// "1" or "yes" give false.
							business.setIsActive(Boolean.parseBoolean(value));
						}
					} else if (tagName
							.equalsIgnoreCase("IsCore")) {
						if (business != null && value != null) {
							business.setIsCore(Boolean.parseBoolean(value));
						}
					} else if (tagName
							.equalsIgnoreCase("ShowOnVmedico")) {
						if (business != null && value != null) {
							business.setShowOnVmedico(Boolean.parseBoolean(value));
						}
					} else if (tagName
							.equalsIgnoreCase("ShowOnConcierr")) {
						if (business != null && value != null) {
							business.setShowOnConcierr(Boolean.parseBoolean(value));
						}
					} else if (tagName
							.equalsIgnoreCase("IsStrata")) {
						if (business != null && value != null) {
							business.setIsStrata(Boolean.parseBoolean(value));
						}
					} else if (tagName
							.equalsIgnoreCase("Latitude")) {
						if (business != null && value != null) {
							business.setLatitude(value);
						}
					} else if (tagName
							.equalsIgnoreCase("Longitude")) {
						if (business != null && value != null) {
							business.setLongitude(value);
						}
					} else if (tagName
							.equalsIgnoreCase("MerchantID")) {
						if (business != null && value != null) {
							business.setMerchantID(value);
						}
					} else if (tagName
							.equalsIgnoreCase("Name")) {
						if (business != null && value != null) {
							business.setName(value);
						}
					} else if (tagName
							.equalsIgnoreCase("PaymentType")) {
						if (business != null && value != null) {
							business.setPaymentType(Integer.parseInt(value));
						}
					} else if (tagName
							.equalsIgnoreCase("Phone")) {
						if (business != null && value != null) {
							business.setPhone(value);
						}
					} else if (tagName
							.equalsIgnoreCase("RegionNum")) {
						if (business != null && value != null) {
							business.setRegionNum(value);
						}
					} else if (tagName
							.equalsIgnoreCase("TaxRate")) {
						if (business != null && value != null) {
							try {
								business.setTaxRate(Double.parseDouble(value));
							} catch (NumberFormatException e) {
								LogF.e(TAG, "Invalid tax rate: "
										+ value + ". Ignoring");
							}
						}
					} else if (tagName
							.equalsIgnoreCase("UpdateCount")) {
						if (business != null && value != null) {
							business.setUpdateCount(Integer.parseInt(value));
						}
					}

					// reset field value to null
					value = null;

					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			LogF.e(TAG, "Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "Caught IOException", e);
		}

		// Reached at the end of the document or after a parse error; the list may be empty but is
		// never null.
		return parsedCollection;
	}
}
