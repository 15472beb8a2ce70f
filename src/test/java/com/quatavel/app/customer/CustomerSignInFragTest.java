package com.quatavel.app.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.SignInSupport;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.orderflow.ChooseActivityFrag;
import com.quatavel.app.orderflow.OrderAct;
import com.quatavel.app.signin.SignInOptionAct;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Signing in inside an order (CustomerSignInFrag in OrderAct), as a home card opens the order. */
public class CustomerSignInFragTest extends AppTestCase {

    private Activity mOrder;

    @Before
    public void openOrder() throws Exception {
        SignInSupport.home(host);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAct.class);
        intent.putExtra("BusinessName", "Clinic One");
        intent.putExtra("BusinessModelEnum", "SERVICE");
        mOrder = SignInSupport.show(host, intent);
        SignInSupport.settle(host);
    }

    private Fragment shown() {
        return ((FragmentActivity) mOrder).getSupportFragmentManager().findFragmentById(R.id.order_container);
    }

    /** The sign-in screen the fragment opened on its own; signs in there by email. */
    private void signIn(String email) {
        Activity option = host.current();
        assertTrue(option instanceof SignInOptionAct);
        assertTrue(shown() instanceof CustomerSignInFrag);
        SignInSupport.returnResult(mOrder, SignInSupport.signInByEmail(host, option, email, "secret1"));
        SignInSupport.settle(host);
    }

    @Test
    public void aKnownCustomerSignsInAndTheOrderGoesOn() throws Exception {
        FirebaseAuth.getInstance().addUser("ann@example.com", "secret1");
        String num = SignInSupport.createCustomer("ann@example.com", "Ann", "604-555-0101", "9876543210", "5001");

        signIn("ann@example.com");

        assertEquals(num, QuataVelApp.getSignedInCustomer().getCustomerNum());
        assertTrue(String.valueOf(shown()), shown() instanceof ChooseActivityFrag);
    }

    @Test
    public void noAccountYetCreatesOneFromFirebaseAndAsksForTheProfile() throws Exception {
        FirebaseAuth.getInstance().addUser("new@example.com", "secret1");

        signIn("new@example.com");

        String num = SignInSupport.customerNumByEmail("new@example.com");
        assertNotNull(num);
        assertEquals(num, QuataVelApp.getSignedInCustomer().getCustomerNum());
        assertTrue(String.valueOf(shown()), shown() instanceof CustomerAccountFrag);
    }
}
