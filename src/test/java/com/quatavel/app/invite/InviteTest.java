/*
 * Opens the invite screen from the drawer of a customer signed in on an earlier run, then checks
 * that sharing creates an invite on the back end and offers the system share sheet. CommsResults
 * is registered before the app starts, so it records both the invite info the screen fetches on
 * opening and the invite created on share. runUntilAScreenStarts polls the looper and the job
 * queue because the share sheet belongs to another app.
 */
package com.quatavel.app.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.home.Home;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.JobHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Invite friends, from the drawer of a signed-in customer. */
public class InviteTest extends AppTestCase {

    private InviteAct mInvite;
    private Home.CommsResults mResults;

    @Before
    public void openInviteFromTheDrawer() throws Exception {
        // Must come before start so the stored customer number is restored and the drawer offers
        // "Invite friends".
        Home.signedInEarlier(host, "Ada", "Lovelace", "ada@example.com", "604-555-0111");
        mResults = new Home.CommsResults();
        CardHomeAct home = Home.start(host);
        Home.drawerSelect(host, home, R.id.card_home_nav_drawer, "Invite friends");
        mInvite = (InviteAct) host.current();
    }

    @Test
    public void shareCreatesTheInviteThenOffersTheShareSheet() {
        assertTrue(mResults.ok.toString(), mResults.ok.toString().contains("GET_INVITE_INFO"));

        mInvite.findViewById(R.id.vInviteShareBtn).performClick();
        Intent chooser = runUntilAScreenStarts();

        assertTrue(mResults.ok.toString(), mResults.key("CREATE_INVITE") != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("https://app.example/invite"));
    }

    /**
     * Runs the looper and the request queue until the app starts a screen. (AppHost.settle passes
     * over screens of other apps, such as the share sheet.)
     */
    private Intent runUntilAScreenStarts() {
        // Up to 500 passes with 20 ms sleeps, about 10 s in all. Each pass runs the main looper
        // and the pending queue work, then takes the next started intent, removing it from the
        // queue. The result is null if nothing started in time or the sleep is interrupted.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JobHost.runPendingWork(RuntimeEnvironment.getApplication());
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) return started;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }
}
