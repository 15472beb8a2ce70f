package com.quatavel.app.customer.oauth;

import com.quatavel.app.customer.emr.EMRCustomer;

import java.util.List;

/**
 * Receives the results of the EMR create, search and provider requests.
 */
public interface OnOauthCallBack {
    void onCreateEMRSuccess(int code);
    void onSearchEMRSuccess(EMRCustomer emrCustomer);
    void onProvidersSuccess(List<String> response);

    /** An EMR request got an error answer or failed; the message says why. */
    default void onEMRFailure(String message) {
    }
}
