/*
 * Serializes a Crew entity as the XML text of an AllUser message. The constructor creates a DOM
 * document with a namespaced root held in fields. build first checks that the crew, its name and
 * its user ID exist, then appends scalar fields through the instance add helper. It then adds
 * Businesses, Skills and Privileges wrappers filled through the static add helper, plus an
 * optional Vehicle block, and finally serializes the document. The root lives in the instance, so
 * every build call appends to the same tree, and one instance serves one message; parser errors
 * escape from the constructor and transformer errors from build.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.Vehicle;
import com.velrerix.wfm.common.logging.LogF;

import java.io.StringWriter;
import java.util.List;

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

public class UserMessage {
	private static final String ROOT = "AllUser";
	private static final String AVERAGE_RATING = "AverageRating";
	private static final String ENABLE_CREDITS = "EnableCredits";
	private static final String ENABLE_RANKING = "EnableRanking";
	private static final String GENDER = "GenderName";
	private static final String IMAGE_PATH = "ImagePath";
	private static final String DATA = "UserData";
	private static final String IS_CREW = "IsCrew";
	private static final String IS_SUPERVISOR = "IsSupervisor";
	private static final String IS_ADMIN = "IsAdministrator";
	private static final String IS_MANAGER = "IsManager";
	private static final String COMMENTS = "Comments";
	private static final String DESCRIPTION = "Description";
	private static final String LABOUR_RATE = "LabourRate";
	private static final String MAP_ICON = "MapIcon";  
	private static final String NAME = "Name";
	private static final String REGION_NUM = "RegionNum";
	private static final String USER_ID = "UserID";
	private static final String SUPERVISOR_ID = "SupervisorID";
	private static final String START_DATE = "StartDate";
	private static final String PHONE = "Phone";
	private static final String UPDATE_COUNT = "UpdateCount";
	private static final String IS_ACTIVE = "IsActive";
	
	/**
	 * Created in the constructor; all top-level elements that build adds hang from mRoot.
	 */
	private Document mDoc;
	private Element mRoot;
	
	private static final String TAG = "UserMessage";
	
	/**
	 * Appends a text element under the root. A null value is skipped with a warning and returns
	 * null, so fields passed straight from getters drop out when absent.
	 */
	private Node add(String name, String value)
	{
		if( value != null )
		{
			Element elem = mDoc.createElement(name);
			elem.setTextContent(value);
			return mRoot.appendChild(elem);
		}
		LogF.w(TAG, "Value is null for element name [" + name + "]");
		return null;
	}
	
	/**
	 * Appends under any parent, logging and returning null when the doc, parent or name is
	 * missing. A null or empty value still yields an element with no text, which is how list items
	 * and vehicle fields without a value still show up.
	 */
	private static Node add(Document doc, Node parent, String name, String value) 
	{
		if (doc == null) {
			LogF.e(TAG, "Document is null!");
			return null;
		}
		if (parent == null) {
			LogF.e(TAG, "Parent node is null!");
			return null;
		}
		if (name == null) {
			LogF.e(TAG, "Name is null!");
			return null;
		}
		Element elem = doc.createElement(name);
		if( value != null && !value.isEmpty() ) {
			elem.setTextContent(value);
		}
		return parent.appendChild(elem);
	}
	
	public UserMessage() throws ParserConfigurationException
	{	
		mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		mRoot = mDoc.createElementNS("http://www.wfm-vendor.example", ROOT);
		mDoc.appendChild(mRoot);
	}

	public String build(Context ctx, Crew crew) throws TransformerException 
	{
		// Stays null on the early-return paths, so a null result means a required crew field was
		// missing.
		String value = null;
		if (crew == null) {
			LogF.e(TAG, "Crew is null! Cannot build XML message.");
			return value;
		} 
		if (crew.getName() == null) {
			LogF.e(TAG, "Name is null! Cannot build XML message.");
			return value;
		}
		if (crew.getUserID() == null) {
			LogF.e(TAG, "UserID is null! Cannot build XML message.");
			return value;
		}
		// Written only when present and not negative: a rating of 4.5 becomes "4.5", while -1.0 is
		// left out.
		if (crew.getAverageRating() != null && crew.getAverageRating() >= 0.) {
			add(AVERAGE_RATING, String.valueOf(crew.getAverageRating()));
		}
		add(ENABLE_CREDITS, String.valueOf(crew.getEnableCredits()));
		add(ENABLE_RANKING, String.valueOf(crew.getEnableRanking()));
		// The name and user ID were checked for null above, so these two calls always produce
		// elements.
		add(NAME, String.valueOf(crew.getName()));
		add(USER_ID, String.valueOf(crew.getUserID()));
		if (crew.getGender() != null) {
			add(GENDER, crew.getGender().name());
		}
		if (crew.getImagePath() != null) {
			add(IMAGE_PATH, String.valueOf(crew.getImagePath()));
		}
		if (crew.getData() != null) {
			add(DATA, String.valueOf(crew.getData()));
		}
		add(IS_CREW, String.valueOf(crew.getIsCrew()));
		add(IS_SUPERVISOR, String.valueOf(crew.getIsSupervisor()));
		add(IS_MANAGER, String.valueOf(crew.getIsManager()));
		add(IS_ADMIN, String.valueOf(crew.getIsAdministrator()));
		// Passed without conversion, so a null comment or description is omitted by add and logged
		// as a warning.
		add(COMMENTS, crew.getComments());
		add(DESCRIPTION, crew.getDescription());
		// A negative labour rate is left out of the message.
		if (crew.getLabourRate() >= 0.) { 
			add(LABOUR_RATE, String.valueOf(crew.getLabourRate())); 
		}
		add(MAP_ICON, String.valueOf(crew.getMapIcon())); 
		if (crew.getRegionNum() != null) {
			add(REGION_NUM, String.valueOf(crew.getRegionNum()));
		}
		if (crew.getSupervisorID() != null) {
			add(SUPERVISOR_ID, String.valueOf(crew.getSupervisorID()));
		}
		if (crew.getStartDate() != null) {
			add(START_DATE, crew.getStartDate());
		}
		if (crew.getPhone() != null) {
			add(PHONE, String.valueOf(crew.getPhone()));
		}
		add(UPDATE_COUNT, String.valueOf(crew.getUpdateCount()));
		add(IS_ACTIVE, String.valueOf(crew.getIsActive()));
		
		// The three wrappers are appended even when their list is null or empty, in which case the
		// message holds an empty Businesses, Skills or Privileges element.
		Element businesses = mDoc.createElement("Businesses");
		Node parent = mRoot.appendChild(businesses);
		List<String> businessList = crew.getUserBusinesses();
		if (businessList != null && !businessList.isEmpty()) {
			for(String businessName : businessList) {
				// Each list entry becomes one child, in list order. A null or empty entry gives an
				// empty BusinessName element instead of being dropped.
				add(mDoc, parent, "BusinessName", businessName);
			}
		}
		Element skills = mDoc.createElement("Skills");
		parent = mRoot.appendChild(skills);
		List<String> skillList = crew.getUserSkills();
		if (skillList != null && !skillList.isEmpty()) {
			for(String skill : skillList) {
				add(mDoc, parent, "SkillName", skill);
			}
		}
		Element privileges = mDoc.createElement("Privileges");
		parent = mRoot.appendChild(privileges);
		List<String> privilegeList = crew.getUserPrivileges();
		if (privilegeList != null && !privilegeList.isEmpty()) {
			for(String privilege : privilegeList) {
				add(mDoc, parent, "PrivilegeName", privilege);
			}
		}		
		// The Vehicle block appears only when the crew has a vehicle. Its children go through the
		// static helper, so all six appear even when a value is missing.
		if(crew.getVehicle() != null) {
			Vehicle vehicle = crew.getVehicle();
			Element vehicleElement = mDoc.createElement("Vehicle");
			parent = mRoot.appendChild(vehicleElement);
			
			add(mDoc, parent, "PlateNum", vehicle.getPlateNum());
			add(mDoc, parent, "PlateEvenOdd", String.valueOf(vehicle.getPlateEvenOdd()));
			add(mDoc, parent, "HasCityPermit", String.valueOf(vehicle.getHasCityPermit()));
			add(mDoc, parent, "Make", String.valueOf(vehicle.getMake()));
			add(mDoc, parent, "Model", String.valueOf(vehicle.getModel()));
			add(mDoc, parent, "Colour", String.valueOf(vehicle.getColour()));
		}
		
		// Serialization failures are not caught here; a TransformerException reaches the caller.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource source = new DOMSource(mDoc);
        transformer.transform(source, result);
        value = writer.toString();
        return value;
	}
	
}
