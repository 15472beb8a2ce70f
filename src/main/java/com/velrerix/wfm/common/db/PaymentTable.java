/*
 * Holds the string names for the payment table and its columns: the payment number, state and
 * method, a points amount, an amount, comments and an updated column.
 */
package com.velrerix.wfm.common.db;

public class PaymentTable {
    public static final String TABLE="payment";
    public static final String PAYMENT_NUM="PAYMENT_NUM";

    public static final String PAYMENT_STATE="PAYMENT_STATE";
    public static final String PAYMENT_METHOD="PAYMENT_METHOD";
    public static final String POINTS_AMOUNT="POINTS_AMOUNT";
    public static final String AMOUNT="AMOUNT";
    public static final String COMMENTS="COMMENTS";
    public static final String UPDATED="UPDATED";
}
