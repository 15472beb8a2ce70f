/*
 * Holds the string names for the feedback table and its columns. All of the values are lower case,
 * unlike most sibling tables.
 */
package com.velrerix.wfm.common.db;

public class FeedbackTable {
   public static final String TABLE="feedback";
   public static final String FEEDBACK_NUM="feedback_num";

   // feedback fields
   public static final String ACTIVITY_NUM="activity_num";
   public static final String ORDER_NUM="order_num";
   public static final String USER_ID="user_id";
   public static final String RATING="rating";
   /**
    * This is the first of eight numbered metric columns, METRIC1 to METRIC8, and each one is a
    * separate column.
    */
   public static final String METRIC1="metric1";
   public static final String METRIC2="metric2";
   public static final String METRIC3="metric3";
   public static final String METRIC4="metric4";
   public static final String METRIC5="metric5";
   public static final String METRIC6="metric6";
   public static final String METRIC7="metric7";
   public static final String METRIC8="metric8";
   public static final String MESSAGE="message";
   /**
    * Recipients are stored in one column under this name, alongside reply_to for threaded replies.
    */
   public static final String RECIPIENT_IDS="recipient_ids";
   public static final String REPLY_TO="reply_to";
   public static final String CREATED="created";
   public static final String ATTACHMENTS_DATA="attachments_data";
}
