/*
 * Shows a dialog for choosing three date-times (earliest start, latest start and complete-by) and
 * returns them with a template number to the target fragment. newInstance stores the template
 * number and order flag in the arguments, and onCreate reads them back. onAttach casts the target
 * fragment to the listener, so the caller must set a target fragment that implements
 * CreateFromTemplateDialogListener before showing the dialog. Tapping a date opens a
 * DateTimeDialogFrag aimed back at this fragment. Its result arrives in onDateTimeOK, which uses
 * the TextView's tag to pick which field to replace, and the positive button sends all three
 * fields to the listener.
 */
package com.velrerix.wfm.common.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class CreateFromTemplateDialogFrag
    extends DialogFragment
    implements DateTimeDialogFrag.DateTimeDialogListener {
  private static final String TAG = "CreateFromTemplateDialogFrag";

  private static final String TEMPLATE_NUM_PARAM = "TemplateNum";
  private static final String IS_ORDER_TEMPLATE_PARAM = "IsOrderTemplate";

  private Context mContext;
  private TextView mEarliestStartTV;
  private TextView mLatestStartTV;
  private TextView mCompleteByTV;
  private Date mEarliestStart;
  private Date mLatestStart;
  private Date mCompleteBy;

  private String mTemplateNum; // Null if no template number was supplied
  private boolean mIsOrderTemplate;

  private CreateFromTemplateDialogListener mListener;
  private Fragment mTargetFragment;

  public interface CreateFromTemplateDialogListener {
    void onCreateFromTemplateOK(String templateNum, Date earliestStart, Date latestStart, Date completeBy);
  }

  public static CreateFromTemplateDialogFrag newInstance(String templateNum,
                                                         boolean isOrderTemplate) {
    CreateFromTemplateDialogFrag frag = new CreateFromTemplateDialogFrag();

    // Supply the template parameters as arguments.
    Bundle args = new Bundle();
    // When templateNum is null the key is left out, so getString in onCreate returns null and that
    // null is passed on to the listener.
    if (templateNum != null) {
      args.putString(TEMPLATE_NUM_PARAM, templateNum);
    }
    args.putBoolean(IS_ORDER_TEMPLATE_PARAM, isOrderTemplate);
    frag.setArguments(args);

    return frag;
  }

  // Empty constructor is required for DialogFragment
  // Make sure not to add arguments to the constructor
  // Use `newInstance` instead
  public CreateFromTemplateDialogFrag() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this.getContext();
    // Creator use newInstance(), so set params from arguments
    if (getArguments() != null) {
      mTemplateNum = getArguments().getString(TEMPLATE_NUM_PARAM);
      // getBoolean returns false when the key is absent, which selects the activity title and
      // button rather than the order ones.
      mIsOrderTemplate = getArguments().getBoolean(IS_ORDER_TEMPLATE_PARAM);
    } else {
      LogF.e(TAG, "Missing arguments! Use NewInstance()");
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);

    // Verify that the target fragment implements the callback interface
    try {
      mTargetFragment = getTargetFragment();
      // A null target fragment casts to null without throwing, so the exception is raised only
      // when a target exists but does not implement the interface.
      mListener = (CreateFromTemplateDialogListener) mTargetFragment;
    } catch (ClassCastException e) {
      throw new ClassCastException("Calling Fragment must implement "
          + CreateFromTemplateDialogListener.class.getName());
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    mContext = this.getContext();
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

    // Get the layout inflater
    LayoutInflater inflater =
        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    @SuppressLint("InflateParams")
    View view = inflater.inflate(R.layout.dialog_create_from_template, null);
    builder.setView(view);

    // The calendar type is read once when the dialog is built and captured by all three click
    // listeners. Only GREGORIAN opens a picker; any other type only logs an error, so the date
    // stays at its default.
    final ConfigSystem.ConfigCalendarType calType =
        BaseApp.getConfigManager().getSystem(mContext).getCalendarType();
    // All three fields start as the same Date instance. onDateTimeOK later replaces each reference
    // instead of changing the shared object, so choosing one date does not move the others.
    Date now = new Date();
    mEarliestStart = now;
    mEarliestStartTV = view.findViewById(R.id.vActivityEarliestStart);
    // The tag is the key onDateTimeOK uses to route the picked date, so it must match the string
    // compared there exactly.
    mEarliestStartTV.setTag("EarliestStart");
    mEarliestStartTV.setText(DateHelper.localDateTime(now));
    mEarliestStartTV.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            if (calType == ConfigSystem.ConfigCalendarType.GREGORIAN) {
              DateTimeDialogFrag startDialogFrag = new DateTimeDialogFrag();
              // Making this dialog the picker's target sends the picker's result to onDateTimeOK
              // here. The picker is shown through the outer target fragment's FragmentManager.
              startDialogFrag.setTargetFragment(CreateFromTemplateDialogFrag.this, 0);
              startDialogFrag.setTitle(getActivity().getString(R.string.activity_earliest_start));
              startDialogFrag.setTextView(mEarliestStartTV);
              // The picker opens on the value currently stored, either the default time or the
              // last date chosen.
              startDialogFrag.setDate(mEarliestStart);
              startDialogFrag.show(mTargetFragment.getFragmentManager(), "date_time_picker");
            } else {
              LogF.e(TAG, "Unsupported calendar type [" + calType.name() + "]");
            }
          }
        });

    mLatestStart = now;
    mLatestStartTV = view.findViewById(R.id.vActivityLatestStart);
    mLatestStartTV.setTag("LatestStart");
    mLatestStartTV.setText(DateHelper.localDateTime(now));
    mLatestStartTV.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            if (calType == ConfigSystem.ConfigCalendarType.GREGORIAN) {
              DateTimeDialogFrag startDialogFrag = new DateTimeDialogFrag();
              startDialogFrag.setTargetFragment(CreateFromTemplateDialogFrag.this, 0);
              startDialogFrag.setTitle(getActivity().getString(R.string.activity_latest_start));
              startDialogFrag.setTextView(mLatestStartTV);
              startDialogFrag.setDate(mLatestStart);
              startDialogFrag.show(mTargetFragment.getFragmentManager(), "date_time_picker");
            } else {
              LogF.e(TAG, "Unsupported calendar type [" + calType.name() + "]");
            }
          }
        });

    mCompleteBy = now;
    mCompleteByTV = view.findViewById(R.id.vActivityCompleteBy);
    mCompleteByTV.setTag("CompleteBy");
    mCompleteByTV.setText(DateHelper.localDateTime(now));
    mCompleteByTV.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            if (calType == ConfigSystem.ConfigCalendarType.GREGORIAN) {
              DateTimeDialogFrag endDialogFrag = new DateTimeDialogFrag();
              endDialogFrag.setTargetFragment(CreateFromTemplateDialogFrag.this, 0);
              endDialogFrag.setTitle(getActivity().getString(R.string.activity_complete_by));
              endDialogFrag.setTextView(mCompleteByTV);
              endDialogFrag.setDate(mCompleteBy);
              endDialogFrag.show(mTargetFragment.getFragmentManager(), "date_time_picker");
            } else {
              LogF.e(TAG, "Unsupported calendar type [" + calType.name() + "]");
            }
          }
        });

    // Cancel button
    builder.setNegativeButton(
        R.string.btn_cancel,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            CreateFromTemplateDialogFrag.this.getDialog().cancel();
          }
        });

    // The order flag changes only the title and the positive button label; both branches send the
    // same callback with the same four values.
    if (mIsOrderTemplate) {
      builder.setTitle(this.getActivity().getString(R.string.btn_create_order));
      // Create Order button
      builder.setPositiveButton(
          R.string.btn_create_order,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              // The values sent are whatever the fields hold at the moment of the tap, including a
              // null template number if none was supplied.
              mListener.onCreateFromTemplateOK(mTemplateNum,
                  mEarliestStart,
                  mLatestStart,
                  mCompleteBy);
              CreateFromTemplateDialogFrag.this.getDialog().dismiss();
            }
          });
    } else {
      builder.setTitle(this.getActivity().getString(R.string.btn_create_activity));
      // Create Activity button
      builder.setPositiveButton(
          R.string.btn_create_activity,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              mListener.onCreateFromTemplateOK(mTemplateNum,
                  mEarliestStart,
                  mLatestStart,
                  mCompleteBy);
              CreateFromTemplateDialogFrag.this.getDialog().dismiss();
            }
          });
    }
    return builder.create();
  }

  /*
   * DateTime Dialog Listener
   */
  @Override
  public void onDateTimeOK(TextView view, Calendar dateTime) {
    // The text is set before the tag is checked, so a view with an unknown tag still shows the new
    // date while no field changes and an error is logged.
    Date date = dateTime.getTime();
    String dateStr = DateHelper.localDateTime(date);

    view.setText(dateStr);
    String viewType = (String) view.getTag();
    if (viewType.equals("EarliestStart")) {
      mEarliestStart = date;
      LogF.d(TAG, "EarliestStart: " + dateStr);
    } else if (viewType.equals("LatestStart")) {
      mLatestStart = date;
      LogF.d(TAG, "LatestStart: " + dateStr);
    } else if (viewType.equals("CompleteBy")) {
      mCompleteBy = date;
      LogF.d(TAG, "CompleteBy: " + dateStr);
    } else {
      LogF.e(TAG, "Unhandled DateTime view!");
    }
  }
}
