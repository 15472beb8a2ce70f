/*
 * Parses an XML string into a list of ConfigActivityUpdate objects, one for each WorkActivityCode
 * element inside an ActivityUpdate root. A single loop walks the pull-parser events. Start tags
 * create the update or a pending ConfigItem and copy its attributes, text events record the latest
 * text, and end tags give the pending item that text as its internal name and append it to the
 * current item list. Element names are compared case-insensitively. The found flag, the current
 * update, the pending item and mItems carry state from one event to the next. Call parse before
 * getUpdate, which returns the list the last parse built.
 */
package com.velrerix.wfm.common.config;

import android.graphics.Color;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ActivityUpdateParser {
	private static final String TAG = "ActivityUpdateParser";
    
	private static final String NS = null;
	private static final String ROOT_TAG = "ActivityUpdate";
	private static final String ACTIVITY_CODE_TAG = "WorkActivityCode";
	
	/**
	 * Result list, replaced with a new empty list at the start of each parse call; an update is
	 * added only when its WorkActivityCode end tag is reached.
	 */
	private List<ConfigActivityUpdate> mUpdate;
	/**
	 * Items for the activity code currently open; a new list is made at each WorkActivityCode
	 * start tag and handed to that update when the code closes.
	 */
	private List<ConfigItem> mItems;
	
	/**
	 * Returns true when at least one activity code was completed, and false for input with no root
	 * or no closed codes.
	 */
	public boolean parse(final String xml) {
		mUpdate = new ArrayList<ConfigActivityUpdate>();
		
		try {
	        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser xpp = factory.newPullParser();
	        xpp.setInput(new StringReader(xml));
	        int eventType = xpp.getEventType();
	        
            // Holds the text of the most recent TEXT event and is reset to empty at each start tag.
            // An element's internal name is whatever text was last seen when its end tag arrives,
            // e.g. <FieldRef>job_ref</FieldRef> gives "job_ref".
            String innerName = null;
            
            ConfigActivityUpdate update = null;
            ConfigItem item = null;
            
            // Each pass handles the current event and then advances with next() at the bottom, so
            // an event is never skipped or handled twice.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events, which is why the start-tag branch tests name
                // for null.
                String name = xpp.getName();
             
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    innerName = "";
                    if (name != null) {
		                // Everything before the root start tag is ignored, because every other
		                // branch also requires found.
		                if (name.equalsIgnoreCase(ROOT_TAG)) {
		                	found = true;
		                } else {
		                	if (found && name != null && name.equalsIgnoreCase(ACTIVITY_CODE_TAG)) {
		                		// A missing name or image attribute leaves that field unset on the
		                		// update rather than setting an empty value.
		                		update = new ConfigActivityUpdate();
		                	
		                		String valueName = xpp.getAttributeValue(NS, "name");
		                		if (valueName != null) {
		                			update.setActivityCodeName(valueName);
		                		}
		                		
		                		String imagePath = xpp.getAttributeValue(NS, "image");
		                		if (imagePath != null) {
		                			update.setImagePath(imagePath);
		                		}
		            			
		            			mItems = new ArrayList<ConfigItem>();
		                	}
		                	else if (found && name != null && name.equalsIgnoreCase("FieldRef")) {
		            			// only read when inside an activity code
		            			if (update != null) {
			            			// Attributes are applied now, but the item is only added to
			            			// mItems at the FieldRef end tag, once its text is known.
			            			item = new ConfigItem();
			            			item.setType(ConfigElementTypeEnum.FIELD_REF);
			            			
			                		// Only "true", in any case, sets the flag: "TRUE" gives true,
			                		// while "yes" or a missing attribute gives false.
			                		String valueIsMandatory = xpp.getAttributeValue(NS, "is_mandatory");
			                		if (valueIsMandatory != null && valueIsMandatory.equalsIgnoreCase("true")) {
			                			item.setIsMandatory(true);
			                		}
			                		else {
			                			item.setIsMandatory(false);	// default
			                		}

			                		String valueIsReadOnly = xpp.getAttributeValue(NS, "is_readonly");
			                		if (valueIsReadOnly != null && valueIsReadOnly.equalsIgnoreCase("true")) {
			                			item.setIsReadOnly(true);
			                		}
			                		else {
			                			item.setIsReadOnly(false);	// default
			                		}
			            			
			                		String valueIsHidden = xpp.getAttributeValue(NS, "is_hidden");
			                		if (valueIsHidden != null && valueIsHidden.equalsIgnoreCase("true")) {
			                			item.setIsHidden(true);
			                		}
			                		else {
			                			item.setIsHidden(false);	// default
			                		}
			            			
			                		// Autofill works the other way round from the flags above: it
			                		// stays on unless the attribute is "false" in any case.
			                		String autofill = xpp.getAttributeValue(NS, "autofill");
			                		if (autofill != null && autofill.equalsIgnoreCase("false")) {
			                			item.setAutofill(false);
			                		}
			                		else {
			                			item.setAutofill(true);	// default
			                		}
			            			
			                		// An absent attribute and an empty one are both stored as
			                		// null, so callers only need a null check.
			                		String autofillFrom = xpp.getAttributeValue(NS, "autofill_from");
			                		if (autofillFrom != null && (!autofillFrom.isEmpty())) {
			                			item.setAutofillFrom(autofillFrom);
			                		}
			                		else {
			                			item.setAutofillFrom(null);
			                		}
			            			
			                		String alias = xpp.getAttributeValue(NS, "alias");
			                		if (alias != null && (!alias.isEmpty())) {
			                			item.setAlias(alias);
			                		}
			                		else {
			                			item.setAlias(null);
			                		}
		            			}
	            			} else if (found && name != null && name.equalsIgnoreCase("PickListRef")) {
		            			if (update != null) {
			            			item = new ConfigItem();
			            			item.setType(ConfigElementTypeEnum.PICK_LIST_REF);
			            			
			                		String valueIsMandatory = xpp.getAttributeValue(NS, "is_mandatory");
			                		if (valueIsMandatory != null && valueIsMandatory.equalsIgnoreCase("true")) {
			                			item.setIsMandatory(true);
			                		}
			                		else {
			                			item.setIsMandatory(false);	// default
			                		}

			                		String valueIsReadOnly = xpp.getAttributeValue(NS, "is_readonly");
			                		if (valueIsReadOnly != null && valueIsReadOnly.equalsIgnoreCase("true")) {
			                			item.setIsReadOnly(true);
			                		}
			                		else {
			                			item.setIsReadOnly(false);	// default
			                		}
			            			
			                		String valueIsHidden = xpp.getAttributeValue(NS, "is_hidden");
			                		if (valueIsHidden != null && valueIsHidden.equalsIgnoreCase("true")) {
			                			item.setIsHidden(true);
			                		}
			                		else {
			                			item.setIsHidden(false);	// default
			                		}
			            			
			                		String autofill = xpp.getAttributeValue(NS, "autofill");
			                		if (autofill != null && autofill.equalsIgnoreCase("false")) {
			                			item.setAutofill(false);
			                		}
			                		else {
			                			item.setAutofill(true);	// default
			                		}
			            			
			                		String autofillTwo = xpp.getAttributeValue(NS, "autofill");
			                		if (autofillTwo != null && autofillTwo.equalsIgnoreCase("false")) {
			                			item.setAutofill(false);
			                		}
			                		else {
			                			item.setAutofill(true);	// default
			                		}
			            			
			                		String autofillFrom = xpp.getAttributeValue(NS, "autofill_from");
			                		if (autofillFrom != null && (!autofillFrom.isEmpty())) {
			                			item.setAutofillFrom(autofillFrom);
			                		}
			                		else {
			                			item.setAutofillFrom(null);
			                		}
			            			
			                		String alias = xpp.getAttributeValue(NS, "alias");
			                		if (alias != null && (!alias.isEmpty())) {
			                			item.setAlias(alias);
			                		}
			                		else {
			                			item.setAlias(null);
			                		}
			            			
			                		String style = xpp.getAttributeValue(NS, "style");
			                		if (style != null && (!style.isEmpty())) {
			                			item.setStyle(style);
			                		}
			                		else {
			                			item.setStyle(null);
			                		}
			            			
			                		String itemStyle = xpp.getAttributeValue(NS, "item_style");
			                		if (itemStyle != null && (!itemStyle.isEmpty())) {
			                			item.setItemStyle(itemStyle);
			                		}
			                		else {
			                			item.setItemStyle(null);
			                		}
			            			
			                		// Color.parseColor accepts forms such as "#RRGGBB", so
			                		// "#FF0000" becomes the int 0xFFFF0000. Text it rejects is
			                		// logged and stored as null instead of ending the parse.
			                		String backgroundColour = xpp.getAttributeValue(NS, "background_colour");
			                		if (backgroundColour != null && (!backgroundColour.isEmpty())) {
			                			try {
			                				item.setBackgroundColour(Color.parseColor(backgroundColour));
			                			} catch (IllegalArgumentException e) {
			                				LogF.e(TAG, "Invalid colour RGB value [" + backgroundColour + "].");
			                				item.setBackgroundColour(null);
			                			}
			                		}
			                		else {
			                			item.setBackgroundColour(null);
			                		}
			            			
			                		String labelRef = xpp.getAttributeValue(NS, "labelref");
			                		if (labelRef != null && (!labelRef.isEmpty())) {
			                			item.setLabelRef(labelRef);
			                		}
			                		else {
			                			item.setLabelRef(null);
			                		}
			            			
			                		String descRef = xpp.getAttributeValue(NS, "descref");
			                		if (descRef != null && (!descRef.isEmpty())) {
			                			item.setDescriptionRef(descRef);
			                		}
			                		else {
			                			item.setDescriptionRef(null);
			                		}
		            			}
	            			} else if (found && name != null && name.equalsIgnoreCase("WidgetRef")) {
		            			// Widget items carry only the read-only flag, the label reference
		            			// and the hourly-rate flag.
		            			item = new ConfigItem();
		            			item.setType(ConfigElementTypeEnum.WIDGET_REF);
		            			
		                		String valueIsReadOnly = xpp.getAttributeValue(NS, "is_readonly");
		                		if (valueIsReadOnly != null && valueIsReadOnly.equalsIgnoreCase("true")) {
		                			item.setIsReadOnly(true);
		                		}
		                		else {
		                			item.setIsReadOnly(false);	// default
		                		}
		            			
		                		String labelRef = xpp.getAttributeValue(NS, "labelref");
		                		if (labelRef != null && (!labelRef.isEmpty())) {
		                			item.setLabelRef(labelRef);
		                		}
		                		else {
		                			item.setLabelRef(null);
		                		}
		            			
		                		// Off unless the attribute is "true" in any case.
		                		String editHourlyRate = xpp.getAttributeValue(NS, "edit_hourly_rate");
		                		if (editHourlyRate != null && editHourlyRate.equalsIgnoreCase("true")) {
		                			item.setEditHourlyRate(true);
		                		}
		                		else {
		                			item.setEditHourlyRate(false);	// default
		                		}
	            			} else if (found && name != null && name.equalsIgnoreCase("Section")) {
		            			if (update != null) {
			            			item = new ConfigItem();
			            			item.setType(ConfigElementTypeEnum.SECTION);
			            			
			                		String backgroundColour = xpp.getAttributeValue(NS, "background_colour");
			                		if (backgroundColour != null && (!backgroundColour.isEmpty())) {
			                			try {
			                				item.setBackgroundColour(Color.parseColor(backgroundColour));
			                			} catch (IllegalArgumentException e) {
			                				LogF.e(TAG, "Invalid colour RGB value [" + backgroundColour + "].");
			                				item.setBackgroundColour(null);
			                			}
			                		}
			                		else {
			                			item.setBackgroundColour(null);
			                		}
		            			}
	            			} else if (found && name != null && name.equalsIgnoreCase("LabelRef")) {
		            			if (update != null) {
			            			item = new ConfigItem();
			            			item.setType(ConfigElementTypeEnum.LABEL_REF);
			            			
			                		String backgroundColour = xpp.getAttributeValue(NS, "background_colour");
			                		if (backgroundColour != null && (!backgroundColour.isEmpty())) {
			                			try {
			                				item.setBackgroundColour(Color.parseColor(backgroundColour));
			                			} catch (IllegalArgumentException e) {
			                				LogF.e(TAG, "Invalid colour RGB value [" + backgroundColour + "].");
			                				item.setBackgroundColour(null);
			                			}
			                		}
			                		else {
			                			item.setBackgroundColour(null);
			                		}
		            			}
	            			}
		                }
                    }
                    
                    break;

                // End tags are ignored outside the root; inside it they close the open code or
                // complete the pending item.
                case XmlPullParser.END_TAG:
		            if (found) {
		                if (name.equalsIgnoreCase(ROOT_TAG)) {
		                	// Closing the root drops any open update, so a WorkActivityCode left
		                	// unclosed inside the root is never added to the result.
		                	found = false;
		                	update = null;
		                } else {
		                    if (found) {
		                        if (name.equalsIgnoreCase(ACTIVITY_CODE_TAG)) {
		                			// The update receives the same list object that mItems refers
		                			// to. That list is safe to keep because the next code start
		                			// assigns mItems a new list.
		                			if (update != null) {
		               					update.setItems(mItems);
			            				mUpdate.add(update);
		                			}
		            				update = null;
	           					} else if (name.equalsIgnoreCase("Heading")) {
		                			if (update != null && innerName != null) {
			        					item = new ConfigItem();
			        					item.setType(ConfigElementTypeEnum.HEADING);
			        					item.setInternalName(innerName);
			            				item.setIsMandatory(false);	// not mandatory
			        					mItems.add(item);
		                			}
		                		} else if (name.equalsIgnoreCase("Section")) {
		            				// Clearing item after adding it means a later end tag cannot
		            				// add the same object a second time.
		            				if (update != null && innerName != null && item != null) {
			            				item.setInternalName(innerName);
			            				item.setIsMandatory(false);	// not mandatory
			            				mItems.add(item);
			            				item = null;
		            				}
		                		} else if (name.equalsIgnoreCase("FieldRef")) {
		                			if (update != null && item != null && innerName != null) {
			                			item.setInternalName(innerName);
				            			mItems.add(item);
		                			}
		                		} else if (name.equalsIgnoreCase("PickListRef")) {
		                			if (update != null && item != null && innerName != null) {
			                			item.setInternalName(innerName);
				            			mItems.add(item);
				            			item = null;
		                			}
		                		} else if (name.equalsIgnoreCase("LabelRef")) {
		                			if (update != null && innerName != null && item != null) {
		            					item.setInternalName(innerName);
			            				item.setIsMandatory(false);	// not mandatory
			            				mItems.add(item);
			            				item = null;
		                			}
		                		} else if (name.equalsIgnoreCase("WidgetRef")) {
		                			if (update != null && item != null && innerName != null) {
		            					item.setInternalName(innerName);
			            				item.setIsMandatory(false);	// not mandatory
			            				mItems.add(item);
			            				item = null;
		                			}
		                		}
	            			} 
		            	} 
		            }
	            	break;
                // Each TEXT event replaces innerName, so the name an element gets is the last text
                // seen before its end tag.
                case XmlPullParser.TEXT:
	            	// Whitespace between tags also arrives as text.
	            	innerName = xpp.getText();
                    break;
                default:
                    break;
                }
                
                eventType = xpp.next();
            }
            
		} catch (XmlPullParserException e) {
			// Parse errors are logged and not rethrown. The loop stops, and codes completed before
			// the error stay in the result.
			LogF.e(TAG, "Caught XmlPullParseException", e);
		} catch (IOException e) {
			LogF.e(TAG, "Caught IOException", e);
		}

        return !mUpdate.isEmpty();
    }
 
    /**
     * Returns the list from the last parse call itself, so changes to it are seen by the parser,
     * and returns null if parse was never called.
     */
    public List<ConfigActivityUpdate> getUpdate() {
        return mUpdate;
    }
    
    
    /**
     * Set at the root start tag and cleared at its end tag; elements are only read while it is
     * true.
     */
    boolean found = false;
}
