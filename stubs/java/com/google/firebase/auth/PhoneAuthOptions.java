/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which Maven Central
 * does not serve (Google's own repository only). A plain stand-in: users live in memory and sign
 * in only with the password, Google ID token or SMS code they were created with. Own code,
 * written from the app's calls.
 */
package com.google.firebase.auth;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

public final class PhoneAuthOptions {
    final FirebaseAuth mAuth;
    final String mPhoneNumber;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    private PhoneAuthOptions(Builder builder) {
        mAuth = builder.mAuth;
        mPhoneNumber = builder.mPhoneNumber;
        mCallbacks = builder.mCallbacks;
    }

    public static Builder newBuilder(FirebaseAuth auth) {
        return new Builder(auth);
    }

    /** The timeout, activity and resend token change nothing in the stand-in. */
    public static final class Builder {
        private final FirebaseAuth mAuth;
        private String mPhoneNumber;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

        private Builder(FirebaseAuth auth) {
            mAuth = auth;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            mPhoneNumber = phoneNumber;
            return this;
        }

        public Builder setTimeout(Long timeout, TimeUnit unit) {
            return this;
        }

        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder setForceResendingToken(PhoneAuthProvider.ForceResendingToken token) {
            return this;
        }

        /**
         * Builds without checking that a phone number and callbacks were set, which the library's
         * build requires.
         */
        public PhoneAuthOptions build() {
            return new PhoneAuthOptions(this);
        }
    }
}
