/*
 * Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth). Its real AAR cannot be used:
 * its POM imports a BOM Maven Central does not serve, and it needs firebase-auth, which Maven
 * Central does not serve either. Only the members the app calls; own code.
 */
package com.firebase.ui.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

public final class AuthUI {
    private static AuthUI sInstance;

    private AuthUI() {
    }

    public static synchronized AuthUI getInstance() {
        if (sInstance == null) {
            sInstance = new AuthUI();
        }
        return sInstance;
    }

    /** Signs out of the (stand-in) FirebaseAuth; the Task is already complete. */
    public Task<Void> signOut(Context context) {
        // Only FirebaseAuth is signed out. The real AuthUI also signs out of the identity
        // providers, such as Google Sign-In.
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }
}
