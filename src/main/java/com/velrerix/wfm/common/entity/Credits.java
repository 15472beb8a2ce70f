/*
 * Holds a credits setting: an enable flag, plus a balance and two rates as boxed Double values.
 * The Double fields start null, not 0, so unboxing an unset one into a double throws
 * NullPointerException; enableCredits starts false.
 */
package com.velrerix.wfm.common.entity;

public class Credits {

    private boolean enableCredits;
    private Double creditBalance;
    private Double merchantCommissionRate;
    /**
     * Set and read separately from merchantCommissionRate; no relation between the two rates is
     * enforced.
     */
    private Double tetraCommissionRate;

    public boolean getEnableCredits() {
        return enableCredits;
    }

    public void setEnableCredits(boolean enableCredits) {
        this.enableCredits = enableCredits;
    }

    public Double getCreditBalance() {
        return creditBalance;
    }

    public void setCreditBalance(Double creditBalance) {
        this.creditBalance = creditBalance;
    }

    public Double getMerchantCommissionRate() {
        return merchantCommissionRate;
    }

    public void setMerchantCommissionRate(Double merchantCommissionRate) {
        this.merchantCommissionRate = merchantCommissionRate;
    }

    public Double getTetraCommissionRate() {
        return tetraCommissionRate;
    }

    public void setTetraCommissionRate(Double tetraCommissionRate) {
        this.tetraCommissionRate = tetraCommissionRate;
    }
}
