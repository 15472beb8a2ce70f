/*
 * Plain mutable holder for one feedback entry: the activity, order, user and reply target it
 * refers to, its recipients, a message, attachment data, a rating and eight optional metric
 * scores. Each field is private and is reached only through a matching getter and setter with no
 * checks. Any value, including null, is stored as given and read back unchanged.
 */
package com.velrerix.wfm.common.entity;

public class Feedback {

    /**
     * Identifier fields are all kept as strings, and nothing here validates them or relates them
     * to one another.
     */
    private String mActivityNum;
    private String mAttachmentsData;
    /**
     * The creation time is held as text, not as a date, so parsing and formatting are left to
     * whoever fills or reads the object.
     */
    private String mCreated;
    private String mFeedbackNum;
    private String mMessage;
    private String mOrderNum;
    /**
     * This is a primitive int, so an unset rating reads as 0 and cannot be told apart from an
     * explicit 0, unlike the nullable metrics below.
     */
    private int mRating;
    private String mReplyTo;
    /**
     * Any number of recipients share this one string; no splitting or joining is done here.
     */
    private String mRecipientIDs;
    private String mUserID;
    /**
     * The eight metrics are Integer, so each can be null when not supplied; unboxing a null one
     * into an int throws NullPointerException.
     */
    private Integer mMetric1;
    private Integer mMetric2;
    private Integer mMetric3;
    private Integer mMetric4;
    private Integer mMetric5;
    private Integer mMetric6;
    private Integer mMetric7;
    private Integer mMetric8;

    public String getActivityNum() {
        return mActivityNum;
    }

    public void setActivityNum(String activityNum) {
        this.mActivityNum = activityNum;
    }

    public String getAttachmentsData() {
        return mAttachmentsData;
    }

    public void setAttachmentsData(String attachmentsData) {
        this.mAttachmentsData = attachmentsData;
    }

    public String getCreated() {
        return mCreated;
    }

    public void setCreated(String created) {
        this.mCreated = created;
    }

    public String getFeedbackNum() {
        return mFeedbackNum;
    }

    public void setFeedbackNum(String feedbackNum) {
        this.mFeedbackNum = feedbackNum;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getOrderNum() {
        return mOrderNum;
    }

    public void setOrderNum(String orderNum) {
        this.mOrderNum = orderNum;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        this.mRating = rating;
    }

    public String getReplyTo() {
        return mReplyTo;
    }

    public void setReplyTo(String replyTo) {
        this.mReplyTo = replyTo;
    }

    public String getRecipientIDs() {
        return mRecipientIDs;
    }

    public void setRecipientIDs(String recipientIDs) {
        this.mRecipientIDs = recipientIDs;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String userID) {
        this.mUserID = userID;
    }

    public Integer getMetric1() {
        return mMetric1;
    }

    public void setMetric1(Integer metric1) {
        this.mMetric1 = metric1;
    }

    public Integer getMetric2() {
        return mMetric2;
    }

    public void setMetric2(Integer metric2) {
        this.mMetric2 = metric2;
    }

    public Integer getMetric3() {
        return mMetric3;
    }

    public void setMetric3(Integer metric3) {
        this.mMetric3 = metric3;
    }

    public Integer getMetric4() {
        return mMetric4;
    }

    public void setMetric4(Integer metric4) {
        this.mMetric4 = metric4;
    }

    public Integer getMetric5() {
        return mMetric5;
    }

    public void setMetric5(Integer metric5) {
        this.mMetric5 = metric5;
    }

    public Integer getMetric6() {
        return mMetric6;
    }

    public void setMetric6(Integer metric6) {
        this.mMetric6 = metric6;
    }

    public Integer getMetric7() {
        return mMetric7;
    }

    public void setMetric7(Integer metric7) {
        this.mMetric7 = metric7;
    }

    public Integer getMetric8() {
        return mMetric8;
    }

    public void setMetric8(Integer metric8) {
        this.mMetric8 = metric8;
    }
}
