/*
 * Holds the name strings for the all_user_skill table: a user id and a skill name.
 */
package com.velrerix.wfm.common.db;

public class AllUserSkillTable {
   public static final String TABLE="all_user_skill";
   public static final String USER_ID="user_id";

   // user fields
   public static final String SKILL_NAME="skill_name";
}
