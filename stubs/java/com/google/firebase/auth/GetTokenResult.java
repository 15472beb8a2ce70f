/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which Maven Central
 * does not serve (Google's own repository only). A plain stand-in: users live in memory and sign
 * in only with the password, Google ID token or SMS code they were created with. Own code,
 * written from the app's calls.
 */
package com.google.firebase.auth;

public final class GetTokenResult {
    private final String mToken;

    GetTokenResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
