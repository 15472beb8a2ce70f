/*
 * Holds one patient demographic record whose fields Gson fills from JSON keys matching the field
 * names. Every field can be read through a getter, but only demographicNo has a setter, so it is
 * the only value callers can change after parsing.
 */
package com.quatavel.app.customer.emr;

import com.google.gson.annotations.SerializedName;

public class Content {

    private String firstName;
    private String lastName;
    private String sex;
    /**
     * The birth date is kept twice: here as a long and in formattedDOB as a string. Nothing in
     * this class derives one from the other, so each keeps whatever value was parsed for it.
     */
    private long dob;
    private String providerNo;
    private String providerName;
    private String rosterStatus;
    private String patientStatus;
    private String phone;
    private String hin;
    private String remoteFacilityId;
    private String formattedDOB;
    /**
     * The annotation fixes the JSON key to "demographicNo" even if a Gson field naming policy is
     * configured; the other fields follow that policy.
     */
    @SerializedName("demographicNo")
    private int demographicNo;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSex() {
        return sex;
    }

    public long getDob() {
        return dob;
    }

    public String getProviderNo() {
        return providerNo;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getRosterStatus() {
        return rosterStatus;
    }

    public String getPatientStatus() {
        return patientStatus;
    }

    public String getPhone() {
        return phone;
    }

    public String getHin() {
        return hin;
    }

    public String getRemoteFacilityId() {
        return remoteFacilityId;
    }

    public String getFormattedDOB() {
        return formattedDOB;
    }

    public int getDemographicNo() {
        return demographicNo;
    }

    public void setDemographicNo(int demographicNo) {
        this.demographicNo = demographicNo;
    }
}
