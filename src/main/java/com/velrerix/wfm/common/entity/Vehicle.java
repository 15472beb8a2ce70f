/*
 * Plain data holder for one user's vehicle: private fields, each with one getter and one setter,
 * and no checks, defaults or derived values beyond Java's own.
 */
package com.velrerix.wfm.common.entity;

/**
 * Holds the vehicle of one user, keyed by the user ID. plateEvenOdd is 0 until set, and
 * hasCityPermit false.
 */
public class Vehicle {

    /**
     * Key the vehicle is held under; no setter rejects a null or empty value.
     */
    private String userID;
    private String plateNum;
    /**
     * Stored as given, because the setter does not check its range, so what each number means is
     * left to callers.
     */
    private int plateEvenOdd;
    private boolean hasCityPermit;
    private String make;
    private String model;
    private String colour;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public int getPlateEvenOdd() {
        return plateEvenOdd;
    }

    public void setPlateEvenOdd(int plateEvenOdd) {
        this.plateEvenOdd = plateEvenOdd;
    }

    public boolean getHasCityPermit() {
        return hasCityPermit;
    }

    public void setHasCityPermit(boolean hasCityPermit) {
        this.hasCityPermit = hasCityPermit;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }
}
