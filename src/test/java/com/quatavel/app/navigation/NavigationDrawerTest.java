/*
 * Checks the home screen's navigation drawer in three sign-in states (signed out, signed in
 * earlier, and a saved customer number the back end does not know) and where each item leads. Each
 * test starts the home activity with Home.start and reads the drawer's labels in order with
 * Home.drawerItems. Home.drawerSelect picks an item and returns an Intent, and the test checks
 * that Intent's target class, extras or action. The Settings test instead takes host.current() to
 * check the screen that opened and its own drawer.
 */
package com.quatavel.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.customer.CustomerAccountAct;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.home.Home;
import com.quatavel.app.invite.InviteAct;
import com.quatavel.app.settings.SettingsAct;
import com.quatavel.app.signin.SignInOptionAct;
import com.quatavel.app.support.SupportAct;
import com.quatavel.app.trackorder.TrackOrdersAct;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The navigation drawer, Settings and About. */
public class NavigationDrawerTest extends AppTestCase {

    @Before
    public void freshStart() throws Exception {
    }

    @Test
    public void signedOutTheDrawerOffersSignIn() {
        CardHomeAct home = Home.start(host);

        // List equality depends on order, so the signed-out drawer must hold exactly these four
        // items in this order, with no name, visits, invite or sign-out entries.
        assertEquals(List.of("Sign in", "Support", "Settings", "About"), Home.drawerItems(home, R.id.card_home_nav_drawer));
        Intent signIn = Home.drawerSelect(host, home, R.id.card_home_nav_drawer, "Sign in");
        assertEquals(SignInOptionAct.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void signedInTheDrawerShowsTheCustomerAndTheirItems() throws Exception {
        // The customer is stored before home starts, so the drawer is built from a saved sign-in.
        // Its first item is the first and last name joined by a space: "Ada" and "Lovelace" give
        // "Ada Lovelace".
        Home.signedInEarlier(host, "Ada", "Lovelace", "ada@example.com", "604-555-0111");
        CardHomeAct home = Home.start(host);

        assertEquals(List.of("Ada Lovelace", "My visits", "Invite friends", "Support", "Settings", "About", "Sign out"),
                Home.drawerItems(home, R.id.card_home_nav_drawer));

        Intent account = Home.drawerSelect(host, home, R.id.card_home_nav_drawer, "Ada Lovelace");
        assertEquals(CustomerAccountAct.class.getName(), account.getComponent().getClassName());
        // The default of true means this passes only if the extra is present and false. The
        // account screen must open on the existing account, not as a new one.
        assertFalse(account.getBooleanExtra("NewAccount", true));
        assertEquals(TrackOrdersAct.class.getName(),
                Home.drawerSelect(host, home, R.id.card_home_nav_drawer, "My visits").getComponent().getClassName());
        assertEquals(InviteAct.class.getName(),
                Home.drawerSelect(host, home, R.id.card_home_nav_drawer, "Invite friends").getComponent().getClassName());
        assertEquals(SupportAct.class.getName(),
                Home.drawerSelect(host, home, R.id.card_home_nav_drawer, "Support").getComponent().getClassName());
    }

    @Test
    public void aSavedCustomerTheBackEndNoLongerHasLeavesTheSignedOutItems() {
        // Writes a customer number straight into the app's preferences, with no matching customer
        // on the back end. commit() writes synchronously, so the value is in place before
        // Home.start reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("TetraPrefs", Context.MODE_PRIVATE).edit()
                .putString("SignedInCustomerNum", "999999").commit();
        CardHomeAct home = Home.start(host);

        // The unknown saved customer leaves the drawer on the same items as signed out.
        assertEquals(List.of("Sign in", "Support", "Settings", "About"), Home.drawerItems(home, R.id.card_home_nav_drawer));
    }

    @Test
    public void settingsOpensWithItsOwnDrawer() {
        CardHomeAct home = Home.start(host);

        Home.drawerSelect(host, home, R.id.card_home_nav_drawer, "Settings");

        // Settings is checked as the live current activity, not through an Intent, to show that it
        // started and did not finish at once. Its drawer has a different view id.
        Activity settings = host.current();
        assertTrue(settings instanceof SettingsAct);
        assertFalse(settings.isFinishing());
        assertEquals(List.of("Sign in", "Support", "Settings", "About"), Home.drawerItems(settings, R.id.act_settings_nav_drawer));
    }

    @Test
    public void aboutOpensTheWebSite() {
        CardHomeAct home = Home.start(host);

        Intent about = Home.drawerSelect(host, home, R.id.card_home_nav_drawer, "About");

        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("https://www.clinic-portal.example", about.getDataString());
        // Home stays the current activity, so the view Intent left the app's own screens in place.
        assertTrue(host.current() instanceof CardHomeAct);
    }
}
