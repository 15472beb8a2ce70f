/*
 * Drives phone-number sign-in along the path a user takes: home, the drawer's Sign in, then the
 * Phone button. It checks the SMS-code round trip, a wrong code and a refused number. The open
 * method records each screen it passes through, because the tests later hand results back up that
 * chain with SignInSupport.returnResult. Each next call types into one field, taps next and
 * settles.
 */
package com.quatavel.app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.hbb20.CountryCodePicker;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.SignInSupport;
import com.quatavel.app.customer.CustomerAccountAct;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;

/** Phone-number sign-in (PhoneVerificationActivity), from the drawer's Sign in and its Phone button. */
public class PhoneVerificationActivityTest extends AppTestCase {

    /**
     * The home, sign-in option and phone screens in the order open opened them, plus the full
     * number the tests register.
     */
    private Activity mHome;
    private Activity mOption;
    private Activity mPhone;
    private String mNumber;

    @Before
    public void open() throws Exception {
        mHome = SignInSupport.home(host);
        SignInSupport.tapDrawer(mHome, "Sign in");
        mOption = SignInSupport.settle(host);
        SignInSupport.tap(mOption, R.id.vPhoneSignUpBtn);
        mPhone = SignInSupport.settle(host);
        assertTrue(mPhone instanceof PhoneVerificationActivity);
        // The full number is the picker's default country code with its plus, followed by the
        // local digits. That way the registered number matches what the screen sends, whatever
        // region the picker defaults to.
        mNumber = ((CountryCodePicker) mPhone.findViewById(R.id.ccp)).getSelectedCountryCodeWithPlus() + "6045550101";
    }

    /**
     * Types into the given field and taps next; the same button first sends the number, then the
     * code.
     */
    private void next(int field, String text) {
        SignInSupport.type(mPhone, field, text);
        SignInSupport.tap(mPhone, R.id.vNextBtn);
        SignInSupport.settle(host);
    }

    @Test
    public void theSmsCodeSignsInAndOpensRegistration() {
        // Registers the number with its code so the auth service sends a code for it and accepts
        // exactly that code.
        FirebaseAuth.getInstance().addPhoneNumber(mNumber, "123456");

        next(R.id.etPhone, "6045550101");
        // After the number is accepted, the code entry layout becomes visible.
        assertEquals(View.VISIBLE, mPhone.findViewById(R.id.verificationLayout).getVisibility());
        next(R.id.etVerificationCode, "123456");

        assertTrue(mPhone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mPhone).getResultCode());
        assertEquals("Successfully verify", SignInSupport.toast());
        assertEquals(mNumber, FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        // Delivering the phone screen's OK result makes the option screen set FirebasePhone in its
        // own result. Passing that result on opens CustomerAccountAct for a new account.
        SignInSupport.returnResult(host, mPhone);
        assertTrue(shadowOf(mOption).getResultIntent().getBooleanExtra("FirebasePhone", false));
        SignInSupport.returnResult(host, mOption);
        Activity account = SignInSupport.settle(host);
        assertTrue(account instanceof CustomerAccountAct);
        assertTrue(account.getIntent().getBooleanExtra("NewAccount", false));
        assertTrue(account.getIntent().getBooleanExtra("IsFromEmailLink", false));
    }

    @Test
    public void aWrongCodeEndsTheScreenCancelled() {
        FirebaseAuth.getInstance().addPhoneNumber(mNumber, "123456");

        // A wrong code finishes the phone screen cancelled, and the option screen stays open for
        // another try.
        next(R.id.etPhone, "6045550101");
        next(R.id.etVerificationCode, "654321");

        assertTrue(mPhone.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mPhone).getResultCode());
        assertTrue(SignInSupport.toast().startsWith("signInWithCredential:failure"));
        SignInSupport.returnResult(host, mPhone);
        assertFalse(mOption.isFinishing());
    }

    @Test
    public void aNumberFirebaseRefusesKeepsTheScreenForCorrection() {
        // This number was never registered, so it is refused: the code layout stays gone and the
        // screen stays open.
        next(R.id.etPhone, "6045550199");

        assertEquals("Please check your phone number", SignInSupport.toast());
        assertEquals(View.GONE, mPhone.findViewById(R.id.verificationLayout).getVisibility());
        assertFalse(mPhone.isFinishing());
    }
}
