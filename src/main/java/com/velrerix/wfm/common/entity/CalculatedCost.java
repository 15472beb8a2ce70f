/*
 * Carries the result of one cost calculation: the total; the base, distance, weight, fixed and
 * return-trip parts; an error code; the pricing model and promotion names; and an instant
 * discount. It does no arithmetic: every value is set by the caller, and total is not derived from
 * the parts here.
 */
package com.velrerix.wfm.common.entity;

public class CalculatedCost {

    private double total;
    private double baseCost;
    /**
     * Distance, its unit price and its resulting cost are set separately; changing one does not
     * update the others.
     */
    private double distance;
    private double distancePrice;
    private double distanceCost;
    /**
     * Weight, weightPrice and weightCost follow the same pattern, each set on its own.
     */
    private double weight;
    private double weightPrice;
    private double weightCost;
    /**
     * Defaults to 0; no codes are defined in this class.
     */
    private int errorCode;
    /**
     * Held as text, unlike the PricingModelEnum field in Cost.
     */
    private String pricingModelName;
    private double fixedCost;
    private double returnTripCost;
    /**
     * An int, matching Cost.returnTripSurcharge, while returnTripCost beside it is a double.
     */
    private int returnTripSurcharge;
    /**
     * Stays false until setUsedFixedCost(true); fixedCost may hold a value either way, since the
     * two are set independently.
     */
    private boolean usedFixedCost = false;
    private String promotionName;
    /**
     * Starts at 0; promotionName starts null, and neither setter checks the other.
     */
    private double instantDiscount = 0;

    public String getPricingModelName() {
        return pricingModelName;
    }

    public void setPricingModelName(String pricingModelName) {
        this.pricingModelName = pricingModelName;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getBaseCost() {
        return baseCost;
    }

    public void setBaseCost(double baseCost) {
        this.baseCost = baseCost;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistancePrice() {
        return distancePrice;
    }

    public void setDistancePrice(double distancePrice) {
        this.distancePrice = distancePrice;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public void setDistanceCost(double distanceCost) {
        this.distanceCost = distanceCost;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeightPrice() {
        return weightPrice;
    }

    public void setWeightPrice(double weightPrice) {
        this.weightPrice = weightPrice;
    }

    public double getWeightCost() {
        return weightCost;
    }

    public void setWeightCost(double weightCost) {
        this.weightCost = weightCost;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public double getFixedCost() {
        return fixedCost;
    }

    public void setFixedCost(double fixedCost) {
        this.fixedCost = fixedCost;
    }

    public boolean getUsedFixedCost() {
        return usedFixedCost;
    }

    public void setUsedFixedCost(boolean usedFixedCost) {
        this.usedFixedCost = usedFixedCost;
    }

    public double getReturnTripCost() {
        return returnTripCost;
    }

    public void setReturnTripCost(double returnTripCost) {
        this.returnTripCost = returnTripCost;
    }

    public int getReturnTripSurcharge() {
        return returnTripSurcharge;
    }

    public void setReturnTripSurcharge(int returnTripSurcharge) {
        this.returnTripSurcharge = returnTripSurcharge;
    }

    public String getPromotionName() { return promotionName; }

    public void setPromotionName(String promotionName) { this.promotionName = promotionName; }

    public double getInstantDiscount() { return instantDiscount; }

    public void setInstantDiscount(double instantDiscount) {
        this.instantDiscount = instantDiscount;
    }
}
