/*
 * Turns AllUser XML into Crew objects with an XmlPullParser: parse fills and returns one Crew,
 * while parseList collects one Crew per AllUser element. Both methods run the same event loop. A
 * start tag opens a new Crew or Vehicle, a text event stores the latest text, and an end tag
 * routes that text by element name, case-insensitively, into the open Crew, its Vehicle, or one of
 * three string lists. The business, skill and privilege lists are attached when the AllUser
 * element closes, and a Vehicle is attached to its Crew when the Vehicle element closes. XML and
 * I/O errors are logged rather than thrown.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.AllUserGenderEnum;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.CrewStateEnum;
import com.velrerix.wfm.common.entity.Vehicle;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class to parse AllUser XML data into Crews.
 */
public class UsersParser {
	private static final String TAG = "UsersParser";

	/**
	 * Parses AllUser XML data and returns a single Crew.
	 * @param data - The XML data to be parsed
	 * @return The parsed Crew
	 */
	public Crew parse(String data) {
		// crew stays null until an AllUser start tag is seen, so a document with no AllUser
		// element yields null. vehicle is non-null only between a Vehicle start tag and its
		// attachment to the crew.
		Crew crew = null;
		Vehicle vehicle = null;

		// Null input is logged and yields null, the same result as a document with no AllUser
		// element.
		if (data == null) {
			LogF.e(TAG, "parse: Data is null!");
			return null;
		}

		// These lists gather BusinessName, SkillName and PrivilegeName values. They are handed to
		// the crew only when its AllUser element closes, so a crew whose AllUser never closes does
		// not receive them through these setters.
		List<String> userBusinesses = new ArrayList<String>();
		List<String> userSkills = new ArrayList<String>();
		List<String> userPrivileges = new ArrayList<String>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace awareness, getName returns the local name, so a prefixed element such
			// as ns:Name still matches "Name" below.
			factory.setNamespaceAware(true);

			int eventType;
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(data));
			// The parser starts at START_DOCUMENT. Each pass handles one event and next() at the
			// bottom advances, so the switch sees every event in document order until
			// END_DOCUMENT.
			eventType = xpp.getEventType();

			String name;
			String text = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					text = null;
					// A second AllUser start tag replaces the current crew with a fresh one, so
					// only the last crew started is returned.
					if (name != null && name.equalsIgnoreCase("AllUser")) {
						crew = new Crew();
					} else if (name != null && name.equalsIgnoreCase("Vehicle")) {
						vehicle = new Vehicle();
					}
					break;
				case XmlPullParser.TEXT:
					// Only the most recent text event is kept, and the end tag that follows
					// decides which field gets it. Whitespace between tags also arrives here;
					// the reset at each start tag keeps it out of an empty element.
					text = xpp.getText();
					break;
				case XmlPullParser.END_TAG:
					// The break ends the switch early, so the field chain and the text reset below
					// are skipped for this end tag. The next start tag clears text instead.
					if (name.equalsIgnoreCase("AllUser")) {
						if (crew != null) {
							crew.setUserBusinesses(userBusinesses);
							crew.setUserSkills(userSkills);
							crew.setUserPrivileges(userPrivileges);
						}
						//DO NOT ADD CREW!
						break;
					} else if(name.equalsIgnoreCase("Vehicle")) {
						// The Vehicle takes the crew's UserID as it stands when the Vehicle
						// element closes, so a UserID element placed after the Vehicle element is
						// not copied to it. A Vehicle that closes before any AllUser has started
						// is not attached.
						if(vehicle != null && crew != null) {
							vehicle.setUserID(crew.getUserID()); //Set the Vehicle's associated User
							crew.setVehicle(vehicle);
							// Clearing it means that PlateNum, Make and similar tags appearing
							// after the Vehicle element no longer change the vehicle already
							// attached to the crew.
							vehicle = null; //Set vehicle back to null
						}
					}
					
					// Each branch copies text only when the element had text and its owner exists:
					// crew fields need an open crew, vehicle fields an open vehicle. An end tag
					// that matches none of the names, including the Vehicle end tag, changes
					// nothing.
					if (name.equalsIgnoreCase("Name")) {
						if (crew != null && text != null) {
							crew.setName(text);
						}
					} else if (name.equalsIgnoreCase("Description")) {
						if (crew != null && text != null) {
							crew.setDescription(text);
						}
					} else if (name.equalsIgnoreCase("UserID")) {
						if (crew != null && text != null) {
							crew.setUserID(text);
						}
					} else if (name.equalsIgnoreCase("GenderName")) {
						if (crew != null && text != null) {
							try {
								// Enum.valueOf is case-sensitive and needs an exact constant name,
								// so text that differs from a constant only in letter case still
								// falls back to NONE.
								crew.setGender(AllUserGenderEnum.valueOf(text));
							} catch (IllegalArgumentException e) {
								LogF.e(TAG, "Invalid AllUserGenderEnum ["+text+"]. Defaulting to NONE");
								crew.setGender(AllUserGenderEnum.NONE);
							}
						}
					} else if (name.equalsIgnoreCase("StateName")) {
						if (crew != null && text != null) {
							try {
								crew.setState(CrewStateEnum.valueOf(text));
							} catch (IllegalArgumentException e) {
								LogF.e(TAG, "Invalid CrewStateEnum ["+text+"]. Defaulting to NONE");
								crew.setState(CrewStateEnum.NONE);
							}
						}
					} else if (name.equalsIgnoreCase("UserData")) {
						if (crew != null && text != null) {
							crew.setData(text);
						}
					} else if (name.equalsIgnoreCase("ImagePath")) {
						if (crew != null && text != null) {
							crew.setImagePath(text);
						}
					} else if (name.equalsIgnoreCase("MapIcon")) {
						if (crew != null && text != null) {
							try {
								// parseInt accepts only an optional sign and decimal digits. "12"
								// gives 12, while "12.0" or " 12" throw, and the icon falls back
								// to 0.
								crew.setMapIcon(Integer.parseInt(text));
							} catch (NumberFormatException e) {
								LogF.e(TAG, "Invalid MapIcon ["+text+"]. Defaulting to 0");
								crew.setMapIcon(0);
							}
						}
					} else if (name.equalsIgnoreCase("IsSupervisor")) {
						if (crew != null && text != null) {
							// Boolean.valueOf yields true only for "true" in any letter case. "1",
							// "yes" or "true " with a trailing space all give false.
							crew.setIsSupervisor(Boolean.valueOf(text));
						}
					} else if (name.equalsIgnoreCase("IsCrew")) {
						if (crew != null && text != null) {
							crew.setIsCrew(Boolean.valueOf(text));
						}
					} else if (name.equalsIgnoreCase("IsManager")) {
						if (crew != null && text != null) {
							crew.setIsManager(Boolean.valueOf(text));
						}
					} else if (name.equalsIgnoreCase("IsAdministrator")) {
						if (crew != null && text != null) {
							crew.setIsAdministrator(Boolean.valueOf(text));
						}
					} else if (name.equalsIgnoreCase("IsActive")) {
						if (crew != null && text != null) {
							crew.setIsActive(Boolean.valueOf(text));
						}
					} else if(name.equalsIgnoreCase("Latitude")) {
						if(crew != null && text != null) {
							crew.setLatitude(text);
						}
					} else if(name.equalsIgnoreCase("Longitude")) {
						if(crew != null && text != null) {
							crew.setLongitude(text);
						}
					} else if(name.equalsIgnoreCase("Comments")) {
						if(crew != null && text != null) {
							crew.setComments(text);
						}
					} else if(name.equalsIgnoreCase("StartDate")) {
						if(crew != null && text != null) {
							crew.setStartDate(text);
						}
					} else if(name.equalsIgnoreCase("Phone")) {
						if(crew != null && text != null) {
							crew.setPhone(text);
						}
					} else if(name.equalsIgnoreCase("SupervisorID")) {
						if(crew != null && text != null) {
							crew.setSupervisorID(text);
						}
					} else if(name.equalsIgnoreCase("UpdateCount")) {
						if(crew != null && text != null) {
							try {
								// On a bad number the setter is never called, so the crew keeps
								// whatever value it already held; LabourRate below behaves the
								// same way.
								crew.setUpdateCount(Integer.parseInt(text));
							} catch(NumberFormatException e) {
								LogF.e(TAG, "Failed to parse UpdateCount for user ["+crew.getUserID()+"]. Value ["+text+"]");
							}
						}
					} else if(name.equalsIgnoreCase("LabourRate")) {
						if(crew != null && text != null) {
							try {
								crew.setLabourRate(Double.parseDouble(text));
							} catch(NumberFormatException e) {
								LogF.e(TAG, "Failed to parse LabourRate for user ["+crew.getUserID()+"]. Value ["+text+"]. Defaulting to 0.");
							}
						}
					} else if(name.equalsIgnoreCase("BusinessName")) {
						if(crew != null && text != null) {
							// Each BusinessName adds one entry, so repeated elements build the
							// list in document order and duplicates are kept. SkillName and
							// PrivilegeName work the same way.
							userBusinesses.add(text);
						}
					} else if(name.equalsIgnoreCase("RegionNum")) {
						if(crew != null && text != null) {
							crew.setRegionNum(text);
						}
					} else if(name.equalsIgnoreCase("SkillName")) {
						if(crew != null && text != null) {
							userSkills.add(text);
						}
					} else if(name.equalsIgnoreCase("EnableCredits")) {
						if(crew != null && text != null) {
							crew.setEnableCredits(Boolean.valueOf(text));
						}
					} else if(name.equalsIgnoreCase("CreditBalance")) {
						if(crew != null && text != null) {
							try {
								crew.setCreditBalance(Double.parseDouble(text));
							} catch(NumberFormatException e) {
								LogF.e(TAG, "Failed to parse CreditBalance for user ["+crew.getUserID()+"]. Value ["+text+"]");
								// Unlike UpdateCount and LabourRate, an unparsable CreditBalance
								// is stored as null. parseDouble accepts forms such as "1e3",
								// giving 1000.0.
								crew.setCreditBalance(null);
							}
						}
					} else if(name.equalsIgnoreCase("EnableRanking")) {
						if(crew != null && text != null) {
							crew.setEnableRanking(Boolean.valueOf(text));
						}
					} else if(name.equalsIgnoreCase("AverageRating")) {
						if(crew != null && text != null) {
							try {
								crew.setAverageRating(Double.parseDouble(text));
							} catch(NumberFormatException e) {
								LogF.e(TAG, "Failed to parse AverageRating for user ["+crew.getUserID()+"]. Value ["+text+"]");
								crew.setAverageRating(null);
							}
						}
					} else if(name.equalsIgnoreCase("PrivilegeName")) {
						if(crew != null && text != null) {
							userPrivileges.add(text);
						}
					} else if(name.equalsIgnoreCase("PlateNum")) {
						if(vehicle != null && text != null) {
							vehicle.setPlateNum(text);
						}
					} else if(name.equalsIgnoreCase("PlateEvenOdd")) {
						// This branch also requires an open crew, because its failure message
						// reads the crew's UserID.
						if(vehicle != null && text != null && crew != null) {
							try {
								vehicle.setPlateEvenOdd(Integer.valueOf(text));
							} catch(NumberFormatException e) {
								LogF.e(TAG, "Failed to parse PlateEvenOdd for user ["+crew.getUserID()+"]. Value ["+text+"]. Defaulting to 0.");
							}
						}
					} else if(name.equalsIgnoreCase("HasCityPermit")) {
						if(vehicle != null && text != null) {
							vehicle.setHasCityPermit(Boolean.valueOf(text));
						}
					} else if(name.equalsIgnoreCase("Make")) {
						if(vehicle != null && text != null) {
							vehicle.setMake(text);
						}
					} else if(name.equalsIgnoreCase("Model")) {
						if(vehicle != null && text != null) {
							vehicle.setModel(text);
						}
					} else if(name.equalsIgnoreCase("Colour")) {
						if(vehicle != null && text != null) {
							vehicle.setColour(text);
						}
					}
					// The value belongs only to the element that just closed. Without this reset,
					// an enclosing end tag reached with no text of its own in between would
					// receive the child's text if its name matched a handled field.
					text = null; //MUST BE DONE!
					break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			LogF.e(TAG, "Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "Caught IOException", e);
		}
		return crew;
	}

	/**
	 * Parses AllUser XML data and returns a List of Crews.
	 * @param data - The XML data to be parsed
	 * @return The parsed list of Crews
	 */
	public List<Crew> parseList(String data) {
		// Crews are added in the order their AllUser elements close. The list is returned even
		// when empty and is never null.
		List<Crew> crews = new ArrayList<Crew>();
		Crew crew = null;
		Vehicle vehicle = null;

		if (data == null) {
			LogF.e(TAG, "parseList: Data is null!");
			// Null input returns the empty list rather than null, unlike parse.
			return crews;
		}

		// These stay null until the first AllUser start tag. Each new crew gets its own three
		// lists there, so values never carry over from one crew to the next.
		List<String> userBusinesses = null;
		List<String> userSkills = null;
		List<String> userPrivileges = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			int eventType;
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(data));
			eventType = xpp.getEventType();

			String name;
			String text = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// An empty element such as <Phone/> produces START_TAG then END_TAG with no
					// TEXT between. This reset leaves text null, so that field stays untouched.
					text = null;
					if (name != null && name.equalsIgnoreCase("AllUser")) {
						crew = new Crew();
						userBusinesses = new ArrayList<String>();
						userSkills = new ArrayList<String>();
						userPrivileges = new ArrayList<String>();
					} else if (name != null && name.equalsIgnoreCase("Vehicle")) {
						vehicle = new Vehicle();
					}
					break;
				case XmlPullParser.TEXT:
					text = xpp.getText();
					break;
				case XmlPullParser.END_TAG:
					if (name.equalsIgnoreCase("AllUser")) {
						if (crew != null) {
							crew.setUserBusinesses(userBusinesses);
							crew.setUserSkills(userSkills);
							crew.setUserPrivileges(userPrivileges);
							// A crew enters the list only when its AllUser element closes, so a
							// crew still open when an error stops the walk is not returned.
							crews.add(crew);
						}
						break;
					} else if(name.equalsIgnoreCase("Vehicle")) {
						if(vehicle != null && crew != null) {
							// The same ordering rule as in parse applies here: UserID must close
							// before Vehicle for the vehicle to carry it.
							vehicle.setUserID(crew.getUserID()); //Set the Vehicle's associated User
							crew.setVehicle(vehicle);
							vehicle = null; //Set vehicle back to null
						}
					}
					
					if (name.equalsIgnoreCase("Name")) {
						if (crew != null && text != null) {
							crew.setName(text);
						}
					} else if (name.equalsIgnoreCase("UserID")) {
						if (crew != null && text != null) {
							crew.setUserID(text);
						}
					} else if (name.equalsIgnoreCase("Description")) {
						if (crew != null && text != null) {
							crew.setDescription(text);
						}
					} else if (name.equalsIgnoreCase("GenderName")) {
						if (crew != null && text != null) {
							try {
								crew.setGender(AllUserGenderEnum.valueOf(text));
							} catch (IllegalArgumentException e) {
								LogF.e(TAG, "Invalid AllUserGenderEnum ["+text+"]. Defaulting to NONE");
								crew.setGender(AllUserGenderEnum.NONE);
							}
						}
					} else if (name.equalsIgnoreCase("StateName")) {
						if (crew != null && text != null) {
							try {
								crew.setState(CrewStateEnum.valueOf(text));
							} catch (IllegalArgumentException e) {
								LogF.e(TAG, "Invalid CrewStateEnum ["+text+"]. Defaulting to NONE");
								crew.setState(CrewStateEnum.NONE);
							}
						}
					} else if (name.equalsIgnoreCase("UserData")) {
						if (crew != null && text != null) {
							crew.setData(text);
						}
					} else if (name.equalsIgnoreCase("ImagePath")) {
						if (crew != null && text != null) {
							crew.setImagePath(text);
						}
					} else if (name.equalsIgnoreCase("MapIcon")) {
						if (crew != null && text != null) {
							try {
								crew.setMapIcon(Integer.parseInt(text));
							} catch (NumberFormatException e) {
								LogF.e(TAG, "Invalid MapIcon ["+text+"]. Defaulting to 0");
								crew.setMapIcon(0);
							}
						}
						
					} else if (name.equalsIgnoreCase("IsCrew")) {
						if (crew != null && text != null) {
							crew.setIsCrew(Boolean.valueOf(text));
						}
					} else if (name.equalsIgnoreCase("IsSupervisor")) {
						if (crew != null && text != null) {
							crew.setIsSupervisor(Boolean.valueOf(text));
						}
					} else if (name.equalsIgnoreCase("IsManager")) {
						if (crew != null && text != null) {
							crew.setIsManager(Boolean.valueOf(text));
						}
					} else if (name.equalsIgnoreCase("IsAdministrator")) {
						if (crew != null && text != null) {
							crew.setIsAdministrator(Boolean.valueOf(text));
						}
					} else if (name.equalsIgnoreCase("IsActive")) {
						if (crew != null && text != null) {
							crew.setIsActive(Boolean.valueOf(text));
						}
					} else if(name.equalsIgnoreCase("Latitude")) {
						if(crew != null && text != null) {
							crew.setLatitude(text);
						}
					} else if(name.equalsIgnoreCase("Longitude")) {
						if(crew != null && text != null) {
							crew.setLongitude(text);
						}
					} else if(name.equalsIgnoreCase("Comments")) {
						if(crew != null && text != null) {
							crew.setComments(text);
						}
					} else if(name.equalsIgnoreCase("Phone")) {
						if(crew != null && text != null) {
							crew.setPhone(text);
						}
					} else if(name.equalsIgnoreCase("RegionNum")) {
						if(crew != null && text != null) {
							crew.setRegionNum(text);
						}
					} else if(name.equalsIgnoreCase("SupervisorID")) {
						if(crew != null && text != null) {
							crew.setSupervisorID(text);
						}
					} else if(name.equalsIgnoreCase("StartDate")) {
						if(crew != null && text != null) {
							crew.setStartDate(text);
						}
					}  else if(name.equalsIgnoreCase("UpdateCount")) {
						if(crew != null && text != null) {
							try {
								crew.setUpdateCount(Integer.parseInt(text));
							} catch(NumberFormatException e) {
								LogF.e(TAG, "Failed to parse UpdateCount for user ["+crew.getUserID()+"]. Value ["+text+"]");
							}
						}
					} else if(name.equalsIgnoreCase("LabourRate")) {
						if(crew != null && text != null) {
							try {
								crew.setLabourRate(Double.parseDouble(text));
							} catch(NumberFormatException e) {
								LogF.e(TAG, "Failed to parse LabourRate for user ["+crew.getUserID()+"]. Value ["+text+"]. Defaulting to 0.");
							}
						}
					} else if(name.equalsIgnoreCase("BusinessName")) {
						if(crew != null && text != null) {
							// The crew check also covers the list, because both are created on the
							// same start tag; the list is non-null whenever crew is.
							userBusinesses.add(text);
						}
					} else if(name.equalsIgnoreCase("SkillName")) {
						if(crew != null && text != null) {
							userSkills.add(text);
						}
					} else if(name.equalsIgnoreCase("EnableCredits")) {
						if(crew != null && text != null) {
							crew.setEnableCredits(Boolean.valueOf(text));
						}
					} else if(name.equalsIgnoreCase("CreditBalance")) {
						if(crew != null && text != null) {
							try {
								crew.setCreditBalance(Double.parseDouble(text));
							} catch(NumberFormatException e) {
								LogF.e(TAG, "Failed to parse CreditBalance for user ["+crew.getUserID()+"]. Value ["+text+"]");
								crew.setCreditBalance(null);
							}
						}
					} else if(name.equalsIgnoreCase("EnableRanking")) {
						if(crew != null && text != null) {
							crew.setEnableRanking(Boolean.valueOf(text));
						}
					} else if(name.equalsIgnoreCase("AverageRating")) {
						if(crew != null && text != null) {
							try {
								crew.setAverageRating(Double.parseDouble(text));
							} catch(NumberFormatException e) {
								LogF.e(TAG, "Failed to parse AverageRating for user ["+crew.getUserID()+"]. Value ["+text+"]");
								crew.setAverageRating(null);
							}
						}
					} else if(name.equalsIgnoreCase("PrivilegeName")) {
						if(crew != null && text != null) {
							userPrivileges.add(text);
						}
					} else if(name.equalsIgnoreCase("PlateNum")) {
						if(vehicle != null && text != null) {
							vehicle.setPlateNum(text);
						}
					} else if(name.equalsIgnoreCase("PlateEvenOdd")) {
						if(vehicle != null && text != null) {
							try {
								vehicle.setPlateEvenOdd(Integer.valueOf(text));
							} catch(NumberFormatException e) {
								LogF.e(TAG, "Failed to parse PlateEvenOdd for user ["+crew.getUserID()+"]. Value ["+text+"]. Defaulting to 0.");
							}
						}
					} else if(name.equalsIgnoreCase("HasCityPermit")) {
						if(vehicle != null && text != null) {
							vehicle.setHasCityPermit(Boolean.valueOf(text));
						}
					} else if(name.equalsIgnoreCase("Make")) {
						if(vehicle != null && text != null) {
							vehicle.setMake(text);
						}
					} else if(name.equalsIgnoreCase("Model")) {
						if(vehicle != null && text != null) {
							vehicle.setModel(text);
						}
					} else if(name.equalsIgnoreCase("Colour")) {
						if(vehicle != null && text != null) {
							vehicle.setColour(text);
						}
					}
					// This is the same reset as in parse. Without it, an enclosing end tag with a
					// handled name could pick up a child's text.
					text = null; //MUST BE DONE!
					break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			// On an error, the crews completed so far are returned and the one still in progress
			// is dropped.
			LogF.e(TAG, "Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "Caught IOException", e);
		}
		return crews;
	}
}
