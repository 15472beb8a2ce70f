/*
 * Turns a calculated-cost XML string into a CalculatedCost object in one pull-parser pass. The
 * text of each element is held until its end tag, where the tag name, compared without case, picks
 * the setter and the type the text is converted to. Values are stored only after a CalculatedCost
 * start tag has made the object, and the call returns at that element's closing tag. Malformed
 * XML, a number that does not convert, or an InstantDiscount outside 0 to 100 makes the whole
 * result null.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.CalculatedCost;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses calculated cost XML data.
 */
public class CalculatedCostParser {

	private static final String TAG = "CostParser";
	/**
	 * The cost being read. Each parse call starts it afresh, and every caller makes its own parser.
	 */
	private CalculatedCost mCost;

	/**
	 * Parses the calculated cost XML data and returns the results as a
	 * CalculatedCost entity.
	 * 
	 * <p>
	 * Note: A value of null is returned if a field value is invalid.
	 * 
	 * @param data
	 *            XML data.
	 * @return CalculatedCost entity
	 */
	public CalculatedCost parse(String data) {

		// Holds the text of the current element from its text event until the end tag that
		// consumes it.
		String value = null;
		// Cleared first so that a call never returns an object left over from an earlier call on
		// the same instance.
		mCost = null;

		// A null input returns null without building a parser and is logged as an error.
		if (data == null) {
			LogF.e(TAG, "parse: Data is null!");
			return mCost;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName gives the local name, so a prefixed tag such as ns:Total
			// still matches Total.
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(data));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events; only the tag branches below read
				// it.
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					value = null;

					// start of calculated cost response
					if (tagName.equalsIgnoreCase("CalculatedCost")) {
						// Each CalculatedCost start tag replaces the object and drops the
						// values read before it.
						mCost = new CalculatedCost();
					}
					break;

				case XmlPullParser.TEXT:
					// value is cleared at each start tag, so an empty element leaves it null.
					value = parser.getText();
					break;

				case XmlPullParser.END_TAG:

					// Read all attributes for the calculated cost
					// entity.
					if (tagName.equalsIgnoreCase("CalculatedCost")) {
						// Returning at the first closing CalculatedCost ends the pass, so anything
						// after it, including a second CalculatedCost, is never read. Example: for
						// <CalculatedCost><Total>12.5</Total></CalculatedCost>, the start tag
						// creates the object, the text sets value to 12.5, the Total end tag
						// stores 12.5, and the call returns here.
						return mCost;
					
					} else if (tagName.equalsIgnoreCase("PricingModelName")) {
						// A field seen before any CalculatedCost start tag finds mCost null and is
						// dropped, and an empty element leaves value null and the field unset.
						if (mCost != null && value != null) {
							mCost.setPricingModelName(value);
						}
					
					} else if (tagName.equalsIgnoreCase("Total")) {
						if (mCost != null && value != null) {
							try {
								// Text that does not convert, such as 12,5, throws here, and the
								// whole result becomes null, not just this field.
								mCost.setTotal(Double.valueOf(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid Total: " + value);
								return null;
							}
						}
					
					} else if (tagName.equalsIgnoreCase("BaseCost")) {
						if (mCost != null && value != null) {
							try {
								mCost.setBaseCost(Double.valueOf(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid BaseCost: " + value);
								return null;
							}
						}
					
					} else if (tagName.equalsIgnoreCase("Distance")) {
						if (mCost != null && value != null) {
							try {
								mCost.setDistance(Double.valueOf(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid Distance: " + value);
								return null;
							}
						}
					
					} else if (tagName.equalsIgnoreCase("DistancePrice")) {
						if (mCost != null && value != null) {
							try {
								mCost.setDistancePrice(Double.valueOf(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid DistancePrice: " + value);
								return null;
							}
						}
					
					} else if (tagName.equalsIgnoreCase("DistanceCost")) {
						if (mCost != null && value != null) {
							try {
								mCost.setDistanceCost(Double.valueOf(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid DistanceCost: " + value);
								return null;
							}
						}
					
					} else if (tagName.equalsIgnoreCase("UsedFixedCost")) {
						if (mCost != null && value != null) {
							try {
								// parseBoolean gives true only for the text true in any case;
								// every other text, such as yes or 1, stores false.
								mCost.setUsedFixedCost(Boolean.parseBoolean(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid UsedFixedCost: " + value);
								return null;
							}
						}
					
					} else if (tagName.equalsIgnoreCase("FixedCost")) {
						if (mCost != null && value != null) {
							try {
								mCost.setFixedCost(Double.valueOf(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid FixedCost: " + value);
								return null;
							}
						}
					
					} else if (tagName.equalsIgnoreCase("Weight")) {
						if (mCost != null && value != null) {
							try {
								mCost.setWeight(Double.valueOf(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid Weight: " + value);
								return null;
							}
						}
					
					} else if (tagName.equalsIgnoreCase("WeightPrice")) {
						if (mCost != null && value != null) {
							try {
								mCost.setWeightPrice(Double.valueOf(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid WeightPrice: " + value);
								return null;
							}
						}
					
					} else if (tagName.equalsIgnoreCase("WeightCost")) {
						if (mCost != null && value != null) {
							try {
								mCost.setWeightCost(Double.valueOf(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid WeightCost: " + value);
								return null;
							}
						}
					
					} else if (tagName
							.equalsIgnoreCase("ReturnTripCost")) {
						if (mCost != null && value != null) {
							try {
								mCost.setReturnTripCost(Double
										.valueOf(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid ReturnTripCost: "
										+ value);
								return null;
							}
						}
					
					} else if (tagName.equalsIgnoreCase("ReturnTripSurcharge")) {
						if (mCost != null && value != null) {
							try {
								// Integer.valueOf accepts no decimal point and no surrounding
								// whitespace, so 2.5 or a padded number makes the result null.
								mCost.setReturnTripSurcharge(Integer.valueOf(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid ReturnTripSurcharge: " + value);
								return null;
							}
						}
					
					} else if (tagName.equalsIgnoreCase("PromotionName")) {
						if (mCost != null && value != null) {
							mCost.setPromotionName(value);
						}
					
					} else if (tagName.equalsIgnoreCase("InstantDiscount")) {
						if (mCost != null && value != null) {
							try {
								Double discount = Double.valueOf(value);
								// The bounds are inclusive: 0 and 100 pass, while 100.5 or -1
								// makes the whole result null.
								if (discount < 0d || discount > 100d) {
									LogF.e(TAG, "Invalid InstantDiscount [" + discount + "]. Must be between 0 and 100.");
									return null;
								}
								mCost.setInstantDiscount(Double.valueOf(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid InstantDiscount: " + value);
								return null;
							}
						}
					
					} else if (tagName.equalsIgnoreCase("ErrorCode")) {
						if (mCost != null && value != null) {
							try {
								// Read as a whole number, so the same Integer.valueOf rules as
								// ReturnTripSurcharge apply.
								mCost.setErrorCode(Integer.valueOf(value));
							} catch (NumberFormatException nfe) {
								LogF.e(TAG, "Invalid ErrorCode: " + value);
								return null;
							}
						}
					
					}
				}
				// next advances to the following event; malformed markup throws here and is
				// handled below.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// An XML or read error discards anything already read and yields null.
			LogF.e(TAG, "Caught XmlPullParseException", e);
			return null;
		} catch (IOException e) {
			LogF.e(TAG, "Caught IOException", e);
			return null;
		}

		// Reached when no closing CalculatedCost tag is seen. The cost is then null or
		// only what this call read.
		return mCost;
	}
}
