/*
 * Listener for the oauth_verifier value that WebViewDialog reads from a page URL.
 */
package com.quatavel.app.customer.oauth;

public interface OnOauthVerifierCallBack {
    void onOauthVerifier(String code);
}
