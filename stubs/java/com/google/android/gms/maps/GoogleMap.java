/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), which Maven Central does not
 * serve (Google's own repository only). A plain stand-in with no renderer: it keeps what the app
 * gives it and calls the app's listeners. Own code, written from the app's calls.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the markers, the camera position and the listeners. Each moveCamera is followed (posted
 * on the main looper, as the real map ends a move later) by the camera idle listener.
 */
public final class GoogleMap {
    private static final float MAX_ZOOM = 21f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2f;
    private boolean mMyLocationEnabled;
    private OnCameraIdleListener mOnCameraIdleListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(mTarget);
    }

    public void moveCamera(CameraUpdate update) {
        mTarget = update.mTarget;
        if (!Float.isNaN(update.mZoom)) {
            mZoom = Math.max(0f, Math.min(MAX_ZOOM, update.mZoom));
        }
        mHandler.post(() -> {
            if (mOnCameraIdleListener != null) {
                mOnCameraIdleListener.onCameraIdle();
            }
        });
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The flag is only stored: the SDK throws SecurityException without a location permission,
        // and this checks nothing and draws no dot.
        mMyLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /** Stand-in only (no real map API): the markers now on the map. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    /** Stand-in only (no real map API): what a tap on the marker's info window does. */
    public void performInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
