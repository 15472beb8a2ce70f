/*
 * Names the reminder table in lower case and its columns in upper case, as string constants.
 */
package com.velrerix.wfm.common.db;

public class ReminderTable {
	public static final String TABLE = "reminder";
   public static final String REMINDER_NUM = "REMINDER_NUM";
   public static final String TEMPLATE_NUM = "TEMPLATE_NUM";
   public static final String CUSTOMER_NUM = "CUSTOMER_NUM";
   public static final String MESSAGE = "MESSAGE";
   /**
    * The date and time are split over five columns, from YEAR down to MINUTE.
    */
   public static final String YEAR = "YEAR";
   public static final String MONTH = "MONTH";
   public static final String DAY_OF_MONTH = "DAY_OF_MONTH";
   public static final String HOUR = "HOUR";
   public static final String MINUTE = "MINUTE";
   public static final String UPDATE_COUNT = "UPDATE_COUNT";
}
