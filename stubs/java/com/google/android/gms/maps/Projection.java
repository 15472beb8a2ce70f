/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), which Maven Central does not
 * serve (Google's own repository only). A plain stand-in with no renderer: it keeps what the app
 * gives it and calls the app's listeners. Own code, written from the app's calls.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/** Without a renderer every screen point maps to the camera target (the centre of the map). */
public final class Projection {
    private final LatLng mTarget;

    Projection(LatLng target) {
        mTarget = target;
    }

    public LatLng fromScreenLocation(Point point) {
        return mTarget;
    }
}
