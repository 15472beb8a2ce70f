/*
 * Computes distances between latitude/longitude points, builds map bounds around a centre, and
 * converts angles. roughDistance is a flat-plane approximation scaled by the Earth radius.
 * exactDistance uses the spherical law of cosines. Both computeDeliveryDistance overloads parse
 * four coordinates, call roughDistance, and convert the result to kilometres rounded to one
 * decimal place. They return 0 when any input is missing or not a number.
 */
package com.velrerix.wfm.common.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.logging.LogF;

import java.util.HashMap;

public class GeoHelper {
    private final static String TAG = "GeoHelper";

    private final static int EARTH_RADIUS = 6371000;  // metres

    /**
     * Compute a "rough" straight line distance between two lat/long points. Not very accurate, but fast.
     *
     * @return The computed distance
     */
    public static double roughDistance(double lat1, double lng1, double lat2, double lng2) {
        // East-west difference in radians, shrunk by the cosine of the mean latitude, so longitude
        // degrees count for less away from the equator. Example: (0,0) to (0,1) gives x =
        // 0.0174533 and y = 0. Then 0.0174533 × 6371000 = 111194.9, rounded up to 111195 metres.
        // Swapping the two points gives the same result, since both terms are squared.
        double x = (deg2rad(lng2) - deg2rad(lng1)) * Math.cos((deg2rad(lat1) + deg2rad(lat2)) / 2);
        double y = deg2rad(lat2) - deg2rad(lat1);
        return Math.ceil(Math.sqrt(x * x + y * y) * EARTH_RADIUS);
    }

    public static double exactDistance(double lat1, double lng1, double lat2, double lng2) {
        double theta = lng1 - lng2;

        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Clamping keeps acos defined when rounding pushes the cosine just past ±1, as can happen
        // for identical or nearly identical points.
        dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
        dist = rad2deg(dist);
        // Converts the central angle in degrees to nautical miles (60 per degree), then to statute
        // miles, then to metres; EARTH_RADIUS is not used here.
        dist = dist * 60 * 1.1515 * 1609.344; // to meters

        return dist;
    }

    /**
     * Coordinates come from saved values under the keys Latitude, Longitude, PickupLatitude and
     * PickupLongitude. Any failure leaves the result at 0, the same value as two identical points.
     */
    public static double computeDeliveryDistance(HashMap<String, FieldValue> values) {
        double distance = 0;
        String s = null;

        try {
            double pickupLatitude = 0.0;
            double pickupLongitude = 0.0;
            double deliveryLatitude = 0.0;
            double deliveryLongitude = 0.0;

            try {
                boolean validLatLng = true;

                // Get saved values
                s = ConfigManager.getSavedValue("Latitude", values);
                if (s != null) {
                    deliveryLatitude = Double.valueOf(s);
                } else {
                    validLatLng = false;
                }

                s = ConfigManager.getSavedValue("Longitude", values);
                if (s != null) {
                    deliveryLongitude = Double.valueOf(s);
                } else {
                    validLatLng = false;
                }

                s = ConfigManager.getSavedValue("PickupLatitude", values);
                if (s != null) {
                    pickupLatitude = Double.valueOf(s);
                } else {
                    validLatLng = false;
                }

                s = ConfigManager.getSavedValue("PickupLongitude", values);
                if (s != null) {
                    pickupLongitude = Double.valueOf(s);
                } else {
                    validLatLng = false;
                }

                if (validLatLng) {
                    // Compute metres, then convert to km and round to 1 decimal place
                    distance = roughDistance(pickupLatitude, pickupLongitude, deliveryLatitude, deliveryLongitude);
                    distance = distance / 1000;
                    distance = Math.round(distance * 10) / (double) 10;
                    LogF.d(TAG, "computeDeliveryDistance: distance (km) = " + distance);
                } else {
                    LogF.e(TAG, "computeDeliveryDistance: One or more of the lat/long values is null or empty");
                }
            } catch (NumberFormatException e) {
                // s still holds the value whose parsing threw, so the log names the bad
                // coordinate.
                LogF.e(TAG, "computeDeliveryDistance: Invalid lat/long: " + s);
            }
        } catch (Exception e) {
            LogF.e(TAG, "Caught unhandled exception: " + e.getMessage());
        }

        return distance;
    }

    /**
     * Each null argument is logged by name and the result stays 0. A parse failure logs only the
     * exception message, without saying which argument was bad.
     */
    public static double computeDeliveryDistance(String lat1, String lng1, String lat2, String lng2) {
        double distance = 0;

        try {
            boolean validLatLng = true;
            double latitude1 = 0.0;
            double longitude1 = 0.0;
            double latitude2 = 0.0;
            double longitude2 = 0.0;

            if (lat1 != null) {
                latitude1 = Double.valueOf(lat1);
            } else {
                LogF.e(TAG, "computeDeliveryDistance: lat1 is null!");
                validLatLng = false;
            }

            if (lng1 != null) {
                longitude1 = Double.valueOf(lng1);
            } else {
                LogF.e(TAG, "computeDeliveryDistance: lng1 is null!");
                validLatLng = false;
            }

            if (lat2 != null) {
                latitude2 = Double.valueOf(lat2);
            } else {
                LogF.e(TAG, "computeDeliveryDistance: lat2 is null!");
                validLatLng = false;
            }

            if (lng2 != null) {
                longitude2 = Double.valueOf(lng2);
            } else {
                LogF.e(TAG, "computeDeliveryDistance: lng2 is null!");
                validLatLng = false;
            }

            if (validLatLng) {
                // Compute metres, then convert to km and round to 1 decimal place
                distance = roughDistance(latitude2, longitude2, latitude1, longitude1);
                distance = distance / 1000;
                distance = Math.round(distance * 10) / (double) 10;
                LogF.d(TAG, "computeDeliveryDistance: distance (km) = " + distance);
            } else {
                LogF.e(TAG, "computeDeliveryDistance: One or more of the lat/long values is null or empty");
            }
        } catch (NumberFormatException e) {
            LogF.e(TAG, "computeDeliveryDistance: " + e.getMessage());
        } catch (Exception e) {
            LogF.e(TAG, "Caught unhandled exception: " + e.getMessage());
        }

        return distance;
    }

    public static LatLngBounds toBounds(LatLng center, double radius) {
        // The corners sit on the diagonal, at radius × √2 from the centre (1000 m gives about
        // 1414.2 m). This makes a square whose half-side equals the radius, so the circle of that
        // radius in metres fits inside it.
        double distanceFromCenterToCorner = radius * Math.sqrt(2.0);
        LatLng southwestCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 225.0);
        LatLng northeastCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 45.0);
        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    private static double deg2rad(double deg) {
        // 180 degrees gives π.
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
