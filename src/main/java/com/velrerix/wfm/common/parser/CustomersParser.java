/*
 * Turns XML text into customer objects with a streaming pull parser. parseList collects every
 * Customer element of a document, parse builds only the first one, and parseCustData reads a
 * CustData block into its own object. All three methods run the same event loop: they keep the
 * latest text in a local val, create the target object on its opening tag, and copy each
 * recognised child's text into a setter when that child closes. parse also hands the CustomerData
 * text to parseCustData, so that block is kept both as a string and as parsed fields. Parse and
 * I/O errors are logged rather than thrown, and whatever was built so far is returned.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.CustData;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CustomersParser {
	/**
	 * Log tag passed to LogF for each error this class reports.
	 */
	private static final String TAG = "CustomersParser";
	
	/**
	 * Returns one Customer per Customer element, in document order. Null input gives an empty
	 * list, and an XML error gives the customers completed before it. Names are compared without
	 * case, and because the factory is namespace aware the local name is used, so a prefixed
	 * a:Customer matches too.
	 */
	public List<Customer> parseList(String data) {
		List<Customer> list = new ArrayList<>();
		// Holds BusinessNum text while inside a Businesses element. It is null outside one, so
		// stray BusinessNum elements are dropped.
		List<String> businessNums = null;
		Customer entity = null;
        // Text of the latest TEXT event, waiting to be consumed by the next closing tag.
        String val = null;
        
        if (data == null) {
        	LogF.e(TAG, "parse: Data is null!");
        	return list;
        }
        
        try {
            // A new factory and parser are made on every call, so no parser state is shared
            // between calls.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(data));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType) {                    
                    case XmlPullParser.START_TAG:
                    	// Clearing val on each opening tag means an empty element such as <Phone/>
                    	// closes with val null. Its setter is then skipped and the field keeps its
                    	// earlier value.
                    	val = null;
                    	if (name != null && name.equalsIgnoreCase("Customer")) {
                    		// A fresh object is created per Customer element. Child elements seen
                    		// before the first Customer opens are ignored because entity is still
                    		// null.
                    		entity = new Customer();
                    	} else if (name != null && name.equalsIgnoreCase("Businesses")) {
                   			// Each Businesses element starts its own list, so one customer's
                   			// numbers are not carried into the next.
                   			businessNums = new ArrayList<String>();
                    	}
                    	break;                    
                    case XmlPullParser.TEXT:
                        val = xpp.getText();
                        break;                    
                    case XmlPullParser.END_TAG:
                    	if (name.equalsIgnoreCase("Customer")) {
                    		// entity is not cleared after being added. A recognised child that
                    		// appears after this closing tag, and before the next Customer opens,
                    		// therefore writes into the customer already in the list.
                    		if (entity != null)
                    			list.add(entity);
	 					} else if (name.equalsIgnoreCase("CustomerNum")) {
	 						if (entity != null && val != null)
	 							entity.setCustomerNum(val);
	 					} else if (name.equalsIgnoreCase("FirstName")) {
	 						if (entity!= null && val != null)
	 							entity.setFirstName(val);
	 					} else if (name.equalsIgnoreCase("LastName")) {
	 						if (entity!= null && val != null)
	 							entity.setLastName(val);
	 					} else if (name.equalsIgnoreCase("Description")) {
	 						if (entity!= null && val != null)
	 							entity.setDescription(val);
	 					} else if (name.equalsIgnoreCase("Address")) {
	 						if (entity!= null && val != null)
	 							entity.setAddress(val);
	 					} else if (name.equalsIgnoreCase("AptUnit")) {
	 						if (entity!= null && val != null)
	 							entity.setAptUnit(val);
	 					} else if (name.equalsIgnoreCase("Businesses")) {
	 						// The collected list is handed over and the reference dropped.
	 						// BusinessNum elements after this point are ignored until another
	 						// Businesses element opens.
	 						if (businessNums != null)
	 							entity.setBusinessList(businessNums);
	 						businessNums = null;
	 					} else if (name.equalsIgnoreCase("BusinessNum")) {
	 						if (businessNums != null && val != null)
	 							businessNums.add(val);	 						
	 					} else if (name.equalsIgnoreCase("Phone")) {
	 						if (entity!= null && val != null)
	 							entity.setPhone(val);
	 					} else if (name.equalsIgnoreCase("Email")) {
	 						if (entity!= null && val != null)
	 							entity.setEmail(val);
	 					} else if (name.equalsIgnoreCase("ImagePath")) {
	 						if (entity!= null && val != null)
	 							entity.setImagePath(val);
	 					} else if (name.equalsIgnoreCase("IsActive")) {
	 						if (entity!= null && val != null) {
	 							// Any case of "true" stores 1. Every other text, including "1" or
	 							// "yes", stores 0.
	 							if (val.equalsIgnoreCase("true"))
	 								entity.setIsActive(1);
	 							else 
	 								entity.setIsActive(0);
	 						}
	 					} else if (name.equalsIgnoreCase("Site")) {
	 						if (entity!= null && val != null)
	 							entity.setSite(val);
	 					} else if (name.equalsIgnoreCase("Latitude")) {
	 						if (entity!= null && val != null)
	 							entity.setLatitude(val);
	 					} else if (name.equalsIgnoreCase("Longitude")) {
	 						if (entity!= null && val != null)
	 							entity.setLongitude(val);
	 					} else if (name.equalsIgnoreCase("CustomerData")) {
	 						if (entity!= null && val != null)
	 							entity.setCustomerData(val);
	 					} else if (name.equalsIgnoreCase("ActivityTemplateData")) {
	 						if (entity!= null && val != null)
	 							entity.setActivityTemplateData(val);
	 					} else if (name.equalsIgnoreCase("PointsBalance")) {
	 						if (entity!= null && val != null) {
	 							try {
	 								// Whitespace is trimmed first, so " 42 " stores 42. Text like
	 								// "4.5", or a number beyond int range, throws, is logged, and
	 								// the balance keeps its previous value.
	 								entity.setPointsBalance(Integer.parseInt(val.trim()));
	 							} catch (NumberFormatException e) {
	 								LogF.e(TAG, "Invalid PointsBalance: " + val);
	 							}
	 						}
	 					} else if (name.equalsIgnoreCase("UpdateCount")) {
	 						if (entity!= null && val != null) {
	 							try {
	 								// Same trim-and-parse rule as PointsBalance, with failures
	 								// logged and the count left unchanged.
	 								entity.setUpdateCount(Integer.parseInt(val.trim()));
	 							} catch (NumberFormatException e) {
	 								LogF.e(TAG, "Invalid UpdateCount: " + val);
	 							}
	 						}
	 					} else if (name.equalsIgnoreCase("PreferredCrew")) {
	 						if (entity!= null && val != null)
	 							entity.setPreferredCrew(val);
	 					} else if (name.equalsIgnoreCase("LastUpdate")) {
	 						if (entity!= null && val != null)
	 							entity.setLastUpdate(DateHelper.localW3CDateTime(val));
	 					}
                    	// Cleared after every closing tag, so a child's text is consumed at most
                    	// once and cannot reach a parent that closes right after it.
                    	val = null;
                        break;
                    default:
                        break;
                }
                // The loop ends only at END_DOCUMENT, or when an exception leaves the try block.
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
        	LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
        	LogF.e(TAG, "Caught IOException", e);
        }
		return list;
	}
	
	/**
	 * Builds a single Customer from the first Customer element and returns as soon as that element
	 * closes, so later customers are never read. Returns null for null input or when no Customer
	 * element opens. After an XML or I/O error it returns whatever was filled in before the
	 * failure.
	 */
	public Customer parse(String data) {
		Customer entity = null;
		List<String> businessNums = null;
        String val = null;
        
        if (data == null) {
        	LogF.e(TAG, "parse: Data is null!");
        	return entity;
        }
        
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(data));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                    	val = null;
                    	if (name != null && name.equalsIgnoreCase("Customer")) {
                    		entity = new Customer();
                    	} else if (name != null && name.equalsIgnoreCase("Businesses")) {
                   			businessNums = new ArrayList<String>();
                    	}
                    	break;                    
                    case XmlPullParser.TEXT:
                        val = xpp.getText();
                        break;                    
                    case XmlPullParser.END_TAG:
						if (name.equalsIgnoreCase("Customer")) {
							// The early return stops pulling events, so nothing after this closing
							// tag is read.
							return entity;
						} else if (name.equalsIgnoreCase("CustomerNum")) {
							if (entity != null && val != null)
								entity.setCustomerNum(val);
						} else if (name.equalsIgnoreCase("FirstName")) {
							if (entity != null && val != null)
								entity.setFirstName(val);
						} else if (name.equalsIgnoreCase("LastName")) {
							if (entity != null && val != null)
								entity.setLastName(val);
						} else if (name.equalsIgnoreCase("Description")) {
							if (entity != null && val != null)
								entity.setDescription(val);
						} else if (name.equalsIgnoreCase("Address")) {
							if (entity != null && val != null)
								entity.setAddress(val);
						} else if (name.equalsIgnoreCase("AptUnit")) {
							if (entity != null && val != null)
								entity.setAptUnit(val);
						} else if (name.equalsIgnoreCase("Businesses")) {
							if (businessNums != null)
								entity.setBusinessList(businessNums);
							businessNums = null;
						} else if (name.equalsIgnoreCase("BusinessNum")) {
							if (businessNums != null && val != null)
								businessNums.add(val);
						} else if (name.equalsIgnoreCase("Phone")) {
							if (entity != null && val != null)
								entity.setPhone(val);
						} else if (name.equalsIgnoreCase("Email")) {
							if (entity != null && val != null)
								entity.setEmail(val);
						} else if (name.equalsIgnoreCase("ImagePath")) {
							if (entity != null && val != null)
								entity.setImagePath(val);
						} else if (name.equalsIgnoreCase("IsActive")) {
							if (entity != null && val != null) {
								if (val.equalsIgnoreCase("true"))
									entity.setIsActive(1);
								else
									entity.setIsActive(0);
							}
						} else if (name.equalsIgnoreCase("Site")) {
							if (entity != null && val != null)
								entity.setSite(val);
						} else if (name.equalsIgnoreCase("Latitude")) {
							if (entity != null && val != null)
								entity.setLatitude(val);
						} else if (name.equalsIgnoreCase("Longitude")) {
							if (entity != null && val != null)
								entity.setLongitude(val);
						} else if (name.equalsIgnoreCase("CustomerData")) {
							if (entity != null && val != null) {
								entity.setCustomerData(val);
								// The stored text is parsed again as a separate XML document.
								// CustData is only filled when that text holds a CustData element;
								// otherwise setCustData receives null.
								entity.setCustData(parseCustData(entity.getCustomerData()));
							}
						} else if (name.equalsIgnoreCase("ActivityTemplateData")) {
							if (entity != null && val != null)
								entity.setActivityTemplateData(val);
						} else if (name.equalsIgnoreCase("PointsBalance")) {
							if (entity != null && val != null) {
								try {
									entity.setPointsBalance(Integer.parseInt(val.trim()));
								} catch (NumberFormatException e) {
									LogF.e(TAG, "Invalid PointsBalance: " + val);
								}
							}
						} else if (name.equalsIgnoreCase("UpdateCount")) {
							if (entity != null && val != null) {
								try {
									entity.setUpdateCount(Integer.parseInt(val.trim()));
								} catch (NumberFormatException e) {
									LogF.e(TAG, "Invalid UpdateCount: " + val);
								}
							}
						} else if (name.equalsIgnoreCase("PreferredCrew")) {
							if (entity != null && val != null)
								entity.setPreferredCrew(val);
						} else if (name.equalsIgnoreCase("LastUpdate")) {
							if (entity != null && val != null)
								entity.setLastUpdate(val);
						}
                    	val = null;
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
        	LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
        	LogF.e(TAG, "Caught IOException", e);
        }
		return entity;
	}
	
	/**
	 * Reads one CustData block and returns it when its closing tag is reached. Null input, or text
	 * with no CustData element, gives null. Child names such as Email and Phone map to CustData
	 * setters here because this method runs on its own document.
	 */
	public CustData parseCustData(String data) {
		CustData cd = null;
        String val = null;
        
        if (data == null) {
        	LogF.e(TAG, "parse: Data is null!");
        	return cd;
        }
        
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(data));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                    	// Here val is reset only after closing tags, not on opening tags.
                    	if (name != null && name.equalsIgnoreCase("CustData")) {
                    		cd = new CustData();
                    	}
                    	break;                    
                    case XmlPullParser.TEXT:
                        val = xpp.getText();
                        break;                    
                    case XmlPullParser.END_TAG:
						if (name.equalsIgnoreCase("CustData")) {
							// Returns at the first CustData close; later blocks in the same text
							// are not read.
							return cd;
						} else if (name.equalsIgnoreCase("PHN")) {
							if (cd != null && val != null)
								cd.setPHNNumber(val);
						} else if (name.equalsIgnoreCase("PrefPharmacyName")) {
							if (cd != null && val != null)
								cd.setPharmacyName(val);
						} else if (name.equalsIgnoreCase("PrefPharmacyAddress")) {
							if (cd != null && val != null)
								cd.setPharmacyAdd(val);
						} else if (name.equalsIgnoreCase("FamilyDocName")) {
							if (cd != null && val != null)
								cd.setFamilyDocName(val);
						} else if (name.equalsIgnoreCase("FamilyDocAddress")) {
							if (cd != null && val != null)
								cd.setFamilyDocAdd(val);
						} else if (name.equalsIgnoreCase("ExtendedInsuranceCompanyName")) {
							if (cd != null && val != null)
								cd.setInsuranceComName(val);
						} else if (name.equalsIgnoreCase("InsurancePolicyNumber")) {
							if (cd != null && val != null)
								cd.setInsurancePolicyNo(val);
						} else if (name.equalsIgnoreCase("Gender")) {
							if (cd != null && val != null)
								cd.setGender(val);
						} else if (name.equalsIgnoreCase("ProvinceOfResidence")) {
							if (cd != null && val != null)
								cd.setResidence(val);
						} else if (name.equalsIgnoreCase("DateOfBirth")) {
							if (cd != null && val != null)
								cd.setDateOfBirth(val);
						} else if (name.equalsIgnoreCase("DayOfBirth")) {
							if (cd != null && val != null)
								cd.setDayOfBirth(val);
						} else if (name.equalsIgnoreCase("YearOfBirth")) {
							if (cd != null && val != null)
								cd.setYearOfBirth(val);
						} else if (name.equalsIgnoreCase("MonthOfBirth")) {
							if (cd != null && val != null)
								cd.setMonthOfBirth(val);
						} else if (name.equalsIgnoreCase("CustomerStripeId")) {
							if (cd != null && val != null)
								cd.setCustomerStripeId(val);
						} else if (name.equalsIgnoreCase("Email")) {
							if (cd != null && val != null)
								cd.setEmail(val);
						} else if (name.equalsIgnoreCase("Phone")) {
							if (cd != null && val != null)
								cd.setPhone(val);
						} else if (name.equalsIgnoreCase("EmrUserID")) {
							if (cd != null && val != null)
								cd.setEmrUserID(val);
						} else if (name.equalsIgnoreCase("askInFuture")) {
							if (cd != null && val != null) {
								// Any case of "YES" sets true. Everything else, including "true",
								// sets false.
								if (val.equalsIgnoreCase("YES"))
									cd.setAskInFuture(true);
								else 
									cd.setAskInFuture(false);
							}
	 					} else if (name.equalsIgnoreCase("RegionNum")) {
	 						if (cd != null && val != null)
	 							cd.setRegionNum(val);
	 					} else if (name.equalsIgnoreCase("DeviceType")) {
	 						if (cd != null && val != null)
	 							cd.setDeviceType(val);
	 					} else if (name.equalsIgnoreCase("AppVersion")) {
	 						if (cd != null && val != null)
	 							cd.setAppVersion(val);
	 					} else if (name.equalsIgnoreCase("postal")) {
	 						if (cd != null && val != null)
	 							cd.setPostal(val);
	 					}
                    	val = null;
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
        	LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
        	LogF.e(TAG, "Caught IOException", e);
        }
		// Reached only when no CustData element closed, either because the document ended or
		// because parsing failed.
		return cd;
	}
}
