/*
 * Receives the formatted date, time text and duration of a tapped slot.
 */
package com.quatavel.app.appointment;

public interface OnItemClickListener {
    public void onItemClick(String date, String time, String duration);
}
