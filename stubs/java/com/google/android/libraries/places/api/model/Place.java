/*
 * Stand-in for the Places SDK for Android (com.google.android.libraries.places), which Maven
 * Central does not serve (Google's own repository only). A plain stand-in: the autocomplete
 * screen asks Google's map host (the back-end stand-in here) for the typed text and hands back the
 * first place found, or the typed text when none is. Own code, written from the app's calls.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** A place: a name, an address and, if known, a position. */
public final class Place {
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }

    private final String mName;
    private final String mAddress;
    private final LatLng mLatLng;

    /**
     * The constructor is public here, whereas in the SDK Place is abstract and is made through
     * Place.builder().
     */
    public Place(String name, String address, LatLng latLng) {
        mName = name;
        mAddress = address;
        mLatLng = latLng;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    /** @return null when the place has no position (the typed text was not geocoded) */
    public LatLng getLatLng() {
        return mLatLng;
    }
}
