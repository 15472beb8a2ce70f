/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which Maven Central
 * does not serve (Google's own repository only). A plain stand-in: users live in memory and sign
 * in only with the password, Google ID token or SMS code they were created with. Own code,
 * written from the app's calls.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory sign-in service. Every call answers with an already completed Task, so listeners run
 * on the main thread as soon as it is idle. Users are created by createUserWithEmailAndPassword
 * or by the stand-in-only methods at the end (how a test or a demo sets up accounts).
 */
public class FirebaseAuth {
    private static FirebaseAuth sInstance;

    private final List<FirebaseUser> mUsers = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public void signOut() {
        mCurrentUser = null;
    }

    /**
     * The email format and password length go unchecked here, though the library rejects them; a
     * taken address fails with a plain FirebaseAuthException, not
     * FirebaseAuthUserCollisionException.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseUser user = findByEmail(email);
        if (user != null && user.mRegistered) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        if (user == null) {
            user = newUser();
            user.mEmail = email;
        }
        user.mPassword = password;
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = findByEmail(email);
        // An unknown address fails with a plain FirebaseAuthException here, where the library
        // throws FirebaseAuthInvalidUserException.
        if (user == null || user.mPassword == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        if (!user.mPassword.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid."));
        }
        return signIn(user);
    }

    /** Google ID token or phone verification id and SMS code. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser match = null;
        for (FirebaseUser user : mUsers) {
            boolean ok;
            if (credential instanceof PhoneAuthCredential) {
                ok = user.mPhoneNumber != null
                        && user.mPhoneNumber.equals(((PhoneAuthCredential) credential).mVerificationId)
                        && user.mSmsCode.equals(credential.mToken);
            } else {
                // Only a token given to addGoogleAccount matches; the library verifies any valid
                // Google ID token and creates the user on its first sign-in.
                ok = user.mGoogleIdToken != null && user.mGoogleIdToken.equals(credential.mToken);
            }
            if (ok) {
                match = user;
                break;
            }
        }
        if (match == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        return signIn(match);
    }

    /** "password" and/or "google.com" for a registered user, none for an unknown address. */
    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        List<String> methods = new ArrayList<>();
        FirebaseUser user = findByEmail(email);
        if (user != null && user.mRegistered) {
            if (user.mPassword != null) {
                methods.add(EmailAuthProvider.PROVIDER_ID);
            }
            if (user.mGoogleIdToken != null) {
                methods.add(GoogleAuthProvider.GOOGLE_SIGN_IN_METHOD);
            }
        }
        return Tasks.forResult(new SignInMethodQueryResult(methods));
    }

    /** Sends nothing; fails for an address with no user, as the real service does. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (findByEmail(email) == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }

    /** Sends nothing (the app has no step that signs in with the link). */
    public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings settings) {
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        boolean newUser = !user.mRegistered;
        user.mRegistered = true;
        mCurrentUser = user;
        return Tasks.forResult(new AuthResult(user, newUser));
    }

    private FirebaseUser newUser() {
        // Uids here count up from 1 in the order users are created; the library's are random
        // strings.
        FirebaseUser user = new FirebaseUser("standin-uid-" + (mUsers.size() + 1));
        mUsers.add(user);
        return user;
    }

    private FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : mUsers) {
            if (user.mEmail != null && user.mEmail.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    FirebaseUser findByPhoneNumber(String phoneNumber) {
        for (FirebaseUser user : mUsers) {
            if (user.mPhoneNumber != null && user.mPhoneNumber.equals(phoneNumber)) {
                return user;
            }
        }
        return null;
    }

    /** Stand-in only (no real API): an existing account that signs in with this password. */
    public FirebaseUser addUser(String email, String password) {
        FirebaseUser user = newUser();
        user.mEmail = email;
        user.mPassword = password;
        user.mRegistered = true;
        return user;
    }

    /**
     * Stand-in only (no real API): a Google account whose sign-in yields this ID token. Firebase
     * learns of it on its first sign-in with the token.
     */
    public void addGoogleAccount(String email, String idToken) {
        FirebaseUser user = findByEmail(email);
        if (user == null) {
            user = newUser();
            user.mEmail = email;
        }
        user.mGoogleIdToken = idToken;
    }

    /**
     * Stand-in only (no real API), like a test phone number in the Firebase console: the number
     * gets onCodeSent, and signs in with this code. Other numbers fail verification.
     */
    public void addPhoneNumber(String phoneNumber, String smsCode) {
        FirebaseUser user = newUser();
        user.mPhoneNumber = phoneNumber;
        user.mSmsCode = smsCode;
    }
}
