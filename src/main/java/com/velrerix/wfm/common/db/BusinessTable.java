/*
 * Holds the string names for the business table and its columns, including its number, contact
 * details, location, rates, flags and update count. Each value matches its identifier.
 */
package com.velrerix.wfm.common.db;

public class BusinessTable {
   public static final String TABLE="business";
   /**
    * Has the same value as CustomerTable.BUSINESS_NUM, CostTable.BUSINESS_NUM and
    * PriorityTable.BUSINESS_NUM, so the same column name appears in all four tables.
    */
   public static final String BUSINESS_NUM="BUSINESS_NUM";

   // business fields
   public static final String NAME="NAME";
   public static final String DESCRIPTION="DESCRIPTION";
   public static final String HOST="HOST";
   public static final String ADDRESS="ADDRESS";
   public static final String PHONE="PHONE";
   public static final String EMAIL="EMAIL";
   public static final String CATEGORY="CATEGORY";
   public static final String IS_STRATA="IS_STRATA";
   public static final String IMAGE_PATH="IMAGE_PATH";
   public static final String IS_ACTIVE="IS_ACTIVE";
   public static final String BUSINESS_DATA="BUSINESS_DATA";
   public static final String COMMISSION_RATE="COMMISSION_RATE";
   public static final String TAX_RATE="TAX_RATE";
   public static final String PAYMENT_TYPE="PAYMENT_TYPE";
   public static final String REGION_NUM="REGION_NUM";
   public static final String UPDATE_COUNT="UPDATE_COUNT";
   public static final String LATITUDE="LATITUDE";
   public static final String LONGITUDE="LONGITUDE";
   /**
    * Use the value as it stands, since it has to match the stored column name exactly.
    */
   public static final String SHOW_ON_CONCIERR="SHOW_ON_CONCIERR";
   public static final String IS_CORE="IS_CORE";
   public static final String MERCHANT_ID="MERCHANT_ID";
   public static final String BUSINESS_MODEL="BUSINESS_MODEL";
   public static final String SHOW_ON_VMEDICO="SHOW_ON_VMEDICO";
}
