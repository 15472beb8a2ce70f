/*
 * Models a work order as a mutable bean: identity, customer, timestamps kept as strings,
 * durations, priority, custom fields, attachments, an assigned user and its list of WorkActivity
 * objects. The order state is stored as an int from 0 to 3 and read back as WorkOrderStateEnum
 * through the static toEnum. Three setState overloads take an enum, an int or a constant name.
 * State and update count start at -1 until set, so an order whose state was never set converts to
 * null. The map and list are stored and returned by reference.
 */
package com.velrerix.wfm.common.entity;

import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.logging.LogF;

import java.util.HashMap;
import java.util.List;

public class WorkOrder
{
    private static final String TAG = "WorkOrder";
    private String mAux1;
    private String mAux2;
    private String mAux3;
    private String mAux4;
    private String mAux5;
    private String mOrderNum;
    private String mCreated;
    private String mCompleted;
    private String mClosed;
    private String mCustomerNum;
    private String mCustomerName;
    private String mOrderCodeName;
    private String mOrderData;
    /**
     * Emergency flag as an int, defaulting to 0; setIsEmergency accepts any int.
     */
    private int mIsEmergency = 0;
    private String mPriorityName;
    private int mExpectedDuration = 0;
    /**
     * Stays -1 until an actual duration is set, while the expected duration defaults to 0.
     */
    private int mActualDuration = -1;
    private HashMap<String, DataField> mCustomFields;
    private String mBusinessName;
    private String mTemplateNum;
    /**
     * -1 marks that no state has been set yet; it lies outside 0 to 3, so getStateEnum returns
     * null for it.
     */
    private int mState = -1;
    /**
     * Also -1 until setUpdateCount is called.
     */
    private int mUpdateCount = -1;
    private String mAttachmentsData;
    private String mAssignedUser;
    private List<WorkActivity> mActivities;

    public String getAux1() { return mAux1; }
    public void setAux1(String aux1) { this.mAux1= aux1; }

    public String getAux2() { return mAux2; }
    public void setAux2(String aux2) { this.mAux2= aux2; }

    public String getAux3() { return mAux3; }
    public void setAux3(String aux3) { this.mAux3= aux3; }

    public String getAux4() { return mAux4; }
    public void setAux4(String aux4) { this.mAux4= aux4; }

    public String getAux5() { return mAux5; }
    public void setAux5(String aux5) { this.mAux5= aux5; }

    public String getOrderNum() { return mOrderNum; }
    public String getCreated() { return mCreated; }
    public void setCreated(String created) { this.mCreated = created; }

    public String getClosed() { return mClosed; }
    public void setClosed(String closed) { this.mClosed = closed; }

    public String getCompleted() { return mCompleted; }
    public void setCompleted(String completed) { this.mCompleted = completed; }

    public String getCustomerNum() { return mCustomerNum; }
    public String getCustomerName() { return mCustomerName; }
    public String getOrderData() { return mOrderData; }
    public String getOrderCodeName() { return mOrderCodeName; }

    public int getIsEmergency() { return mIsEmergency; }
    public String getPriorityName() { return mPriorityName; }
    public String getBusinessName() { return mBusinessName; }
    /**
     * Returns the stored map itself, so changes the caller makes show up in this order.
     */
    public HashMap<String, DataField> getCustomFields() { return mCustomFields; }

    public int getExpectedDuration() { return mExpectedDuration; }
    public int getActualDuration() { return mActualDuration; }

    public int getUpdateCount() { return mUpdateCount; }

    public int getState() { return mState; }

    public String getAttachmentsData() { return mAttachmentsData; }
    public WorkOrderStateEnum getStateEnum()
    {
        return toEnum(mState);
    }

    public String getAssignedUser() { return mAssignedUser; }

    public List<WorkActivity> getActivities() { return mActivities; }

    public void setOrderNum(String orderNum) { this.mOrderNum = orderNum; }
    public void setCustomerNum(String customerNum) { this.mCustomerNum = customerNum; }
    public void setCustomerName(String customerName) { this.mCustomerName = customerName; }

    public void setCustomFields(HashMap<String, DataField> customFields) { this.mCustomFields = customFields; }


    public void setExpectedDuration(int expectedDuration) { this.mExpectedDuration = expectedDuration; }
    public void setActualDuration(int actualDuration) { this.mActualDuration = actualDuration; }

    public void setUpdateCount(int updateCount)
    {
        this.mUpdateCount= updateCount;
    }

    public void setOrderData(String orderData) { this.mOrderData = orderData; }
    public void setOrderCodeName(String orderCodeName) { this.mOrderCodeName = orderCodeName; }

    public void setIsEmergency(int isEmergency) {
        this.mIsEmergency = isEmergency;
    }

    public void setPriorityName(String priorityName) { this.mPriorityName= priorityName; }
    public void setBusinessName(String businessName) { this.mBusinessName = businessName; }

    /**
     * Stores the ordinal, which toEnum reads back because PENDING, READY, COMPLETED and CLOSED are
     * declared as 0 to 3; a null argument throws NullPointerException.
     */
    public void setState(WorkOrderStateEnum workOrderStateEnum)
    {
        this.mState = workOrderStateEnum.ordinal();
    }

    /**
     * Accepts only 0 to 3. Any other value, for example 5, is logged and ignored, so mState keeps
     * its previous value, which may still be -1.
     */
    public void setState(int state)
    {
        if ((state == 0) || (state == 1) || (state == 2) || (state == 3)) {
            this.mState = state;
        } else {
            LogF.e(TAG, "setState: Invalid value [" + state + "]");
        }
    }

    /**
     * Looks up the exact, case-sensitive constant name, so "READY" sets mState to 1. An unknown
     * name is logged and leaves the state unchanged. A null name makes valueOf throw
     * NullPointerException, which this catch does not handle.
     */
    public void setState(String stateName) {
        try {
            this.mState = WorkOrderStateEnum.valueOf(stateName).ordinal();
        } catch (IllegalArgumentException iae) {
            LogF.e(TAG, "Invalud order state name: " + stateName);
        }
    }

    public void setAssignedUser(String assignedUser) { this.mAssignedUser = assignedUser; }
    public void setAttachmentsData(String attachmentsData)
    {
        this.mAttachmentsData= attachmentsData;
    }

    /**
     * Converts the int code to its enum: 2 gives COMPLETED. The unset default -1, or any other
     * value outside 0 to 3, logs an error and returns null.
     */
    public static WorkOrderStateEnum toEnum(int state)
    {
        WorkOrderStateEnum workOrderState;

        switch (state) {
            case 0: workOrderState = WorkOrderStateEnum.PENDING; break;
            case 1: workOrderState = WorkOrderStateEnum.READY; break;
            case 2: workOrderState = WorkOrderStateEnum.COMPLETED; break;
            case 3: workOrderState = WorkOrderStateEnum.CLOSED; break;
            default:
                LogF.e(TAG, "Invalid work order state: " + state);
                workOrderState = null;
        }

        return workOrderState;
    }

    public String getTemplateNum() { return mTemplateNum; }

    /**
     * An order counts as a template whenever mTemplateNum is non-null; setTemplateNum(null) clears
     * that.
     */
    public boolean getIsTemplate() {
        return mTemplateNum != null;
    }

    public void setTemplateNum(String templateNum) {
        this.mTemplateNum = templateNum;
    }

    public void setActivities(List<WorkActivity> activities) {
        this.mActivities = activities;
    }
}
