/*
 * Turns a work order codes XML string into a list of WorkOrderCode objects, each with its name,
 * number, description, image path, active flag, update count and a list of activity code names. A
 * code is started at each WorkOrderCode start tag and appended at its end tag; in between, end
 * tags copy the latest text into it. A firstGroup flag, false only inside WorkActivityCodeNames,
 * sends each Name element either to the activity code list or to the code's own name. Null input
 * gives an empty list, and an XmlPullParserException or IOException returns the codes finished so
 * far.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.WorkOrderCode;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses work order codes from the XML of a work order codes request
 */
public class WorkOrderCodesParser {
    private static final String TAG = "WorkOrderCodesParser";

    /**
     * Parses work order codes from the XML of a work order codes request.
     * <p/>
     * The XML will look like this:
     * <WorkOrderCodes>
     * <WorkOrderCode>
     * <WorkActivityCodeNames>
     * <Name>DPN Billing Rollover Replacement</Name>
     * </WorkActivityCodeNames>
     * <Name>DPN Bill Rollover Ped</Name>
     * <OrderCodeNum>140000000034</OrderCodeNum>
     * <BusinessName>CoEx List Totals</BusinessName>
     * <Description>DPN Billing Rollover Replacement</Description>
     * <ImagePath/>
     * <IsActive>true</IsActive>
     * <UpdateCount>142</UpdateCount>
     * </WorkOrderCode>
     * <WorkOrderCode>
     * ...
     * </WorkOrderCodes>
     *
     * @param workOrderCodesData The XML string
     * @return The list of work order codes parsed from the XML string
     */
    public List<WorkOrderCode> parse(String workOrderCodesData) {
        WorkOrderCode workOrderCode = null;
        List<WorkOrderCode> workOrderCodes = new ArrayList<>();
        // Replaced for each code at the WorkOrderCode start tag and handed to that code at its end
        // tag.
        List<String> activityCodes = null;
        String text = null;
        // True outside WorkActivityCodeNames. Name and BusinessName are read as the code's own
        // fields only while it is true.
        boolean firstGroup = true;
        if (workOrderCodesData == null) {
            LogF.e(TAG, "parse: Data is null!");
            return workOrderCodes;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(workOrderCodesData));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.START_TAG:
                        // This reset lets an empty element such as <ImagePath/> reach its end tag
                        // with null text, so it is skipped.
                        text = null;
                        if (tag != null && tag.equalsIgnoreCase("WorkOrderCode")) {
                            workOrderCode = new WorkOrderCode();
                            activityCodes = new ArrayList<>();
                        } else if (tag != null && tag.equalsIgnoreCase("WorkActivityCodeNames")) {
                            firstGroup = false;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Both this check and the chain below run on every end tag. A
                        // WorkOrderCode end tag matches none of the branches below.
                        if (tag.equalsIgnoreCase("WorkOrderCode") && workOrderCode != null) {
                            workOrderCode.setActivityCodes(activityCodes);
                            workOrderCodes.add(workOrderCode);
                        }
                        if (tag.equalsIgnoreCase("WorkActivityCodeNames")) {
                            // Leaving the group restores firstGroup, so the Name that follows in
                            // the sample is read as the code's own name.
                            firstGroup = true;
                        } else if (tag.equalsIgnoreCase("Name")) {
                            // In the sample, "DPN Billing Rollover Replacement" sits inside
                            // WorkActivityCodeNames and becomes an activity code name. "DPN Bill
                            // Rollover Ped" follows the group and becomes the code's name.
                            if (workOrderCode != null && text != null && firstGroup) {
                                workOrderCode.setName(text);
                            } else if (workOrderCode != null && activityCodes != null && text != null && firstGroup == false) {
                                activityCodes.add(text);
                            }
                        } else if (tag.equalsIgnoreCase("OrderCodeNum")) {
                            if (workOrderCode != null && text != null) {
                                // Kept as text, so 140000000034 keeps all its digits.
                                workOrderCode.setOrderCodeNum(text);
                            }
                        } else if (tag.equalsIgnoreCase("BusinessName")) {
                            if (workOrderCode != null && text != null && firstGroup) {
                                workOrderCode.setDescription(text);
                            }
                        } else if (tag.equalsIgnoreCase("Description")) {
                            if (workOrderCode != null && text != null) {
                                workOrderCode.setDescription(text);
                            }
                        } else if (tag.equalsIgnoreCase("ImagePath")) {
                            if (workOrderCode != null && text != null) {
                                workOrderCode.setImagePath(text);
                            }
                        } else if (tag.equalsIgnoreCase("IsActive")) {
                            // Only a case-insensitive "true" stores true. Any other text, or null
                            // text, stores false as long as a code is open.
                            if (workOrderCode != null && text != null && text.equalsIgnoreCase("true")) {
                                workOrderCode.setIsActive(true);
                            } else if (workOrderCode != null) {
                                workOrderCode.setIsActive(false);
                            }
                        } else if (tag.equalsIgnoreCase("UpdateCount")) {
                            if (workOrderCode != null && text != null) {
                                // UpdateCount must be a decimal integer, such as 142.
                                // NumberFormatException is not one of the exceptions caught below,
                                // so non-numeric text makes parse throw instead of returning a
                                // list.
                                workOrderCode.setUpdateCount(Integer.parseInt(text));
                            }
                        }
                        break;

                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException pE) {
            LogF.e(TAG, "Caught XmlPullParseException", pE);
        } catch (IOException iE) {
            LogF.e(TAG, "Caught IOException", iE);
        }
        return workOrderCodes;
    }
}
