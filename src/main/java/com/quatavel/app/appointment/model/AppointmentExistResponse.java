/*
 * Maps a Gson reply on whether an appointment exists, with its time slot, provider and formatted
 * date; no setters exist, so only deserialization fills the fields.
 */
package com.quatavel.app.appointment.model;

import com.google.gson.annotations.SerializedName;

public class AppointmentExistResponse {

    @SerializedName("apptTimeslot")
    private String  AppointmentTimeSlot;

    @SerializedName("providerNo")
    private String providerNo;

    @SerializedName("dateFormatted")
    private String dateFormatted;

    @SerializedName("apptExists")
    private String appointmentExists;

    @SerializedName("providerName")

    private String providerName;

    public String getAppointmentTimeSlot() {
        return AppointmentTimeSlot;
    }

    public String getProviderNo() {
        return providerNo;
    }

    public String getAppointmentExists() {
        return appointmentExists;
    }

    public String getDateFormatted() {
        return dateFormatted;
    }

    public String getProviderName()
    {
        // A missing provider name reads as an empty string, never null.
        return providerName != null?providerName:"";
    }

    public boolean isAppointmentExists()
    {
        // Only the exact, case-sensitive text "no" means no appointment; null, "No" or any other
        // value counts as existing.
        return appointmentExists == null || !appointmentExists.equals("no");
    }
}
