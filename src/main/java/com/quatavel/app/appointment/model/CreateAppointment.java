/*
 * Maps the JSON body of an appointment creation reply, so the caller reaches the new appointment's
 * id through the nested Appointment object.
 */
package com.quatavel.app.appointment.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the EMR "schedule/add" response, which wraps the created appointment.
 */
public class CreateAppointment {

    @SerializedName("appointment")
    private Appointment appointment;

    /**
     * Null when the reply has no appointment key.
     */
    public Appointment getAppointment() {
        return appointment;
    }

    /**
     * The created appointment. Only its id is read.
     */
    public static class Appointment {

        /**
         * Stays 0 when the reply carries no id.
         */
        @SerializedName("id")
        private int id;

        public int getId() {
            return id;
        }
    }
}
