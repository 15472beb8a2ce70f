/*
 * Covers the password step of email sign-in and the forgot-password screen it links to. The open
 * method registers a password account and starts SignInAct with that address in the email extra,
 * as the email step would. signIn types into the password layout, taps sign-in and settles. The
 * tests then read field errors, the result code, the current auth user and the mails the backend
 * received. awaitMail polls that mail list because the welcome mail is sent off the main thread.
 */
package com.quatavel.app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.SignInSupport;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubs.backend.BackendStub;

/** The password step (SignInAct, opened with the address by AskEmailAct) and ForgotPassAct. */
public class SignInActTest extends AppTestCase {

    /**
     * The SignInAct started in open for the registered address.
     */
    private Activity mSignIn;

    @Before
    public void open() throws Exception {
        // The account must exist before the screen starts, or no password would be accepted.
        FirebaseAuth.getInstance().addUser("ann@example.com", "secret1");
        SignInSupport.home(host);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInAct.class);
        intent.putExtra("email", "ann@example.com");
        mSignIn = SignInSupport.start(host, intent);
    }

    private void signIn(String password) {
        SignInSupport.typeInLayout(mSignIn, R.id.vPasswordET, password);
        SignInSupport.tap(mSignIn, R.id.vSignInBtn);
        SignInSupport.settle(host);
    }

    @Test
    public void theRightPasswordSignsInAndSendsTheWelcomeMail() throws Exception {
        // Spaces around the right password are still accepted, so the screen trims the field
        // before checking it. It finishes with RESULT_OK and leaves the user signed in.
        signIn(" secret1 ");

        assertTrue(mSignIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mSignIn).getResultCode());
        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // Takes the first mail the backend lists, so this assumes no earlier mail was sent during
        // the test.
        Map<String, String> mail = awaitMail();
        assertTrue(mail.get("to").contains("ann@example.com"));
        assertTrue(mail.get("data").contains("Subject: Signup Successful"));
    }

    @Test
    public void passwordRulesAndAWrongPasswordKeepTheScreen() {
        // Empty, five characters and a wrong password each give their own layout error in turn.
        // None of them finishes the screen or signs anyone in.
        signIn("");
        assertEquals(mSignIn.getString(R.string.empty_password), SignInSupport.layoutError(mSignIn, R.id.vPasswordET));
        signIn("12345");
        assertEquals(mSignIn.getString(R.string.password_length_is_not_valid), SignInSupport.layoutError(mSignIn, R.id.vPasswordET));
        signIn("secret2");
        assertEquals(mSignIn.getString(R.string.incorrect_password), SignInSupport.layoutError(mSignIn, R.id.vPasswordET));

        assertFalse(mSignIn.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void troubleSigningInSendsAPasswordReset() {
        SignInSupport.tap(mSignIn, R.id.vTroubleTV);
        Activity forgot = SignInSupport.settle(host);
        assertTrue(forgot instanceof ForgotPassAct);

        // The reset form validates the same way: empty, then a domain with no dot, and each error
        // shows on the field.
        SignInSupport.typeInLayout(forgot, R.id.vEmailET, "");
        SignInSupport.tap(forgot, R.id.vSendBtn);
        assertEquals(forgot.getString(R.string.error_determine_email_id), SignInSupport.layoutError(forgot, R.id.vEmailET));

        SignInSupport.typeInLayout(forgot, R.id.vEmailET, "ann@example");
        SignInSupport.tap(forgot, R.id.vSendBtn);
        assertEquals(forgot.getString(R.string.error_invalid_email), SignInSupport.layoutError(forgot, R.id.vEmailET));

        // Spaces around the address are accepted. After the reset request settles, the
        // confirmation is shown through the field's error slot, which is where the assertion reads
        // it.
        SignInSupport.typeInLayout(forgot, R.id.vEmailET, " ann@example.com ");
        SignInSupport.tap(forgot, R.id.vSendBtn);
        SignInSupport.settle(host);
        assertEquals("Please check your email", SignInSupport.layoutError(forgot, R.id.vEmailET));
    }

    /** The first mail the stand-in's mail server receives (the app sends it on a worker thread). */
    static Map<String, String> awaitMail() throws InterruptedException {
        // Up to 200 tries 50 ms apart, about ten seconds in all, returning the first mail as soon
        // as the list is non-empty. It throws AssertionError if none arrives.
        for (int i = 0; i < 200; i++) {
            List<Map<String, String>> mails = BackendStub.mails();
            if (!mails.isEmpty()) return mails.get(0);
            Thread.sleep(50);
        }
        throw new AssertionError("No mail");
    }
}
