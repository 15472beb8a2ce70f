/*
 * Drives the home screen's navigation drawer through email sign-in, Google sign-in, first-time
 * registration, a deactivated account and sign-out. After each flow it checks what the app
 * recorded: the signed-in customer, the last toast, the GcmRegistration sign-in flag and EMR id,
 * and the drawer's item texts. Each test seeds FirebaseAuth and the back end before touching the
 * UI, because once Firebase accepts the credentials the flow looks the email up at the back end.
 */
package com.quatavel.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.SignInSupport;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.customer.CustomerAccountAct;
import com.quatavel.app.home.CardHomeAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.GcmRegistration;
import com.velrerix.wfm.common.comms.messages.CustomerMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Signing in and out through the home screen's drawer (BaseAct). */
public class DrawerSignInTest extends AppTestCase {


    /** Signs in from the drawer by email; returns the home screen. */
    private Activity signInFromDrawer(String email, String password) {
        // The home screen is opened first and the same instance is returned, so a test can read
        // its drawer after the sign-in screens close.
        Activity home = SignInSupport.home(host);
        SignInSupport.signInFromDrawer(host, home, email, password);
        return home;
    }

    @Test
    public void signInLoadsTheAccountAndItsEmrPatient() throws Exception {
        FirebaseAuth.getInstance().addUser("ann@example.com", "secret1");
        // The customer and the EMR patient created next share the health number 9876543210. The
        // test then expects sign-in to store that patient's demographicNo as the RMR id.
        String num = SignInSupport.createCustomer("ann@example.com", "Ann", "604-555-0101", "9876543210", null);
        // demographicNo is taken out of the EMR create response, and is compared with what
        // GcmRegistration holds after sign-in.
        String demographicNo = SignInSupport.between(
                SignInSupport.emrCreate("{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"hin\":\"9876543210\"}"), "demographicNo");

        Activity home = signInFromDrawer("ann@example.com", "secret1");

        assertEquals(num, QuataVelApp.getSignedInCustomer().getCustomerNum());
        assertEquals("Signed in", SignInSupport.toast());
        assertEquals(demographicNo, GcmRegistration.getRMRId(RuntimeEnvironment.getApplication()));
        assertTrue(GcmRegistration.isSignIn(RuntimeEnvironment.getApplication()));
        // When signed in, the drawer starts with the customer's first name and points, then adds
        // My visits, Invite friends and Sign out to the signed-out items.
        assertEquals(Arrays.asList("Ann", "0 points", "My visits", "Invite friends", "Support", "Settings", "About", "Sign out"),
                SignInSupport.drawerTexts(home));
    }

    @Test
    public void theGoogleButtonSignsInWithTheAccountPlayServicesAnswers() throws Exception {
        FirebaseAuth.getInstance().addGoogleAccount("gus@example.com", "gus-id-token");
        String num = SignInSupport.createCustomer("gus@example.com", "Gus", "604-555-0102", "9876543211", "5002");
        Activity home = SignInSupport.home(host);
        SignInSupport.tapDrawer(home, "Sign in");
        Activity option = SignInSupport.settle(host);

        // the button shown inside the SignInButton takes the tap; the screen it starts is declared
        ((ViewGroup) option.findViewById(R.id.vGoogleSignInBtn)).getChildAt(0).performClick();
        // peekNextStartedActivity reads, without taking it, the intent the tap started. Resolving
        // it through the package manager shows it lands on Play services' SignInHubActivity.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(SignInHubActivity.class.getName(),
                option.getPackageManager().resolveActivity(request, 0).activityInfo.name);
        Activity hub = SignInSupport.settle(host);
        // Play services' account chooser (not on the host): the person picks the account, and the
        // sign-in screen answers the request with it and its ID token
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1001", "gus-id-token", "gus@example.com",
                "Gus", "Gus", null, null, 0L, "1001", Collections.emptySet());
        // The result goes out under the googleSignInAccount extra, as the sign-in screen answers.
        hub.setResult(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        hub.finish();
        // Results return in stack order: the hub's result to the sign-in option screen, then the
        // option screen's result to home.
        SignInSupport.returnResult(host, hub);
        SignInSupport.returnResult(host, option);
        SignInSupport.settle(host);

        assertEquals(num, QuataVelApp.getSignedInCustomer().getCustomerNum());
        assertEquals("Signed in", SignInSupport.toast());
        assertEquals(Arrays.asList("Gus", "0 points", "My visits", "Invite friends", "Support", "Settings", "About", "Sign out"),
                SignInSupport.drawerTexts(home));
    }

    @Test
    public void noAccountYetOpensRegistrationForTheFirebaseEmail() {
        FirebaseAuth.getInstance().addUser("new@example.com", "secret1");

        signInFromDrawer("new@example.com", "secret1");

        // No back-end customer has this email, so the app opens CustomerAccountAct as a new
        // account instead of signing in. Its extras carry the Firebase email and mark the request
        // as new and as coming from a social or link sign-in.
        Activity account = host.current();
        assertTrue(account instanceof CustomerAccountAct);
        Intent intent = account.getIntent();
        assertTrue(intent.getBooleanExtra("NewAccount", false));
        assertTrue(intent.getBooleanExtra("IsFromSocialMediaLink", false));
        assertEquals("new@example.com", intent.getStringExtra("email_id"));
        assertNull(QuataVelApp.getSignedInCustomer());
    }

    @Test
    public void aDeactivatedAccountIsToldAndSignedOutOfFirebase() throws Exception {
        FirebaseAuth.getInstance().addUser("old@example.com", "secret1");
        CustomerMessage m = new CustomerMessage();
        m.addBaselineField("Email", "old@example.com");
        m.setIsActive(false);
        // The record exists at the back end but is marked inactive, which is what makes the app
        // refuse it.
        SignInSupport.createCustomer(m.build());

        signInFromDrawer("old@example.com", "secret1");

        assertEquals("This account has been deactivated.", SignInSupport.toast());
        // A refused account is signed out of Firebase as well, so no Firebase user remains.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(QuataVelApp.getSignedInCustomer());
    }

    @Test
    public void signOutClearsTheCustomerAndGoesHome() throws Exception {
        FirebaseAuth.getInstance().addUser("ann@example.com", "secret1");
        SignInSupport.createCustomer("ann@example.com", "Ann", "604-555-0101", "9876543210", "5001");
        Activity home = signInFromDrawer("ann@example.com", "secret1");
        // Android resumes the home screen after the sign-in screens; its drawer then shows Sign out
        Activity resumed = SignInSupport.start(host, new Intent(home, CardHomeAct.class));

        SignInSupport.tapDrawer(resumed, "Sign out");
        Activity now = SignInSupport.settle(host);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(QuataVelApp.getSignedInCustomer());
        assertFalse(GcmRegistration.isSignIn(RuntimeEnvironment.getApplication()));
        assertEquals("Signed out", SignInSupport.toast());
        assertTrue(now instanceof CardHomeAct);
        // Sign-out opens a new CardHomeAct instance, whose drawer is built for the signed-out
        // state with just four items.
        assertTrue(now != resumed);
        assertEquals(Arrays.asList("Sign in", "Support", "Settings", "About"), SignInSupport.drawerTexts(now));
    }
}
