/*
 * Holds the name strings for the all_user_privilege table: a user id and a privilege name.
 */
package com.velrerix.wfm.common.db;

public class AllUserPrivilegeTable {
   public static final String TABLE="all_user_privilege";
   public static final String USER_ID="user_id";

   // user fields
   public static final String PRIVILEGE_NAME="privilege_name";
}
