/*
 * Turns a work activity codes XML string into a list of WorkActivityCode objects in one pass of an
 * XmlPullParser. Each TEXT event is held in a local variable, and the end tag that follows copies
 * it into the code being built. A WorkActivityCode start tag begins a new code with empty action
 * and skill lists; its end tag attaches those lists and appends the code. A firstGroup flag is
 * false only between the WorkActionNames tags, and it decides whether a Name element is the code's
 * own name or one of its actions. Null input, an XmlPullParserException or an IOException yields
 * the codes gathered so far instead of an exception.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.ActivityModelEnum;
import com.velrerix.wfm.common.entity.AutoAssignMethodEnum;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkActivityStateProgressionTypeEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses work activity codes from the XML of a work activity codes request
 */
public class WorkActivityCodesParser {
    private static final String TAG = "WorkActivityCodesParser";

    /**
     * Parses work activity codes from the XML of a work activity codes request.
     * <p/>
     * The XML will look like this:
     * <WorkActivityCodes>
     *   <WorkActivityCode>
     *     <WorkActionNames>
     *       <Name>Install Outside Natural Gas In</Name>
     *     </WorkActionNames>
     *     <SkillNames>
     *       <SkillName>Natural Gas Install</SkillName>
     *     </SkillNames>
     *     <ActivityStateProgressionName>Construction</ActivityStateProgressionName>
     *     <ActivityCodeNum>5182400000280</ActivityCodeNum>
     *     <AutoAssignMethodName>GPS</AutoAssignMethodName>
     *     <Name>Install Outside Natural Gas In</Name>
     *     <BusinessName>NAT GAS INSTALLATION</BusinessName>
     *     <CostNum>3.6</CostNum>
     *     <Description>ROUGH-IN GAS WORK</Description>
     *     <EnableZoom>false</EnableZoom>
     *     <ExpectedDuration>180</ExpectedDuration>
     *     <ImagePath/>
     *     <IsActive>true</IsActive>
     *     <IsAutoAssignable>false</IsAutoAssignable>
     *     <ShowOnVmedico>true</ShowOnVmedico>
     *     <ShowOnConcierr>false</ShowOnConcierr>
     *     <ShowAcceptance>false</ShowAcceptance>
     *     <IsTravellable>true</IsTravellable>
     *     <RegionNum>49</RegionNum>
     *     <RequiresDelivery>true</RequiresDelivery>
     *     <UpdateCount>271</UpdateCount>
     *   </WorkActivityCode>
     *   <WorkActivityCode>
     *   ...
     * </WorkActivityCodes>
     *
     * @param workActivityCodesData The XML string
     * @return The list of work activity codes parsed from the XML string
     */
    public List<WorkActivityCode> parse(String workActivityCodesData) {
        // Returned on every path that reaches a return. It stays empty for null input and keeps
        // the completed codes when parsing stops on a caught XML or read error.
        List<WorkActivityCode> workActivityCodes = new ArrayList<>();
        // The code under construction, null until the first WorkActivityCode start tag. The null
        // checks in the field branches skip any text that arrives before it.
        WorkActivityCode workActivityCode = null;
        // These per-code lists are replaced at each WorkActivityCode start tag, so one code's
        // skills and actions are not carried into the next code.
        List<String> skills = null;
        List<String> actions = null;
        // Holds the most recent TEXT event, which the next end tag reads. It is cleared at every
        // start and end tag.
        String text = null;
        // True outside a WorkActionNames element. Name, BusinessName, CostNum and RegionNum count
        // as the code's own fields only while it is true; a Name read while it is false becomes an
        // action.
        boolean firstGroup = true;
        if (workActivityCodesData == null) {
            LogF.e(TAG, "parse: Data is null!");
            return workActivityCodes;
        }
        // Only XmlPullParserException and IOException are caught below. Any other exception thrown
        // inside the loop passes out of parse to the caller.
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace processing on, getName returns the local name, so a prefixed tag
            // still matches the plain names compared below.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(workActivityCodesData));
            // The parser begins on START_DOCUMENT. The loop handles the current event and calls
            // next() at the bottom, so every event, the first included, passes through the switch
            // once.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for TEXT events, so tag is compared only under START_TAG
                // and END_TAG, where it holds the element name.
                String tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        // Whitespace between tags is also a TEXT event, so text can hold
                        // indentation. Because the start-tag case resets text, an empty element
                        // such as <ImagePath/> still reaches its end tag with null text.
                        text = parser.getText();
                        break;

                    case XmlPullParser.START_TAG:
                        text = null;
                        // equalsIgnoreCase means any casing of WorkActivityCode also opens a new
                        // code, and the same holds for every tag compared in this method.
                        if (tag != null && tag.equalsIgnoreCase("WorkActivityCode")) {
                            workActivityCode = new WorkActivityCode();
                            actions = new ArrayList<>();
                            skills = new ArrayList<>();
                        } else if (tag != null && tag.equalsIgnoreCase("WorkActionNames")) {
                            // Marks the start of the action group. Nested Name elements go to
                            // actions until the matching end tag sets the flag back to true.
                            firstGroup = false;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Finishing a code attaches the action and skill lists collected since its
                        // start tag and appends the code to the result.
                        if (tag.equalsIgnoreCase("WorkActivityCode") && workActivityCode != null) {
                            workActivityCode.setActions(actions);
                            workActivityCode.setSkills(skills);
                            workActivityCodes.add(workActivityCode);
                        }
                        // This chain is separate from the check above. A WorkActivityCode end tag
                        // therefore matches none of the branches below and only reaches the text
                        // reset.
                        if (tag.equalsIgnoreCase("WorkActionNames")) {
                            firstGroup = true;
                        } else if (tag.equalsIgnoreCase("ActivityStateProgressionName")) {
                            if (workActivityCode != null && text != null) {
                                WorkActivityStateProgressionTypeEnum progressionType = WorkActivityStateProgressionTypeEnum.DEFAULT;
                                try {
                                    // Enum.valueOf needs the exact constant name, case included,
                                    // so Construction from the sample resolves only if a constant
                                    // has exactly that spelling. Any other text is logged and
                                    // DEFAULT is kept.
                                    progressionType = Enum.valueOf(WorkActivityStateProgressionTypeEnum.class, text);
                                } catch (IllegalArgumentException e) {
                                    LogF.e(TAG, "Invalid activity state progression name: " + text);
                                }
                                workActivityCode.setProgressionType(progressionType);
                            } else { // No text value, fall back to the default
                                workActivityCode.setProgressionType(WorkActivityStateProgressionTypeEnum.DEFAULT);
                            }
                        } else if (tag.equalsIgnoreCase("ActivityModel")) {
                            if (workActivityCode != null && text != null) {
                                ActivityModelEnum activityModel = ActivityModelEnum.DEFAULT;
                                try {
                                    // Same exact-name rule as the progression type: an unknown
                                    // model name is logged and DEFAULT is stored.
                                    activityModel = Enum.valueOf(ActivityModelEnum.class, text);
                                } catch (IllegalArgumentException e) {
                                    LogF.e(TAG, "Invalid activity model: " + text);
                                }
                                workActivityCode.setActivityModel(activityModel);
                            } else { // No text value, fall back to the default
                                workActivityCode.setActivityModel(ActivityModelEnum.DEFAULT);
                            }
                        } else if (tag.equalsIgnoreCase("ActivityCodeNum")) {
                            if (workActivityCode != null && text != null) {
                                // Kept as the raw string, so a long value such as 5182400000280
                                // keeps all its digits without any numeric conversion.
                                workActivityCode.setActCodeNum(text);
                            }
                        } else if (tag.equalsIgnoreCase("AutoAssignMethodName")) {
                            if (workActivityCode != null && text != null) {
                                AutoAssignMethodEnum autoAssignMethod = AutoAssignMethodEnum.DEFAULT;
                                try {
                                    // The lookup is case-sensitive, so GPS from the sample
                                    // resolves only to a constant with that exact name. Other text
                                    // logs and stores DEFAULT.
                                    autoAssignMethod = Enum.valueOf(AutoAssignMethodEnum.class, text);
                                } catch (IllegalArgumentException e) {
                                    LogF.e(TAG, "Invalid auto assignment method: " + text);
                                }
                                workActivityCode.setAutoAssignMethod(autoAssignMethod);
                            } else { // No text value, fall back to the default
                                workActivityCode.setAutoAssignMethod(AutoAssignMethodEnum.DEFAULT);
                            }
                        } else if (tag.equalsIgnoreCase("Name")) {
                            // Worked example from the sample: the first Name sits inside
                            // WorkActionNames while firstGroup is false, so it becomes an action.
                            // The second Name follows the group after firstGroup has returned to
                            // true, so it becomes the code's name, even though both hold the same
                            // text.
                            if (workActivityCode != null && text != null && firstGroup) {
                                workActivityCode.setName(text);
                            } else if (workActivityCode != null && text != null && firstGroup == false) {
                                actions.add(text);
                            }
                        } else if (tag.equalsIgnoreCase("SkillName")) {
                            if (workActivityCode != null && text != null) {
                                // SkillName is its own tag, so skills need no group flag. Each
                                // SkillName inside the current code is appended in document order.
                                skills.add(text);
                            }
                        } else if (tag.equalsIgnoreCase("BusinessName")) {
                            // Guarded by firstGroup, so a BusinessName nested in WorkActionNames
                            // is ignored. The same guard applies to CostNum and RegionNum.
                            if (workActivityCode != null && text != null && firstGroup) {
                                workActivityCode.setBusinessName(text);
                            }
                        } else if (tag.equalsIgnoreCase("CostNum")) {
                            if (workActivityCode != null && text != null && firstGroup) {
                                // Stored as text, so 3.6 from the sample is kept as the string
                                // with no floating-point conversion.
                                workActivityCode.setCostNum(text);
                            }
                        } else if (tag.equalsIgnoreCase("Description")) {
                            if (workActivityCode != null && text != null) {
                                // A repeated Description overwrites the earlier one, so the last
                                // one in the code wins.
                                workActivityCode.setDescription(text);
                            }
                        } else if (tag.equalsIgnoreCase("ConfigData")) {
                            if (workActivityCode != null && text != null) {
                                workActivityCode.setConfigData(text);
                            }
                        } else if (tag.equalsIgnoreCase("EnableZoom")) {
                            // Only a case-insensitive "true" sets the flag. Text such as false,
                            // yes or 1 stores false, and so does an empty element.
                            if (workActivityCode != null && text != null && text.equalsIgnoreCase("true")) {
                                workActivityCode.setEnableZoom(true);
                            } else {
                                workActivityCode.setEnableZoom(false);
                            }
                        } else if (tag.equalsIgnoreCase("ExpectedDuration")) {
                            if (workActivityCode != null && text != null) {
                                // parseInt throws NumberFormatException on non-numeric text such
                                // as "180.5". That is logged and the duration is left unset.
                                try {
                                    workActivityCode.setExpectedDuration(Integer.parseInt(text));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid expected duration: " + text);
                                }
                            }
                        } else if (tag.equalsIgnoreCase("ImagePath")) {
                            if (workActivityCode != null && text != null) {
                                // The sample's <ImagePath/> reaches this point with null text, so
                                // the image path is left unset.
                                workActivityCode.setImagePath(text);
                            }
                        } else if (tag.equalsIgnoreCase("IsActive")) {
                            if (workActivityCode != null && text != null && text.equalsIgnoreCase("true")) {
                                workActivityCode.setIsActive(true);
                            } else {
                                workActivityCode.setIsActive(false);
                            }
                        } else if (tag.equalsIgnoreCase("IsAutoAssignable")) {
                            if (workActivityCode != null && text != null && text.equalsIgnoreCase("true")) {
                                // Stored as an int, 1 for "true" and 0 for anything else, unlike
                                // the boolean setters around it.
                                workActivityCode.setIsAutoAssignable(1);
                            } else {
                                workActivityCode.setIsAutoAssignable(0);
                            }
                        } else if (tag.equalsIgnoreCase("ShowOnVmedico")) {
                            if (workActivityCode != null && text != null && text.equalsIgnoreCase("true")) {
                                // Same rule as EnableZoom: only a case-insensitive "true" stores
                                // true.
                                workActivityCode.setShowOnVmedico(true);
                            } else {
                                workActivityCode.setShowOnVmedico(false);
                            }
                        } else if (tag.equalsIgnoreCase("ShowOnConcierr")) {
                            if (workActivityCode != null && text != null && text.equalsIgnoreCase("true")) {
                                workActivityCode.setShowOnConcierr(true);
                            } else {
                                workActivityCode.setShowOnConcierr(false);
                            }
                        } else if (tag.equalsIgnoreCase("ShowAcceptance")) {
                            if (workActivityCode != null && text != null && text.equalsIgnoreCase("true")) {
                                workActivityCode.setShowAcceptance(true);
                            } else {
                                workActivityCode.setShowAcceptance(false);
                            }
                        } else if (tag.equalsIgnoreCase("IsTravellable")) {
                            if (workActivityCode != null && text != null && text.equalsIgnoreCase("true")) {
                                // Also stored as an int, 1 or 0, with the same test on the text.
                                workActivityCode.setIsTravellable(1);
                            } else {
                                workActivityCode.setIsTravellable(0);
                            }
                        } else if (tag.equalsIgnoreCase("RegionNum")) {
                            if (workActivityCode != null && text != null && firstGroup) {
                                // Kept as text, so 49 from the sample is stored as the string.
                                workActivityCode.setRegionNum(text);
                            }
                        } else if (tag.equalsIgnoreCase("RequiresDelivery")) {
                            // Same true-only rule as the other boolean tags.
                            if (workActivityCode != null && text != null && text.equalsIgnoreCase("true")) {
                                workActivityCode.setRequiresDelivery(true);
                            } else {
                                workActivityCode.setRequiresDelivery(false);
                            }
                        } else if (tag.equalsIgnoreCase("UpdateCount")) {
                            if (workActivityCode != null && text != null) {
                                // Same as ExpectedDuration: non-numeric text is logged and the
                                // count is left unset.
                                try {
                                    workActivityCode.setUpdateCount(Integer.parseInt(text));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Invalid update count: " + text);
                                }
                            }
                        }
                        // Clearing after every end tag keeps an element's text from being read
                        // again by an enclosing end tag with no text of its own, such as
                        // </WorkActionNames> directly after </Name>.
                        text = null;
                        break;

                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException pE) {
            LogF.e(TAG, "Caught XmlPullParseException", pE);
        } catch (IOException iE) {
            LogF.e(TAG, "Caught IOException", iE);
        }
        return workActivityCodes;
    }
}
