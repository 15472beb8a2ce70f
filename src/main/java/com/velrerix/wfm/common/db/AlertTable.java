/*
 * Holds the string names for the alert table and its columns, grouped as the id, then the alert
 * fields. Each FOR_ column names a record type that an alert can point at.
 */
package com.velrerix.wfm.common.db;

public class AlertTable {
   public static final String TABLE="alert";
   public static final String ALERT_ID="ALERT_ID";

   // alert fields
   public static final String ALERT_TYPE_NAME="ALERT_TYPE_NAME";
   public static final String RAISED_AT="RAISED_AT";
   public static final String FOR_ACTIVITY_NUM="FOR_ACTIVITY_NUM";
   public static final String FOR_TEMPLATE_NUM="FOR_TEMPLATE_NUM";
   public static final String FOR_REMINDER_NUM="FOR_REMINDER_NUM";
   public static final String FOR_CUSTOMER_NUM="FOR_CUSTOMER_NUM";
   public static final String FOR_USER_ID="FOR_USER_ID";
   public static final String IS_HIGH_PRIORITY="IS_HIGH_PRIORITY";
   public static final String MESSAGE="MESSAGE";
   public static final String ACKNOWLEDGED_AT="ACKNOWLEDGED_AT";
   public static final String DATA="DATA";
   
}
