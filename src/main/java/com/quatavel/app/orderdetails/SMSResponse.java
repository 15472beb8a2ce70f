/*
 * Gson fills the one status flag from the gateway's JSON; when the field is missing it stays at
 * false.
 */
package com.quatavel.app.orderdetails;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the SMS gateway response. Only whether the message was sent is read.
 */
public class SMSResponse {

    @SerializedName("status")
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
