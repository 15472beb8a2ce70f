/*
 * Reads an XML string describing the creatable work activity codes and builds one
 * ConfigActivityCreate per WorkActivityCode element found inside an ActivityCreate root. A single
 * forward pass over pull-parser events drives everything, and the tag names are compared without
 * regard to case. Start tags open a code or a pending ConfigItem and copy its attributes. Text
 * events keep the latest text. End tags give the pending item that text as its internal name and
 * append it to the open code's item list. The finished codes are kept in a field, and parse must
 * run before getCreate returns them.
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

public class ActivityCreateParser {
	private static final String TAG = "ActivityCreateParser";
    private static final String NS = null;
    private static final String ROOT_TAG = "ActivityCreate";
    private static final String CREATE_TAG = "WorkActivityCode";
    /**
     * Replaced by a new list at each parse call. It gains a code only when that code's closing
     * WorkActivityCode tag is seen inside the root.
     */
    private List<ConfigActivityCreate> mDetails;
    /**
     * Item list of the currently open code. It is replaced by a new list at each WorkActivityCode
     * start tag and filled at the item end tags. The code receives it when the code closes, so
     * each code keeps its own list.
     */
    private List<ConfigItem> mItems;
    /**
     * True between the opening and closing root tags. It is a field rather than a local, and parse
     * does not reset it on entry, so it is cleared only by a closing ActivityCreate tag.
     */
    boolean found = false;

    /**
     * Returns true when at least one WorkActivityCode was closed inside the root. If the XML is
     * malformed, codes completed before the error still count, because the exceptions are logged
     * and swallowed.
     */
    public boolean parse(String xml) {

        mDetails = new ArrayList<ConfigActivityCreate>();
        // The code whose start tag was seen and whose end tag has not been. Most item start tags
        // are ignored while it is null.
        ConfigActivityCreate detailItem = null;
        // Holds the text of the latest TEXT event, including whitespace between tags, and is reset
        // to empty at each start tag. Closing tags use it as the internal name of the element being
        // closed.
        String activityCode = null;
        String aString;

        // The item between its start and end tags. Each item end tag that adds it also sets it
        // back to null.
        ConfigItem mConfigItem = null;

		try {
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		// Attributes are looked up with a null namespace, so only unprefixed attributes such
    		// as name="..." are read.
    		factory.setNamespaceAware(true);

    		XmlPullParser parser = factory.newPullParser();
    		parser.setInput(new StringReader(xml));

    		int eventType = parser.getEventType();
    		while (eventType != XmlPullParser.END_DOCUMENT) {
    			// For START_TAG and END_TAG this is the element's local name. For TEXT and
    			// document events the parser gives null, which is why the start-tag branch checks
    			// for null.
    			String name = parser.getName();
    			switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Clearing here stops text from before this tag leaking into its end tag. For
                    // example, an empty Heading element closes with "" as its name.
                    activityCode = "";
                    if (name != null) {
                        // The root is matched case-insensitively, so activitycreate or
                        // ACTIVITYCREATE also opens it.
                        if (name.equalsIgnoreCase(ROOT_TAG)) {
                            found = true;
                        } else if (found && name != null && name.equalsIgnoreCase(CREATE_TAG)) {
                        	detailItem = new ConfigActivityCreate();

                            aString = parser.getAttributeValue(NS, "name");
                            if ( aString != null )
                            	detailItem.setActivityCodeName(aString);

                            // Show options for the selection of a crew at creation.
                            aString = parser.getAttributeValue(NS, "show_crew_selection");
                            if ( aString != null ) {
                            	// Boolean.parseBoolean gives true only for "true" in any case.
                            	// "yes" or "1" give false, and an absent attribute leaves the
                            	// setter uncalled.
                            	detailItem.setShowCrewSelection(Boolean.parseBoolean(aString));
                            }
                            // ImagePath option
                            aString = parser.getAttributeValue(NS, "image");
                            if ( aString != null ) {
                            	detailItem.setImagePath( aString );
                            }
                            // Secondary Activity Code option
                            aString = parser.getAttributeValue(NS, "secondary");
                            if ( aString != null ) {
                            	detailItem.setSecondaryActivityCode( aString );
                            }
                            // "Is suggestion" option
                            aString = parser.getAttributeValue(NS, "is_suggestion");
                            if ( aString != null ) {
                            	detailItem.setIsSuggestion(Boolean.parseBoolean(aString));
                            }

                            // Show places option
                            aString = parser.getAttributeValue(NS, "show_place_picker");
                            if ( aString != null ) {
                            	detailItem.setShowPlacePicker(Boolean.parseBoolean(aString));
                            }

                            // Items closed before this point belong to no code, and they are
                            // dropped from the new list.
                            mItems = new ArrayList<ConfigItem>();

                        } else if (found && name != null && name.equalsIgnoreCase("FieldRef")
                                && (detailItem != null)) {
                            // An item is only started once a WorkActivityCode is open. It is
                            // finished and stored at the matching closing FieldRef tag.
                            mConfigItem = new ConfigItem();
                            mConfigItem.setType(ConfigElementTypeEnum.FIELD_REF);

                            // Default field reference to read write
                            mConfigItem.setIsReadOnly(false);

                            // Only "true" in any case sets the flag, so "True" gives true while
                            // "1" or an absent attribute give false.
                            aString = parser.getAttributeValue(NS, "is_mandatory");
                            if ( aString != null ) {
                            	if (aString.equalsIgnoreCase("true")) {
                            		mConfigItem.setIsMandatory(true);
                            	} else {
                            		mConfigItem.setIsMandatory(false);
                            	}
                            } else {
                         		mConfigItem.setIsMandatory(false);
                            }

                            aString = parser.getAttributeValue(NS, "is_readonly");
                            if ( aString != null ) {
                            	if (aString.equalsIgnoreCase("true")) {
                            		mConfigItem.setIsReadOnly(true);
                            	} else {
                            		mConfigItem.setIsReadOnly(false);
                            	}
                            } else {
                            	mConfigItem.setIsReadOnly(false);
                            }

                            aString = parser.getAttributeValue(NS, "is_hidden");
                            if ( aString != null ) {
                            	if (aString.equalsIgnoreCase("true")) {
                            		mConfigItem.setIsHidden(true);
                            	} else {
                            		mConfigItem.setIsHidden(false);
                            	}
                            } else {
                            	mConfigItem.setIsHidden(false);
                            }

                            // Handle autofill attributes
                            aString = parser.getAttributeValue(NS, "autofill");
                            // Autofill is on by default. Only the value "false" in any case turns
                            // it off, so "no" or a missing attribute leave it on.
                            if (aString != null && aString.equalsIgnoreCase("false")) {
                                mConfigItem.setAutofill(false);
                            } else {
                                mConfigItem.setAutofill(true);
                            }

                            aString = parser.getAttributeValue(NS, "autofill_from");
                            // An empty attribute is treated like a missing one and stored as null,
                            // not as "".
                            if (aString != null && !aString.isEmpty()) {
                                mConfigItem.setAutofillFrom(aString);
                            } else {
                                mConfigItem.setAutofillFrom(null);
                            }

                            // Handle the alias attribute
                            aString = parser.getAttributeValue(NS, "alias");
                            if (aString != null && !aString.isEmpty()) {
                                mConfigItem.setAlias(aString);
                            } else {
                                mConfigItem.setAlias(null);
                            }

                            // Handle the background colour attribute
                            aString = parser.getAttributeValue(NS, "background_colour");
                            if (aString != null && !aString.isEmpty()) {
                                try {
                                    // Color.parseColor takes forms such as "#RRGGBB" or
                                    // "#AARRGGBB". A value it rejects, such as "#12", is logged
                                    // and stored as null so that parsing goes on.
                                    mConfigItem.setBackgroundColour(Color.parseColor(aString));
                                } catch (IllegalArgumentException e) {
                                    LogF.e(TAG, "Invalid colour RGB value [" + aString + "].");
                                    mConfigItem.setBackgroundColour(null);
                                }
                            } else {
                                mConfigItem.setBackgroundColour(null);
                            }
                        } else if (found && name.equalsIgnoreCase("Section")
                                && (detailItem != null)) {
                            // No is_mandatory attribute is read for a Section. Its end tag sets
                            // the flag to false.
                            mConfigItem = new ConfigItem();
                            mConfigItem.setType(ConfigElementTypeEnum.SECTION);

                            // Handle the background colour attribute
                            aString = parser.getAttributeValue(NS, "background_colour");
                            if (aString != null && !aString.isEmpty()) {
                                try {
                                    mConfigItem.setBackgroundColour(Color.parseColor(aString));
                                } catch (IllegalArgumentException e) {
                                    LogF.e(TAG, "Invalid colour RGB value [" + aString + "].");
                                    mConfigItem.setBackgroundColour(null);
                                }
                            } else {
                                mConfigItem.setBackgroundColour(null);
                            }

                            aString = parser.getAttributeValue(NS, "is_readonly");
                            if ( aString != null ) {
                            	if (aString.equalsIgnoreCase("true")) {
                            		mConfigItem.setIsReadOnly(true);
                            	} else {
                            		mConfigItem.setIsReadOnly(false);
                            	}
                            } else {
                            	mConfigItem.setIsReadOnly(false);
                            }

                            aString = parser.getAttributeValue(NS, "is_hidden");
                            if ( aString != null ) {
                            	if (aString.equalsIgnoreCase("true")) {
                            		mConfigItem.setIsHidden(true);
                            	} else {
                            		mConfigItem.setIsHidden(false);
                            	}
                            } else {
                            	mConfigItem.setIsHidden(false);
                            }
                        }  else if (found && name.equalsIgnoreCase("LabelRef")
                                && (detailItem != null)) {
                            // A LabelRef reads colour, is_mandatory and is_hidden, but not
                            // is_readonly.
                            mConfigItem = new ConfigItem();
                            mConfigItem.setType(ConfigElementTypeEnum.LABEL_REF);

                            // Handle the background colour attribute
                            aString = parser.getAttributeValue(NS, "background_colour");
                            if (aString != null && !aString.isEmpty()) {
                                try {
                                    mConfigItem.setBackgroundColour(Color.parseColor(aString));
                                } catch (IllegalArgumentException e) {
                                    LogF.e(TAG, "Invalid colour RGB value [" + aString + "].");
                                    mConfigItem.setBackgroundColour(null);
                                }
                            } else {
                                mConfigItem.setBackgroundColour(null);
                            }

                            aString = parser.getAttributeValue(NS, "is_mandatory");
                            if ( aString != null ) {
                            	if (aString.equalsIgnoreCase("true")) {
                            		mConfigItem.setIsMandatory(true);
                            	} else {
                            		mConfigItem.setIsMandatory(false);
                            	}
                            } else {
                        		mConfigItem.setIsMandatory(false);
                            }

                            aString = parser.getAttributeValue(NS, "is_hidden");
                            if ( aString != null ) {
                            	if (aString.equalsIgnoreCase("true")) {
                            		mConfigItem.setIsHidden(true);
                            	} else {
                            		mConfigItem.setIsHidden(false);
                            	}
                            } else {
                            	mConfigItem.setIsHidden(false);
                            }
                        }  else if (found && name.equalsIgnoreCase("WidgetRef")) {
                            // Unlike the other item types, a WidgetRef start tag is taken anywhere
                            // inside the root, without waiting for a WorkActivityCode. Its closing
                            // tag still needs one before the item is added.
                            mConfigItem = new ConfigItem();
                            mConfigItem.setType(ConfigElementTypeEnum.WIDGET_REF);

                            // An empty or missing labelref is stored as null.
                            aString = parser.getAttributeValue(NS, "labelref");
                            if (aString != null && !aString.isEmpty()) {
                                mConfigItem.setLabelRef(aString);
                            } else {
                                mConfigItem.setLabelRef(null);
                            }

                            aString = parser.getAttributeValue(NS, "is_hidden");
                            if ( aString != null ) {
                            	if (aString.equalsIgnoreCase("true")) {
                            		mConfigItem.setIsHidden(true);
                            	} else {
                            		mConfigItem.setIsHidden(false);
                            	}
                            } else {
                            	mConfigItem.setIsHidden(false);
                            }
                        } else if (found && name.equalsIgnoreCase("PickListRef")
                                && (detailItem != null)) {
                            // A PickListRef reads the same flags as a FieldRef, plus the style,
                            // item_style, labelref and descref attributes.
                            mConfigItem = new ConfigItem();
                            mConfigItem.setType(ConfigElementTypeEnum.PICK_LIST_REF);

                            // Default field reference to read write
                            mConfigItem.setIsReadOnly(false);

                            aString = parser.getAttributeValue(NS, "is_mandatory");
                            if ( aString != null ) {
                            	if (aString.equalsIgnoreCase("true")) {
                            		mConfigItem.setIsMandatory(true);
                            	} else {
                            		mConfigItem.setIsMandatory(false);
                            	}
                            } else {
                        		mConfigItem.setIsMandatory(false);
                            }

                            aString = parser.getAttributeValue(NS, "is_readonly");
                            if ( aString != null ) {
                            	if (aString.equalsIgnoreCase("true")) {
                            		mConfigItem.setIsReadOnly(true);
                            	} else {
                            		mConfigItem.setIsReadOnly(false);
                            	}
                            } else {
                            	mConfigItem.setIsReadOnly(false);
                            }

                            aString = parser.getAttributeValue(NS, "is_hidden");
                            if (aString != null) {
                            	if (aString.equalsIgnoreCase("true")) {
                            		mConfigItem.setIsHidden(true);
                            	} else {
                            		mConfigItem.setIsHidden(false);
                            	}
                            } else {
                            	mConfigItem.setIsHidden(false);
                            }

                            aString = parser.getAttributeValue(NS, "autofill");
                            if (aString != null && aString.equalsIgnoreCase("false")) {
                                mConfigItem.setAutofill(false);
                            } else {
                                mConfigItem.setAutofill(true);
                            }

                            aString = parser.getAttributeValue(NS, "autofill");
                            if (aString != null && aString.equalsIgnoreCase("false")) {
                                mConfigItem.setAutofill(false);
                            } else {
                                mConfigItem.setAutofill(true);
                            }

                            aString = parser.getAttributeValue(NS, "autofill_from");
                            if (aString != null && !aString.isEmpty()) {
                                mConfigItem.setAutofillFrom(aString);
                            } else {
                                mConfigItem.setAutofillFrom(null);
                            }

                            // Handle the alias attribute
                            aString = parser.getAttributeValue(NS, "alias");
                            if (aString != null && !aString.isEmpty()) {
                                mConfigItem.setAlias(aString);
                            } else {
                                mConfigItem.setAlias(null);
                            }

                            // Handle the style attributes
                            aString = parser.getAttributeValue(NS, "style");
                            if (aString != null && !aString.isEmpty()) {
                                mConfigItem.setStyle(aString);
                            } else {
                                mConfigItem.setStyle(null);
                            }

                            aString = parser.getAttributeValue(NS, "item_style");
                            if (aString != null && !aString.isEmpty()) {
                                mConfigItem.setItemStyle(aString);
                            } else {
                                mConfigItem.setItemStyle(null);
                            }

                            // Handle the background colour attribute
                            aString = parser.getAttributeValue(NS, "background_colour");
                            if (aString != null && !aString.isEmpty()) {
                                try {
                                    mConfigItem.setBackgroundColour(Color.parseColor(aString));

                                } catch (IllegalArgumentException e) {
                                    LogF.e(TAG, "Invalid colour RGB value [" + aString + "].");
                                    mConfigItem.setBackgroundColour(null);
                                }
                            } else {
                                mConfigItem.setBackgroundColour(null);
                            }

                            aString = parser.getAttributeValue(NS, "labelref");
                            if (aString != null && !aString.isEmpty()) {
                                mConfigItem.setLabelRef(aString);

                            } else {
                                mConfigItem.setLabelRef(null);
                            }

                            aString = parser.getAttributeValue(NS, "descref");
                            if (aString != null && !aString.isEmpty()) {
                                mConfigItem.setDescriptionRef(aString);

                            } else {
                                mConfigItem.setDescriptionRef(null);
                            }
                        }
                    }
                    break;

                case XmlPullParser.TEXT:
                	// For an element such as <FieldRef>Customer</FieldRef>, this holds "Customer"
                	// when the END_TAG arrives, and the end tag uses it as the internal name.
                	activityCode = parser.getText();
                    break;

                case XmlPullParser.END_TAG:
                    // Closing the root clears found and drops any code still open, so that code is
                    // never added to mDetails.
                    if (name.equalsIgnoreCase(ROOT_TAG)) {
                    	found = false;
                    	detailItem = null;
                    } else if (found && name.equalsIgnoreCase(CREATE_TAG)) {
                        // The open code takes the current item list and is stored. The next
                        // WorkActivityCode start tag makes a fresh list.
                        detailItem.setItems(mItems);
                        mDetails.add(detailItem);
                        detailItem = null;
                    } else if (found && name.equalsIgnoreCase("Heading")) {
                    	// A Heading has no start-tag handling. The whole item is built here from
                    	// its text, so <Heading>Details</Heading> becomes a HEADING item named
                    	// "Details" with mandatory set to false.
                    	if ((detailItem != null) && (activityCode != null)) {
                        	mConfigItem = new ConfigItem();
                        	mConfigItem.setType(ConfigElementTypeEnum.HEADING);
                        	mConfigItem.setInternalName(activityCode);
                        	mConfigItem.setIsMandatory(false);
                        	mItems.add(mConfigItem);
                        	mConfigItem = null;
                    	}
                    } else if (found && name.equalsIgnoreCase("Section")) {
                    	// A Section is added only while it is still the pending item. An item that
                    	// closes inside it sets mConfigItem to null first, so the Section end tag
                    	// then finds nothing to add.
                    	if ((detailItem != null) && (activityCode != null) && (mConfigItem != null)) {
                        	mConfigItem.setInternalName(activityCode);
                        	mConfigItem.setIsMandatory(false);
                        	mItems.add(mConfigItem);
                        	mConfigItem = null;
                    	}
                    } else if (found && name.equalsIgnoreCase("FieldRef")) {
                    	// The flags set from the attributes at the start tag are kept. Only the
                    	// internal name is filled in here.
                    	if ((detailItem != null) && (activityCode != null) && (mConfigItem != null)) {
                     		mConfigItem.setInternalName(activityCode);
                       		mItems.add(mConfigItem);
                       		mConfigItem = null;
                    	}
                    } else if (found && name.equalsIgnoreCase("LabelRef")) {
                        // The item is added when one is pending and text was seen, and the item
                        // goes into the list of the currently open code.
                        if (mConfigItem != null && mConfigItem != null && activityCode != null) {
                            mConfigItem.setInternalName(activityCode);
                            mItems.add(mConfigItem);
                            mConfigItem = null;
                        }
                    } else if (found && name.equalsIgnoreCase("PickListRef")) {
                       	if ((detailItem != null) && (activityCode != null) && (mConfigItem != null)) {
                       		mConfigItem.setInternalName(activityCode);
                       		mItems.add(mConfigItem);
                       		mConfigItem = null;
                        }
                    } else if (found && name.equalsIgnoreCase("WidgetRef")) {
                    	if ((detailItem != null) && (activityCode != null) && (mConfigItem != null)) {
                            // Although its start tag did not need an open code, a WidgetRef is
                            // added only if a code is open when it closes. Its mandatory flag is
                            // always set to false.
                            mConfigItem.setType(ConfigElementTypeEnum.WIDGET_REF);
                        	mConfigItem.setInternalName(activityCode);
                        	mConfigItem.setIsMandatory(false);
                        	mItems.add(mConfigItem);
                        	mConfigItem = null;
                    	}
                    }
                    break;
    			}
    			// Advances to the next event. An XmlPullParserException here ends the loop and is
    			// handled below.
    			eventType = parser.next();
    		}

    	} catch (XmlPullParserException e) {
    		// Codes completed before the error stay in mDetails, and the return value reflects
    		// them.
    		LogF.e(TAG, "Caught XmlPullParseException", e);

    	} catch (IOException e) {
    		LogF.e(TAG, "Caught IOException", e);
    	}

    	return !mDetails.isEmpty();
    }

	/**
	 * Returns the list built by the latest parse call, or null if parse has never run.
	 */
	public List<ConfigActivityCreate> getCreate() {
        return mDetails;
    }

}
