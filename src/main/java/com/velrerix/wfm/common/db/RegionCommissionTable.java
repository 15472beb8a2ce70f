/*
 * Names the region_commission table and its columns as lower-case string constants, giving one
 * shared spelling of each.
 */
package com.velrerix.wfm.common.db;

public class RegionCommissionTable {
	//region_commission
	public static final String TABLE = "region_commission";
	/**
	 * Each value is a compile-time constant, so Java copies it into the classes that read it and a
	 * change needs those classes rebuilt.
	 */
	public static final String REGION_COMMISSION_NUM = "region_commission_num";
	public static final String NAME = "name";
	public static final String REGION_NUM = "region_num";
	public static final String CREDIT_COMMISSION_RATE = "credit_commission_rate";
	public static final String BUSINESS_MODEL_NAME = "business_model_name";
	public static final String DELAYED_COMMISSION_PERIOD = "delayed_commission_period";
	public static final String TRANSACTION_COMMISSION_RATE = "transaction_commission_rate";
	public static final String TRANSACTION_MERCHANT_COMMISSION_RATE = "transaction_merchant_commission_rate";
	public static final String DEFAULT_COST_NUM = "default_cost_num";
	public static final String ENABLE_DELAYED_COMMISSION = "enable_delayed_commission";
}
