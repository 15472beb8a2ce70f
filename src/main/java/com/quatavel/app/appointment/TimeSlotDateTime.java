/*
 * Carries one bookable time entry as three strings: its time text, the formatted date of its
 * group, and a duration. It can travel in a Parcel. writeToParcel, readFromParcel and the Parcel
 * constructor all handle the three fields in the same order.
 */
package com.quatavel.app.appointment;

import android.os.Parcel;
import android.os.Parcelable;

class TimeSlotDateTime implements Parcelable {
    private String dateTime, dateFormatted, duration;

    public TimeSlotDateTime(String dateTime, String dateFormatted, String duration) {
        this.dateTime = dateTime;
        this.dateFormatted = dateFormatted;
        this.duration = duration;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateFormatted() {
        return dateFormatted;
    }

    public void setDateFormatted(String dateFormatted) {
        this.dateFormatted = dateFormatted;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match both readers below, because Parcel values are read back by
        // position, not by name.
        dest.writeString(dateTime);
        dest.writeString(dateFormatted);
        dest.writeString(duration);
    }

    public void readFromParcel(Parcel in) {
        dateTime = in.readString();
        dateFormatted = in.readString();
        duration = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel; it delegates to the
     * protected constructor.
     */
    public static final Parcelable.Creator<TimeSlotDateTime> CREATOR = new Parcelable.Creator<TimeSlotDateTime>() {
        @Override
        public TimeSlotDateTime createFromParcel(Parcel source) {
            return new TimeSlotDateTime(source);
        }

        @Override
        public TimeSlotDateTime[] newArray(int size) {
            return new TimeSlotDateTime[size];
        }
    };

    /**
     * Unlike readFromParcel, which overwrites an existing object, this builds a new one.
     */
    protected TimeSlotDateTime(Parcel in) {
        dateTime = in.readString();
        dateFormatted = in.readString();
        duration = in.readString();
    }
}
