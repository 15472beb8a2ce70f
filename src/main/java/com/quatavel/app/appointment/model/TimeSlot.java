/*
 * Holds one provider-day of open slots as Gson reads it from JSON. The getters pass the fields out
 * unchanged for building the time-slot list.
 */
package com.quatavel.app.appointment.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one day of a provider's free appointments, an element of the
 * "schedule/fetchProvidersAvailableAppointments" response.
 */
public class TimeSlot {

    /**
     * The provider number, the provider name and the raw date are carried as sent; this class does
     * not parse them.
     */
    @SerializedName("providerNo")
    private String providerNo;

    @SerializedName("providerName")
    private String providerName;

    @SerializedName("date")
    private String date;

    /**
     * The day as yyyy-MM-dd.
     */
    @SerializedName("dateFormatted")
    private String dateFormatted;

    /**
     * Slot length in minutes.
     */
    @SerializedName("duration")
    private int duration;

    /**
     * The free slots of the day, each "HH:mm-HH:mm".
     */
    @SerializedName("timeSlot")
    private List<String> timeSlot;

    public String getProviderNo() {
        return providerNo;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getDate() {
        return date;
    }

    public String getDateFormatted() {
        return dateFormatted;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The list itself is returned, not a copy, and it is null when the key is absent.
     */
    public List<String> getTimeSlot() {
        return timeSlot;
    }
}
