/*
 * Simulates Wi-Fi going down and coming back, and checks that a work activity queued while offline
 * is sent only after a fully connected state is broadcast. The network helper first sets the
 * active NetworkInfo on Robolectric's ConnectivityManager shadow and then broadcasts
 * CONNECTIVITY_ACTION. bookVisit queues a request through RequestManager and returns its id. Both
 * helpers call host.settle, so whatever the queue started has run before the asserts. Result
 * Intents are collected per request id by the Broadcasts listener opened before each test.
 */
package com.velrerix.wfm.common.comms;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quatavel.app.AppTestCase;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.backend.BackendStub;

/**
 * Offline: a request made without a connection stays in the queue, and NetworkChangeReceiver
 * (registered by the Application for CONNECTIVITY_ACTION) sets the queue going when the network
 * comes back.
 */
public class NetworkChangeReceiverTest extends AppTestCase {

    private Context mContext;
    private Broadcasts mBroadcasts;

    @Before
    public void takeTheApplication() {
        mContext = RuntimeEnvironment.getApplication();
        // Listening starts before any request is made, so no result broadcast for a later request
        // id can be missed.
        mBroadcasts = Broadcasts.listen(mContext);
    }

    /** The device's active network is now in this state; the system tells the apps. */
    private void network(NetworkInfo.DetailedState state, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The state must be set before the broadcast goes out, so a receiver that reads
        // ConnectivityManager on CONNECTIVITY_ACTION sees the new network.
        shadowOf(mContext.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle(30000);
    }

    /** A video visit booked as the order screens book it. */
    private int bookVisit() {
        WorkActivityMessage visit = new WorkActivityMessage();
        visit.setActivityStateName(WorkActivityStateEnum.PENDING.name());
        visit.setActivityCodeName("Video Visit");
        visit.setBusinessName("Clinic One");
        visit.setUpdateCount(0);
        visit.setCreatedBy(AppTypeEnum.DTA);
        // The returned id is the key the tests use both in RequestManager and in the collected
        // broadcasts.
        int id = RequestManager.createPublicWorkActivity(mContext, visit.build());
        host.settle(30000);
        return id;
    }

    @Test
    public void aVisitBookedOfflineReachesTheServerWhenTheNetworkReturns() {
        network(NetworkInfo.DetailedState.DISCONNECTED, false);

        int request = bookVisit();
        assertTrue(RequestManager.hasRequest(mContext, request));
        // There is no result broadcast yet: without a network the request waits in the queue
        // rather than failing.
        assertTrue(mBroadcasts.of(request).isEmpty());

        network(NetworkInfo.DetailedState.CONNECTED, true);

        Intent sent = mBroadcasts.last(request);
        assertTrue(sent.getBooleanExtra("Success", false));
        // The EntityKey extra names the activity that BackendStub now holds, so the request really
        // reached it.
        assertNotNull(BackendStub.activityXml(sent.getStringExtra("EntityKey")));
        assertTrue(RequestManager.getRequests(mContext).isEmpty());
    }

    @Test
    public void aLinkStillVerifiedAsPoorCountsAsNoConnection() {
        network(NetworkInfo.DetailedState.DISCONNECTED, false);
        int request = bookVisit();

        // The connected flag is true here, yet the request must stay queued, so the detailed state
        // decides and not only State.CONNECTED.
        network(NetworkInfo.DetailedState.VERIFYING_POOR_LINK, true);

        assertTrue(RequestManager.hasRequest(mContext, request));
        assertTrue(mBroadcasts.of(request).isEmpty());
    }
}
