/*
 * Carries a crew member's listing fields plus a transient appointment choice made on screen. The
 * boxed Double and Integer fields let an absent value be told apart from 0, while the int mapIcon
 * reads 0 when never set. The four mSelected fields are independent strings that start null on
 * every new object and are filled only through their own setters.
 */
package com.velrerix.wfm.common.entity;

/**
 * The public face of a crew member as listed to customers: name, photo, rating, rate, position and
 * vehicle, kept in the public_crew table. The selected appointment fields are not stored; they hold
 * the time slot the customer picked for this crew member on the current screen.
 */
public class PublicCrew {

    /**
     * Null until set; nothing here checks that it is unique.
     */
    private String userID;
    private String name;
    private String description;
    private String phone;
    private String imagePath;
    /**
     * Null when the crew has no rating yet.
     */
    private Double averageRating;
    /**
     * Null when no labour rate is known.
     */
    private Double labourRate;
    /**
     * Degrees as text, parsed by callers; unlike Location, there is no helper here that builds a
     * LatLng.
     */
    private String latitude;
    private String longitude;
    /**
     * Nothing here checks which values are allowed.
     */
    private int mapIcon;
    /**
     * Travel distance as sent by the server; the parser stores a negative or unreadable value as 0.
     */
    private Integer travelDistance;
    /**
     * Set separately from regionName, so nothing keeps the two consistent.
     */
    private String regionNum;
    private String regionName;
    /**
     * Each vehicle field is set on its own and may be null independently of the others.
     */
    private String vehiclePlateNum;
    private String vehicleMake;
    private String vehicleModel;
    private String vehicleColour;

    // Appointment slot selected for this crew member (not stored)
    private String mSelectedDate;
    /**
     * Setting one slot field leaves the others unchanged, so a partly filled choice is possible.
     */
    private String mSelectedTime;
    private String mSelectedDuration;
    private String mSelectedOriginalDate;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Null before any rating; unboxing it into a double at that point would throw
     * NullPointerException.
     */
    public Double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(Double averageRating) {
        this.averageRating = averageRating;
    }

    /**
     * Follows the same null rule as the rating: null means no labour rate, so check before any
     * arithmetic.
     */
    public Double getLabourRate() {
        return labourRate;
    }

    public void setLabourRate(Double labourRate) {
        this.labourRate = labourRate;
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

    public int getMapIcon() {
        return mapIcon;
    }

    public void setMapIcon(int mapIcon) {
        this.mapIcon = mapIcon;
    }

    /**
     * Null means never set, as distinct from the 0 the parser stores for a bad value.
     */
    public Integer getTravelDistance() {
        return travelDistance;
    }

    public void setTravelDistance(Integer travelDistance) {
        this.travelDistance = travelDistance;
    }

    public String getRegionNum() {
        return regionNum;
    }

    public void setRegionNum(String regionNum) {
        this.regionNum = regionNum;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getVehiclePlateNum() {
        return vehiclePlateNum;
    }

    public void setVehiclePlateNum(String vehiclePlateNum) {
        this.vehiclePlateNum = vehiclePlateNum;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public void setVehicleMake(String vehicleMake) {
        this.vehicleMake = vehicleMake;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVehicleColour() {
        return vehicleColour;
    }

    public void setVehicleColour(String vehicleColour) {
        this.vehicleColour = vehicleColour;
    }

    /**
     * Returns the picked date as set, and null before a slot is chosen.
     */
    public String getmSelectedDate() {
        return mSelectedDate;
    }

    public void setmSelectedDate(String selectedDate) {
        mSelectedDate = selectedDate;
    }

    public String getmSelectedTime() {
        return mSelectedTime;
    }

    public void setmSelectedTime(String selectedTime) {
        mSelectedTime = selectedTime;
    }

    public String getmSelectedDuration() {
        return mSelectedDuration;
    }

    public void setmSelectedDuration(String selectedDuration) {
        mSelectedDuration = selectedDuration;
    }

    /**
     * Kept apart from mSelectedDate; the two are set and read independently.
     */
    public String getmSelectedOriginalDate() {
        return mSelectedOriginalDate;
    }

    public void setmSelectedOriginalDate(String selectedOriginalDate) {
        mSelectedOriginalDate = selectedOriginalDate;
    }
}
