/*
 * Tests the map screen of a pharmacy delivery that is on its way. openMap signs in and creates
 * visit 7001, due an hour ahead. It sets the visit to TRAVEL in the back-end stub, downloads it,
 * opens its details and taps the map button. The other two tests advance the main looper's clock
 * so the map's refresh fires. They check that the map closes when its visit disappears from the
 * device, and that an answer arriving after the map closed starts no further refresh.
 */
package com.quatavel.app.orderdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.Visits;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import stubs.backend.BackendStub;

/** Tracking a pharmacy delivery on the map, from its details. */
public class OrderDetailsMapTest extends AppTestCase {

    @Test
    public void theMapButtonOfADeliveryOpensTheMap() throws Exception {
        Activity map = openMap();

        assertTrue(map instanceof OrderDetailsMapAct);
        assertEquals("7001", map.getIntent().getStringExtra("ActivityNum"));
        assertFalse(map.isFinishing());
    }

    @Test
    public void aVisitDroppedFromTheDeviceAsTheRefreshComesBackClosesTheMap() throws Exception {
        Activity map = openMap();
        // The visit list sync drops the visit from the device just as the map's refresh comes back
        LocalBroadcastManager.getInstance(Visits.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("GET_PUBLIC_WORK_ACTIVITY".equals(intent.getStringExtra("Message"))) WorkActivityLifecycle.delete(context, "7001");
            }
        }, new IntentFilter("CommsService"));

        // Half a second of looper time lets the map send its first refresh. settle then runs the
        // app until it comes to rest, with 20000 as its limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        host.settle(20000);

        // With its visit gone, the map finishes itself.
        assertTrue(map.isFinishing());
    }

    @Test
    public void aRefreshThatComesBackAfterTheMapClosedStartsNoOther() throws Exception {
        Activity map = openMap();
        // the first refresh is sent, then the user goes back before its answer comes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Back goes through both the activity and the host. The toast record is then reset, so any
        // toast seen afterwards comes only from the late answer.
        map.onBackPressed();
        host.back();
        ShadowToast.reset();

        // Two minutes of looper time gives the late answer, and any refresh it might schedule,
        // time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        host.settle(20000);

        // An "updating" toast would mean the closed map had started another refresh.
        assertFalse(ShadowToast.showedToast(map.getString(R.string.updating)));
    }

    /** The map of a delivery on its way, opened from its details. */
    private Activity openMap() throws Exception {
        Visits.startApp(host);
        Customer customer = Visits.signIn();
        // The visit is due 3600000 ms, one hour, from now.
        Visits.create(host, "7001", Visits.visit("7001", customer, "Pharmacy Order", "Pharmacy One", "rx.chen",
                new Date(System.currentTimeMillis() + 3600000L), "0"));
        // The back end's state is set before the download, so the device copy arrives in TRAVEL.
        BackendStub.setActivityState("7001", "TRAVEL", null);
        Visits.download(host, "7001");
        Activity details = host.start(new Intent(Visits.app(), OrderDetailsAct.class).putExtra("ActivityNum", "7001"));
        details.findViewById(R.id.vOrderMapBtn).performClick();
        // Returns whichever activity is current once the app settles: the map, if the click opened
        // it.
        return host.settle(20000);
    }
}
