/*
 * Holds a trip between two "latitude,longitude" strings and a departure time in whole seconds
 * since the Unix epoch. DistanceRequestMessage turns it into XML, and DistanceRequestParser builds
 * it back from XML.
 */
package com.velrerix.wfm.common.comms;

import com.velrerix.wfm.common.logging.LogF;

import java.util.Calendar;
import java.util.Date;

public class DistanceRequest {
    private static final String TAG = "DistanceRequest";

    private String originLatLong;
    private String destinationLatLong;
    /**
     * Defaults to 0, which DistanceRequestMessage accepts, since it rejects only negative times.
     */
    private int departureTime = 0;

    public DistanceRequest() {
    }


    public String getOriginLatLong() {
        return originLatLong;
    }

    /**
     * If either part is null, the call is ignored and any earlier value stays; ("51.5", "-0.12")
     * gives "51.5,-0.12".
     */
    public void setOriginLatLong(String latitude, String longitude) {
        if (latitude != null && longitude != null) {
            originLatLong = latitude + "," + longitude;
        }
    }

    public void setOriginLatLong(String originLatLong) {
        this.originLatLong = originLatLong;
    }

    public String getDestinationLatLong() {
        return destinationLatLong;
    }

    /**
     * Follows the same rule as the origin: both parts must be non-null or nothing changes.
     */
    public void setDestinationLatLong(String latitude, String longitude) {
        if (latitude != null && longitude != null) {
            destinationLatLong = latitude + "," + longitude;
        }
    }

    public void setDestinationLatLong(String destinationLatLong) {
        this.destinationLatLong = destinationLatLong;
    }

    public int getDepartureTime() {
        return departureTime;
    }

    /**
     * An Unix timestamp
     * @param departureTime
     */
    public void setDepartureTime(int departureTime) {
        this.departureTime = departureTime;
    }

    public void setDepartureTime(Date date) {
        // A null date is ignored and the previous departure time stays.
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Milliseconds become fractional seconds, and the cast below drops the fraction:
            // 1,700,000,000,500 ms gives 1,700,000,000.5 and then 1700000000.
            double secondsSince1970 = cal.getTimeInMillis() / 1000.0;
            departureTime = (int) secondsSince1970;
            LogF.d(TAG, "Departure Time: " + departureTime);
        }
    }

}
