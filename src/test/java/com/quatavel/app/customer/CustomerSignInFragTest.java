/*
 * Drives the sign-in step of an order that a home card opens while nobody is signed in. The
 * @Before taps the Clinic One card, brings up the order activity from the intent it queued, and
 * lets the order's CustomerSignInFrag open the sign-in option screen on top. Each test then signs
 * in or signs up on that screen and hands the result back to the order. It checks through shown()
 * which fragment fills order_container afterwards, and which customer QuataVelApp holds as signed
 * in. Every helper and test reads mOrder, so openOrder must have run first.
 */
package com.quatavel.app.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.hbb20.CountryCodePicker;
import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.SignInSupport;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.home.Home;
import com.quatavel.app.orderflow.ChooseActivityFrag;
import com.quatavel.app.signin.SignInOptionAct;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Signing in inside an order (CustomerSignInFrag in OrderAct), as a home card opens the order. */
public class CustomerSignInFragTest extends AppTestCase {

    /**
     * The order activity started from the card tap; set once per test in openOrder and used by
     * shown() and by the account-form steps.
     */
    private Activity mOrder;

    /** Signed out, the person taps the Clinic One card on the home screen; the order asks to sign in. */
    @Before
    public void openOrder() throws Exception {
        // The location is set before the home starts so that it lists businesses around that
        // point, which Home.card needs to find Clinic One.
        AppHost.setDeviceLocation(Home.LAT, Home.LON);
        SignInSupport.home(host);
        // Granting the home's location request returns the current activity, which is the card
        // home screen here.
        CardHomeAct home = (CardHomeAct) host.allowRequestedPermissions();
        Home.card(home, "Clinic One").performClick();
        // The card tap only records the order's start intent on the application;
        // SignInSupport.show takes that intent and brings the order up, and settle then lets it
        // open the sign-in screen.
        mOrder = SignInSupport.show(host, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        SignInSupport.settle(host);
    }

    /**
     * Returns whatever fragment is in order_container now: CustomerSignInFrag before sign-in, and
     * ChooseActivityFrag or CustomerAccountFrag after it.
     */
    private Fragment shown() {
        return ((FragmentActivity) mOrder).getSupportFragmentManager().findFragmentById(R.id.order_container);
    }

    /** The sign-in screen the fragment opened on its own; signs in there by email. */
    private void signIn(String email) {
        // Both checks run before signing in, so a failure points at the screen that should have
        // opened rather than at the sign-in itself.
        Activity option = host.current();
        assertTrue(option instanceof SignInOptionAct);
        assertTrue(shown() instanceof CustomerSignInFrag);
        // The sign-in screen's result is returned to the order by returnResult; the password must
        // match the one the test registered with FirebaseAuth.
        SignInSupport.returnResult(host, SignInSupport.signInByEmail(host, option, email, "secret1"));
        SignInSupport.settle(host);
    }

    @Test
    public void aKnownCustomerSignsInAndTheOrderGoesOn() throws Exception {
        // The account must exist both with the sign-in service and as a customer record, so that
        // signing in finds a customer number to compare.
        FirebaseAuth.getInstance().addUser("ann@example.com", "secret1");
        String num = SignInSupport.createCustomer("ann@example.com", "Ann", "604-555-0101", "9876543210", "5001");

        signIn("ann@example.com");

        assertEquals(num, QuataVelApp.getSignedInCustomer().getCustomerNum());
        assertTrue(String.valueOf(shown()), shown() instanceof ChooseActivityFrag);
    }

    /** A new person signs up with the phone: the form creates the one customer, and the order goes on. */
    @Test
    public void aNewPersonSignsUpWithThePhoneAndTheOrderGoesOn() throws Exception {
        // Nothing has been signed in yet, so the current activity is still the sign-in option
        // screen opened in openOrder.
        Activity option = host.current();
        SignInSupport.tap(option, R.id.vPhoneSignUpBtn);
        Activity phone = SignInSupport.settle(host);
        // The full number is the picker's selected country code with plus, followed by the typed
        // local digits; the same string is registered for the code, typed into the account form
        // and used for the phone lookup.
        String number = ((CountryCodePicker) phone.findViewById(R.id.ccp)).getSelectedCountryCodeWithPlus() + "6045550101";
        // the sign-in service's SMS with the code reaches the person's phone
        FirebaseAuth.getInstance().addPhoneNumber(number, "123456");
        SignInSupport.type(phone, R.id.etPhone, "6045550101");
        // The first Next sends the number and the second, after the code is typed, checks it; the
        // settle between them lets the first step finish before the code field is used.
        SignInSupport.tap(phone, R.id.vNextBtn);
        SignInSupport.settle(host);
        SignInSupport.type(phone, R.id.etVerificationCode, "123456");
        SignInSupport.tap(phone, R.id.vNextBtn);
        // The wait ends only once the phone screen finishes; the two back presses then return to
        // the order, which must show the account form for a verified phone with no customer yet.
        SignInSupport.settleUntil(host, phone::isFinishing);
        host.back();
        host.back();
        assertTrue(String.valueOf(shown()), shown() instanceof CustomerAccountFrag);

        // The shared helper fills the form, then email and the full phone number are typed over
        // it; the wait ends once saving has produced a signed-in customer.
        SignInSupport.fillAccount(host, mOrder, "9876543210");
        SignInSupport.type(mOrder, R.id.vCustomerEmailTV, "new@example.com");
        SignInSupport.type(mOrder, R.id.vCustomerPhoneTV, number);
        SignInSupport.tap(mOrder, R.id.btn_customer_save);
        SignInSupport.settleUntil(host, () -> QuataVelApp.getSignedInCustomer() != null);
        // Saving leaves a dialog open; its btnAbort button closes it before the order is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAbort).performClick();
        SignInSupport.settle(host);

        // The email lookup, the signed-in customer and the phone lookup must all give the same
        // number, so exactly one customer holds both the email and the phone.
        String num = SignInSupport.customerNumByEmail("new@example.com");
        assertEquals(num, QuataVelApp.getSignedInCustomer().getCustomerNum());
        assertEquals(num, SignInSupport.customerNumByPhone(number));
        assertTrue(String.valueOf(shown()), shown() instanceof ChooseActivityFrag);
    }
}
