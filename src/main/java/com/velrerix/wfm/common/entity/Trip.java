/*
 * Mutable record of one leg, filled by setters, tied to its activity by activityNum and ordered
 * within it by ordinal. Positions, distance and cost stay in text form, while the travel times are
 * Integer so that an unknown time is null rather than 0. Parsing and any arithmetic across legs
 * fall to callers.
 */
package com.velrerix.wfm.common.entity;

/**
 * Holds one trip leg of an activity, from a source to a destination. Coordinates, distance and
 * distance cost are kept as text, as in the trip table. The travel times are in seconds and stay
 * null until set.
 */
public class Trip {

    private String tripNum;
    private String activityNum;
    /**
     * A plain int, so 0 when never set, which cannot be told apart from an explicit 0.
     */
    private int ordinal;
    /**
     * Both moments are text as read and are not parsed here; completed stays null until set.
     */
    private String created;
    private String completed;
    private String sourceAddress;
    /**
     * Degrees as text; both the source and destination pairs need parsing before use, in the way
     * Location.getLatLng does with Double.valueOf.
     */
    private String sourceLatitude;
    private String sourceLongitude;
    private String destinationAddress;
    private String destinationLatitude;
    private String destinationLongitude;
    /**
     * Kept apart from actualTravelTime, so a leg estimated at 1200 seconds and driven in 1500
     * shows a 300 second overrun when a caller subtracts them. Unboxing either while null throws
     * NullPointerException.
     */
    private Integer estimatedTravelTime;
    private Integer actualTravelTime;
    /**
     * Text as read, with no unit fixed here; parse it before adding legs together.
     */
    private String distance;
    /**
     * Text as read and null until set, separate from distance so that each is parsed on its own.
     */
    private String distanceCost;

    public String getTripNum() {
        return tripNum;
    }

    public void setTripNum(String tripNum) {
        this.tripNum = tripNum;
    }

    public String getActivityNum() {
        return activityNum;
    }

    public void setActivityNum(String activityNum) {
        this.activityNum = activityNum;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getSourceLatitude() {
        return sourceLatitude;
    }

    public void setSourceLatitude(String sourceLatitude) {
        this.sourceLatitude = sourceLatitude;
    }

    public String getSourceLongitude() {
        return sourceLongitude;
    }

    public void setSourceLongitude(String sourceLongitude) {
        this.sourceLongitude = sourceLongitude;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getDestinationLatitude() {
        return destinationLatitude;
    }

    public void setDestinationLatitude(String destinationLatitude) {
        this.destinationLatitude = destinationLatitude;
    }

    public String getDestinationLongitude() {
        return destinationLongitude;
    }

    public void setDestinationLongitude(String destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    public Integer getEstimatedTravelTime() {
        return estimatedTravelTime;
    }

    public void setEstimatedTravelTime(Integer estimatedTravelTime) {
        this.estimatedTravelTime = estimatedTravelTime;
    }

    public Integer getActualTravelTime() {
        return actualTravelTime;
    }

    public void setActualTravelTime(Integer actualTravelTime) {
        this.actualTravelTime = actualTravelTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistanceCost() {
        return distanceCost;
    }

    public void setDistanceCost(String distanceCost) {
        this.distanceCost = distanceCost;
    }
}
