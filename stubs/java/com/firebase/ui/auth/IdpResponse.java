/*
 * Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth). Its real AAR cannot be used:
 * its POM imports a BOM Maven Central does not serve, and it needs firebase-auth, which Maven
 * Central does not serve either. Only the members the app calls; own code.
 */
package com.firebase.ui.auth;

import android.content.Intent;

/**
 * The identity provider's answer that the FirebaseUI sign-in screen puts in its result. The app
 * signs in through its own screens, which put none there, so fromResultIntent finds none.
 */
public final class IdpResponse {
    private IdpResponse() {
    }

    /** @return null: no Intent in this app carries a FirebaseUI response */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        // The Intent is ignored, whereas the real method reads the response from its extras.
        return null;
    }
}
