/*
 * Sends events inside the app as local broadcasts with the action "Event", carrying their fields
 * as string extras. Receivers registered with LocalBroadcastManager for that action read the
 * extras by name. A null context sends nothing, with no log.
 */
package com.velrerix.wfm.common.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class EventHelper {

    /**
     * Sets only the name and message extras, so a receiver reading EntityKey, Operation or Value
     * from this intent gets null.
     */
    public static void postEvent(Context context, String eventName, String message) {
        if (context != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("Event");

            intent.putExtra("EventName", eventName);
            intent.putExtra("Message", message);

            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Same delivery as the short form, plus the entity key, operation and value extras, all sent
     * under the same "Event" action.
     */
    public static void postEvent(Context context, String eventName, String entityKey, String operation, String value, String message) {
        if (context != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("Event");

            intent.putExtra("EventName", eventName);
            intent.putExtra("EntityKey", entityKey);
            intent.putExtra("Operation", operation);
            intent.putExtra("Value", value);
            intent.putExtra("Message", message);

            localBroadcastManager.sendBroadcast(intent);
        }
    }
}
