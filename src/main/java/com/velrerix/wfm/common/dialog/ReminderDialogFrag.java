/*
 * Shows a dialog for creating or editing a reminder, whose hour, minute, day, month and year are
 * stored as strings in UTC, with "*" in the month or year meaning the reminder repeats monthly or
 * yearly. onCreate loads the reminder named by the argument or starts a new one, and
 * onCreateDialog turns its UTC fields into local time for display. The date, time and repeat rows
 * open child picker dialogs whose results come back through onDateOK, onTimeOK and onPLDialogOK
 * and update the shared string fields. Save converts those fields back to UTC, writes them and the
 * message into the reminder, and passes it to the target fragment's onReminderOK.
 */
package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.entity.Reminder;
import com.velrerix.wfm.common.lifecycle.ReminderLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Picker results come back here because each child picker is given this fragment as its target,
 * while the finished reminder goes to the fragment that targeted this dialog.
 */
public class ReminderDialogFrag extends DialogFragment implements
        DateDialogFrag.DateDialogListener,
        TimeDialogFrag.TimeDialogListener,
        PickListDialogFrag.PLDialogListener {

    private static final String TAG = "ReminderDialogFrag";

    /**
     * Argument key for the reminder number; a missing value means a new reminder.
     */
    private static final String REMINDER_NUM = "ReminderNum";

    // Listener interface that the calling Fragment should implement
    public interface ReminderDialogFragListener {
        /**
         * create is true when the reminder was newly built, so the receiver can tell an insert
         * from an update.
         */
        void onReminderOK(Reminder reminder, boolean create);
    }

    private ReminderDialogFragListener mListener;

    private Context mContext;

    /**
     * Also supplies the FragmentManager that every child picker is shown on.
     */
    private Fragment mTargetFragment;

    /**
     * Edited in place and handed to the listener on save.
     */
    private Reminder mReminder;
    private String mMessage;
    /**
     * Hour through year hold local-time values while the dialog is open, with month as 1 to 12;
     * save converts them to UTC before writing them back.
     */
    private String mHour;
    private String mMinute;
    private String mDayOfMonth;
    private String mMonth;
    private String mYear;

    private TextView mDateTV;
    private TextView mTimeTV;
    private TextView mRepeatsMonthlyTV;
    private TextView mRepeatsYearlyTV;
    private EditText mMessageET;

    /**
     * Display strings from the repeat resource arrays; the index of the picked string is the
     * selection, where 0 means no repeat and 1 means the field is stored as "*".
     */
    private String[] mRepeatsMonthlyValues;
    private String[] mRepeatsYearlyValues;
    private int mRepeatsMonthlySelection = 0;
    private int mRepeatsYearlySelection = 0;

    /**
     * True when the reminder is new; picks the dialog title and the defaults shown at start.
     */
    private boolean mCreate = false;

    /**
     * Create a new instance of ReminderDialogFrag
     */
    public static ReminderDialogFrag newInstance(String reminderNum) {
        // The number travels in the arguments bundle; passing null asks for a new reminder.
        ReminderDialogFrag frag = new ReminderDialogFrag();
        Bundle bundle = new Bundle();
        bundle.putString(REMINDER_NUM, reminderNum);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the target fragment implements the callback interface.
        try {
            // The listener is the target fragment, so whoever shows this dialog must call
            // setTargetFragment first.
            mTargetFragment = getTargetFragment();
            mListener = (ReminderDialogFragListener)mTargetFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Calling Fragment must implement " + ReminderDialogFragListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for onCreateDialog, which builds the dialog and reads the config through this
        // context.
        this.mContext = getContext();

        if(getArguments() != null) {
            String reminderNum = (String)getArguments().getString(REMINDER_NUM);
            // A null number and a number with no stored reminder both end up as a new reminder
            // with a freshly made number and mCreate set.
            if(reminderNum == null) {
                mReminder = new Reminder();
                mReminder.setReminderNum(ReminderLifecycle.makeReminderNum());
                mCreate =  true;
            }
            else {
                mCreate = false;
                mReminder = ReminderLifecycle.getReminder(getContext(), reminderNum);

                if(mReminder == null) {
                    mReminder = new Reminder();
                    mReminder.setReminderNum(ReminderLifecycle.makeReminderNum());
                    mCreate = true;
                }

            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Inflate the layout to use as dialog or embedded fragment
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Pass null as the parent view because it's going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_reminder, null);
        builder.setView(v);

        // Loaded here so the repeat selections can be shown as text and matched back in
        // onPLDialogOK.
        mRepeatsMonthlyValues= getActivity().getResources().getStringArray(R.array.dialog_reminder_repeat_monthly_list);
        mRepeatsYearlyValues = getActivity().getResources().getStringArray(R.array.dialog_reminder_repeat_yearly_list);

        // Only the Gregorian type opens a date picker; any other type is logged and the date row
        // does nothing.
        final ConfigSystem.ConfigCalendarType calType = BaseApp.getConfigManager().getSystem(mContext).getCalendarType();

        // Set initial values
        Calendar cal = Calendar.getInstance();
        if(mCreate) {
            // A new reminder starts at the current local date and time.
            cal.setTime(new Date());

            // Assign default fields
            mHour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            mMinute = String.valueOf(cal.get(Calendar.MINUTE));
            mDayOfMonth = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            // Calendar.MONTH counts from 0 while the stored month counts from 1, so March is 2 in
            // the calendar and "3" here.
            mMonth = String.valueOf(cal.get(Calendar.MONTH)+1);
            mYear = String.valueOf(cal.get(Calendar.YEAR));
            mRepeatsMonthlySelection = 0;

            LogF.d(TAG, "Create reminder: month = " + mMonth);
        }
        else {
            // Assign reminder fields
            mMessage = mReminder.getMessage();
            // These values are in UTC; the steps below load them into a UTC calendar and read them
            // back in the device zone.
            mHour = mReminder.getHour();
            mMinute = mReminder.getMinute();
            mDayOfMonth = mReminder.getDayOfMonth();
            mMonth = mReminder.getMonth();
            mYear = mReminder.getYear();

            // Stored reminder fields are in UTC
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Check for null values that should at least have default values
            if(mHour != null && mMinute != null) {
                // Hour and minute are applied together; if either is missing the calendar is reset
                // to the current moment instead.
                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mHour));
                cal.set(Calendar.MINUTE, Integer.parseInt(mMinute));
            } else {
                cal.setTime(new Date());
            }
            // A "*" day is not applied, so the calendar keeps the day it already has.
            if(mDayOfMonth != null && !mDayOfMonth.equals("*"))
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(mDayOfMonth));

            // A "*" month marks a monthly repeat and leaves the calendar month as it is.
            if(mMonth != null && mMonth.equals("*")) {
                mRepeatsMonthlySelection = 1;
            }
            else if(mMonth != null) {
                cal.set(Calendar.MONTH, Integer.parseInt(mMonth)-1);
            }

            // A "*" year marks a yearly repeat and leaves the calendar year as it is.
            if(mYear != null && mYear.equals("*")) {
                mRepeatsYearlySelection = 1;
            }
            else if(mYear != null) {
                cal.set(Calendar.YEAR, Integer.parseInt(mYear));
            }

            // Capturing the instant and resetting it after the zone change moves the fields into
            // local time, for example UTC 14:30 shows as 16:30 in a UTC+2 zone, and the day or
            // month can shift across midnight.
            Date date = cal.getTime();
            LogF.d(TAG, "Edit Reminder: Local time " + DateHelper.localDateTime(date));
            cal.setTimeZone(TimeZone.getDefault());
            cal.setTime(date);

            mHour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            mMinute = String.valueOf(cal.get(Calendar.MINUTE));
            mDayOfMonth = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            // The month is read back only when it is not "*", so the repeat marker stays in mMonth
            // for save to handle.
            if(mRepeatsMonthlySelection == 0)
                mMonth = String.valueOf(cal.get(Calendar.MONTH)+1);

            LogF.d(TAG, "Edit Reminder: month = " + mMonth);
        }
        // Final alias for the click handlers; pickers always open at the date and time the dialog
        // started with, since later picks do not change this calendar.
        final Calendar defaultDate = cal;

        // Date
        mDateTV = v.findViewById(R.id.vReminderDate);
        mDateTV.setTag("ReminderDate");
        mDateTV.setText(DateHelper.localDate(cal.getTime()));
        mDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(calType == ConfigSystem.ConfigCalendarType.GREGORIAN) {
                    // The picker writes its text into mDateTV itself and reports through onDateOK.
                    DateDialogFrag newFragment = new DateDialogFrag();
                    // This dialog will receive the result (onDateOK)
                    newFragment.setTargetFragment(ReminderDialogFrag.this, 0);
                    newFragment.setTitle(getActivity().getString(R.string.dialog_reminder_set_date));
                    newFragment.setTextView(mDateTV);
                    newFragment.setDate(defaultDate.getTime());

                    // Shown on the target fragment's manager, not this dialog's.
                    newFragment.show(mTargetFragment.getFragmentManager(), "date_picker");
                }
                else {
                    LogF.e(TAG, "Unsupported calendar type [" + calType.name() + "]");
                }
            }
        });

        // Time
        mTimeTV = v.findViewById(R.id.vReminderTime);
        mTimeTV.setTag("ReminderTime");
        mTimeTV.setText(DateHelper.localTime(cal.getTime()));
        mTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeDialogFrag newFragment = new TimeDialogFrag();
                // This dialog will receive the result (onTimeOK)
                newFragment.setTargetFragment(ReminderDialogFrag.this, 0);
                newFragment.setTitle(getActivity().getString(R.string.dialog_reminder_set_time));
                newFragment.setTextView(mTimeTV);
                newFragment.setDate(defaultDate.getTime());

                newFragment.show(mTargetFragment.getFragmentManager(), "time_picker");
            }
        });

        // Repeats (month)
        mRepeatsMonthlyTV = v.findViewById(R.id.vReminderRepeatsMonthly);
        mRepeatsMonthlyTV.setTag("RepeatsMonthly");
        // Guards the index before it is used to read the display text for the current repeat
        // choice.
        if(mRepeatsMonthlySelection > mRepeatsMonthlyValues.length) {
            LogF.w(TAG, "Repeat list has more values than expected. Defaulting to first selection.");
            mRepeatsMonthlySelection = 0;
        }
        mRepeatsMonthlyTV.setText(mRepeatsMonthlyValues[mRepeatsMonthlySelection]);
        mRepeatsMonthlyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickListDialogFrag newFragment = new PickListDialogFrag();

                String []repeatMonthsList = getActivity().getResources().getStringArray(R.array.dialog_reminder_repeat_monthly_list);
                // This dialog will receive the result (onPLDialogOK)
                newFragment.setTargetFragment(ReminderDialogFrag.this, 0);
                newFragment.setTitle(getActivity().getString(R.string.dialog_reminder_set_repeat_monthly));

                if(mRepeatsMonthlySelection > mRepeatsMonthlyValues.length) {
                    LogF.w(TAG, "Repeat month list has more values than expected. Defaulting to first selection.");
                    mRepeatsMonthlySelection = 0;
                }

                newFragment.setAction("RepeatsMonthly");
                newFragment.setTextView(mRepeatsMonthlyTV);
                // The current choice is passed as its display string so the picker can highlight
                // it.
                newFragment.setListAndSelectionValues(repeatMonthsList, mRepeatsMonthlyValues[mRepeatsMonthlySelection]);

                newFragment.show(mTargetFragment.getFragmentManager(), "pl_dialog");
            }
        });

        // Repeats (year)
        mRepeatsYearlyTV = v.findViewById(R.id.vReminderRepeatsYearly);
        mRepeatsYearlyTV.setTag("RepeatsYearly");
        if(mRepeatsYearlySelection > mRepeatsYearlyValues.length) {
            LogF.w(TAG, "Repeat year list has more values than expected. Defaulting to first selection.");
            mRepeatsYearlySelection = 0;
        }
        mRepeatsYearlyTV.setText(mRepeatsYearlyValues[mRepeatsYearlySelection]);
        mRepeatsYearlyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickListDialogFrag newFragment = new PickListDialogFrag();

                String []repeatYearsList = getActivity().getResources().getStringArray(R.array.dialog_reminder_repeat_yearly_list);
                // This dialog will receive the result (onPLDialogOK)
                newFragment.setTargetFragment(ReminderDialogFrag.this, 0);
                newFragment.setTitle(getActivity().getString(R.string.dialog_reminder_set_repeat_yearly));

                if(mRepeatsYearlySelection > mRepeatsYearlyValues.length) {
                    LogF.w(TAG, "Repeat year list has more values than expected. Defaulting to first selection.");
                    mRepeatsYearlySelection = 0;
                }

                newFragment.setAction("RepeatsYearly");
                newFragment.setTextView(mRepeatsYearlyTV);
                // Like the monthly row, the picker reports the chosen string with action
                // "RepeatsYearly".
                newFragment.setListAndSelectionValues(repeatYearsList, mRepeatsYearlyValues[mRepeatsYearlySelection]);

                newFragment.show(mTargetFragment.getFragmentManager(), "pl_dialog");
            }
        });

        // Message
        mMessageET = v.findViewById(R.id.vReminderMessage);
        // A new reminder has no message yet, so the field starts empty.
        mMessageET.setText(mMessage);

        // Cancel
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling does not call the listener, and the reminder object keeps its old
                // values.
                ReminderDialogFrag.this.getDialog().cancel();
            }
        });

        // Buttons
        if(mCreate) {
            builder.setTitle(getActivity().getString(R.string.dialog_reminder_create));
        }
        else {
            builder.setTitle(getActivity().getString(R.string.dialog_reminder_edit));
        }
        builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Convert time, day, date to UTC
                Calendar convertedCal = DateHelper.convertToUtc(mHour, mMinute, mMonth, mDayOfMonth);
                // Set updated values
                mHour = String.valueOf(convertedCal.get(Calendar.HOUR_OF_DAY));
                mMinute = String.valueOf(convertedCal.get(Calendar.MINUTE));
                // Converting can move the day and month as well, for example 00:30 local on the
                // 1st in a UTC+2 zone becomes 22:30 on the last day of the previous month.
                mMonth = String.valueOf(convertedCal.get(Calendar.MONTH)+1);
                mDayOfMonth = String.valueOf(convertedCal.get(Calendar.DAY_OF_MONTH));

                // The converted hour, minute and day are always written; the month and year depend
                // on the repeat choices below.
                mReminder.setHour(mHour);
                mReminder.setMinute(mMinute);
                mReminder.setDayOfMonth(mDayOfMonth);

                // Set monthly fields
                if(mRepeatsMonthlySelection == 0)
                    mReminder.setMonth(mMonth);
                else if(mRepeatsMonthlySelection == 1)
                    mReminder.setMonth("*");

                // Set yearly fields
                if(mRepeatsYearlySelection == 0) {
                    // When not repeating yearly, the year written is the chosen year, or the year
                    // of cal, the calendar built when the dialog was opened, if none is set.
                    String yearString = (mYear == null || mYear.equals("*"))
                            ? String.valueOf(cal.get(Calendar.YEAR)) : mYear;
                    mReminder.setYear(yearString);
                }
                else
                    mReminder.setYear("*");

                // The message is read from the edit field only on save, so it needs no change
                // callback.
                String message = mMessageET.getText().toString();
                mReminder.setMessage(message); // Update the Reminder object with any changes

                // The listener gets the edited reminder and decides whether to store it; this
                // dialog does no saving itself.
                mListener.onReminderOK(mReminder, mCreate);
                ReminderDialogFrag.this.getDialog().dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDateOK(TextView textView, Calendar cal) {
        // Called by the date picker; it stores the day, 1-based month and year in local time for
        // save to convert.
        textView.setText(DateHelper.localDate(cal.getTime()));
        mDayOfMonth = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        mMonth = String.valueOf(cal.get(Calendar.MONTH)+1);
        mYear = String.valueOf(cal.get(Calendar.YEAR));

        LogF.d(TAG, "Month " + mMonth + " DayOfMonth " + mDayOfMonth + " Year " + mYear);
    }

    @Override
    public void onTimeOK(TextView textView, Calendar cal) {
        // Called by the time picker; the hour uses the 24-hour HOUR_OF_DAY field.
        textView.setText(DateHelper.localTime(cal.getTime()));
        mHour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        mMinute = String.valueOf(cal.get(Calendar.MINUTE));

        LogF.d(TAG, "Hour " + mHour + " Minute " + mMinute);
    }

    @Override
    public void onPLDialogOK(String action, TextView textView, String selectedItem, boolean isItemNullorEmpty) {
        // action tells the two repeat rows apart, because both share this callback and the same
        // picker class.
        if(action.equals("RepeatsMonthly")) {
            textView.setText(selectedItem);
            for(int i = 0; i < mRepeatsMonthlyValues.length; i++) {
                if(selectedItem.equals(mRepeatsMonthlyValues[i])) {
                    // The selection is the index of the matching string in the resource array;
                    // only the first two entries are handled and others are logged.
                    switch(i) {
                        case 0: mRepeatsMonthlySelection = 0; break;
                        case 1: mRepeatsMonthlySelection = 1; break;
                        default: LogF.e(TAG, "Unhandled repeat value [" + mRepeatsMonthlyValues[i]+"]");
                    }
                }
            }
        }
        // A separate if rather than an else, so each action string is tested by its own branch.
        if(action.equals("RepeatsYearly")) {
            textView.setText(selectedItem);
            for(int i = 0; i < mRepeatsYearlyValues.length; i++) {
                if(selectedItem.equals(mRepeatsYearlyValues[i])) {
                    switch(i) {
                        case 0: mRepeatsYearlySelection = 0; break;
                        case 1: mRepeatsYearlySelection = 1; break;
                        default: LogF.e(TAG, "Unhandled repeat value [" + mRepeatsYearlyValues[i]+"]");
                    }
                }
            }
        }
    }
}
