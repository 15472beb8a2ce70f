/*
 * Holds the name strings for the all_user_business table: a user id column and a business name
 * column.
 */
package com.velrerix.wfm.common.db;

public class AllUserBusinessTable {
   public static final String TABLE="all_user_business";
   public static final String USER_ID="user_id";

   // user fields
   public static final String BUSINESS_NAME="business_name";
}
