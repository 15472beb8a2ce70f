/*
 * Holds invite terms as four nullable Integer values: reward amounts for inviting and claiming, a
 * maximum claim count and a number of valid days.
 */
package com.velrerix.wfm.common.entity;

public class InviteInfo {

    private Integer inviteRewardAmount;
    private Integer claimRewardAmount;
    /**
     * Nothing here requires maxClaims or validDays to be positive or present.
     */
    private Integer maxClaims;
    private Integer validDays;

    public Integer getInviteRewardAmount() { return inviteRewardAmount; }
    public void setInviteRewardAmount(Integer inviteRewardAmount) { this.inviteRewardAmount = inviteRewardAmount; }

    public Integer getClaimRewardAmount() { return claimRewardAmount; }
    public void setClaimRewardAmount(Integer claimRewardAmount) { this.claimRewardAmount = claimRewardAmount; }

    public Integer getMaxClaims() { return maxClaims; }
    public void setMaxClaims(Integer maxClaims) { this.maxClaims = maxClaims; }

    public Integer getValidDays() { return validDays; }
    public void setValidDays(Integer validDays) { this.validDays = validDays; }
}
