/*
 * Reads one WorkOrder from its XML and fills only the order-level fields, skipping everything
 * inside WorkActivities and Tasks. A depth counter rises at each WorkActivities or Tasks start tag
 * and falls at their end tags, and an order field is accepted only while the depth is zero. Nested
 * tags with the same names, such as OrderNum, Created or ExpectedDuration inside a WorkActivity,
 * therefore cannot overwrite the order's values. Parsing returns as soon as the WorkOrder end tag
 * is reached. Null input, or XML with no WorkOrder start tag, gives null.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a work order from the XML of a work order response
 */
public class WorkOrderParser {
    private static final String TAG = "WorkOrderParser";

    /**
     * Parses a work order from the XML of a work order response.
     * <p/>
     * The XML will look like this:
     * <WorkOrder>
     * <OrderNum>WFM-3</OrderNum>
     * <CustomerNum>O4487116</CustomerNum>
     * <OrderData/>
     * <OrderCodeName>Move Order</OrderCodeName>
     * <PriorityName>High</PriorityName>
     * <IsEmergency>false</IsEmergency>
     * <BusinessName>ACME Testing</BusinessName>
     * <Created/>
     * <Completed/>
     * <Closed/>
     * <OrderStateName>Open</OrderStateName>
     * <OrderUpdateCount>51970</OrderUpdateCount>
     * <ExpectedDuration>8</ExpectedDuration>
     * <ActualDuration/>
     * <AssignedUser/>
     * <AttachmentsData/>
     * <WorkActivities>
     * <WorkActivity>
     * <OrderNum>WFM-3</OrderNum>
     * <ActivityNum>WFM-4</ActivityNum>
     * <Name>Install Inside Gas Inlet</Name>
     * <Instructions>Add an inlet to the house.</Instructions>
     * <Plans>Add an inlet to the house.</Plans>
     * <Employee/>
     * <ActivityStateName>Pending</ActivityStateName>
     * <Created/>
     * <Accepted/>
     * <Enroute/>
     * <Arrived/>
     * <EquipmentAttached/>
     * <Completed/>
     * <Closed/>
     * <ExpectedDuration/>
     * <ActualDuration/>
     * <ReasonName/>
     * <ResolutionName/>
     * <FollowupScheduledDate/>
     * <FollowupFlag>false</FollowupFlag>
     * <FollowupDuration>0</FollowupDuration>
     * <SysRemarks/>
     * <PropertyData>{}</PropertyData>
     * <Properties/>
     * <Tasks>
     * <WorkTask>
     * <Properties>{}</Properties>
     * <ActivityNum>WFM-4</ActivityNum>
     * <ResourceNum>1047021</ResourceNum>
     * <RequirementTypeName>MATERIAL</RequirementTypeName>
     * <FulfillmentStateName/>
     * <MinimumQuantity>2.000000</MinimumQuantity>
     * <ActualQuantity/>
     * <BillingReferenceNum/>
     * <CategoryName>PLB</CategoryName>
     * <SubCategoryName>PIP</SubCategoryName>
     * <ItemName>82834343</ItemName>
     * <FulfillmentSequence>0</FulfillmentSequence>
     * <Employee/>
     * <Remarks2/>
     * </WorkTask>
     * <WorkTask>
     * <Properties>{}</Properties>
     * <ActivityNum>WFM-4</ActivityNum>
     * <ResourceNum>1047022</ResourceNum>
     * <RequirementTypeName>LABOR</RequirementTypeName>
     * <FulfillmentStateName/>
     * <MinimumQuantity>4.000000</MinimumQuantity>
     * <ActualQuantity/>
     * <BillingReferenceNum/>
     * <CategoryName>SRVC</CategoryName>
     * <SubCategoryName>GAS</SubCategoryName>
     * <ItemName>A7 03</ItemName>
     * <FulfillmentSequence>0</FulfillmentSequence>
     * <Employee/>
     * <Remarks2/>
     * </WorkTask>
     * </Tasks>
     * <TaxRate/>
     * </WorkActivity>
     * <WorkActivity>
     * ...
     * </WorkActivity>
     * </WorkActivities>
     * </WorkOrder>
     *
     * @param orderData The XML string
     * @return The work order parsed from the XML string
     */
    public WorkOrder parse(String orderData) {
        // Stays null until a WorkOrder start tag is seen, and every setter below is guarded by a
        // null check on it.
        WorkOrder order = null;
        String text = null;
        // Nesting level within WorkActivities and Tasks; 0 means the current element belongs to
        // the order itself.
        int depth = 0;
        if (orderData == null) {
            LogF.e(TAG, "parse: Data is null!");
            return null;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(orderData));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.START_TAG:
                        if (tag != null && tag.equalsIgnoreCase("WorkOrder")) {
                            order = new WorkOrder();
                        } else if ((tag != null && tag.equalsIgnoreCase("WorkActivities")) ||
                                (tag != null && tag.equalsIgnoreCase("Tasks"))) {
                            // Worked through the sample: <WorkActivities> raises depth to 1, each
                            // <Tasks> inside a WorkActivity raises it to 2, </Tasks> lowers it to
                            // 1 and </WorkActivities> back to 0. Order-level tags that follow the
                            // activities would then be read again.
                            ++depth;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("WorkOrder")) {
                            // Returning here ends parsing at the first WorkOrder end tag, so
                            // nothing after it in the string is read.
                            return order;
                        } else if (tag.equalsIgnoreCase("WorkActivities")) {
                            // The guard keeps depth from going below zero when an end tag arrives
                            // whose start tag was not counted.
                            if (depth > 0) {
                                --depth;
                            }
                        } else if (tag.equalsIgnoreCase("Tasks")) {
                            if (depth > 0) {
                                --depth;
                            }
                        } else if (tag.equalsIgnoreCase("OrderNum") && depth == 0) {
                            if (order != null) {
                                // At depth 0 this is the order's own OrderNum. The WorkActivity
                                // copy, also WFM-3 in the sample, arrives at depth 1 and is
                                // ignored.
                                order.setOrderNum(text);
                            }
                        } else if (tag.equalsIgnoreCase("CustomerNum") && depth == 0) {
                            if (order != null) {
                                order.setCustomerNum(text);
                            }
                        } else if (tag.equalsIgnoreCase("OrderData") && depth == 0) {
                            if (order != null) {
                                order.setOrderData(text);
                            }
                        } else if (tag.equalsIgnoreCase("OrderCodeName") && depth == 0) {
                            if (order != null) {
                                order.setOrderCodeName(text);
                            }
                        } else if (tag.equalsIgnoreCase("PriorityName") && depth == 0) {
                            if (order != null) {
                                order.setPriorityName(text);
                            }
                        } else if (tag.equalsIgnoreCase("IsEmergency") && depth == 0) {
                            // Calling equalsIgnoreCase on the literal accepts null text, which
                            // stores 0 like any text other than "true".
                            if ("true".equalsIgnoreCase(text)) {
                                if (order != null) {
                                    // Stored as an int, 1 for "true" and 0 otherwise.
                                    order.setIsEmergency(1);
                                }
                            } else {
                                if (order != null) {
                                    order.setIsEmergency(0);
                                }
                            }
                        } else if (tag.equalsIgnoreCase("BusinessName") && depth == 0) {
                            if (order != null) {
                                order.setBusinessName(text);
                            }
                        } else if (tag.equalsIgnoreCase("Created") && depth == 0) {
                            if (order != null) {
                                // The text is handed to DateHelper.localW3CDateTime, and its
                                // result is stored. The same conversion is used for Completed and
                                // Closed.
                                order.setCreated(DateHelper.localW3CDateTime(text));
                            }
                        } else if (tag.equalsIgnoreCase("Completed") && depth == 0) {
                            if (order != null) {
                                order.setCompleted(DateHelper.localW3CDateTime(text));
                            }
                        } else if (tag.equalsIgnoreCase("Closed") && depth == 0) {
                            if (order != null) {
                                order.setClosed(DateHelper.localW3CDateTime(text));
                            }
                        } else if (tag.equalsIgnoreCase("OrderStateName") && depth == 0) {
                            if (order != null) {
                                order.setState(text);
                            }
                        } else if (tag.equalsIgnoreCase("OrderUpdateCount") && depth == 0) {
                            if (order != null) {
                                // OrderUpdateCount must be a decimal integer, 51970 in the sample.
                                // A NumberFormatException from parseInt is not caught in this
                                // method and passes to the caller.
                                order.setUpdateCount(Integer.parseInt(text));
                            }
                        } else if (tag.equalsIgnoreCase("ExpectedDuration") && depth == 0) {
                            if (order != null) {
                                // Parsed the same way, so 8 in the sample becomes the int 8.
                                order.setExpectedDuration(Integer.parseInt(text));
                            }
                        } else if (tag.equalsIgnoreCase("ActualDuration") && depth == 0) {
                            // Unlike the two counts above, this branch checks text for null before
                            // parseInt, so an element that reaches here with null text is skipped.
                            if (order != null && text != null) {
                                order.setActualDuration(Integer.parseInt(text));
                            }
                        } else if (tag.equalsIgnoreCase("AssignedUser") && depth == 0) {
                            if (order != null) {
                                order.setAssignedUser(text);
                            }
                        } else if (tag.equalsIgnoreCase("AttachmentsData") && depth == 0) {
                            if (order != null) {
                                order.setAttachmentsData(text);
                            }
                        } else if (tag.equalsIgnoreCase("TemplateNum") && depth == 0) {
                            if(order != null) {
                                // TemplateNum does not appear in the sample, but it is read at
                                // order level like the other text fields.
                                order.setTemplateNum(text);
                            }
                        }
                        // Cleared after every end tag so a later end tag does not reuse this
                        // element's text.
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
        // Reached when the document ends without a WorkOrder end tag, after a caught exception, or
        // when no WorkOrder was present, in which case it is null.
        return order;
    }
}
