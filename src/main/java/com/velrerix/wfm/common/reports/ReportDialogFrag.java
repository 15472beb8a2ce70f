/*
 * Shows a report-parameter dialog and hands the chosen business number, period and date range back
 * to a host fragment or activity. The caller must call one of the setReportParameters overloads
 * before showing it, because onCreateDialog reads the period and dates straight from the fields.
 * onCreateDialog builds the views and opens pick-list and date pickers with this fragment as their
 * target. The pickers report back through onPLDialogOK and onDateOK, which update the same fields
 * the OK button later reads. onStart replaces the OK handler so an invalid date range keeps the
 * dialog open instead of closing it.
 */
package com.velrerix.wfm.common.reports;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.dialog.DateDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.PeriodTypeEnum;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *
 * Display a dialog where the user can set parameters for running reports.
 *
 */

public class ReportDialogFrag extends DialogFragment implements PickListDialogFrag.PLDialogListener,
        DateDialogFrag.DateDialogListener {

    /**
     * Log tag for the unsupported-calendar error in the date buttons.
     */
    private static final String TAG = "ReportDialogFrag";
    private static final String PREFS = "TetraPrefs";

    /**
     * Called only after OK passes the date check; businessNum is null in CREW mode or when no
     * business is chosen.
     */
    public interface ReportDialogFragListener {
        void onReportDialogOK(String businessNum, PeriodTypeEnum period, Date dateStart, Date dateEnd);
    }
    /**
     * Resolved in onAttach, from the target fragment first and then the activity.
     */
    private ReportDialogFragListener mListener;

    private TextView mReportIntervalTV;
    private TextView mDateStartBtn;
    private TextView mDateEndBtn;
    private TextView mBusinessNameTV;
    private TextView mBusinessLabelTV;
    private LinearLayout mBusinessLayout;
    private ImageButton mClearBusiness;
    private AlertDialog mDialog;

    /**
     * mDateStart, mDateEnd, mBusinessNum and mPeriodType are seeded by setReportParameters,
     * changed by the picker callbacks and the clear button, and read when OK is pressed.
     */
    private Date mDateStart;
    private Date mDateEnd;
    private String mBusinessNum;
    private PeriodTypeEnum mPeriodType;
    private ReportModeEnum mReportMode;
    /**
     * Localized interval labels from a resource array, used by position: 0 is DAY, 1 is WEEK, 2 is
     * MONTH, both when showing the period and when parsing a pick, so the array needs at least
     * three entries in that order.
     */
    private String[] mPeriodTypeNames;
    private Context mContext;

    /**
     * Only ADMINISTATOR shows the business row; the other modes hide it.
     */
    public enum ReportModeEnum {
        CREW,
        MANAGER,
        ADMINISTATOR
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A target fragment takes priority so the dialog can be opened from a fragment; a host
        // that does not implement the listener makes the cast fail, and the exception is rethrown
        // with a clearer message.
        try {
            mListener = (ReportDialogFragListener) getTargetFragment();
            if (mListener == null) {
                mListener = (ReportDialogFragListener) getActivity();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement ReportDialogFragListener");
        }

        // Kept for resources, business lookups, config access and toasts in the click handlers.
        mContext = context;
    }

    /**
     * Crew variant: forces CREW mode and clears the business, so the listener always receives a
     * null business number.
     */
    public void setReportParameters(PeriodTypeEnum period, Date dateStart, Date dateEnd) {
        mReportMode = ReportModeEnum.CREW;
        mBusinessNum = null;
        mPeriodType = period;
        mDateStart = dateStart;
        mDateEnd = dateEnd;
    }

    /**
     * Must run before the dialog is shown; a null period would make the switch in onCreateDialog
     * throw.
     */
    public void setReportParameters(ReportModeEnum mode, String businessNum, PeriodTypeEnum period, Date dateStart, Date dateEnd) {
        mReportMode = mode;
        mBusinessNum = businessNum;
        mPeriodType = period;
        mDateStart = dateStart;
        mDateEnd = dateEnd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (e.g. rotation): the report parameters set by the caller are
        // gone, so the dialog is closed instead of being built on a null period.
        if (savedInstanceState != null) {
            // With showsDialog off, the fragment does not build its dialog, so onCreateDialog
            // never runs on the empty fields.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View contentView = inflater.inflate(R.layout.dialog_report, null);

        mBusinessLayout = contentView.findViewById(R.id.vBusinessLayout);
        mBusinessLabelTV = contentView.findViewById(R.id.vBusinessLabelTV);
        mClearBusiness = contentView.findViewById(R.id.vClearBusinessImage);
        mBusinessNameTV = contentView.findViewById(R.id.vBusinessNameTV);
        // In CREW and MANAGER modes the business row is hidden, and mBusinessNum passes through
        // unchanged: null for crew, the preset value for a manager.
        if (mReportMode == ReportModeEnum.CREW || mReportMode == ReportModeEnum.MANAGER) {
            mBusinessLabelTV.setVisibility(View.GONE);
            mBusinessLayout.setVisibility(View.GONE);
        } else if (mReportMode == ReportModeEnum.ADMINISTATOR) {
            // Clearing sets the business number to null and shows the all-businesses hint; on OK
            // an empty name leaves it null.
            mClearBusiness.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mBusinessNum = null;
                    mBusinessNameTV.setHint(R.string.filter_selection_all);
                    mBusinessNameTV.setText(null);
                }
            });
            mBusinessNameTV.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The picker lists business names, so the current number is turned back into a
                    // name to preselect it; if the lookup finds nothing, nothing is preselected.
                    List<PickItem> businessList = PickListLifecycle.getPickListItems(mContext, "BusinessName");
                    String selectedBusinessName = null;
                    if (mBusinessNum != null) {
                        Business business = BusinessLifecycle.getBusinessByNumber(mContext, mBusinessNum);
                        if (business != null) {
                            selectedBusinessName = business.getName();
                        }
                    }
                    // Create the dialog and display it
                    PickListDialogFrag pickDialog = new PickListDialogFrag();
                    pickDialog.setTargetFragment(ReportDialogFrag.this, 0);
                    pickDialog.setTitle(getString(R.string.filter_businesses));
                    // The picker writes the chosen name into this view through onPLDialogOK; the
                    // name is turned into a business number only when OK is pressed.
                    pickDialog.setTextView(mBusinessNameTV);
                    pickDialog.setListAndSelectionValues(businessList, selectedBusinessName);
                    pickDialog.show(getFragmentManager(), "pl_dialog");
                }
            });
        }

        // Loaded before the interval view is filled below and before any pick can be parsed.
        mPeriodTypeNames = mContext.getResources().getStringArray(R.array.filter_reporting_period);
        mReportIntervalTV = contentView.findViewById(R.id.vReportingIntervalTV);
        mReportIntervalTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create the dialog and display it
                PickListDialogFrag pickDialog = new PickListDialogFrag();
                pickDialog.setTargetFragment(ReportDialogFrag.this, 0);
                pickDialog.setTitle(getString(R.string.field_reporting_interval));
                pickDialog.setTextView(mReportIntervalTV);
                // The label currently shown is passed as the selection, so the picker opens on the
                // active period.
                pickDialog.setListAndSelectionValues(mPeriodTypeNames, mReportIntervalTV.getText().toString());
                pickDialog.show(getFragmentManager(), "pl_dialog");
            }
        });

        mDateStartBtn = contentView.findViewById(R.id.vReportingDateStartBtn);
        // The date buttons show the preset dates; a picked date replaces both the field and the
        // text in onDateOK.
        mDateStartBtn.setText(DateHelper.localDate(mDateStart));
        mDateStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the Gregorian calendar opens a picker; any other type is logged, and the
                // start date stays as it was.
                ConfigSystem.ConfigCalendarType calendarType = BaseApp.getConfigManager().getSystem(mContext).getCalendarType();
                if (calendarType == ConfigSystem.ConfigCalendarType.GREGORIAN) {
                    DateDialogFrag datePicker = new DateDialogFrag();
                    datePicker.setTitle(mContext.getString(R.string.field_start_date));
                    datePicker.setTargetFragment(ReportDialogFrag.this, 0);
                    datePicker.setDate(mDateStart);
                    datePicker.setTextView(mDateStartBtn);
                    // The picker returns through onDateOK with this same TextView, which is how
                    // the callback knows which date changed.
                    datePicker.show(getFragmentManager(), "date_picker");
                } else {
                    LogF.e(TAG, "Unsupported calendar type [" + calendarType.name() + "]");
                }
            }
        });

        mDateEndBtn = contentView.findViewById(R.id.vReportingDateEndBtn);
        mDateEndBtn.setText(DateHelper.localDate(mDateEnd));
        mDateEndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigSystem.ConfigCalendarType calendarType = BaseApp.getConfigManager().getSystem(mContext).getCalendarType();
                // Same flow as the start button, but it writes the end date.
                if (calendarType == ConfigSystem.ConfigCalendarType.GREGORIAN) {
                    DateDialogFrag datePicker = new DateDialogFrag();
                    datePicker.setTitle(mContext.getString(R.string.field_start_date));
                    datePicker.setTargetFragment(ReportDialogFrag.this, 0);
                    datePicker.setDate(mDateEnd);
                    datePicker.setTextView(mDateEndBtn);
                    datePicker.show(getFragmentManager(), "date_picker");
                } else {
                    LogF.e(TAG, "Unsupported calendar type [" + calendarType.name() + "]");
                }
            }
        });

        // Use the Builder class for convenient dialog construction
        builder.setView(contentView)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    // Left empty on purpose: AlertDialog closes on any builder button click, so
                    // the real OK handling is put on the button itself in onStart, where it can
                    // keep the dialog open.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without calling the listener.
                        dialog.cancel();
                    }
                });
        builder.setTitle(R.string.filter_report_title);

        // Show the name of the preselected business, if any
        if (mBusinessNum != null) {
            Business business = BusinessLifecycle.getBusinessByNumber(mContext, mBusinessNum);
            if (business != null) {
                mBusinessNameTV.setText(business.getName());
            }
        }

        // Switching on a null enum throws NullPointerException, so a period must have been set.
        // Any value other than DAY, WEEK or MONTH shows the day label, but mPeriodType keeps its
        // own value unless the user picks an interval.
        switch(mPeriodType) {
            case DAY:
                mReportIntervalTV.setText(mPeriodTypeNames[0]);
            break;
            case WEEK:
                mReportIntervalTV.setText(mPeriodTypeNames[1]);
            break;
            case MONTH:
                mReportIntervalTV.setText(mPeriodTypeNames[2]);
            break;
            default:
                mReportIntervalTV.setText(mPeriodTypeNames[0]);
                break;
        }

        // Create the AlertDialog object and return it
        mDialog = builder.create();

        return mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The button exists only after the dialog is shown, which DialogFragment does in
        // super.onStart(), so this must come after that call.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For administrators, the business number comes from the displayed name. An empty
                // name leaves mBusinessNum as it is, whether null after clearing or the unchanged
                // preset.
                if (mReportMode == ReportModeEnum.ADMINISTATOR) {
                    String businessName = mBusinessNameTV.getText().toString();
                    if (businessName != null && !businessName.isEmpty()) {
                        Business item = BusinessLifecycle.getBusiness(mContext, businessName);
                        mBusinessNum = item.getBusinessNum();
                    }
                }
                // Only an end date strictly before the start is rejected; equal dates pass. On
                // error, the message is shown on the end button and in a toast, and the dialog
                // stays open.
                if (mDateEnd.before(mDateStart)) {
                    mDateEndBtn.setError(mContext.getString(R.string.dialog_start_before_end_error));
                    Toast.makeText(mContext, R.string.dialog_start_before_end_error, Toast.LENGTH_LONG).show();
                } else {
                    // Dismiss the dialog if there are no errors
                    mDateEndBtn.setError(null);
                    // The listener is notified before the dialog is dismissed.
                    mListener.onReportDialogOK(mBusinessNum, mPeriodType, mDateStart, mDateEnd);
                    mDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onPLDialogOK(String fieldName, TextView textView, String selectedText, boolean isNewEntry) {
        // Serves both the business and interval pickers. Text that matches no interval label, such
        // as a business name, leaves mPeriodType unchanged.
        textView.setText(selectedText);
        if (selectedText.equals(mPeriodTypeNames[0])) {
            mPeriodType = PeriodTypeEnum.DAY;
        } else if (selectedText.equals(mPeriodTypeNames[1])) {
            mPeriodType = PeriodTypeEnum.WEEK;
        } else if (selectedText.equals(mPeriodTypeNames[2])) {
            mPeriodType = PeriodTypeEnum.MONTH;
        }
    }

    @Override
    public void onDateOK(TextView textView, Calendar cal) {
        // The views are compared by identity to tell which button opened the picker; a view that
        // is neither button is ignored.
        if (textView == mDateStartBtn) {
            mDateStart = cal.getTime();
            mDateStartBtn.setText(DateHelper.localDate(mDateStart));
        } else if (textView == mDateEndBtn) {
            mDateEnd = cal.getTime();
            mDateEndBtn.setText(DateHelper.localDate(mDateEnd));
        }
    }
}
