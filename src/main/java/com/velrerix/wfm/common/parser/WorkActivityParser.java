/*
 * Turns XML text describing work activities into WorkActivity objects. parse returns the first
 * activity in a document, and parseList returns every activity in document order. Both walk the
 * same pull-parser events with the same rules: a start tag opens an activity, a Skills list or a
 * PickupLocation; a text event holds the latest character data; and each end tag copies that data
 * into the field its name selects. Integer flags track which section is open, so that child
 * elements sharing a name, such as Address or FirstName, reach the activity only outside Tasks,
 * Trips, PublicCrew and PickupLocation. The methods differ at the end of an activity: parse
 * returns at the first closing WorkActivity and gives null for an unknown state name, while
 * parseList keeps reading and drops only the activity with the bad state.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Location;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All parsing state lives in local variables of each call, so calls share nothing but the constant
 * log tag.
 */
public class WorkActivityParser {
    /**
     * Tag passed with every LogF.e call in this class.
     */
    private static final String TAG = "WorkActivityParser";

    /**
     * Method to parse a WorkActivity XML data
     * 
     * @param data
     *            XML data
     * @return WorkActivity object
     */
    public WorkActivity parse(String data) {
        XmlPullParser parser;
        WorkActivity workActivity = null;
        int eventType;
        // Name of the current event's element. The pull parser gives null for text and document
        // events, which is why the start-tag tests check it for null.
        String actName = null;
        // Holds the latest character data and is reset to null after each end tag. An element with
        // no text of its own therefore receives null, or the whitespace that came before its tag
        // in indented XML.
        String text = null;
        // 1 while element text belongs to the activity itself, and 0 inside Tasks, Trips,
        // PublicCrew or PickupLocation.
        int isParsingWorkActivity = 0;
        // 1 between <Skills> and </Skills>, while SkillNum values are collected into skillNums.
        int isParsingSkill = 0;
        // 1 between <PickupLocation> and </PickupLocation>, while shared names such as Phone feed
        // pickupLocation instead of the activity.
        int isParsingLocation = 0;
        List<String> skillNums = null;
        Location pickupLocation = null;

        // A null input is logged and yields null, the same result as a document that has no
        // WorkActivity element.
        if (data == null) {
            LogF.e(TAG, "parse: Data is null!");
            return workActivity;
        }
        try {
            // set up xml parser
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name without its prefix, so a tag
            // written with a prefix still matches the names below.
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(data));
            // The first event is START_DOCUMENT, whose name is null, so the first pass through the
            // loop matches no branch.
            eventType = parser.getEventType();

            // parse xml
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Read once per event. Every tag test compares it with equalsIgnoreCase, so
                // WorkActivity and WORKACTIVITY both match.
                actName = parser.getName();

                if (eventType == XmlPullParser.START_TAG) {
                    if (actName != null && actName.equalsIgnoreCase("WorkActivity")) {
                        // Until this tag, isParsingWorkActivity is 0, so field elements that
                        // appear before the activity opens are skipped.
                        workActivity = new WorkActivity();
                        isParsingWorkActivity = 1;
                    } 
                    else if ((actName != null && actName.equalsIgnoreCase("Tasks") ) || (actName != null && actName.equalsIgnoreCase("Trips")) || (actName != null && actName.equalsIgnoreCase("PublicCrew"))) {
                        // Child sections may reuse activity field names. Turning the flag off
                        // keeps their values from overwriting the activity's own fields.
                        isParsingWorkActivity = 0;
                    }
                    else if (actName != null && actName.equalsIgnoreCase("PickupLocation")) {
                        isParsingWorkActivity = 0;
                        // A fresh Location is made for each opening tag. If the activity has
                        // several pickup blocks, only the last one is attached at the close.
                        pickupLocation = new Location();
                        isParsingLocation = 1;
                    }
                    else if (actName.equalsIgnoreCase("Skills")) {
                        // Each <Skills> starts a new list, so a repeated Skills block replaces the
                        // earlier list instead of adding to it.
                        skillNums = new ArrayList<String>();
                        isParsingSkill = 1;
                    }
                } else if (eventType == XmlPullParser.TEXT) { // text contained within a tag
                    // Only the last text event before an end tag is kept. Whitespace between tags
                    // is stored here too, until the element's own text or the next end tag
                    // replaces it.
                    text = parser.getText();
                } else if (eventType == XmlPullParser.END_TAG) {
                    // end of data
                    if (actName.equalsIgnoreCase("WorkActivity")) {
                        // The location receives the activity's number here, at the close, so
                        // ActivityNum may appear before or after PickupLocation.
                        if (pickupLocation != null) {
                            pickupLocation.setActivityNum(workActivity.getActivityNum());
                            workActivity.setPickupLocation(pickupLocation);
                        }
                        // Returns at the first closing WorkActivity, so any later activities in
                        // the same text are never read.
                        return workActivity;
                    }
                    if (actName.equalsIgnoreCase("Skills")) {
                        // Attaches the list built since <Skills>. SkillNum elements outside a
                        // Skills block are never collected, because isParsingSkill is 0 there.
                        workActivity.setSkillNums(skillNums);
                        isParsingSkill = 0;
                    } 
                    // back to workActivity fields
                    else if ((actName.equalsIgnoreCase("Tasks") || actName.equalsIgnoreCase("Trips")) || (actName.equalsIgnoreCase("PublicCrew")) ) {
                        // Any of these closing tags turns activity fields back on, whichever
                        // section closes.
                        isParsingWorkActivity = 1;
                    }
                    // end of location
                    else if (actName.equalsIgnoreCase("PickupLocation")) {
                        // Ends location capture. Activity fields resume for elements that come
                        // after the pickup block.
                        isParsingWorkActivity = 1;
                        isParsingLocation = 0;
                    }
                    else if (actName.equalsIgnoreCase("ActivityNum") && isParsingWorkActivity == 1) {
                        // Plain text fields store the raw text unchanged, including null or
                        // whitespace when the element is empty.
                        workActivity.setActivityNum(text);
                    } else if (actName.equalsIgnoreCase("BusinessName") && isParsingWorkActivity == 1) {
                        workActivity.setBusinessName(text);
                    } else if (actName.equalsIgnoreCase("EarliestStart") && isParsingWorkActivity == 1) {
                        // Date fields hand the raw text to DateHelper.localW3CDateTime, and
                        // whatever it returns is stored.
                        workActivity.setEarliestStart(DateHelper.localW3CDateTime(text));
                    } else if (actName.equalsIgnoreCase("LatestStart") && isParsingWorkActivity == 1) {
                        workActivity.setLatestStart(DateHelper.localW3CDateTime(text));
                    } else if (actName.equalsIgnoreCase("Created") && isParsingWorkActivity == 1) {
                        workActivity.setCreated(DateHelper.localW3CDateTime(text));
                    } else if (actName.equalsIgnoreCase("Completed") && isParsingWorkActivity == 1) {
                        workActivity.setCompleted(DateHelper.localW3CDateTime(text));
                    } else if (actName.equalsIgnoreCase("Closed") && isParsingWorkActivity == 1) {
                        workActivity.setClosed(DateHelper.localW3CDateTime(text));
                    } else if (actName.equalsIgnoreCase("ClosedReason") && isParsingWorkActivity == 1) {
                        try {
                            // Parses the text twice: once to reject negatives and once to store
                            // the value. Example: "3" stores 3, and "-1" leaves the field as it
                            // was. "x", whitespace or null text throws NumberFormatException,
                            // which is only logged.
                            if (Integer.parseInt(text) >= 0){
                                workActivity.setClosedReason(Integer.parseInt(text));   
                            }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid ClosedReason: " + text);
                        }
                    } else if (actName.equalsIgnoreCase("CompleteBy") && isParsingWorkActivity == 1) {
                        workActivity.setCompleteBy(DateHelper.localW3CDateTime(text));
                    } else if (actName.equalsIgnoreCase("ActivityData") && isParsingWorkActivity == 1) {
                        workActivity.setData(text);
                    } else if (actName.equalsIgnoreCase("AttachmentsData") && isParsingWorkActivity == 1) {
                        workActivity.setAttachmentsData(text);
                    } else if (actName.equalsIgnoreCase("FirstName") && isParsingWorkActivity == 1) {
                        workActivity.setFirstName(text);
                    } else if (actName.equalsIgnoreCase("LastName") && isParsingWorkActivity == 1) {
                        workActivity.setLastName(text);
                    } else if (actName.equalsIgnoreCase("Address") && isParsingWorkActivity == 1) {
                        workActivity.setAddress(text);
                    } else if (actName.equalsIgnoreCase("Site") && isParsingWorkActivity == 1) {
                        workActivity.setSite(text);
                    } else if (actName.equalsIgnoreCase("Latitude") && isParsingWorkActivity == 1) {
                        workActivity.setLatitude(text);
                    } else if (actName.equalsIgnoreCase("ListNum") && isParsingWorkActivity == 1) {
                        workActivity.setListNum(text);
                    } else if (actName.equalsIgnoreCase("Longitude") && isParsingWorkActivity == 1) {
                        workActivity.setLongitude(text);
                    } else if (actName.equalsIgnoreCase("Phone") && isParsingWorkActivity == 1) {
                        workActivity.setPhone(text);
                    } else if (actName.equalsIgnoreCase("ExpectedDuration") && isParsingWorkActivity == 1) {
                        try {
                            // Same rule as ClosedReason: "45" stores 45, "-45" is skipped, and
                            // "4.5" is logged as invalid.
                            if (Integer.parseInt(text) >= 0){
                                workActivity.setExpectedDuration(Integer.parseInt(text));
                            }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid ExpectedDuration: " + text);
                        }
                    } else if (actName.equalsIgnoreCase("ActualDuration") && isParsingWorkActivity == 1) {
                        try {
                            // Zero passes the check, so "0" is stored as a real duration.
                            if (Integer.parseInt(text) >= 0){
                                workActivity.setActualDuration(Integer.parseInt(text));   
                            }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid ActualDuration: " + text);
                        }
                    } else if (actName.equalsIgnoreCase("ActivityOrdinal") && isParsingWorkActivity == 1) {
                        try {
                            // A negative ordinal such as "-2" is silently skipped, with no log
                            // line, unlike text that is not a number.
                            if (Integer.parseInt(text) >= 0){
                                workActivity.setOrdinal(Integer.parseInt(text));
                                }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid ActivityOrdinal: " + text);
                        }
                    } else if (actName.equalsIgnoreCase("ActivityUpdateCount") && isParsingWorkActivity == 1) {
                        try {
                            // Same non-negative rule as the other integer fields.
                            if (Integer.parseInt(text) >= 0){
                                workActivity.setUpdateCount(Integer.parseInt(text));
                            }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid ActivityUpdateCount: " + text);
                        }

                    } else if (actName.equalsIgnoreCase("ActivityStateName") && isParsingWorkActivity == 1) {
                        try {
                            // Enum.valueOf needs the exact, case-sensitive constant name. An
                            // unknown name drops the whole result and returns null. An empty
                            // element passes null and leaves the state unset.
                            if (text != null) {
                                workActivity.setState(WorkActivityStateEnum.valueOf(text));
                            }
                        } catch (IllegalArgumentException e) {
                            LogF.e(TAG, "Invalid ActivityUpdateCount: " + text);
                            // parseList handles this case differently: it marks only the activity
                            // and carries on with the next one.
                            return null;
                        }
                    } else if (actName.equalsIgnoreCase("ActivityCodeName") && isParsingWorkActivity == 1) {
                        workActivity.setActivityCodeName(text);
                    }else if (actName.equalsIgnoreCase("PreviousActivityNum") && isParsingWorkActivity == 1) {
                        workActivity.setPreviousActivityNum(text);
                    }else if (actName.equalsIgnoreCase("PriorityName") && isParsingWorkActivity == 1) {
                        workActivity.setPriorityName(text);
                    }else if (actName.equalsIgnoreCase("PromotionName") && isParsingWorkActivity == 1) {
                        workActivity.setPromotionName(text);
                    }else if (actName.equalsIgnoreCase("PromotionDiscountPercentage") && isParsingWorkActivity == 1) {
                        try {
                            // Accepts any text Double.parseDouble reads, such as "12.5" or "1e1",
                            // with no range check, so "150" is stored as is. Text it rejects with
                            // NumberFormatException is logged, and the percentage stays unset.
                            workActivity.setPromotionDiscountPercentage(Double.parseDouble(text));
                        } catch (NumberFormatException e) {
                            LogF.e(TAG, "Invalid discount percentage [" + text + "]. Ignoring.");
                        }
                    }else if (actName.equalsIgnoreCase("IsAccepted") && isParsingWorkActivity == 1) {
                        // Only "true" in any letter case counts as true, so "TRUE" gives true.
                        // "1", "yes", empty or null text all give false.
                        if("true".equalsIgnoreCase(text)){
                            workActivity.setIsAccepted(true);
                        }else{
                            workActivity.setIsAccepted(false);
                        }
                    }else if (actName.equalsIgnoreCase("IsAutoAssignable") && isParsingWorkActivity == 1) {
                        if("true".equalsIgnoreCase(text)){
                            // Uses the same test as IsAccepted but stores 1 or 0 instead of a
                            // boolean.
                            workActivity.setIsAutoAssignable(1);
                        }else{
                            workActivity.setIsAutoAssignable(0);
                        }
                    }else if (actName.equalsIgnoreCase("IsEmergency") && isParsingWorkActivity == 1) {
                        if("true".equalsIgnoreCase(text)){
                            // 1 only for "true" in any case, and 0 for anything else, including a
                            // missing value.
                            workActivity.setIsEmergency(1);
                        }else{
                            workActivity.setIsEmergency(0);
                        }
                    } else if (actName.equalsIgnoreCase("AreaName") && isParsingWorkActivity == 1) {
                        workActivity.setAreaName(text);
                    } else if (actName.equalsIgnoreCase("OrderNum") && isParsingWorkActivity == 1) {
                        workActivity.setOrderNum(text);
                    } else if (actName.equalsIgnoreCase("AssignedUser") && isParsingWorkActivity == 1) {
                        workActivity.setAssignedUser(text);
                    } else if (actName.equalsIgnoreCase("CustomerNum") && isParsingWorkActivity == 1) {
                        workActivity.setCustomerNum(text);
                    } else if (actName.equalsIgnoreCase("SkillNum") && isParsingSkill == 1) {
                        // Keeps duplicates in document order. An empty SkillNum adds null, or the
                        // whitespace before it, to the list.
                        skillNums.add(text);
                    } else if (actName.equalsIgnoreCase("TemplateNum") && isParsingWorkActivity == 1) {
                        workActivity.setTemplateNum(text);
                    } else if (actName.equalsIgnoreCase("TravelDistance") && isParsingWorkActivity == 1) {
                        try {
                            // Parsed once into a local, then stored only when zero or more: "120"
                            // stores 120, and "-3" is skipped.
                            int travelDistance = Integer.parseInt(text);
                            if(travelDistance >= 0){
                                workActivity.setTravelDistance(travelDistance);
                            }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid TravelDistance: " + text);
                        }
                    } else if (actName.equalsIgnoreCase("TravelDuration") && isParsingWorkActivity == 1) {
                        try {
                            // Same pattern as TravelDistance, parsing once and keeping only values
                            // of zero or more.
                            int travelDuration = Integer.parseInt(text);
                            if(travelDuration >= 0){
                                workActivity.setTravelDuration(travelDuration);
                            }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid TravelDuration: " + text);
                        }
                    }

                    // data between <PickupLocation> and </PickupLocation>
                    if (isParsingLocation == 1) {
                        if (actName.equalsIgnoreCase("Address")) {
                            // pickupLocation is non-null here, because the same start tag that set
                            // isParsingLocation created it.
                            pickupLocation.setAddress(text);
                        } else if (actName.equalsIgnoreCase("AptUnit")) {
                            pickupLocation.setAptUnit(text);
                        } else if (actName.equalsIgnoreCase("Email")) {
                            pickupLocation.setEmail(text);
                        } else if (actName.equalsIgnoreCase("FirstName")) {
                            pickupLocation.setFirstName(text);
                        } else if (actName.equalsIgnoreCase("LastName")) {
                            pickupLocation.setLastName(text);
                        } else if (actName.equalsIgnoreCase("Latitude")) {
                            pickupLocation.setLatitude(text);
                        } else if (actName.equalsIgnoreCase("Longitude")) {
                            pickupLocation.setLongitude(text);
                        } else if (actName.equalsIgnoreCase("Phone")) {
                            pickupLocation.setPhone(text);
                        }
                    }
                    // Clearing after every end tag keeps one element's text from reaching the
                    // next. For example, in <Phone>5</Phone><Site/>, Site gets null, not 5.
                    text = null;
                }

                // next() does not report comments or processing instructions, so only start, text
                // and end events reach the branches above.
                eventType = parser.next();

            }
        } catch (XmlPullParserException e) {
            // A malformed document stops parsing. The method then returns the activity built so
            // far, possibly partly filled and without its pickup location, or null if none had
            // opened.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            // Reading from a StringReader, this is reported the same way as a parse error: logged,
            // then the partial result is returned.
            LogF.e(TAG, "Caught IOException", e);
        }

        // Reached when the document ends without a closing WorkActivity, or after an exception.
        // The result is null if no WorkActivity ever opened.
        return workActivity;
    }

    /**
     * Method to parse multiple WorkActivity XML data
     * 
     * @param data
     *            XML data
     * @return List object of WorkActivity objects
     */
    public List<WorkActivity> parseList(String data) {
        XmlPullParser parser;
        // Activities are added in document order as each WorkActivity closes; one whose state
        // name is not a state is left out, as parse returns none for it.
        List<WorkActivity> workActivities = new ArrayList<WorkActivity>();
        int eventType;
        String actName = null;
        String text = null;
        int isParsingWorkActivity = 0;
        int isParsingSkill = 0;
        WorkActivity workActivity = null;
        // Set when this activity's ActivityStateName is not a WorkActivityStateEnum constant, and
        // reset at each opening WorkActivity.
        boolean hasBadState = false;
        int isParsingLocation = 0;
        List<String> skillNums = null;
        Location pickupLocation = null;

        // A null input is logged and yields the empty list, not null.
        if (data == null) {
            LogF.e(TAG, "parseList: Data is null!");
            return workActivities;
        }
        try {
            // set up xml parser
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace handling matches parse, so both methods accept the same tag spellings.
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(data));
            eventType = parser.getEventType();

            // parse xml
            while (eventType != XmlPullParser.END_DOCUMENT) {
                actName = parser.getName();

                if (eventType == XmlPullParser.START_TAG) {
                    if (actName != null && actName.equalsIgnoreCase("WorkActivity")) {
                        workActivity = new WorkActivity();
                        // Resetting for each activity keeps one bad state from dropping the
                        // activities after it.
                        hasBadState = false;
                        isParsingWorkActivity = 1;
                    } 
                    else if ((actName != null && actName.equalsIgnoreCase("Tasks") ) || (actName != null && actName.equalsIgnoreCase("Trips")) || (actName != null && actName.equalsIgnoreCase("PublicCrew"))) {
                        isParsingWorkActivity = 0;
                    }
                    else if (actName != null && actName.equalsIgnoreCase("PickupLocation")) {
                        isParsingWorkActivity = 0;
                        pickupLocation = new Location();
                        isParsingLocation = 1;
                    }
                    else if (actName.equalsIgnoreCase("Skills")) {
                        // skillNums is not cleared between activities, but only a new opening
                        // Skills block creates the list that the closing tag attaches.
                        skillNums = new ArrayList<String>();
                        isParsingSkill = 1;
                    }
                } else if (eventType == XmlPullParser.TEXT) { // text contained within a tag
                    text = parser.getText();
                } else if (eventType == XmlPullParser.END_TAG) {
                    // end of data
                    if (actName.equalsIgnoreCase("WorkActivity") && workActivity != null) {
                        if (pickupLocation != null) {
                            pickupLocation.setActivityNum(workActivity.getActivityNum());
                            workActivity.setPickupLocation(pickupLocation);
                        }
                        // Example: if the second of three activities has an unknown state name,
                        // the list holds the first and third.
                        if (!hasBadState) {
                            workActivities.add(workActivity);
                        }
                        // Clearing both references ends this activity. Without clearing
                        // pickupLocation, the next activity would take this one's location at its
                        // own close.
                        workActivity = null;
                        pickupLocation = null;
                    }
                    else if (actName.equalsIgnoreCase("Skills")) {
                        // Attaches the current list to the open activity. Each activity gets the
                        // list from its own Skills block, since a new one is made per opening tag.
                        workActivity.setSkillNums(skillNums);
                        isParsingSkill = 0;
                    } 
                    // back to workActivity fields
                    else if ((actName.equalsIgnoreCase("Tasks") || actName.equalsIgnoreCase("Trips")) || (actName.equalsIgnoreCase("PublicCrew")) ) {
                        // Activity fields resume when any of these sections closes, as in parse.
                        isParsingWorkActivity = 1;
                    }
                    // end of location
                    else if (actName != null && actName.equalsIgnoreCase("PickupLocation")) {
                        isParsingWorkActivity = 1;
                        // Location capture ends, and later shared names go back to the activity.
                        isParsingLocation = 0;
                    }
                    else if (actName.equalsIgnoreCase("ActivityNum") && workActivity != null && isParsingWorkActivity == 1) {
                        // Most field branches here also check workActivity for null, so field
                        // elements outside any activity fall through unmatched.
                        workActivity.setActivityNum(text);
                    } else if (actName.equalsIgnoreCase("BusinessName") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setBusinessName(text);
                    } else if (actName.equalsIgnoreCase("EarliestStart") && workActivity != null && isParsingWorkActivity == 1) {
                        // Date text goes through DateHelper.localW3CDateTime, as in parse.
                        workActivity.setEarliestStart(DateHelper.localW3CDateTime(text));
                    } else if (actName.equalsIgnoreCase("LatestStart") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setLatestStart(DateHelper.localW3CDateTime(text));
                    } else if (actName.equalsIgnoreCase("Created") && isParsingWorkActivity == 1) {
                        workActivity.setCreated(DateHelper.localW3CDateTime(text));
                    } else if (actName.equalsIgnoreCase("Completed") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setCompleted(DateHelper.localW3CDateTime(text));
                    } else if (actName.equalsIgnoreCase("Closed") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setClosed(DateHelper.localW3CDateTime(text));
                    } else if (actName.equalsIgnoreCase("ClosedReason") && workActivity != null && isParsingWorkActivity == 1) {
                        try {
                            // Same non-negative integer rule as parse: "7" stores 7, "-7" is
                            // skipped, and "seven" is logged.
                            if (Integer.parseInt(text) >= 0){
                                workActivity.setClosedReason(Integer.parseInt(text));
                            }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid ClosedReason: " + text);
                        }
                    } else if (actName.equalsIgnoreCase("CompleteBy") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setCompleteBy(DateHelper.localW3CDateTime(text));
                    } else if (actName.equalsIgnoreCase("ActivityData") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setData(text);
                    } else if (actName.equalsIgnoreCase("AttachmentsData") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setAttachmentsData(text);
                    } else if (actName.equalsIgnoreCase("FirstName") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setFirstName(text);
                    } else if (actName.equalsIgnoreCase("LastName") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setLastName(text);
                    } else if (actName.equalsIgnoreCase("Address") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setAddress(text);
                    } else if (actName.equalsIgnoreCase("Site") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setSite(text);
                    } else if (actName.equalsIgnoreCase("Latitude") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setLatitude(text);
                    } else if (actName.equalsIgnoreCase("ListNum") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setListNum(text);
                    } else if (actName.equalsIgnoreCase("Longitude") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setLongitude(text);
                    } else if (actName.equalsIgnoreCase("Phone") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setPhone(text);
                    } else if (actName.equalsIgnoreCase("ExpectedDuration") && isParsingWorkActivity == 1) {
                        try {
                            if (Integer.parseInt(text) >= 0){
                                workActivity.setExpectedDuration(Integer.parseInt(text));
                            }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid ExpectedDuration: " + text);
                        }
                    } else if (actName.equalsIgnoreCase("ActualDuration") && isParsingWorkActivity == 1) {
                        try {
                            if (Integer.parseInt(text) >= 0){
                                workActivity.setActualDuration(Integer.parseInt(text));   
                            }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid ActualDuration: " + text);
                        }
                    } else if (actName.equalsIgnoreCase("ActivityOrdinal") && isParsingWorkActivity == 1) {
                        try {
                            if (Integer.parseInt(text) >= 0){
                                workActivity.setOrdinal(Integer.parseInt(text));
                                }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid ActivityOrdinal: " + text);
                        }
                    } else if (actName.equalsIgnoreCase("ActivityUpdateCount") && isParsingWorkActivity == 1) {
                        try {
                            if (Integer.parseInt(text) >= 0){
                                workActivity.setUpdateCount(Integer.parseInt(text));
                            }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid ActivityUpdateCount: " + text);
                        }

                    } else if (actName.equalsIgnoreCase("ActivityStateName") && isParsingWorkActivity == 1) {
                        try {
                            if (text != null) {
                                // Enum lookup uses the exact constant name, as in parse. An empty
                                // element leaves the state unset and does not mark the activity as
                                // bad.
                                workActivity.setState(WorkActivityStateEnum.valueOf(text));
                            }
                        } catch (IllegalArgumentException e) {
                            LogF.e(TAG, "Invalid ActivityUpdateCount: " + text);
                            // Unlike parse, this only flags the activity. Reading continues, so
                            // later activities are still collected and only this one is left out
                            // at its close.
                            hasBadState = true;
                        }
                    } else if (actName.equalsIgnoreCase("ActivityCodeName") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setActivityCodeName(text);
                    }else if (actName.equalsIgnoreCase("PreviousActivityNum") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setPreviousActivityNum(text);
                    }else if (actName.equalsIgnoreCase("PriorityName") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setPriorityName(text);
                    }else if (actName.equalsIgnoreCase("PromotionName") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setPromotionName(text);
                    }else if (actName.equalsIgnoreCase("PromotionDiscountPercentage") && workActivity != null && isParsingWorkActivity == 1) {
                        try {
                            // Text that Double.parseDouble rejects with NumberFormatException is
                            // logged, and the percentage stays unset.
                            workActivity.setPromotionDiscountPercentage(Double.parseDouble(text));
                        } catch (NumberFormatException e) {
                            LogF.e(TAG, "Invalid discount percentage [" + text + "]. Ignoring.");
                        }
                    }else if (actName.equalsIgnoreCase("IsAccepted") && workActivity != null && isParsingWorkActivity == 1) {
                        // Only "true" in any letter case gives true, and any other text gives
                        // false.
                        if("true".equalsIgnoreCase(text)){
                            workActivity.setIsAccepted(true);
                        }else{
                            workActivity.setIsAccepted(false);
                        }
                    }else if (actName.equalsIgnoreCase("IsAutoAssignable") && workActivity != null && isParsingWorkActivity == 1) {
                        if("true".equalsIgnoreCase(text)){
                            workActivity.setIsAutoAssignable(1);
                        }else{
                            workActivity.setIsAutoAssignable(0);
                        }
                    }else if (actName.equalsIgnoreCase("IsEmergency") && workActivity != null && isParsingWorkActivity == 1) {
                        if("true".equalsIgnoreCase(text)){
                            workActivity.setIsEmergency(1);
                        }else{
                            workActivity.setIsEmergency(0);
                        }
                    } else if (actName.equalsIgnoreCase("AreaName") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setAreaName(text);
                    } else if (actName.equalsIgnoreCase("OrderNum") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setOrderNum(text);
                    } else if (actName.equalsIgnoreCase("AssignedUser") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setAssignedUser(text);
                    } else if (actName.equalsIgnoreCase("CustomerNum") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setCustomerNum(text);
                    } else if (actName.equalsIgnoreCase("SkillNum") && isParsingSkill == 1) {
                        // Values accumulate only between <Skills> and </Skills>, in document
                        // order, with duplicates kept.
                        skillNums.add(text);
                    } else if (actName.equalsIgnoreCase("TemplateNum") && workActivity != null && isParsingWorkActivity == 1) {
                        workActivity.setTemplateNum(text);
                    } else if (actName.equalsIgnoreCase("TravelDistance") && isParsingWorkActivity == 1) {
                        try {
                            // Parsed once into a local and stored only when zero or more.
                            int travelDistance = Integer.parseInt(text);
                            if(travelDistance >= 0){
                                workActivity.setTravelDistance(travelDistance);
                            }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid TravelDistance: " + text);
                        }
                    } else if (actName.equalsIgnoreCase("TravelDuration") && isParsingWorkActivity == 1) {
                        try {
                            int travelDuration = Integer.parseInt(text);
                            if(travelDuration >= 0){
                                workActivity.setTravelDuration(travelDuration);
                            }
                        } catch (NumberFormatException e) {
                            // Catch exception and just log the text value of the tag
                            LogF.e(TAG, "Invalid TravelDuration: " + text);
                        }
                    }

                    // data between <PickupLocation> and </PickupLocation>
                    if (isParsingLocation == 1) {
                        // The same location mapping as parse, applied to the pickupLocation of the
                        // activity now open.
                        if (actName.equalsIgnoreCase("Address")) {
                            pickupLocation.setAddress(text);
                        } else if (actName.equalsIgnoreCase("AptUnit")) {
                            pickupLocation.setAptUnit(text);
                        } else if (actName.equalsIgnoreCase("Email")) {
                            pickupLocation.setEmail(text);
                        } else if (actName.equalsIgnoreCase("FirstName")) {
                            pickupLocation.setFirstName(text);
                        } else if (actName.equalsIgnoreCase("LastName")) {
                            pickupLocation.setLastName(text);
                        } else if (actName.equalsIgnoreCase("Latitude")) {
                            pickupLocation.setLatitude(text);
                        } else if (actName.equalsIgnoreCase("Longitude")) {
                            pickupLocation.setLongitude(text);
                        } else if (actName.equalsIgnoreCase("Phone")) {
                            pickupLocation.setPhone(text);
                        }
                    }
                    // Clearing after each end tag stops text from one element, or one activity,
                    // reaching the next.
                    text = null;
                }

                // The loop runs to END_DOCUMENT, collecting every activity instead of stopping at
                // the first.
                eventType = parser.next();

            }
        } catch (XmlPullParserException e) {
            // On a parse error, the list keeps the activities that closed before it, and the one
            // still open is discarded.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }

        // Always a list, possibly empty, holding only activities whose closing tag was reached
        // without a bad state.
        return workActivities;
    }
}
