/*
 * Holds the string names for the promotion table and its columns, including a type, a discount
 * percentage, an active flag and start and end columns.
 */
package com.velrerix.wfm.common.db;

public class PromotionTable {
    public static final String TABLE="promotion";
    public static final String PROMOTION_NUM="PROMOTION_NUM";

    public static final String BUSINESS_NAME="BUSINESS_NAME";
    public static final String NAME="NAME";
    public static final String DESCRIPTION="DESCRIPTION";
    public static final String PROMOTION_TYPE="PROMOTION_TYPE";
    public static final String DISCOUNT_PERCENTAGE="DISCOUNT_PERCENTAGE";
    public static final String IS_ACTIVE="IS_ACTIVE";
    public static final String START_PROMOTION="START_PROMOTION";
    public static final String END_PROMOTION="END_PROMOTION";
}
