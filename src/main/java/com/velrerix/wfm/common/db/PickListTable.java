/*
 * Holds the string names for the pick_list table: an "_id" column, a display name, an internal
 * name, a description and a business name.
 */
package com.velrerix.wfm.common.db;

public class PickListTable {
   public static final String TABLE="pick_list";
   public static final String ID="_id";
 
   public static final String NAME="NAME";
   public static final String INTERNAL_NAME="INTERNAL_NAME";
   public static final String DESCRIPTION="DESCRIPTION";
   public static final String BUSINESS_NAME="BUSINESS_NAME";
}
