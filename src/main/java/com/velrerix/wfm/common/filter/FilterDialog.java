/*
 * Builds a filter dialog for one FilterTypeEnum. The config manager lays out the inputs and
 * returns a FieldValue map, which the picker callbacks update through saveValue and saveValues,
 * keyed by the field name in each TextView's tag. On OK that map becomes set or delete calls on a
 * FilterManager, the criteria are saved, and the target fragment is notified. The activity and
 * order summary types also get a this-week or chosen-week range whose state lives in
 * SharedPreferences, which getDateRangeTitle reads to rebuild the label without the dialog. Create
 * the dialog with newInstance so onCreate can read the type back.
 */
package com.velrerix.wfm.common.filter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.dialog.DateDialogFrag;
import com.velrerix.wfm.common.dialog.DateTimeDialogFrag;
import com.velrerix.wfm.common.dialog.FloatDialogFrag;
import com.velrerix.wfm.common.dialog.NumberDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PhoneNumberDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.dialog.PickListMultiDialogFrag;
import com.velrerix.wfm.common.dialog.TimeDialogFrag;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.config.ConfigManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FilterDialog extends DialogFragment implements OneLineTextDialogFrag.OLTDialogListener,
															FloatDialogFrag.FloatDialogListener,
															NumberDialogFrag.NumberDialogListener,
															PhoneNumberDialogFrag.PhoneNumberDialogListener,
															TimeDialogFrag.TimeDialogListener,
															DateDialogFrag.DateDialogListener,
															DateTimeDialogFrag.DateTimeDialogListener,
															PickListDialogFrag.PLDialogListener,
															PickListMultiDialogFrag.PLMultiDialogListener,
															ClearFilterListener
{
	/**
	 * Notified after OK for every type except the two summary types, which use
	 * DateRangeFilterDialogListener instead.
	 */
	public interface FilterDialogListener
	{
		void onFilterOK();
	}

	/**
	 * Used by the activity and order summary types; both dates are null when the this-week option
	 * is chosen or no field map exists.
	 */
	public interface DateRangeFilterDialogListener
	{
		void onFilterOK(Date startDate, Date endDate);
	}
	
	private static final String TAG = "FilterDialog";
	/**
	 * Argument key holding the enum constant's name, so valueOf in onCreate can recover it.
	 */
	private static final String FILTER_TYPE = "FilterType";
	/**
	 * Starting step for the week buttons; onCreateDialog replaces both step fields with the
	 * configured filter days for the date-range types.
	 */
	private static final int DEFAULT_DAYS = 7;
	/**
	 * Preference file shared by the dialog, resetDateRange and getDateRangeTitle; the selection
	 * keys hold 0 for this week and 1 for a chosen week, and the end-week keys hold the chosen
	 * range's end as DateHelper.formatDateTime text.
	 */
	private static final String PREFS = "TetraPrefs";
	private static final String ACTIVITY_DATE_RANGE_SELECTION = "ActivityDateRangeSelection";
	private static final String ACTIVITY_DATE_RANGE_END_WEEK = "ActivityDateRangeEndWeek";
	private static final String ORDER_DATE_RANGE_SELECTION = "OrderDateRangeSelection";
	private static final String ORDER_DATE_RANGE_END_WEEK = "OrderDateRangeEndWeek";

	private Context mContext;

	private FilterTypeEnum mFilterType;
	private FilterDialogListener mListener;
	private DateRangeFilterDialogListener mDateRangeListener;
	/**
	 * FieldValue per internal field name, filled by the config manager in onCreateDialog and
	 * updated by the picker callbacks; when it is null, OK skips all saving.
	 */
	private HashMap<String, FieldValue> mValueMap;

	private RadioButton mDateRangeThisWeekRB;
	private RadioButton mDateRangeSelectWeekRB;
	/**
	 * Start and end of the displayed range; the week buttons shift both by the same number of
	 * days, so the span between them stays fixed.
	 */
	private Calendar mStartWeek;
	private Calendar mEndWeek;
	private Button mPreviousWeekBtn;
	private Button mNextWeekBtn;
	private TextView mWeekTitleTV;
	private int mNextDays = DEFAULT_DAYS;
	/**
	 * Negative counterpart of mNextDays, added to move back one range.
	 */
	private int mPrevDays = DEFAULT_DAYS * -1;
	private Fragment mTargetFragment;

	/**
	 * Stores the type by name in the arguments bundle, which onCreate reads back.
	 */
	public static FilterDialog newInstance(FilterTypeEnum type)
	{
		FilterDialog dialog = new FilterDialog();

		Bundle args = new Bundle();
		args.putString(FILTER_TYPE, type.name());
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mContext = getContext();
		
		if (getArguments() != null)
		{
			String name = getArguments().getString(FILTER_TYPE);
			
			// An unknown name is logged and leaves mFilterType null.
			try
			{
				mFilterType = FilterTypeEnum.valueOf(name);
			}
			catch (IllegalArgumentException e)
			{
				LogF.e(TAG, "Invalid Filter Type name [" + name + "]");
			}
		}

		// A null target fragment casts to a null listener without an exception; a target of the
		// wrong type is rethrown naming the interface it must implement.
		try
		{
			mTargetFragment = getTargetFragment();

			// The listener type depends on the filter type, so at most one of the two listener
			// fields is assigned.
			if (mFilterType == FilterTypeEnum.TB_ACTIVITY_SUMMARY_FILTER || mFilterType == FilterTypeEnum.TB_ORDER_SUMMARY_FILTER)
			{
				mDateRangeListener = (DateRangeFilterDialogListener) mTargetFragment;
			}
			else
			{
				mListener = (FilterDialogListener) mTargetFragment;
			}
		}
		catch (ClassCastException e)
		{
			if (mFilterType == FilterTypeEnum.TB_ACTIVITY_SUMMARY_FILTER || mFilterType == FilterTypeEnum.TB_ORDER_SUMMARY_FILTER)
			{
				throw new ClassCastException("Calling Fragment must implement " + DateRangeFilterDialogListener.class.getName());
			}
			else
			{
				throw new ClassCastException("Calling Fragment must implement " + FilterDialogListener.class.getName());
			}
		}
	}


	/**
	 * Puts both the activity and order ranges back to this week; passing null to putString removes
	 * the end-week key, and commit writes synchronously.
	 */
	public static void resetDateRange(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt(ACTIVITY_DATE_RANGE_SELECTION, 0);
		editor.putString(ACTIVITY_DATE_RANGE_END_WEEK, null);

		editor.putInt(ORDER_DATE_RANGE_SELECTION, 0);
		editor.putString(ORDER_DATE_RANGE_END_WEEK, null);

		editor.commit();
	}
	
	/**
	 * Shows both ends of the range in local date format in the week title view.
	 */
	private void setWeekTitle(Date start, Date end)
	{
		BaseApp.getConfigManager().getSystem(BaseApp.getAppContext());
		String startDate = DateHelper.localDate(start);
		String endDate = DateHelper.localDate(end);
		
		String weekString = mContext.getString(R.string.filter_date_range_title, startDate, endDate);
		mWeekTitleTV.setText(weekString);
	}

	/**
	 * Rebuilds the range label from saved preferences without opening the dialog; types other than
	 * the two summary types read selection 0 and get the this-week text. With a saved end of the
	 * 18th at 23:59:59 and 7 filter days, the start is 18 - 6 = the 12th at 00:00:00, a 7-day
	 * span.
	 */
	public static String getDateRangeTitle(Context ctx, FilterTypeEnum filterType)
	{
		int filterDays = BaseApp.getConfigManager().getSystem(ctx).getActivityFilterDays();
		int prevDays = filterDays * -1;
		String dateRangeTitle = null;
		Date startDate;
		Date endDate;
		Calendar startWeek = null;
		Calendar endWeek = Calendar.getInstance();
		String dateStr = null;
		int rbSelected = 0;

		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

		if (filterType == FilterTypeEnum.TB_ACTIVITY_SUMMARY_FILTER)
		{
			rbSelected = prefs.getInt(ACTIVITY_DATE_RANGE_SELECTION, 0);
		}
		else if (filterType == FilterTypeEnum.TB_ORDER_SUMMARY_FILTER)
		{
			rbSelected = prefs.getInt(ORDER_DATE_RANGE_SELECTION, 0);
		}

		// Selection 0, or no saved selection, uses the this-week text with the day count.
		if (rbSelected == 0)
		{
			return ctx.getString(R.string.filter_this_week, filterDays);
		}

		if (filterType == FilterTypeEnum.TB_ACTIVITY_SUMMARY_FILTER)
		{
			dateStr = prefs.getString(ACTIVITY_DATE_RANGE_END_WEEK, null);
		}
		else if (filterType == FilterTypeEnum.TB_ORDER_SUMMARY_FILTER)
		{
			dateStr = prefs.getString(ORDER_DATE_RANGE_END_WEEK, null);
		}

		// An unparsable saved date leaves endWeek at the current time.
		if (dateStr != null)
		{
			Date date = DateHelper.parseDateTime(dateStr);

			if (date != null)
			{
				endWeek.setTime(date);
			}
		}
		else
		{
			// endWeek = now at 23:59:59 plus days indicated by the config value
			endWeek.set(Calendar.HOUR_OF_DAY, 23);
			endWeek.set(Calendar.MINUTE, 59);
			endWeek.set(Calendar.SECOND, 59);
			endWeek.set(Calendar.MILLISECOND, 0);
			endWeek.add(Calendar.DAY_OF_YEAR, prevDays * -1);
		}

		// set endDate to the end week's 23:59:59
		endDate = endWeek.getTime();

		// set startWeek = endWeek minus the configured days, plus one
		startWeek = Calendar.getInstance();
		startWeek.setTime(endDate);
		startWeek.add(Calendar.DAY_OF_YEAR, prevDays + 1);
		startWeek.set(Calendar.HOUR_OF_DAY, 0);
		startWeek.set(Calendar.MINUTE, 0);
		startWeek.set(Calendar.SECOND, 0);
		startWeek.set(Calendar.MILLISECOND, 0);

		// set startDate to the start week's 00:00:00
		startDate = startWeek.getTime();

		String startDateStr = DateHelper.localDate(startDate);
		String endDateStr = DateHelper.localDate(endDate);

		dateRangeTitle = ctx.getString(R.string.filter_date_range_title, startDateStr, endDateStr);

		return dateRangeTitle;
	}
	
	/**
	 * Inflates the date-range layout for the two summary types or the plain filter layout for
	 * other types, then adds the configured field inputs and sets the title and buttons.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		
		if (mFilterType == FilterTypeEnum.TB_ACTIVITY_SUMMARY_FILTER || mFilterType == FilterTypeEnum.TB_ORDER_SUMMARY_FILTER)
		{
			view = inflater.inflate(R.layout.filter_date_range_frag, null);

			mDateRangeThisWeekRB = view.findViewById(R.id.vDateRangeThisWeekRB);
			// The week buttons are active only while the chosen-week option is selected.
			mDateRangeThisWeekRB.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mPreviousWeekBtn.setEnabled(false);
					mNextWeekBtn.setEnabled(false);
				}
			});
			mDateRangeSelectWeekRB = view.findViewById(R.id.vDateRangeSelectWeekRB);
			mDateRangeSelectWeekRB.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mPreviousWeekBtn.setEnabled(true);
					mNextWeekBtn.setEnabled(true);
				}
			});
			mWeekTitleTV = view.findViewById(R.id.vChooseWeekTitleTV);
			mPreviousWeekBtn = view.findViewById(R.id.vChooseWeekPrevBtn);
			mNextWeekBtn = view.findViewById(R.id.vChooseWeekNextBtn);
			
			int filterDays = BaseApp.getConfigManager().getSystem(mContext).getActivityFilterDays();

			mNextDays = filterDays;
			mPrevDays = filterDays * - 1;

			String tmpStr = mContext.getString(R.string.filter_this_week, mNextDays);
			mDateRangeThisWeekRB.setText(tmpStr);
			
			SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			int rbSelected = 0;

			if (mFilterType == FilterTypeEnum.TB_ACTIVITY_SUMMARY_FILTER)
			{
				rbSelected = prefs.getInt(ACTIVITY_DATE_RANGE_SELECTION, 0);
			}
			else if (mFilterType == FilterTypeEnum.TB_ORDER_SUMMARY_FILTER)
			{
				rbSelected = prefs.getInt(ORDER_DATE_RANGE_SELECTION, 0);
			}

			// Restores the saved choice; values other than 0 or 1 are logged and leave both
			// options unchecked.
			switch(rbSelected)
			{
				case 0:
					mDateRangeThisWeekRB.setChecked(true);
					mPreviousWeekBtn.setEnabled(false);
					mNextWeekBtn.setEnabled(false);
					break;

				case 1:
					mDateRangeSelectWeekRB.setChecked(true);
					mPreviousWeekBtn.setEnabled(true);
					mNextWeekBtn.setEnabled(true);
					break;

				default:
					LogF.e(TAG, "Unhandled date range selection: " + rbSelected);
			}

			String dateStr = null;
			mEndWeek = Calendar.getInstance();

			if (mFilterType == FilterTypeEnum.TB_ACTIVITY_SUMMARY_FILTER)
			{
				dateStr = prefs.getString(ACTIVITY_DATE_RANGE_END_WEEK, null);
			}
			else if (mFilterType == FilterTypeEnum.TB_ORDER_SUMMARY_FILTER)
			{
				dateStr = prefs.getString(ORDER_DATE_RANGE_END_WEEK, null);
			}

			// A saved end week restores the chosen range; an unparsable one keeps the current
			// time.
			if (dateStr != null)
			{
				Date date = DateHelper.parseDateTime(dateStr);

				if (date != null)
				{
					mEndWeek.setTime(date);
				}
			}
			else
			{
				// endWeek = now at 23:59:59 minus days indicated by the config value
				mEndWeek.set(Calendar.HOUR_OF_DAY, 23);
				mEndWeek.set(Calendar.MINUTE, 59);
				mEndWeek.set(Calendar.SECOND, 59);
				mEndWeek.set(Calendar.MILLISECOND, 0);
				// Example with 7 days on the 25th: the end is the 18th at 23:59:59, and the start
				// below becomes the 12th at 00:00:00.
				mEndWeek.add(Calendar.DAY_OF_YEAR, mPrevDays);
			}

			// set endDate to the end week's 23:59:59
			Date endDate = mEndWeek.getTime();

			// set startWeek = endWeek minus the configured days, plus one
			mStartWeek = Calendar.getInstance();
			mStartWeek.setTime(endDate);
			mStartWeek.add(Calendar.DAY_OF_YEAR, mPrevDays + 1);
			mStartWeek.set(Calendar.HOUR_OF_DAY, 0);
			mStartWeek.set(Calendar.MINUTE, 0);
			mStartWeek.set(Calendar.SECOND, 0);
			mStartWeek.set(Calendar.MILLISECOND, 0);

			// set startDate to the start week's 00:00:00
			Date startDate = mStartWeek.getTime();

			setWeekTitle(startDate, endDate);
			
			mPreviousWeekBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// endDate = previous end week to the end of the day
					mEndWeek.add(Calendar.DAY_OF_YEAR, mPrevDays);
					Date endDate = mEndWeek.getTime();
					// startDate = previous start week to the beginning of the day
					mStartWeek.add(Calendar.DAY_OF_YEAR, mPrevDays);
					Date startDate = mStartWeek.getTime();
					
					setWeekTitle(startDate, endDate);       					
				}            				
			});
			tmpStr = mContext.getString(R.string.filter_select_previous_days, mNextDays);
			mPreviousWeekBtn.setText(tmpStr);
			
			mNextWeekBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// endDate = next end week to the end of the day
					mEndWeek.add(Calendar.DAY_OF_YEAR, mNextDays);
					Date endDate = mEndWeek.getTime();
					// startDate = next start week to the beginning of the day
					mStartWeek.add(Calendar.DAY_OF_YEAR, mNextDays);
					Date startDate = mStartWeek.getTime();
					
					setWeekTitle(startDate, endDate);
				}            				
			});
			
			tmpStr = mContext.getString(R.string.filter_select_next_days, mNextDays);
			mNextWeekBtn.setText(tmpStr);
		}
		else
		{
			view = inflater.inflate(R.layout.filter_frag, null);
		}

		LinearLayout layout = view.findViewById(R.id.vFilterLayout);
		// Passes this dialog, which implements every picker listener, so field edits come back
		// through the callback methods below.
		mValueMap = BaseApp.getConfigManager().doFilterLayout(mContext, getFragmentManager(), mFilterType, layout, this);

		// Set dialog name
		switch(mFilterType)
		{
			case TB_ACTIVITY_SUMMARY_FILTER:
			case TB_CUSTOMER_ACTIVITY_SUMMARY_FILTER:
			case TF_ACTIVITY_SUMMARY_FILTER:
				builder.setTitle(R.string.filter_activity_title);
				break;

			case TB_CREW_SUMMARY_FILTER:
				builder.setTitle(R.string.filter_crew_title);
				break;

			case TB_CUSTOMER_SUMMARY_FILTER:
				builder.setTitle(R.string.filter_customer_title);
				break;

			case TB_ORDER_SUMMARY_FILTER:
			case TB_CUSTOMER_ORDER_SUMMARY_FILTER:
			case TF_ORDER_SUMMARY_FILTER:
				builder.setTitle(R.string.filter_order_title);
				break;

			// Types without a case get the not-set title.
			default:
				builder.setTitle(R.string.not_set);				
		}

		builder
			.setView(view)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// Without a field map nothing is saved, not even the date-range choice, and
					// the listener gets null dates.
					if (mValueMap == null)
					{
						if (mListener != null)
						{
							mListener.onFilterOK();
						}
						else if (mDateRangeListener != null)
						{
							mDateRangeListener.onFilterOK(null, null);
						}

						return;
					}

					// Persists the range choice so the next dialog and getDateRangeTitle show the
					// same range; this branch runs only for the types whose layout created the
					// radio buttons.
					if (mFilterType == FilterTypeEnum.TB_ACTIVITY_SUMMARY_FILTER)
					{
						SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();

						if (mDateRangeThisWeekRB.isChecked())
						{
							editor.putInt(ACTIVITY_DATE_RANGE_SELECTION, 0);
							editor.putString(ACTIVITY_DATE_RANGE_END_WEEK, null);
						}
						else
						{
							editor.putInt(ACTIVITY_DATE_RANGE_SELECTION, 1);
							editor.putString(ACTIVITY_DATE_RANGE_END_WEEK, DateHelper.formatDateTime(mEndWeek.getTime()));
						}

						editor.commit();
					}
					else if (mFilterType == FilterTypeEnum.TB_ORDER_SUMMARY_FILTER)
					{
						SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();

						if (mDateRangeThisWeekRB.isChecked())
						{
							editor.putInt(ORDER_DATE_RANGE_SELECTION, 0);
							editor.putString(ORDER_DATE_RANGE_END_WEEK, null);
						}
						else
						{
							editor.putInt(ORDER_DATE_RANGE_SELECTION, 1);
							editor.putString(ORDER_DATE_RANGE_END_WEEK, DateHelper.formatDateTime(mEndWeek.getTime()));
						}

						editor.commit();
					}

					// Save the values to the FilterManager
					FilterManager filterManager = new FilterManager();

					// Each field ends as either one set or one delete: a null array, an empty
					// array, or any null or empty entry deletes it, so {"5", ""} deletes the whole
					// field.
					for (String field : mValueMap.keySet())
					{
						FieldValue fieldValue = mValueMap.get(field);
						String[] values = fieldValue.getValues();
						boolean deleteField = false;

						if (values != null)
						{
							if (values.length == 0)
							{
								// Field was checked but no values are selected
								filterManager.deleteFilterField(getActivity(), mFilterType, field);
								deleteField = true;
							}
							else
							{
								for (int i = 0; i < values.length; i++)
								{
									if (values[i] == null || values[i].isEmpty())
									{
										// An empty item in the list must be a blank date/time so remove that:
										LogF.d(TAG, "Deleting filter field [" + field + "]");
										// Remove this field since we can't filter on an unknown value:
										filterManager.deleteFilterField(getActivity(), mFilterType, field);

										deleteField = true;
										break;
									}
								}

								if (!deleteField)
								{
									filterManager.setFilterField(getActivity(), mFilterType, field, values);
									LogF.d(TAG, "Saving filter field [" + field + "]");

									for (int i = 0; i < values.length; i++)
									{
										LogF.d(TAG, "    Value [" + values[i] + "]");
									}
								}
							}
						}
						else // values was null
						{
							filterManager.deleteFilterField(getActivity(), mFilterType, field);
						}
					}

					// Criteria are saved before the listener is notified, so a listener that
					// reloads them reads the new values.
					filterManager.saveCriteria(getActivity());

					if (mListener != null)
					{
						mListener.onFilterOK();
					}
					else if (mDateRangeListener != null)
					{
						// Dates are passed only for the chosen-week option, and they span the
						// range shown in the title.
						if (mDateRangeSelectWeekRB.isChecked())
						{
							Date startDate = mStartWeek.getTime();
							Date endDate = mEndWeek.getTime();

							mDateRangeListener.onFilterOK(startDate, endDate);
						}
						else
						{
							mDateRangeListener.onFilterOK(null, null);
						}
					}
				}
			})
			.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// Cancel discards picker changes because mValueMap is never written to the
					// FilterManager.
					getDialog().cancel();
				}
			});

		return builder.create();
	}

	/**
	 * Writes values into the existing FieldValue for the TextView's tag, which must be a String;
	 * fields without a tag or a map entry are logged and dropped. Null values mean the field is
	 * deleted on OK.
	 */
	private void saveValues(TextView tv, String[] values)
	{
		// Get the internal field name from the Tag for the calling TextView
		String fieldName = (String) tv.getTag();
		
		if (fieldName == null)
		{
			LogF.w(TAG, "No internal name set for this TextView! This field cannot be saved.");
			return;
		}
		
		if (mValueMap.containsKey(fieldName))
		{
			FieldValue fv = mValueMap.get(fieldName);
			fv.setValues(values);
		}
		else
		{
			LogF.w(TAG, "No FieldValue found for internal name [" + fieldName + "]. This field cannot be saved.");
		}
	}

	/**
	 * Null or blank input becomes null values, so "  " clears the field; anything else is stored
	 * untrimmed as a one-element array.
	 */
	private void saveValue(TextView tv, String value)
	{
		if (value == null || value.trim().isEmpty())
		{
			saveValues(tv, null);
		}
		else
		{
			String[] values = new String[]{value};
			saveValues(tv, values);
		}
	}

	/**
	 * Float, number, phone and one-line text results are all shown as entered and stored through
	 * saveValue.
	 */
	@Override
	public void onFloatDialogOK(TextView rcvView, String val)
	{
		LogF.d(TAG, "Entered value: " + val);

		if (val == null)
		{
			rcvView.setText("");
		}
		else
		{
			rcvView.setText(val);
		}
		
		saveValue(rcvView, val);
	}
	
	@Override
	public void onFloatDialogCancel()
	{
		// do nothing
	}

	@Override
	public void onNumberDialogOK(TextView rcvView, String val)
	{
		LogF.d(TAG, "Entered value: " + val);
		
		if (val == null)
		{
			rcvView.setText("");
		}
		else
		{
			rcvView.setText(val);
		}
		
		saveValue(rcvView, val);
	}
	
	@Override
	public void onNumberDialogCancel()
	{
		// do nothing
	}
	
	@Override
	public void onPhoneNumberDialogOK(TextView rcvView, String phoneNumber)
	{
		LogF.d(TAG, "Entered value: " +  phoneNumber);
		
		if (phoneNumber == null)
		{
			rcvView.setText("");
		}
		else
		{
			rcvView.setText(phoneNumber);
		}
		
		saveValue(rcvView, phoneNumber);
	}
	
	@Override
	public void onPhoneNumberDialogCancel()
	{
		// do nothing
	}
	
	@Override
	public void onOLTDialogOK(TextView rcvView, String val)
	{
		LogF.d(TAG, "Entered value: " + val);
		
		// A blank but non-empty value such as "  " stays visible yet is saved as null by
		// saveValue.
		if (val == null || val.isEmpty())
		{
			rcvView.setText("");
		}
		else
		{
			rcvView.setText(val);
		}
		
		saveValue(rcvView, val);
	}

	@Override
	public void onOLTDialogCancel()
	{
		// do nothing
	}

	/**
	 * Time, date and date-time results show local formatting but store the DateHelper.format*
	 * form, which can differ from the text shown.
	 */
	@Override
	public void onTimeOK(TextView rcvView, Calendar cal)
	{
		String timeFormatted = DateHelper.localTime(cal.getTime());
		LogF.d(TAG, "Entered " + timeFormatted);

		rcvView.setText(timeFormatted);
		saveValue(rcvView, DateHelper.formatTime(cal.getTime()));
	}

	@Override
	public void onDateOK(TextView rcvView, Calendar cal)
	{
		String dateFormatted = DateHelper.localDate(cal.getTime());
		LogF.d(TAG, "Entered " + dateFormatted);

		rcvView.setText(dateFormatted);
		saveValue(rcvView, DateHelper.formatDate(cal.getTime()));
	}

	@Override
	public void onDateTimeOK(TextView rcvView, Calendar cal)
	{
		Date date = cal.getTime();
		String dateFormatted = DateHelper.localDateTime(date);
		LogF.d(TAG, "Entered " + dateFormatted);

		rcvView.setText(dateFormatted);
		saveValue(rcvView, DateHelper.formatDateTime(date));
	}
	
	/**
	 * Index 0 of filter_checkbox means all and clears the field, index 1 stores "false" and index
	 * 2 stores "true"; any other value is shown but leaves the stored value unchanged.
	 */
	@Override
	public void onPLDialogOK(String fieldName, TextView rcvView, String val, boolean fromFilter)
	{
		LogF.d(TAG, "Entered value: " + val);
		String[] yesNoValues = mContext.getResources().getStringArray(R.array.filter_checkbox);
		
		if (yesNoValues == null)
		{
			LogF.e(TAG, "Missing filter_checkbox string array values!");
			return;
		}
		
		if (val == null || val.equals(yesNoValues[0]))
		{
			// User selected "All". Treat as a clear field.
			rcvView.setText(null);
			rcvView.setHint(R.string.filter_selection_all);
			saveValue(rcvView, null);
		}
		else
		{
			rcvView.setText(val);

			if (val.equals(yesNoValues[1]))
			{
				saveValue(rcvView, "false");
			}
			else if (val.equals(yesNoValues[2]))
			{
				saveValue(rcvView, "true");
			}
		}
	}

	/**
	 * An empty selection clears the field; otherwise every selected value is stored and shown
	 * joined by ConfigManager.formatValues.
	 */
	@Override
	public void onPLMultiDialogOK(String fieldName, TextView rcvView, List<String> selectedVals)
	{
		if (selectedVals.isEmpty())
		{
			// Nothing selected, so clear the text field (which removes the filter)
			saveValue(rcvView, null);
			rcvView.setText(null);
			rcvView.setHint(R.string.filter_selection_all);
		}
		else
		{
			saveValues(rcvView, selectedVals.toArray(new String[selectedVals.size()]));
			String rList = ConfigManager.formatValues(selectedVals);
			rcvView.setText(rList);
		}
	}

	/**
	 * Clears the display and sets null values, so the field is deleted when OK is pressed.
	 */
	@Override
	public void clearFilter(TextView rcvView)
	{
		rcvView.setText("");
		saveValues(rcvView, null);
	}
}
