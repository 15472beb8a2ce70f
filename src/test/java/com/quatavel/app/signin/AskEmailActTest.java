/*
 * Drives the email step of sign-in and checks where each kind of address leads. An empty or
 * malformed address gets a field error, and an address with no account gets the sign-in-link
 * notice. A password account opens SignInAct with the address, and a Google-only account gets a
 * dialog that closes the screen. The open method puts the home screen up and starts AskEmailAct
 * before every test, and next types an address, taps next and lets the host settle.
 */
package com.quatavel.app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.SignInSupport;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The email step of signing in (AskEmailAct), as SignInOptionAct's Email button opens it. */
public class AskEmailActTest extends AppTestCase {

    /** What the screen shows once a sign-in link has gone out. */
    private static final String LINK_SENT = "Please Check Your Email or Junk or Spam Folder to Confirm Your Email Address. "
            + "Please Only Check Your Email On Your Phone Not Computer or Any Other Device.";

    /**
     * The AskEmailAct started in open; every check reads its fields, texts and finishing state.
     */
    private Activity mAsk;

    @Before
    public void open() throws Exception {
        SignInSupport.home(host);
        mAsk = SignInSupport.start(host, new Intent(RuntimeEnvironment.getApplication(), AskEmailAct.class));
    }

    /**
     * Types into the field's text-input layout and taps next. Settling lets any asynchronous
     * account lookup finish before the test reads the result.
     */
    private void next(String email) {
        SignInSupport.typeInLayout(mAsk, R.id.vEmailET, email);
        SignInSupport.tap(mAsk, R.id.vNextBtn);
        SignInSupport.settle(host);
    }

    @Test
    public void anEmptyOrMalformedAddressIsRefused() {
        // Whitespace alone counts as empty. A domain with no dot, and one whose last part is a
        // single letter, both count as invalid; all three keep the screen open.
        next("  ");
        assertEquals(mAsk.getString(R.string.error_empty_email), SignInSupport.layoutError(mAsk, R.id.vEmailET));
        next("ann@example");
        assertEquals(mAsk.getString(R.string.error_invalid_email), SignInSupport.layoutError(mAsk, R.id.vEmailET));
        next("ann@example.c");
        assertEquals(mAsk.getString(R.string.error_invalid_email), SignInSupport.layoutError(mAsk, R.id.vEmailET));
        assertTrue(host.current() == mAsk);
        assertFalse(mAsk.isFinishing());
    }

    @Test
    public void anUnknownAddressIsSentASignInLink() {
        next("new@example.com");

        assertNull(SignInSupport.layoutError(mAsk, R.id.vEmailET));
        // An address with no account gets no field error; the link notice appears and the screen
        // stays in front.
        assertTrue(AppHost.texts(mAsk).contains(LINK_SENT));
        assertTrue(host.current() == mAsk);
        assertFalse(mAsk.isFinishing());
    }

    @Test
    public void anAddressWithAPlusAndAHyphenatedDomainIsSentASignInLink() {
        // Checks that a plus sign in the local part and a hyphen in the domain pass validation.
        next("ann+clinic@my-mail.example.com");

        assertNull(SignInSupport.layoutError(mAsk, R.id.vEmailET));
        assertTrue(AppHost.texts(mAsk).contains(LINK_SENT));
    }

    @Test
    public void aPasswordAccountGoesToThePasswordStep() {
        // Registering a password account first makes the lookup hand the address on to SignInAct
        // in the email extra.
        FirebaseAuth.getInstance().addUser("ann@example.com", "secret1");

        next("ann@example.com");

        Activity now = host.current();
        assertTrue(now instanceof SignInAct);
        assertEquals("ann@example.com", now.getIntent().getStringExtra("email"));
    }

    @Test
    public void aGoogleOnlyAccountIsToldToUseGoogleAndTheScreenCloses() {
        // Signing in with the Google credential and then out leaves an account whose only provider
        // is Google, with no user signed in when the address is typed.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.addGoogleAccount("gina@example.com", "google-token-gina");
        auth.signInWithCredential(GoogleAuthProvider.getCredential("google-token-gina", null));
        auth.signOut();

        next("gina@example.com");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(mAsk).contains("You've already used gina@example.com Sign in with Google"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignInSupport.settle(host);
        assertTrue(mAsk.isFinishing());
    }
}
