/*
 * Holds the string names for the customer table and its columns, grouped as primary details
 * (identity, contact, location, business, state) and then secondary details. Each value matches
 * its identifier.
 */
package com.velrerix.wfm.common.db;

public class CustomerTable {
   public static final String TABLE="customer";
   public static final String CUSTOMER_NUM="CUSTOMER_NUM";

   // customer primary details
   public static final String BUSINESS_NUM="BUSINESS_NUM";
   public static final String FIRST_NAME="FIRST_NAME";
   public static final String LAST_NAME="LAST_NAME";
   public static final String PHONE="PHONE";
   public static final String EMAIL="EMAIL";
   public static final String ADDRESS="ADDRESS";
   public static final String LATITUDE="LATITUDE";
   public static final String LONGITUDE="LONGITUDE";
   public static final String CUSTOMER_DATA="CUSTOMER_DATA";
   public static final String IS_ACTIVE="IS_ACTIVE";
   public static final String UPDATE_COUNT="UPDATE_COUNT";
   public static final String APT_UNIT="APT_UNIT";
   public static final String SITE="SITE";
   /**
    * These columns hold data about activity templates, the last update and the preferred crew, and
    * they are kept with the primary details.
    */
   public static final String ACTIVITY_TEMPLATE_DATA="ACTIVITY_TEMPLATE_DATA";
   public static final String LAST_UPDATE="LAST_UPDATE";
   public static final String PREFERRED_CREW="PREFERRED_CREW";


    // customer secondary details
    public static final String DESCRIPTION="DESCRIPTION";
    public static final String AUX1="AUX1";
    public static final String AUX2="AUX2";
    public static final String AUX3="AUX3";
    public static final String AUX4="AUX4";
    public static final String AUX5="AUX5";
    public static final String IMAGE_PATH="IMAGE_PATH";
    public static final String POINTS_BALANCE="POINTS_BALANCE";
}
