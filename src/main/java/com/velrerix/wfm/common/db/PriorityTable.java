/*
 * Holds the string names for the priority table and its columns. These are the number, name,
 * business number, level, region, emergency and active flags, and the update count.
 */
package com.velrerix.wfm.common.db;

public class PriorityTable {
   public static final String TABLE="priority";
   public static final String PRIORITY_NUM="PRIORITY_NUM";

   public static final String NAME="NAME";
   public static final String BUSINESS_NUM="BUSINESS_NUM";
   /**
    * PRIORITY_LEVEL is a separate column from NAME, so this level is kept apart from the
    * priority's name.
    */
   public static final String PRIORITY_LEVEL="PRIORITY_LEVEL";
   public static final String DESCRIPTION="DESCRIPTION";
   public static final String REGION_NUM="REGION_NUM";
   public static final String IS_EMERGENCY="IS_EMERGENCY";
   public static final String IS_ACTIVE="IS_ACTIVE";
   public static final String UPDATE_COUNT="UPDATE_COUNT";
}
