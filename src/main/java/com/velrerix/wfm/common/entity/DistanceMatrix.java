/*
 * Holds the parsed values of one element of a distance matrix response, alongside the status of
 * the whole request, and is filled by setters. The numeric fields are plain ints, so any that were
 * never set read 0, which looks like a zero-length trip. Check both statuses before trusting the
 * numbers.
 */
package com.velrerix.wfm.common.entity;

/**
 * One origin/destination result of a distance matrix request. Distance is in metres and the
 * durations in seconds, each with its display text. The statuses are the overall and the element
 * status ("OK" when found) and stay null until set.
 */
public class DistanceMatrix {

    private String status;
    private String elementStatus;
    private String errorMessage;
    private String originAddress;
    private String destinationAddress;
    /**
     * Seconds; 3900 is one hour and five minutes, with the readable wording kept separately in
     * durationText.
     */
    private int duration;
    private String durationText;
    /**
     * Metres; 12500 is 12.5 km, with its wording held in distanceText.
     */
    private int distance;
    private String distanceText;
    /**
     * Seconds like duration, but for the in-traffic estimate; it stays 0 until set, even when
     * duration is filled.
     */
    private int durationInTraffic;
    /**
     * Null until set and independent of durationInTraffic, so the text and the number can disagree
     * if only one of them is set.
     */
    private String durationInTrafficText;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getElementStatus() {
        return elementStatus;
    }

    public void setElementStatus(String elementStatus) {
        this.elementStatus = elementStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setOriginAddress(String originAddress) {
        this.originAddress = originAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    public int getDurationInTraffic() {
        return durationInTraffic;
    }

    public void setDurationInTraffic(int durationInTraffic) {
        this.durationInTraffic = durationInTraffic;
    }

    public String getDurationInTrafficText() {
        return durationInTrafficText;
    }

    public void setDurationInTrafficText(String durationInTrafficText) {
        this.durationInTrafficText = durationInTrafficText;
    }
}
