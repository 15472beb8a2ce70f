/*
 * Stores an activity's pickup contact, address and position as text, and getLatLng turns the text
 * coordinates into a Maps LatLng. All other fields are plain pass-through values, null until set.
 */
package com.velrerix.wfm.common.entity;

import com.google.android.gms.maps.model.LatLng;

/**
 * The pickup location of an activity, keyed by the activity number: the contact at the place, its
 * address and its coordinates. The coordinates are kept as text, as in the location table.
 */
public class Location {

    private String activityNum;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * Free text, with the unit number kept apart in aptUnit.
     */
    private String address;
    private String aptUnit;
    private String areaName;
    /**
     * Degrees as text, read as numbers only by getLatLng.
     */
    private String latitude;
    private String longitude;

    public String getActivityNum() {
        return activityNum;
    }

    public void setActivityNum(String activityNum) {
        this.activityNum = activityNum;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAptUnit() {
        return aptUnit;
    }

    public void setAptUnit(String aptUnit) {
        this.aptUnit = aptUnit;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Builds a map position from the text coordinates, returning null when either is missing or
     * not a number.
     */
    public LatLng getLatLng() {
        // Checked first because Double.valueOf on null throws NullPointerException, which the
        // catch below would not handle.
        if (latitude == null || longitude == null)
            return null;

        try {
            // Double.valueOf ignores surrounding spaces, so " 43.65 " parses. LatLng clamps
            // latitude to the range -90 to 90 and wraps longitude into -180 to 180, so
            // out-of-range text still yields a position.
            return new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        } catch (NumberFormatException ex) {
            // Either both coordinates parse or the result is null, so no half-built position is
            // returned.
            return null;
        }
    }
}
