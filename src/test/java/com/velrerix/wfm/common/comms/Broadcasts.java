/*
 * Collects every local "CommsService" broadcast in arrival order and filters them by the RequestID
 * extra, so a test can read the outcome of the request it queued. listen must be called before the
 * request runs, or earlier broadcasts are missed.
 */
package com.velrerix.wfm.common.comms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Test side: listens to the request queue's "CommsService" broadcasts, as BackgroundProcessor and
 * OpsProgressDialog do, and keeps them.
 */
public final class Broadcasts extends BroadcastReceiver {

    /**
     * Every broadcast received since listen, oldest first, duplicates kept.
     */
    public final List<Intent> received = new ArrayList<>();

    public static Broadcasts listen(Context context) {
        Broadcasts b = new Broadcasts();
        // Through LocalBroadcastManager, only in-process broadcasts are seen. The receiver stays
        // registered.
        LocalBroadcastManager.getInstance(context).registerReceiver(b, new IntentFilter("CommsService"));
        return b;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }

    /** The broadcasts about one request, oldest first. */
    public List<Intent> of(int requestId) {
        List<Intent> out = new ArrayList<>();
        for (Intent i : received) {
            // -2 is the default for a missing extra, so a broadcast without RequestID matches no
            // request unless -2 is asked for.
            if (i.getIntExtra("RequestID", -2) == requestId) out.add(i);
        }
        return out;
    }

    /** The last broadcast about one request; fails when there is none. */
    public Intent last(int requestId) {
        List<Intent> all = of(requestId);
        if (all.isEmpty()) throw new AssertionError("No broadcast for request " + requestId + " in " + received);
        return all.get(all.size() - 1);
    }
}
