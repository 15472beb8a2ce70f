/*
 * Holds the string names for the pick_item table and its columns, including pricing, stock, an
 * image path and the promotion number.
 */
package com.velrerix.wfm.common.db;

public class PickItemTable {
   public static final String TABLE="pick_item";
   public static final String ITEM_NUM="ITEM_NUM";
   /**
    * The value here is "PICK_LIST_ID", while PickListTable names its own id column "_id", so the
    * two names differ.
    */
   public static final String PICK_LIST_ID="PICK_LIST_ID";
 
   public static final String NAME="NAME";
   public static final String DESCRIPTION="DESCRIPTION";
   public static final String AUX1="AUX1";
   public static final String AUX2="AUX2";
   public static final String AUX3="AUX3";
   public static final String PRICE="PRICE";
   public static final String SALE_PRICE="SALE_PRICE";
   public static final String IMAGE_PATH="IMAGE_PATH";
   public static final String STOCK_LEVEL="STOCK_LEVEL";
   public static final String UPDATE_COUNT="UPDATE_COUNT";
   /**
    * Has the same value as PromotionTable.PROMOTION_NUM.
    */
   public static final String PROMOTION_NUM="PROMOTION_NUM";
}
