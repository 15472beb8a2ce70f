/*
 * Maps a Gson reply holding an allowed flag and remaining days kept as text; a missing "allowed"
 * key leaves the flag false.
 */
package com.quatavel.app.appointment.model;

import com.google.gson.annotations.SerializedName;

public class IsServiceAllowedResponse {

    @SerializedName("allowed")
    private boolean allowed;

    @SerializedName("remainingDays")
    private String remainingDays;

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public String getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(String remainingDays) {
        this.remainingDays = remainingDays;
    }
}
