/*
 * Holds the string names for the area table and its columns, including a restriction type and the
 * owning business name.
 */
package com.velrerix.wfm.common.db;

public class AreaTable {
   public static final String TABLE="area";

   public static final String NAME="NAME";
   public static final String DESCRIPTION="DESCRIPTION";
   public static final String RESTRICTION_TYPE="RESTRICTION_TYPE";
   public static final String BUSINESS_NAME="BUSINESS_NAME";
   public static final String UPDATE_COUNT="UPDATE_COUNT";
}
