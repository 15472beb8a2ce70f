/*
 * Mutable record of a single invite: its identifier, the customer it belongs to, its creation,
 * claim and expiry times, and two reward amounts.
 */
package com.velrerix.wfm.common.entity;

import java.util.Date;

public class Invite {

    private String inviteNum;
    /**
     * The three timestamps are java.util.Date objects stored and returned by reference, so
     * changing a returned Date also changes this invite.
     */
    private Date created;
    private Date claimed;
    private Date expires;
    /**
     * Both rewards are Integer, so either may be null; unboxing a null one into an int throws
     * NullPointerException.
     */
    private Integer inviteRewardAmount;
    private Integer claimRewardAmount;
    private String customerNum;

    public String getInviteNum() { return inviteNum; }
    public void setInviteNum(String inviteNum) { this.inviteNum = inviteNum; }

    public Date getCreated() { return created; }
    public void setCreated(Date created) { this.created = created; }

    public Date getClaimed() { return claimed; }
    public void setClaimed(Date claimed) { this.claimed = claimed; }

    public Date getExpires() { return expires; }
    public void setExpires(Date expires) { this.expires = expires; }

    public Integer getInviteRewardAmount() { return inviteRewardAmount; }
    public void setInviteRewardAmount(Integer inviteRewardAmount) { this.inviteRewardAmount = inviteRewardAmount; }

    public Integer getClaimRewardAmount() { return claimRewardAmount; }
    public void setClaimRewardAmount(Integer claimRewardAmount) { this.claimRewardAmount = claimRewardAmount; }

    public String getCustomerNum() { return customerNum; }
    public void setCustomerNum(String customerNum) { this.customerNum = customerNum; }
}
