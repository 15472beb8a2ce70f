/*
 * Lets the user pick a duration with hour, minute and second seek bars and returns the total in
 * seconds to the target fragment. setTime stores a starting total, and onCreateDialog splits it
 * into the three parts and positions the bars. Each bar's change listener updates one part and
 * calls updateDuration to recompute the total and its displayed text. Save passes the current
 * total to the listener, and Cancel just closes the dialog.
 */
package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

public class DurationDialogFrag extends DialogFragment {

	// Local tag for logging
	private static final String TAG = "DurationDialogFrag";

	// Callback interface to be implemented by the parent
	private static DurationDialogListener mCallback;

	public static interface DurationDialogListener {
		void onTimerOK(int seconds);
	}
	
	// Duration
	private int mDuration = 0;
	/**
	 * These parts are derived from mDuration in onCreateDialog and then changed by the seek bars.
	 * From that point on, updateDuration rebuilds mDuration from them.
	 */
	private int mSeconds = 0;
	private int mMinutes = 0;
	private int mHours = 0;
	
	// Views
	private TextView mDurationTV;
	private SeekBar mHourSB;
	private SeekBar mMinuteSB;
	private SeekBar mSecondSB;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Check to make sure the calling fragment implements the callback
		// interface
		try {
			// The callback is kept in a static field, so the target of the most recently attached
			// instance receives every Save.
			mCallback = (DurationDialogListener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling Fragment must implement "
					+ DurationDialogListener.class.getName());
		}
	}

	/**
	 * Sets the total duration in seconds.
	 */
	public void setTime(int seconds) {
		mDuration = seconds;
	}
	
	/**
	 * Runs through the process to render the duration in HH:MM:SS
	 */
	private void updateDuration() {
		// Recomputes the total from its parts and renders it through DateHelper.localDuration. For
		// example, 1 h, 2 min and 5 s give 3600 + 120 + 5 = 3725.
		mDuration = (mHours * 60 * 60) + (mMinutes * 60) + mSeconds;
		TextView durationTV = (TextView) mDurationTV;
		String duration = DateHelper.localDuration(mDuration);
		durationTV.setText(duration);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogF.d(TAG, "onCreateDialog");
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View View = inflater.inflate(R.layout.dialog_duration, null);

		// Get the Views
		mDurationTV = (TextView) View.findViewById(R.id.vDurationTV);
		mSecondSB = (SeekBar) View.findViewById(R.id.vSecondSeekBar);
		mMinuteSB = (SeekBar) View.findViewById(R.id.vMinuteSeekBar);
		mHourSB = (SeekBar) View.findViewById(R.id.vHourSeekBar);
		
		// Initialize the seekbars
		mHours = mDuration / (60 * 60);
		// Hours above 23 are capped, but minutes and seconds still come from the remainder, so the
		// total shrinks. For example, 90061 s gives 25 h, capped to 23; the 61 s remainder gives 1
		// min and 1 s, so the dialog starts at 82861 s.
		if (mHours > 23)
			mHours = 23;
		int hourSec = mDuration % (60 * 60);
		mMinutes = hourSec / (60);
		mSeconds = mDuration % 60;
		// The bars receive their starting progress before their listeners are attached below, so
		// these setProgress calls do not trigger updateDuration again.
		updateDuration();
		mSecondSB.setProgress(mSeconds);
		mMinuteSB.setProgress(mMinutes);
		mHourSB.setProgress(mHours);

		// Add change listeners for the seekbars
		mSecondSB
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						mSeconds = progress;
						updateDuration();
					}
				});
		mMinuteSB
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						mMinutes = progress;
						updateDuration();
					}
				});
		mHourSB
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						mHours = progress;
						updateDuration();
					}
				});

		// Set the layout for the dialog
		builder.setView(View)
		// Add action buttons
				.setPositiveButton(R.string.btn_save,
						new DialogInterface.OnClickListener() {
							// mDuration is the total last computed by updateDuration, so Save
							// reports the bars exactly as they stand when it is pressed.
							@Override
							public void onClick(DialogInterface dialog, int id) {
								
								// Set the selected duration
								mCallback.onTimerOK(mDuration);
								
								// Dismiss the dialog
								getDialog().dismiss();
							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								getDialog().cancel();
							}
						});

		// Build dialog and return it
		builder.setTitle(R.string.dialog_duration);

		return builder.create();
	}
}
