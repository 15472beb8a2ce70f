/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which Maven Central
 * does not serve (Google's own repository only). A plain stand-in: users live in memory and sign
 * in only with the password, Google ID token or SMS code they were created with. Own code,
 * written from the app's calls.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

/**
 * Sends no SMS. A number added with FirebaseAuth.addPhoneNumber gets onCodeSent (its
 * verification id is the number itself); any other number gets onVerificationFailed. Callbacks
 * are posted on the main looper.
 */
public final class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";

    private PhoneAuthProvider() {
    }

    /**
     * Only onCodeSent or onVerificationFailed is ever called here; the library may also call
     * onVerificationCompleted when it verifies the number without a typed code.
     */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        boolean known = options.mAuth.findByPhoneNumber(options.mPhoneNumber) != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (known) {
                options.mCallbacks.onCodeSent(options.mPhoneNumber, new ForceResendingToken());
            } else {
                options.mCallbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                        "ERROR_INVALID_PHONE_NUMBER", "The phone number cannot be verified."));
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
