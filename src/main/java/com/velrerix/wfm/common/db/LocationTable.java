/*
 * Holds the string names for the location table, which ties an activity number to a contact name,
 * email, phone, address, unit, area name and coordinates.
 */
package com.velrerix.wfm.common.db;

public class LocationTable {
   public static final String TABLE="location";

   // location fields
   public static final String ACTIVITY_NUM="ACTIVITY_NUM";
   public static final String FIRST_NAME="FIRST_NAME";
   public static final String LAST_NAME="LAST_NAME";
   public static final String EMAIL="EMAIL";
   public static final String PHONE="PHONE";
   public static final String ADDRESS="ADDRESS";
   public static final String APT_UNIT="APT_UNIT";
   /**
    * Its value matches the area table's NAME column only through this AREA_NAME name, not through
    * a number.
    */
   public static final String AREA_NAME="AREA_NAME";
   public static final String LATITUDE="LATITUDE";
   public static final String LONGITUDE="LONGITUDE";
   
}
