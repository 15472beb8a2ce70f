/*
 * Holds the string names for the cost table and its columns. These are a cost number, the owning
 * business number, a pricing model name, the price parts (base, weight, distance, return trip,
 * fixed cost, per-minute stop), an active flag and an update count.
 */
package com.velrerix.wfm.common.db;

public class CostTable {
    public static final String TABLE="cost";
    public static final String COST_NUM="COST_NUM";
    public static final String BUSINESS_NUM="BUSINESS_NUM";

    public static final String NAME="NAME";
    public static final String DESCRIPTION="DESCRIPTION";
    public static final String PRICING_MODEL_NAME="PRICING_MODEL_NAME";
    public static final String BASE_PRICE="BASE_PRICE";
    public static final String WEIGHT_PRICE="WEIGHT_PRICE";
    public static final String DISTANCE_PRICE="DISTANCE_PRICE";
    public static final String RETURN_TRIP_SURCHARGE="RETURN_TRIP_SURCHARGE";
    public static final String FIXED_COST_PRICE="FIXED_COST_PRICE";
    /**
     * This column and the two after it make up the fixed-cost settings: the price, the maximum
     * distance it covers, and whether it is enabled.
     */
    public static final String FIXED_COST_MAX_DISTANCE="FIXED_COST_MAX_DISTANCE";
    public static final String FIXED_COST_ENABLED="FIXED_COST_ENABLED";
    public static final String MIN_STOP_DURATION="MIN_STOP_DURATION";
    public static final String STOP_PRICE_PER_MIN="STOP_PRICE_PER_MIN";
    public static final String IS_ACTIVE="IS_ACTIVE";
    public static final String UPDATE_COUNT="UPDATE_COUNT";
}
