/*
 * Holds one pricing setup for a business: base, per-distance and per-weight prices, stop timing
 * and per-minute price, a fixed-cost option bounded by a maximum distance, and a return-trip
 * surcharge. It only stores values; no price is computed here, and pricingModel is the only field
 * with a non-default initial value.
 */
package com.velrerix.wfm.common.entity;

public class Cost {

    private String costNum;
    private String businessNum;
    private String name;
    private String description;
    private boolean isActive;
    /**
     * Defaults to PER_KM, so an instance whose setter was never called is not null;
     * setPricingModel still accepts null.
     */
    private PricingModelEnum pricingModel = PricingModelEnum.PER_KM;
    /**
     * basePrice, distancePrice and weightPrice all start at 0.0 and are not range-checked.
     */
    private double basePrice;
    private double distancePrice;
    private double weightPrice;
    /**
     * Starts at 0 and changes only through setUpdateCount; nothing here increments it.
     */
    private int updateCount;
    /**
     * minStopDuration is an int and stopPricePerMin a double; their units are not defined in this
     * class.
     */
    private int minStopDuration;
    private double stopPricePerMin;
    /**
     * fixedCostEnabled starts false; fixedCostPrice and fixedCostMaxDistance keep whatever values
     * were set even while it is false.
     */
    private boolean fixedCostEnabled;
    private double fixedCostPrice;
    private double fixedCostMaxDistance;
    /**
     * Stored as an int, unlike the double prices above.
     */
    private int returnTripSurcharge;

    public String getCostNum() {
        return costNum;
    }

    public void setCostNum(String costNum) {
        this.costNum = costNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinessNum() {
        return businessNum;
    }

    public void setBusinessNum(String businessNum) {
        this.businessNum = businessNum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PricingModelEnum getPricingModel() {
        return pricingModel;
    }

    public void setPricingModel(PricingModelEnum pricingModel) {
        this.pricingModel = pricingModel;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public double getDistancePrice() {
        return distancePrice;
    }

    public void setDistancePrice(double distancePrice) {
        this.distancePrice = distancePrice;
    }

    public double getWeightPrice() {
        return weightPrice;
    }

    public void setWeightPrice(double weightPrice) {
        this.weightPrice = weightPrice;
    }

    public boolean getIsActive() {
        return isActive;
    }

    /**
     * The parameter is named active, so the field is assigned without this.
     */
    public void setIsActive(boolean active) {
        isActive = active;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public int getMinStopDuration() {
        return minStopDuration;
    }

    public void setMinStopDuration(int minStopDuration) {
        this.minStopDuration = minStopDuration;
    }

    public double getStopPricePerMin() {
        return stopPricePerMin;
    }

    public void setStopPricePerMin(double stopPricePerMin) {
        this.stopPricePerMin = stopPricePerMin;
    }

    public boolean getFixedCostEnabled() {
        return fixedCostEnabled;
    }

    public void setFixedCostEnabled(boolean fixedCostEnabled) {
        this.fixedCostEnabled = fixedCostEnabled;
    }

    public double getFixedCostPrice() {
        return fixedCostPrice;
    }

    public void setFixedCostPrice(double fixedCostPrice) {
        this.fixedCostPrice = fixedCostPrice;
    }

    public double getFixedCostMaxDistance() {
        return fixedCostMaxDistance;
    }

    public void setFixedCostMaxDistance(double fixedCostMaxDistance) {
        this.fixedCostMaxDistance = fixedCostMaxDistance;
    }

    public int getReturnTripSurcharge() {
        return returnTripSurcharge;
    }

    public void setReturnTripSurcharge(int returnTripSurcharge) {
        this.returnTripSurcharge = returnTripSurcharge;
    }
}
