/*
 * For each connectivity broadcast it asks NetworkUtil whether a connection now exists. Only then
 * does it call RequestManager.notifyComms so that waiting requests are sent. Several connect
 * broadcasts in a row each signal the queue again.
 */
package com.velrerix.wfm.common.comms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrerix.wfm.common.logging.LogF;

/**
 * Receives connectivity changes. CommsIntentService leaves the request queue untouched while there
 * is no network, so when a connection comes back the queue is set going again.
 */
public class NetworkChangeReceiver extends BroadcastReceiver
{
    private final static String TAG = "NetworkChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A lost connection needs nothing: stored requests wait for the next change.
        if (NetworkUtil.hasNetworkConnection(context)) {
            LogF.d(TAG, "Network connected. Signalling the request queue.");
            RequestManager.notifyComms(context);
        }
    }
}
