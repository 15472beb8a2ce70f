/*
 * Shows a date picker dialog and reports the chosen date to the target fragment. onAttach casts
 * the target fragment to DateDialogListener, so the target must be set before the fragment
 * attaches. setDate, setTitle and setTextView must run before the dialog is created, because
 * onCreateDialog reads their values once. When the user confirms, onDateSet builds a Calendar and
 * passes it to the listener together with the stored TextView.
 */
package com.velrerix.wfm.common.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.logging.LogF;

import java.util.Calendar;
import java.util.Date;

public class DateDialogFrag extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	
	 private static final String TAG = "DateDialogFrag";
	 
	 public static interface DateDialogListener {
	        public void onDateOK(TextView textView, Calendar calendar);
	 }
	 
	 /**
	  * The field is static, so it is shared by every instance and holds the target of whichever
	  * instance attached last.
	  */
	 private static DateDialogListener mListener;

	 private String mTitle = null;
	 /**
	  * A value of -1 in all three fields means no date was set. Months follow Calendar's
	  * zero-based numbering, which DatePickerDialog also uses.
	  */
	 private int mYear = -1;
	 private int mMonth = -1;
	 private int mDayOfMonth = -1;
	 private TextView mView = null;
	 
	 
	 @Override
	 public void onAttach(Context activity) {
		 super.onAttach(activity);
		 try {
			 mListener = (DateDialogListener)getTargetFragment();
		 }
		 catch (ClassCastException e) {
			 throw new ClassCastException("Calling Fragment must implement "
					 + DateDialogListener.class.getName());
		 }
	 }
	 
	 public void setDate(int year, int month, int dayofmonth) {
		mYear = year;
		mMonth = month;
		mDayOfMonth = dayofmonth;
	 }
	 
	 public void setDate(Date date) {
		 // A null date leaves the fields untouched, so if no other date was set the dialog falls
		 // back to today.
		 if (date == null)
			 return;
		 
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(date);

		 mYear = cal.get(Calendar.YEAR);
		 mMonth = cal.get(Calendar.MONTH);
		 mDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
	 }
	 
	 public void setTextView(TextView view) {
		 mView = view;
	 }
	 
	 public void setTitle(String name) {
		 mTitle = name;
	 }
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Recreated by the system (e.g. rotation): the view set by the caller is gone, so the dialog
		 // is closed instead of handing a null view to the listener.
		 if (savedInstanceState != null) {
			 setShowsDialog(false);
			 dismiss();
		 }
	 }
	 
	 @Override
	 public Dialog onCreateDialog(Bundle savedInstanceState) {
		 // Generate a default date if none specified
		 if ((mYear == -1) && (mMonth == -1) && (mDayOfMonth == -1)) {
			 Calendar c = Calendar.getInstance();
			 mYear = c.get(Calendar.YEAR);
			 mMonth = c.get(Calendar.MONTH);
			 mDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		 }
		 
		 // Create and return the dialog
		 DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, mYear, mMonth, mDayOfMonth);
		 if (mTitle != null)
			dialog.setTitle(mTitle);
		 
		 return dialog;
	 }
	 
	 @Override
	 public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		 LogF.d(TAG, "Date set: Year " + year + ", Month " + monthOfYear + ", Day " + dayOfMonth);
		 // The Calendar starts from the current instant, so the time-of-day fields in the result
		 // carry the current time rather than midnight.
		 Calendar cal = Calendar.getInstance();
		 cal.set(Calendar.YEAR, year);
		 cal.set(Calendar.MONTH, monthOfYear);
		 cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		 
		 // Notify the listener
		 mListener.onDateOK(mView, cal);
	 }

}
