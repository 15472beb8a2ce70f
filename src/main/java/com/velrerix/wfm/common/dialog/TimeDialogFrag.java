/*
 * Shows a system time picker and hands the chosen time to a listener as a Calendar, together with
 * a TextView the caller attached. The caller sets the start time with setTime or setDate, and
 * optionally a title and target view, before showing it. onAttach takes the listener from the
 * target fragment, onCreateDialog builds the picker, and onTimeSet packs the result and calls
 * onTimeOK. The listener sits in a static field, so every instance shares the one most recently
 * attached.
 */
package com.velrerix.wfm.common.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.logging.LogF;

import java.util.Calendar;
import java.util.Date;

public class TimeDialogFrag extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG = "TimeDialogFrag";

    private static TimeDialogListener mListener;
    private String mTitle = null;
    /**
     * When both fields are -1, no time was set, and onCreateDialog starts the picker at the
     * current time.
     */
    private int mHour = -1;
    private int mMinute = -1;
    private TextView mView = null;

    public interface TimeDialogListener {
        public void onTimeOK(TextView view, Calendar cal);
    }

    @Override
    public void onAttach(Context ctxt) {
        super.onAttach(ctxt);
        try {
            // assigned via target fragment
            mListener = (TimeDialogListener) getTargetFragment();
            return;
        } catch (ClassCastException ex) {
        }

        throw new ClassCastException("Calling Fragment must implement " + TimeDialogListener.class.getName());
    }
    
    public void setTime(int hour, int minute) {
    	mHour = hour;
    	mMinute = minute;
    }

    /**
     * Reads the hour (0–23) and minute in the default time zone and drops the day: a date at 18:45
     * local time gives 18 and 45.
     */
    public void setDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        mHour = cal.get(Calendar.HOUR_OF_DAY);
        mMinute = cal.get(Calendar.MINUTE);
    }
    
    public void setTextView(TextView view) {
        mView = view;
    }

    public void setTitle(String title) {
    	mTitle = title;
    }
    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (e.g. rotation): the view set by the caller is gone, so the
        // dialog is closed instead of handing a null view to the listener.
        if (savedInstanceState != null) {
            // Turning off dialog mode first keeps the restored fragment from building a picker
            // before dismiss removes it.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mHour == -1 && mMinute == -1) {
            Calendar cal = Calendar.getInstance();
            mHour = cal.get(Calendar.HOUR_OF_DAY);
            mMinute = cal.get(Calendar.MINUTE);
        }
            
        // The last argument makes the picker follow the device's 12- or 24-hour setting.
        TimePickerDialog dialog = new TimePickerDialog (getActivity(), this, mHour, mMinute,
                DateFormat.is24HourFormat(getActivity()));

        if (mTitle != null) {
            dialog.setTitle(mTitle);
        }
        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        LogF.d(TAG, "Time set: " + hourOfDay + ":" + minute);
        // Starts from now and replaces only hour and minute, so the date is today and the seconds
        // stay as they are: picking 14:05 at 09:12:47 yields today at 14:05:47.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        mListener.onTimeOK(mView, cal);
    }
}
