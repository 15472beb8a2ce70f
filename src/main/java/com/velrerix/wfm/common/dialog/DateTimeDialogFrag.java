/*
 * Shows a dialog holding both a date picker and a time picker and reports the combined date and
 * time to the target fragment. onAttach takes the listener from the target fragment, and the
 * setters store the title, description, starting date and target TextView. onCreateView reads
 * those values once to fill the layout, so the setters must run before the view is created. The OK
 * button copies the picker values into the shared Calendar, calls the listener with the stored
 * TextView and that Calendar, then dismisses. Cancel clears the TextView reference and cancels the
 * dialog.
 */
package com.velrerix.wfm.common.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;

import java.util.Calendar;
import java.util.Date;

public class DateTimeDialogFrag extends DialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	
	 private static final String TAG = "DateTimeDialogFrag";
	 
	 public static interface DateTimeDialogListener {
	        public void onDateTimeOK(TextView textView, Calendar calendar);
	 }
	 
	 /**
	  * The field is static, so it is shared by every instance; each attach replaces it with that
	  * instance's target fragment.
	  */
	 private static DateTimeDialogListener mListener;

	 private String mTitle = null;
	 private int mYear = -1;
	 private int mMonth = -1;
	 private int mDayOfMonth = -1;
	 private int mHour = -1;
	 private int mMinute = -1;
	 private Date mDate = null;
	 /**
	  * This Calendar is created with the current time when the fragment is constructed, and
	  * setDate overwrites it. The OK handler writes the picked fields into it and passes this same
	  * object to the listener, so seconds and milliseconds keep whatever value it last held.
	  */
	 private Calendar mCal = Calendar.getInstance();
	 private TextView mView = null;
	 private String mDesc = null;
	 private DatePicker mDatePicker = null;
     private TimePicker mTimePicker = null;
	 
	 @Override
	 public void onAttach(Context activity) {
		 super.onAttach(activity);
		 try {
			 mListener = (DateTimeDialogListener)getTargetFragment();
		 }
		 catch (ClassCastException e) {
			 throw new ClassCastException("Calling Fragment must implement "
					 + DateTimeDialogListener.class.getName());
		 }
	 }
	 
	 public void setTitle(String name) {
		 mTitle = name;
	 }
	 
	 public void setFieldName(String name) {
	 }
	 
	 public void setDate(Date date) {
		 // A null date is replaced with the current instant rather than ignored. After this call
		 // every field is set, so onCreateView applies none of its own defaults.
		 if (date == null) {
			 LogF.w(TAG, "setDate: Passed in date is null! Defaulting to current date.");
			mDate = new Date();
		} else {
			mDate = date;
		}
		  
	        mCal.setTime(mDate);
		 mYear = mCal.get(Calendar.YEAR);
		 mMonth = mCal.get(Calendar.MONTH);
		 mDayOfMonth = mCal.get(Calendar.DAY_OF_MONTH);
		 mHour = mCal.get(Calendar.HOUR_OF_DAY);
		 mMinute = mCal.get(Calendar.MINUTE);
	 }
	 
	 public void setDescription(String description) {
		 mDesc = description;
	 }
	 
	 public void setTextView(TextView view) {
		 mView = view;
	 }
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Recreated by the system (e.g. rotation): the view set by the caller is gone, so the dialog
		 // is closed instead of handing a null view to the listener on OK.
		 if (savedInstanceState != null) {
			 dismiss();
		 }
	 }
	 
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // Inflate the layout for this fragment
           final View v = inflater.inflate(R.layout.dialog_date_time, container, false);

           mDatePicker = (DatePicker) v.findViewById(R.id.vDatePicker);
           mTimePicker = (TimePicker) v.findViewById(R.id.vTimePicker);

           if (mTitle != null)
               getDialog().setTitle(mTitle);
           else
                   getDialog().setTitle("No title set");

           TextView vDesc = (TextView) v.findViewById(R.id.dialog_field_desc);
           if (mDesc != null)
                   vDesc.setText(mDesc);
           else
                   vDesc.setVisibility(View.GONE);

           // Fill in values
           // Generate a default date if none specified
           if ((mYear == -1) && (mMonth == -1) && (mDayOfMonth == -1)) {
               // These defaults come from mCal, which holds the time the fragment was constructed,
               // not the time the view is shown.
               mYear = mCal.get(Calendar.YEAR);
                mMonth = mCal.get(Calendar.MONTH);
                mDayOfMonth = mCal.get(Calendar.DAY_OF_MONTH);
           }
           // With a null listener, date changes in the picker are read only when OK is pressed.
           mDatePicker.init(mYear, mMonth, mDayOfMonth, null);

           // If either the hour or the minute is unset, both are reset from mCal. The date check
           // above fills in only when all three date fields are unset.
           if ((mHour == -1) || (mMinute == -1)) {
               mHour = mCal.get(Calendar.HOUR_OF_DAY);
               mMinute = mCal.get(Calendar.MINUTE);
           }

           // Make sure to use the correct method for Android < 6.0 and >= 6.0
           if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
               mTimePicker.setCurrentHour(mHour);
               mTimePicker.setCurrentMinute(mMinute);
           } else {
               mTimePicker.setHour(mHour);
               mTimePicker.setMinute(mMinute);
           }

           // Watch for button clicks
           Button vSave = (Button) v.findViewById(R.id.vOKBtn);
           vSave.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {

                       // Save the values
                       mYear = mDatePicker.getYear();
                       mMonth = mDatePicker.getMonth();
                       mDayOfMonth = mDatePicker.getDayOfMonth();

                       // Make sure to use the correct method for Android < 6.0 and >= 6.0
                       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                           mHour = mTimePicker.getCurrentHour();
                           mMinute = mTimePicker.getCurrentMinute();
                       } else {
                           mHour = mTimePicker.getHour();
                           mMinute = mTimePicker.getMinute();
                       }

                       // Update the calendar object
                       mCal.set(Calendar.YEAR, mYear);
                       // The month is zero-based, as DatePicker returns it and Calendar.MONTH
                       // expects it, and HOUR_OF_DAY takes the picker's 0 to 23 hour directly.
                       mCal.set(Calendar.MONTH, mMonth);
                       mCal.set(Calendar.DAY_OF_MONTH, mDayOfMonth);
                       mCal.set(Calendar.HOUR_OF_DAY, mHour);
                       mCal.set(Calendar.MINUTE, mMinute);

                       // Notify the listener
                        mListener.onDateTimeOK(mView, mCal);
                       getDialog().dismiss();
                   }
           });

           Button vCancel = (Button) v.findViewById(R.id.vCancelBtn);
           vCancel.setOnClickListener(new View.OnClickListener() {
                   @Override
                       public void onClick(View v) {
                       // Only the OK path hands mView to the listener, so after a cancel the
                       // reference is simply released.
                       mView = null;
                       getDialog().cancel();
                   }
           });

           return v;
	}
	 
	 /**
	  * This callback and onTimeSet only log. The value sent to the listener is read from the
	  * embedded pickers in the OK handler.
	  */
	 @Override
	 public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		 LogF.d(TAG, "Date set: Year " + year + ", Month " + monthOfYear + ", Day " + dayOfMonth);
		 Calendar cal = Calendar.getInstance();
		 cal.set(Calendar.YEAR, year);
		 cal.set(Calendar.MONTH, monthOfYear);
		 cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	 }
	 
	 @Override
	 public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		 LogF.d(TAG, "Time set: " + hourOfDay + ":" + minute);
	 }

}
