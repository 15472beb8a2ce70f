/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), which Maven Central does not
 * serve (Google's own repository only). A plain stand-in with no renderer: it keeps what the app
 * gives it and calls the app's listeners. Own code, written from the app's calls.
 */
package com.google.android.gms.maps.model;

/** The camera's target and zoom, as GoogleMap.getCameraPosition() reports them. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
