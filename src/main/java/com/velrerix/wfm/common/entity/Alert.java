/*
 * Mutable record of one alert: the user, activity, reminder, template and customer numbers it is
 * for, its type name, raised and acknowledged times, free data, message, coordinates and a
 * high-priority flag. Times and coordinates are kept as the strings they were set with and are
 * never parsed here. getAlertType is the one method with logic, turning the stored type name into
 * an AlertTypeEnum.
 */
package com.velrerix.wfm.common.entity;

import com.velrerix.wfm.common.logging.LogF;

    public class Alert {

        private String mAlertID;
        private String mAlertTypeName;
        private String mForUserID;
        private String mForActivityNum;
        private String mAckAt;
        private String mRaisedAt;
        private String mData;
        /**
         * Defaults to false until setIsHighPriority is called.
         */
        private boolean mIsHighPriority;
        /**
         * Latitude and longitude are plain strings, so any numeric check or conversion is left to
         * the code that reads them.
         */
        private String mLatitude;
        private String mLongitude;

        private String mForReminderNum;
        private String mForTemplateNum;
        private String mForCustomerNum;
        private String mMessage;

        /**
         * Every field starts null, or false for the priority flag, until the setters fill them one
         * by one.
         */
        public Alert() {
        }

        public void setAlertID(String alertID) {
            mAlertID = alertID;
        }

        public void setAlertTypeName(String alertTypeName) {
            mAlertTypeName = alertTypeName;
        }

        public void setForUserID(String forUserID) {
            mForUserID = forUserID;
        }

        public void setForActivityNum(String forActivityNum) {
            mForActivityNum = forActivityNum;
        }

        /**
         * Stores into mAckAt, the field read back by getAcknowledgedAt.
         */
        public void setAcknowledgedAt(String ackAt) {
            mAckAt = ackAt;
        }

        public void setRaisedAt(String raisedAt) {
            mRaisedAt = raisedAt;
        }

        public void setData(String data) {
            mData = data;
        }

        public void setIsHighPriority(boolean isHighPriority) {
            mIsHighPriority = isHighPriority;
        }

        public void setLatitude(String latitude) { mLatitude = latitude; }

        public void setLongitude(String longitude) { mLongitude = longitude; }

        public void setForCustomerNum(String forCustomerNum) {
            mForCustomerNum = forCustomerNum;
        }

        public void setForReminderNum(String forReminderNum) {
            mForReminderNum = forReminderNum;
        }

        public void setForTemplateNum(String forTemplateNum) {
            mForTemplateNum = forTemplateNum;
        }

        public void setMessage(String message) {
            mMessage = message;
        }

        public String getAlertID() {
            return mAlertID;
        }

        public String getAlertTypeName() {
            return mAlertTypeName;
        }

        /**
         * The stored name must match a constant exactly, case included: "REMINDER" gives REMINDER,
         * while "reminder" or an unknown name throws inside valueOf, is logged and yields null. A
         * null name is logged and yields null before valueOf is tried, so callers must handle null
         * in both cases.
         */
        public AlertTypeEnum getAlertType() {
            AlertTypeEnum result = null;
            if (null == mAlertTypeName) {
                LogF.e( "getAlertType", "AlertTypeName is null!");
                return null;
            }

            try {
                result = AlertTypeEnum.valueOf(mAlertTypeName);
            }
            catch(IllegalArgumentException ex) {
                result = null;
                LogF.e("getAlertType", "Unknown alert type name [" + mAlertTypeName + "]");
            }

            return result;
        }

        public String getForUserID() {
            return mForUserID;
        }

        public String getForActivityNum() {
            return mForActivityNum;
        }

        public String getAcknowledgedAt() {
            return mAckAt;
        }

        public String getRaisedAt() {
            return mRaisedAt;
        }

        public String getData() {
            return mData;
        }

        public boolean getIsHighPriority() {
            return mIsHighPriority;
        }

        public String getLatitude() {
            return mLatitude;
        }

        public String getLongitude() {
            return mLongitude;
        }
        // Return the reminder num
        public String getForReminderNum() {
            return mForReminderNum;
        }
        // Return the activity template num
        public String getForTemplateNum() {
            return mForTemplateNum;
        }

        public String getForCustomerNum() {
            return mForCustomerNum;
        }

        public String getMessage() {
            return mMessage;
        }
    }
