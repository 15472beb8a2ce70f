/*
 * Mutable holder for OAuth 1.0 values: token, token secret, verifier, signature and a
 * callback-confirmed flag. It is filled either through setters, as the repository's getToken does,
 * or from a key/value map through the package-private constructor. getOauthParam reads only the
 * token and the secret.
 */
package com.quatavel.app.customer.oauth;

import java.util.Map;

public class OauthToken {

    private String oauth_token;
    private boolean oauth_callback_confirmed;
    private String oauth_token_secret;
    private String oauth_verifier;
    private String oauth_signature;

    public void setOauth_token(String oauth_token) {
        this.oauth_token = oauth_token;
    }

    public void setOauth_callback_confirmed(boolean oauth_callback_confirmed) {
        this.oauth_callback_confirmed = oauth_callback_confirmed;
    }

    public void setOauth_token_secret(String oauth_token_secret) {
        this.oauth_token_secret = oauth_token_secret;
    }

    /**
     * Reads only three keys from the map. A missing key leaves that string null. The flag is true
     * only when the value is "true" in any letter case, so a missing or other value gives false.
     * The verifier and signature stay null.
     */
    OauthToken(Map<String, String> values) {
        this.oauth_token = values.get("oauth_token");
        this.oauth_callback_confirmed = Boolean.parseBoolean(values.get("oauth_callback_confirmed"));
        this.oauth_token_secret = values.get("oauth_token_secret");
    }

    public OauthToken() {
    }

    public String getOauth_token_secret() {
        return oauth_token_secret;
    }

    public boolean isOauth_callback_confirmed() {
        return oauth_callback_confirmed;
    }

    public String getOauth_token() {
        return oauth_token;
    }

    public String getOauth_verifier() {
        return oauth_verifier;
    }

    public void setOauth_verifier(String oauth_verifier) {
        this.oauth_verifier = oauth_verifier;
    }

    public String getOauth_signature() {
        return oauth_signature;
    }

    public void setOauth_signature(String oauth_signature) {
        this.oauth_signature = oauth_signature;
    }
}
