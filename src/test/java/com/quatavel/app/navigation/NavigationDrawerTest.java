package com.quatavel.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

/** The navigation drawer (job 9), Settings (job 50) and About (job 51). */
public class NavigationDrawerTest extends AppTestCase {

    @Before
    public void freshStart() throws Exception {
        Home.freshProcess();
    }

    @Test
    public void signedOutTheDrawerOffersSignIn() {
        CardHomeAct home = Home.start(host);

        assertEquals(List.of("Sign in", "Support", "Settings", "About"), items(home, R.id.card_home_nav_drawer));
        Intent signIn = select(home, R.id.card_home_nav_drawer, "Sign in");
        assertEquals(SignInOptionAct.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void signedInTheDrawerShowsTheCustomerAndTheirItems() throws Exception {
        Home.signedInEarlier(host, "Ada", "Lovelace", "ada@example.com", "604-555-0111");
        CardHomeAct home = Home.start(host);

        assertEquals(List.of("Ada Lovelace", "My visits", "Invite friends", "Support", "Settings", "About", "Sign out"),
                items(home, R.id.card_home_nav_drawer));

        Intent account = select(home, R.id.card_home_nav_drawer, "Ada Lovelace");
        assertEquals(CustomerAccountAct.class.getName(), account.getComponent().getClassName());
        assertFalse(account.getBooleanExtra("NewAccount", true));
        assertEquals(TrackOrdersAct.class.getName(),
                select(home, R.id.card_home_nav_drawer, "My visits").getComponent().getClassName());
        assertEquals(InviteAct.class.getName(),
                select(home, R.id.card_home_nav_drawer, "Invite friends").getComponent().getClassName());
        assertEquals(SupportAct.class.getName(),
                select(home, R.id.card_home_nav_drawer, "Support").getComponent().getClassName());
    }

    @Test
    public void settingsOpensWithItsOwnDrawer() {
        CardHomeAct home = Home.start(host);

        select(home, R.id.card_home_nav_drawer, "Settings");

        Activity settings = host.current();
        assertTrue(settings instanceof SettingsAct);
        assertFalse(settings.isFinishing());
        assertEquals(List.of("Sign in", "Support", "Settings", "About"), items(settings, R.id.act_settings_nav_drawer));
    }

    @Test
    public void aboutOpensTheWebSite() {
        CardHomeAct home = Home.start(host);

        Intent about = select(home, R.id.card_home_nav_drawer, "About");

        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("https://www.clinic-portal.example", about.getDataString());
        assertTrue(host.current() instanceof CardHomeAct);
    }

    /** The rows of the drawer as shown: the header's name, then the items' texts. */
    private static List<String> items(Activity activity, int drawerId) {
        ListView drawer = activity.findViewById(drawerId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            items.add(text(drawer.getAdapter().getView(i, null, drawer)));
        }
        return items;
    }

    private static String text(View row) {
        TextView name = row.findViewById(R.id.vCustomerNameTV);
        return (name != null ? name : (TextView) row).getText().toString();
    }

    /** Taps the row with this text; returns the intent it started (then the app settles). */
    private Intent select(Activity activity, int drawerId, String item) {
        ListView drawer = activity.findViewById(drawerId);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (item.equals(text(row))) {
                drawer.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                host.settle(30000);
                return started;
            }
        }
        throw new AssertionError("No drawer item " + item);
    }
}
