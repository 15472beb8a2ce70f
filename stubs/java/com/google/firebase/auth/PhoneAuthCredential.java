/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which Maven Central
 * does not serve (Google's own repository only). A plain stand-in: users live in memory and sign
 * in only with the password, Google ID token or SMS code they were created with. Own code,
 * written from the app's calls.
 */
package com.google.firebase.auth;

/** A verification id (which names the phone number) and the SMS code the user typed. */
public class PhoneAuthCredential extends AuthCredential {
    final String mVerificationId;

    PhoneAuthCredential(String verificationId, String smsCode) {
        super(PhoneAuthProvider.PROVIDER_ID, smsCode);
        mVerificationId = verificationId;
    }
}
