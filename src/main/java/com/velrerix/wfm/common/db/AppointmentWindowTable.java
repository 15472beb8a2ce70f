/*
 * Holds the string names for the appointment_window table and its columns: a name, a description,
 * start and end times, and an update count.
 */
package com.velrerix.wfm.common.db;

public class AppointmentWindowTable {
   public static final String TABLE="appointment_window";

   public static final String NAME="NAME";
   public static final String DESCRIPTION="DESCRIPTION";
   public static final String START_TIME="START_TIME";
   public static final String END_TIME="END_TIME";
   public static final String UPDATE_COUNT="UPDATE_COUNT";
}
