/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms:play-services-gcm), a retired push
 * service whose artifact Maven Central does not serve. A plain stand-in: registration contacts no
 * server and hands back a made-up registration id. Own code, written from the app's calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging sInstance;

    private final String mRegistrationId = "standin-gcm-" + UUID.randomUUID();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /** @return the same made-up id on every call in this process */
    public String register(String... senderIds) throws IOException {
        // Sender ids are ignored and this never throws, whereas GCM's register blocks on the
        // network and throws IOException when it fails.
        return mRegistrationId;
    }
}
