/*
 * Holds the string names for the all_user table and its columns. They fall into two groups, the
 * main user fields and secondary details. Each constant's value is the same as its identifier,
 * spelling included.
 */
package com.velrerix.wfm.common.db;

public class AllUserTable {
   public static final String TABLE="all_user";
   /**
    * This value is upper case, while the all_user_business, all_user_privilege and all_user_skill
    * tables use lower-case user_id.
    */
   public static final String USER_ID="USER_ID";

   // user fields
   public static final String NAME="NAME";
   public static final String PHONE="PHONE";
   public static final String LATITUDE="LATITUDE";
   public static final String LONGITUDE="LONGITUDE";
   public static final String MAP_ICON="MAP_ICON";
   public static final String LABOUR_RATE="LABOUR_RATE";
   public static final String IS_SIGNED_IN="IS_SIGNED_IN";
   public static final String IN_EMERGENCY="IN_EMERGENCY";
   public static final String IS_ACTIVE="IS_ACTIVE";
   public static final String IS_CREW="IS_CREW";
   public static final String SHIFT_START_DT="SHIFT_START_DT";
   public static final String SHIFT_END_DT="SHIFT_END_DT";
   public static final String AVERAGE_RATING="AVERAGE_RATING";
   public static final String COMMENTS="COMMENTS";
   public static final String IMAGE_PATH="IMAGE_PATH";
   /**
    * The value is spelled exactly like the constant name, so code must use this constant rather
    * than retyping the column name.
    */
   public static final String IS_ADMINISTATOR="IS_ADMINISTATOR";
   public static final String IS_MANAGER="IS_MANAGER";
   public static final String IS_SUPERVISOR="IS_SUPERVISOR";
   public static final String UPDATE_COUNT="UPDATE_COUNT";
   public static final String SUPERVISOR_ID="SUPERVISOR_ID";
   public static final String REGION_NUM="REGION_NUM";
   public static final String DATA="DATA";
   public static final String CREDIT_BALANCE="CREDIT_BALANCE";

   // user secondary details
   public static final String DESCRIPTION="DESCRIPTION";
   public static final String GENDER="GENDER";
   public static final String START_DATE="START_DATE";
   public static final String STATE="STATE";
   public static final String ENABLE_CREDITS="ENABLE_CREDITS";
   public static final String ENABLE_RANKING="ENABLE_RANKING";
}
