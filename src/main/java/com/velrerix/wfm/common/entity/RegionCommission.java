/*
 * Commission settings for one region: a business model, three commission rates, a name,
 * identifiers for the setting, its region and a cost, and a delayed-commission flag with its
 * period. Accessors store and return values without checks.
 */
package com.velrerix.wfm.common.entity;

public class RegionCommission {
	/**
	 * The fields have package-private access, so other classes in this package can read and write
	 * them directly without the accessors.
	 */
	BusinessModelEnum businessModel;
	/**
	 * All three rates are Double and may be null, and nothing here fixes their range or scale.
	 */
	Double creditCommissionRate;
	Double transactionCommissionRate;
	Double transactionMerchantCommissionRate;
	String name;
	String regionCommissionNum;
	String regionNum;
	String costNum;
	/**
	 * The flag and the period are independent: enabling the delay does not require a period, and a
	 * period may be set while the flag is false.
	 */
	boolean enableDelayedCommission;
	/**
	 * The period is an Integer and stays null until set, so unboxing it into an int throws
	 * NullPointerException.
	 */
	Integer delayedCommissionPeriod;

	public BusinessModelEnum getBusinessModel() {
		return businessModel;
	}

	public void setBusinessModel(BusinessModelEnum businessModel) {
		this.businessModel = businessModel;
	}

	public Double getCreditCommissionRate() {
		return creditCommissionRate;
	}

	public void setCreditCommissionRate(Double creditCommissionRate) {
		this.creditCommissionRate = creditCommissionRate;
	}

	public Double getTransactionCommissionRate() {
		return transactionCommissionRate;
	}

	public void setTransactionCommissionRate(Double transactionCommissionRate) {
		this.transactionCommissionRate = transactionCommissionRate;
	}

	public Double getTransactionMerchantCommissionRate() {
		return transactionMerchantCommissionRate;
	}

	public void setTransactionMerchantCommissionRate(Double transactionMerchantCommissionRate) {
		this.transactionMerchantCommissionRate = transactionMerchantCommissionRate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegionCommissionNum() {
		return regionCommissionNum;
	}

	public void setRegionCommissionNum(String regionCommissionNum) {
		this.regionCommissionNum = regionCommissionNum;
	}

	public String getRegionNum() {
		return regionNum;
	}

	public void setRegionNum(String regionNum) {
		this.regionNum = regionNum;
	}

	public String getCostNum() {
		return costNum;
	}

	public void setCostNum(String costNum) {
		this.costNum = costNum;
	}

	public boolean getEnableDelayedCommission() {
		return enableDelayedCommission;
	}

	public void setEnableDelayedCommission(boolean enableDelayedCommission) {
		this.enableDelayedCommission = enableDelayedCommission;
	}

	public Integer getDelayedCommissionPeriod() {
		return delayedCommissionPeriod;
	}

	public void setDelayedCommissionPeriod(Integer delayedCommissionPeriod) {
		this.delayedCommissionPeriod = delayedCommissionPeriod;
	}

}
