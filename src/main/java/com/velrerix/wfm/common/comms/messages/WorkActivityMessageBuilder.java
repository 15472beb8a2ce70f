/*
 * Fills a WorkActivityMessage from a WorkActivity and returns its serialized text. The
 * constructors store the context, the activity and an optional field-value map, and create a fresh
 * message. build copies a small set of activity fields plus the value map and calls the message's
 * build. copyBuild copies a wider set, forces the given payment as PAID, stamps the device push
 * token and the DTA creator, and serializes without custom data. getSerializedCustData reads back
 * from the same message object that the builds fill.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.comms.FcmMessagingService;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.entity.WorkStepStateEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkActivityMessageBuilder
{

    private static final String TAG = "WorkActivityMessageBuilder";

    private WorkActivityMessage mMessage;
    private WorkActivity mActivity;
    private Context mContext;
    /**
     * Extra field values handed to the message in build; the two-argument constructor leaves this
     * null, so build then passes null to addValueMap.
     */
    private HashMap<String, FieldValue> mValueMap;

    public WorkActivityMessageBuilder(Context ctx, WorkActivity activity, HashMap<String, FieldValue> valueMap)
    {
        mContext = ctx;
        mActivity = activity;
        mValueMap = valueMap;
        mMessage = new WorkActivityMessage();
    }
    /**
     * Use this constructor when no field-value map is needed.
     */
    public WorkActivityMessageBuilder(Context ctx, WorkActivity activity)
    {
        mContext = ctx;
        mActivity = activity;
        mMessage = new WorkActivityMessage();
    }


    public String getSerializedCustData()
    {
        return mMessage.getSerializedCustData();
    }


    /**
     * mActivity must be non-null, because every line dereferences it. The payment amount is sent
     * together with the activity's own stored payment state.
     */
    public String build()
    {

        mMessage.setActivityCodeName(mActivity.getActivityCodeName());
        mMessage.setActivityNum(mActivity.getActivityNum());
        mMessage.setAttachmentsData(mActivity.getAttachmentsData());
        mMessage.setOrderNum(mActivity.getOrderNum());
        mMessage.setCustomerNum(mActivity.getCustomerNum());
        mMessage.setTaxiRequest(mActivity.getTaxiRequest());
        mMessage.setTravelDistance(mActivity.getTravelDistance());
        mMessage.setTravelDuration(mActivity.getTravelDuration());
        mMessage.setUpdateCount(mActivity.getUpdateCount());
        mMessage.setWorkSteps(mActivity.getWorkSteps());
        mMessage.setPaymentAmount(mActivity.getPaymentAmount(), mActivity.getPaymentState());
        // This is the only place the field-value map reaches the message; copyBuild does not pass
        // it.
        mMessage.addValueMap(mValueMap);

        return mMessage.build();
    }

    /**
     * The payment argument replaces the activity's stored amount and the state is fixed to PAID;
     * for example, copyBuild(25.0) sends 25.0 as PAID whatever the activity held.
     */
    public String copyBuild(double payment)
    {

        mMessage.setActivityCodeName(mActivity.getActivityCodeName());
        mMessage.setBusinessName(mActivity.getBusinessName());
        mMessage.setActivityNum(mActivity.getActivityNum());
        mMessage.setAttachmentsData(mActivity.getAttachmentsData());
        mMessage.setIsAutoAssignable(mActivity.getIsAutoAssignable());
        mMessage.setCustomerNum(mActivity.getCustomerNum());
        mMessage.setState(mActivity.getStateEnum());


        mMessage.setPaymentAmount(payment, PaymentStateEnum.PAID);
        // Looks up the device registration id through the stored context, so mContext must be
        // usable here; the id is sent as the customer push token.
        String token = FcmMessagingService.getRegistrationId(mContext);
        mMessage.setCustomerPushToken(token);
        mMessage.setCreatedBy(AppTypeEnum.DTA);
        mMessage.setAddress(mActivity.getAddress());
        mMessage.setOrdinal(mActivity.getOrdinal());
        mMessage.setOrderNum(mActivity.getOrderNum());
        mMessage.setEarliestStart(mActivity.getEarliestStart());
        mMessage.setLatestStart(mActivity.getLatestStart());
        mMessage.setCompleteBy(mActivity.getCompleteBy());
        mMessage.setFirstName(mActivity.getFirstName());
        mMessage.setLastName(mActivity.getLastName());
        mMessage.setPhone(mActivity.getPhone());
        mMessage.setLatitude(mActivity.getLatitude());
        mMessage.setLongitude(mActivity.getLongitude());
        List<WorkStep> list = new ArrayList<>();

        // getWorkSteps() must not return null and every step's action name must be non-null. A
        // step whose action name equals Payment, ignoring case, has its state set to COMPLETED on
        // the step object itself.
        for (WorkStep step: mActivity.getWorkSteps())
        {
            if (step.getActionName().equalsIgnoreCase("Payment"))
            {
                step.setState(WorkStepStateEnum.COMPLETED);
            }

            list.add(step);
        }

        mMessage.setWorkSteps(mActivity.getWorkSteps());
        mMessage.setActivityData(mActivity.getData());
        mMessage.setIsEmergency(mActivity.getIsEmergency());



        mMessage.setTravelDistance(mActivity.getTravelDistance());
        mMessage.setTravelDuration(mActivity.getTravelDuration());
        mMessage.setUpdateCount(mActivity.getUpdateCount());
        mMessage.setListNum(mActivity.getListNum());
        mMessage.setAssignedUser(mActivity.getAssignedUser());

        mMessage.setPromotionName(mActivity.getPromotionName());
        mMessage.setPromotionDiscountPercentage(mActivity.getPromotionDiscountPercentage());
        // Unlike build, this serializes without the custom data section.
        return mMessage.buildWithoutCustomData();
    }



}
