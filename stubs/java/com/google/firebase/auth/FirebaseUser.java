/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which Maven Central
 * does not serve (Google's own repository only). A plain stand-in: users live in memory and sign
 * in only with the password, Google ID token or SMS code they were created with. Own code,
 * written from the app's calls.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * One user of the in-memory FirebaseAuth. A user counts as registered (known to Firebase) once
 * created with a password or signed in once; the first sign-in reports isNewUser.
 */
public class FirebaseUser {
    final String mUid;
    String mEmail;
    String mPassword;
    String mGoogleIdToken;
    String mPhoneNumber;
    String mSmsCode;
    boolean mRegistered;
    private String mDisplayName;

    FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /** @return always null: the stand-in keeps no profile photos */
    public Uri getPhotoUrl() {
        return null;
    }

    /** A fixed made-up token per user; forceRefresh changes nothing. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("standin-id-token-" + mUid));
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // The name is taken even when the request set none, so such a request clears it; the
        // library leaves unset fields unchanged.
        mDisplayName = request.mDisplayName;
        return Tasks.forResult(null);
    }
}
