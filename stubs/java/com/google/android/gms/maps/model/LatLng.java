/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), which Maven Central does not
 * serve (Google's own repository only). A plain stand-in with no renderer: it keeps what the app
 * gives it and calls the app's listeners. Own code, written from the app's calls.
 */
package com.google.android.gms.maps.model;

/**
 * A point in degrees. Latitude is clamped to -90..90 and longitude wrapped to -180..180. The
 * public final fields and the (double,double) constructor are what android-maps-utils'
 * SphericalUtil links against.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (-180.0 <= longitude && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
