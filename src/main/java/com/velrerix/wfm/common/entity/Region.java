/*
 * Plain mutable holder for one region's number, name and position, filled by setters with no
 * checks; an empty or non-numeric coordinate is kept as given.
 */
package com.velrerix.wfm.common.entity;

/**
 * Holds one region. Latitude and longitude are kept as the text they were read as; callers parse
 * them when they need numbers.
 */
public class Region {

    /**
     * Null until set; nothing here checks that it is unique.
     */
    private String regionNum;
    private String name;
    private String latitude;
    private String longitude;

    public String getRegionNum() {
        return regionNum;
    }

    public void setRegionNum(String regionNum) {
        this.regionNum = regionNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the raw text, for example "43.65"; parse it before any arithmetic.
     */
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
}
