/*
 * Lets the user create, edit or delete one region commission in an alert dialog. onCreateDialog
 * fills a form from the entity handed to setRegionCommission, or from a blank one. Each field
 * opens a sub-dialog targeted back at this fragment, and its OK callback writes the text back,
 * with picker choices also stored into the entity. onStart replaces the Save and Delete button
 * handlers so that failed validation keeps the dialog open. A valid save builds an XML message and
 * submits it through RequestManager under an OpsProgressDialog, whose callbacks notify the target
 * fragment's listener and dismiss the dialog.
 */
package com.velrerix.wfm.common.dataeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.RegionCommissionMessage;
import com.velrerix.wfm.common.dialog.FloatDialogFrag;
import com.velrerix.wfm.common.dialog.NumberDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.Cost;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Region;
import com.velrerix.wfm.common.entity.RegionCommission;
import com.velrerix.wfm.common.lifecycle.CostLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.RegionLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Receives results from four kinds of field sub-dialogs and from the progress dialog; each of
 * these reaches this object only because it is set as their target fragment or passed as their
 * listener.
 */
public class RegionCommissionEditFrag extends DialogFragment implements OneLineTextDialogFrag.OLTDialogListener,
        FloatDialogFrag.FloatDialogListener, PickListDialogFrag.PLDialogListener, NumberDialogFrag.NumberDialogListener,
        OpsProgressDialog.OpsProgressionListener
{

    /**
     * Log tag passed to LogF when a period fails to parse, an XML build fails or a server
     * operation fails.
     */
    private static final String TAG = "RegionCommissionEditFrag";

    /**
     * Request codes given to OpsProgressDialog and handed back in OpsProgressionOK and
     * OpsProgressionError, which branch on them to know whether a create, update or delete
     * finished.
     */
    private static final int CREATE_REQ = 0;
    private static final int EDIT_REQ = 1;
    private static final int DELETE_REQ = 2;

    /**
     * Captured in onCreateDialog and then reused by every click listener and callback, so none of
     * them may run before the dialog has been created.
     */
    private Context mContext;

    /**
     * Bound in onCreateDialog; the sub-dialog callbacks compare the TextView they are given
     * against these fields by reference to decide which entity property to update.
     */
    private TextView mNameTV;
    private TextView mBusinessModelTV;
    private TextView mDefaultCostTV;
    private TextView mTransactionCommissionRateTV;
    private TextView mTransactionMerchantCommissionRateTV;
    private TextView mCreditCommissionRateTV;
    private CheckBox mEnableDelayedCommissionCB;
    private TextView mDelayedCommissionPeriodTV;
    private TextView mRegionTV;
    private TextView mItemNumTV;

    /**
     * Kept so onStart can replace its button handlers after the dialog is shown and the progress
     * callbacks can dismiss it.
     */
    private AlertDialog mDialog;

    /**
     * Set in onCreateDialog from whether an entity was supplied; it chooses create versus update
     * on Save and decides whether the number row and the Delete button exist.
     */
    private boolean mIsNew = false;

    /**
     * Stays -1 unless setRegionCommission supplies a position; it is only handed back to the
     * listener on edit and delete so the caller can find the affected row.
     */
    private int mPosition = -1;
    /**
     * The entity is edited in place: picker callbacks write region, business model, cost and name
     * into it as choices are made, and Save writes the rates, period and flag before it is
     * serialised.
     */
    private RegionCommission mRegionCommission;

    /**
     * Resolved from the target fragment in onAttach, so the caller must call setTargetFragment
     * before the dialog is shown.
     */
    private RegionCommissionEditFragListener mListener;


    /**
     * Called only after the server reports success, or for a delete the server says is already
     * gone; the position is the one passed to setRegionCommission.
     */
    public interface RegionCommissionEditFragListener
    {
        void onRegionCommissionCreate(RegionCommission rc);
        void onRegionCommissionDelete(String rcNum, int position);
        void onRegionCommissionEdit(RegionCommission rc, int position);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Make sure the parent implements our interface
        try {
            // The listener is taken from the target fragment rather than from the attaching
            // context, and a target of the wrong type is rethrown with a message naming the
            // required interface.
            mListener = (RegionCommissionEditFragListener)getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement "
                    + RegionCommissionEditFragListener.class.getName());
        }
    }

    /**
     * Must be called before the dialog is created, because onCreateDialog decides new versus
     * existing from this field. A null entity is ignored, so setRegionCommission(null, 3) still
     * opens a blank new entry and leaves the position at -1.
     */
    public void setRegionCommission(RegionCommission rc, int position)
    {
        if (rc != null)
        {
            mRegionCommission = rc;
            mPosition = position;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        mContext = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);


        // No entity supplied means a create: a blank entity is made so the field listeners and
        // Save always have an object to read and write.
        if (mRegionCommission == null)
        {
            // Set the dialog title for a new region commission
            builder.setTitle(R.string.dialog_new_region);
            mRegionCommission = new RegionCommission();
            mIsNew = true;
        }
        else
        {
            // Set the dialog title for an existing region commission
            builder.setTitle(mRegionCommission.getName());
            mIsNew = false;
        }

        // Inflate the layout
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the AlertDialog builder owns the view.
        View view = inflater.inflate(R.layout.region_commission_edit_frag, null, false);
        builder.setView(view);

        // set fields
        mNameTV = (TextView)view.findViewById(R.id.vNameTV);
        // Opens a one-line text editor preset with the entity's current name; the result arrives
        // in onOLTDialogOK, which updates both the TextView and the entity.
        mNameTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                OneLineTextDialogFrag dialog = new OneLineTextDialogFrag();
                dialog.setTargetFragment(RegionCommissionEditFrag.this, 0);
                dialog.setTitle(getString(R.string.pick_item_name));
                dialog.setTextView(mNameTV);
                dialog.setFieldValue(mRegionCommission.getName());
                dialog.show(getFragmentManager(), "olt_dialog");
            }
        });


        mRegionTV = (TextView)view.findViewById(R.id.vRegionTV);
        mRegionTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                PickListDialogFrag dialog = new PickListDialogFrag();

                // The pick list holds region names, so the current selection is found by looking
                // up the region by its stored number and using its name; if the number is unset or
                // the lookup returns null, nothing is preselected.
                List<PickItem> regions = PickListLifecycle.getPickListItems(mContext, "RegionName");
                String currentRegionName = null;
                if (mRegionCommission.getRegionNum() != null)
                {
                    Region region = RegionLifecycle.getRegion(mContext, mRegionCommission.getRegionNum());
                    if (region != null) currentRegionName = region.getName();
                }
                dialog.setListAndSelectionValues(regions, currentRegionName);

                dialog.setAction("RegionName");
                dialog.setTextView(mRegionTV);
                dialog.setTargetFragment(RegionCommissionEditFrag.this, 0);
                dialog.show(getFragmentManager(), "pl_dialog");
            }
        });

        // Options come from a string array resource, and the current selection is whatever text is
        // shown. onPLDialogOK turns the chosen string into the enum with
        // BusinessModelEnum.valueOf, so each array entry has to spell an enum constant name
        // exactly.
        mBusinessModelTV = (TextView)view.findViewById(R.id.vBusinessModelTV);
        mBusinessModelTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                PickListDialogFrag dialog = new PickListDialogFrag();
                dialog.setTargetFragment(RegionCommissionEditFrag.this, 0);
                dialog.setTitle(mContext.getString(R.string.field_business_model));
                dialog.setTextView(mBusinessModelTV);
                String values[] = mContext.getResources().getStringArray(R.array.business_model);
                dialog.setListAndSelectionValues(values, mBusinessModelTV.getText().toString());
                dialog.show(getFragmentManager(), "pl_dialog");
            }
        });

        // Works like the region picker: the stored cost number is turned into a name for
        // preselection, and onPLDialogOK maps the chosen name back to a cost number.
        mDefaultCostTV = (TextView)view.findViewById(R.id.vDefaultCostTV);
        mDefaultCostTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                String currentCost = null;
                if (mRegionCommission.getCostNum() != null)
                {
                    Cost cost = CostLifecycle.getCost(mContext, mRegionCommission.getCostNum());
                    currentCost = cost.getName();
                }
                PickListDialogFrag dialog = new PickListDialogFrag();

                List<PickItem> costs = PickListLifecycle.getPickListItems(mContext, "CostName");
                dialog.setListAndSelectionValues(costs, currentCost);

                dialog.setAction("CostName");
                dialog.setTextView(mDefaultCostTV);
                dialog.setTargetFragment(RegionCommissionEditFrag.this, 0);
                dialog.show(getFragmentManager(), "pl_dialog");
            }
        });

        // Each rate editor is preset with the entity's current value when one is set. The returned
        // text only updates the TextView; parsing, range checking and storing into the entity wait
        // until Save.
        mTransactionCommissionRateTV = (TextView)view.findViewById(R.id.vTransactionCommissionRateTV);
        mTransactionCommissionRateTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                FloatDialogFrag dialog = new FloatDialogFrag();
                dialog.setTargetFragment(RegionCommissionEditFrag.this, 0);
                dialog.setFieldName(getString(R.string.field_transaction_commission_rate));
                dialog.setTextView(mTransactionCommissionRateTV);
                if (mRegionCommission.getTransactionCommissionRate() != null)
                    dialog.setFieldValue(String.valueOf(mRegionCommission.getTransactionCommissionRate()));
                dialog.show(getFragmentManager(), "mlt_dialog");
            }
        });

        mTransactionMerchantCommissionRateTV = (TextView)view.findViewById(R.id.vTransactionMerchantCommissionRateTV);
        mTransactionMerchantCommissionRateTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                FloatDialogFrag dialog = new FloatDialogFrag();
                dialog.setTargetFragment(RegionCommissionEditFrag.this, 0);
                dialog.setFieldName(getString(R.string.field_transaction_merchant_commission_rate));
                dialog.setTextView(mTransactionMerchantCommissionRateTV);
                if (mRegionCommission.getTransactionMerchantCommissionRate() != null)
                    dialog.setFieldValue(String.valueOf(mRegionCommission.getTransactionMerchantCommissionRate()));
                dialog.show(getFragmentManager(), "mlt_dialog");
            }
        });

        mCreditCommissionRateTV = (TextView)view.findViewById(R.id.vCreditCommissionRateTV);
        mCreditCommissionRateTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                FloatDialogFrag dialog = new FloatDialogFrag();
                dialog.setTargetFragment(RegionCommissionEditFrag.this, 0);
                dialog.setFieldName(getString(R.string.field_credit_commission_rate));
                dialog.setTextView(mCreditCommissionRateTV);
                if (mRegionCommission.getCreditCommissionRate() != null)
                    dialog.setFieldValue(String.valueOf(mRegionCommission.getCreditCommissionRate()));
                dialog.show(getFragmentManager(), "mlt_dialog");
            }
        });

        // The checkbox has no listener; its state is read only when Save is pressed, where it
        // decides whether a period is required.
        mEnableDelayedCommissionCB = (CheckBox)view.findViewById(R.id.vEnableDelayedCommissionCB);

        // Opens a whole-number editor for the period; like the rates, the value reaches the entity
        // only on Save.
        mDelayedCommissionPeriodTV = (TextView)view.findViewById(R.id.vDelayedCommissionTV);
        mDelayedCommissionPeriodTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                NumberDialogFrag dialog = new NumberDialogFrag();
                dialog.setTargetFragment(RegionCommissionEditFrag.this, 0);
                dialog.setFieldName(getString(R.string.field_delayed_commission_period));
                dialog.setTextView(mDelayedCommissionPeriodTV);
                if (mRegionCommission.getDelayedCommissionPeriod() != null)
                    dialog.setFieldValue(String.valueOf(mRegionCommission.getDelayedCommissionPeriod()));
                dialog.show(getFragmentManager(), "number_dialog");
            }
        });

        // This row shows the server-assigned number; it is hidden for a new entry, which has no
        // number until the create succeeds.
        View itemNumLayout = (LinearLayout)view.findViewById(R.id.vRegionCommissionNumLayout);
        mItemNumTV = (TextView)view.findViewById(R.id.vRegionCommissionNumTV);

        // set the buttons
        builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            // Never runs, because onStart installs its own View click handler on this button,
            // which stops AlertDialog from closing the dialog on every press.
            public void onClick(DialogInterface dialog, int id) {
                // We will override this listener after show() is called to make sure we handle validation tests
            }
        });
        // Cancel sends nothing to the server, but name, region, business model and cost choices
        // already made through the pickers have been written into the entity object and are not
        // undone.
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Delete is added only for an existing entry, so the neutral button exists only when
        // mIsNew is false, and onStart relies on that.
        if (mIsNew)
        {
            // Hide the item num
            itemNumLayout.setVisibility(View.GONE);
        }
        else
        {
            // Set the item num
            mItemNumTV.setText(mRegionCommission.getRegionCommissionNum());
            // Add the neutral button
            builder.setNeutralButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // We will override this listener after show() is called to make sure we handle confirmation of delete
                }
            });
        }

        // The form is filled from the entity. Each optional value is left blank when it is null,
        // so an unset field shows empty and Save then rejects it as required.
        mNameTV.setText(mRegionCommission.getName());
        if (mRegionCommission.getRegionNum() != null)
        {
            Region region = RegionLifecycle.getRegion(mContext, mRegionCommission.getRegionNum());
            if (region != null) mRegionTV.setText(region.getName());
        }
        if (mRegionCommission.getBusinessModel() != null)
            mBusinessModelTV.setText(mRegionCommission.getBusinessModel().name());
        if (mRegionCommission.getCostNum() != null)
        {
            // The stored cost number is shown as the cost's name, the same mapping the cost picker
            // uses.
            Cost cost = CostLifecycle.getCost(mContext, mRegionCommission.getCostNum());
            mDefaultCostTV.setText(cost.getName());
        }
        if (mRegionCommission.getTransactionCommissionRate() != null)
            mTransactionCommissionRateTV.setText(String.valueOf(mRegionCommission.getTransactionCommissionRate()));
        if (mRegionCommission.getTransactionMerchantCommissionRate() != null)
            mTransactionMerchantCommissionRateTV.setText(String.valueOf(mRegionCommission.getTransactionMerchantCommissionRate()));
        if (mRegionCommission.getCreditCommissionRate() != null)
            mCreditCommissionRateTV.setText(String.valueOf(mRegionCommission.getCreditCommissionRate()));
        // The checkbox reflects the stored flag, while the period text is filled separately
        // whenever a period exists, whether or not the flag is set.
        mEnableDelayedCommissionCB.setChecked(mRegionCommission.getEnableDelayedCommission());
        if (mRegionCommission.getDelayedCommissionPeriod() != null)
            mDelayedCommissionPeriodTV.setText(String.valueOf(mRegionCommission.getDelayedCommissionPeriod()));
        // For an existing entry this repeats the text set above; for a new one the number is unset
        // and the row is hidden anyway.
        mItemNumTV.setText(mRegionCommission.getRegionCommissionNum());

        // Kept in mDialog so onStart and the progress callbacks can reach the same instance.
        mDialog = builder.create();
        return mDialog;
    }

    /**
     * The buttons exist only after the dialog has been shown, which DialogFragment does in
     * super.onStart, so the replacement handlers are attached after that call.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // Attach custom onClick listener so we can disable close
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /*****************************************************************
                 * Validate all fields here
                 *****************************************************************/

                String name = mNameTV.getText().toString();
                // Fields are checked top to bottom and the first failure sets an error and
                // returns, leaving the dialog open. Earlier valid fields have already been written
                // to the entity; for example a name of North with an empty region stores North and
                // marks only the region field.
                if ((name == null) || name.isEmpty())
                {
                    mNameTV.setError(getString(R.string.required_field));
                    return;
                }
                mNameTV.setError(null);
                mRegionCommission.setName(name);

                // Region, business model and cost are only checked for being non-empty here; their
                // entity values were already set when they were picked in onPLDialogOK.
                String region = mRegionTV.getText().toString();
                if ((region == null) || region.isEmpty())
                {
                    mRegionTV.setError(getString(R.string.required_field));
                    return;
                }
                mRegionTV.setError(null);

                String businessModel = mBusinessModelTV.getText().toString();
                if ((businessModel == null) || businessModel.isEmpty())
                {
                    mBusinessModelTV.setError(getString(R.string.required_field));
                    return;
                }
                mBusinessModelTV.setError(null);

                String defaultCost = mDefaultCostTV.getText().toString();
                if ((defaultCost == null) || defaultCost.isEmpty())
                {
                    mDefaultCostTV.setError(getString(R.string.required_field));
                    return;
                }
                mDefaultCostTV.setError(null);

                String transactionCommissionRate = mTransactionCommissionRateTV.getText().toString();
                if ((transactionCommissionRate == null) || transactionCommissionRate.isEmpty())
                {
                    mTransactionCommissionRateTV.setError(getString(R.string.required_field));
                    return;
                }
                try
                {
                    // Parsed as a double and accepted only from 0 to 100 inclusive. For example
                    // 12.5 is stored, 150 gets the invalid percentage error and abc gets the
                    // invalid number error, and nothing is stored in either failing case.
                    Double d = Double.valueOf(transactionCommissionRate);
                    if ((d < 0) || (d > 100))
                    {
                        mTransactionCommissionRateTV.setError(getString(R.string.field_invalid_percentage));
                        return;
                    }
                    mRegionCommission.setTransactionCommissionRate(d);
                    mTransactionCommissionRateTV.setError(null);
                }
                catch(NumberFormatException nfe)
                {
                    mTransactionCommissionRateTV.setError(getString(R.string.field_invalid_number));
                    return;
                }

                String transactionMerchantCommissionRate = mTransactionMerchantCommissionRateTV.getText().toString();
                if ((transactionMerchantCommissionRate == null) || transactionMerchantCommissionRate.isEmpty())
                {
                    mTransactionMerchantCommissionRateTV.setError(getString(R.string.required_field));
                    return;
                }
                try
                {
                    // Same parse and 0 to 100 range rule as the transaction rate; for example 100
                    // is accepted and -1 is rejected.
                    Double d = Double.valueOf(transactionMerchantCommissionRate);
                    if ((d < 0) || (d > 100))
                    {
                        mTransactionMerchantCommissionRateTV.setError(getString(R.string.field_invalid_percentage));
                        return;
                    }
                    mRegionCommission.setTransactionMerchantCommissionRate(d);
                    mTransactionMerchantCommissionRateTV.setError(null);
                }
                catch(NumberFormatException nfe)
                {
                    mTransactionMerchantCommissionRateTV.setError(getString(R.string.field_invalid_number));
                    return;
                }

                String creditCommissionRate = mCreditCommissionRateTV.getText().toString();
                if ((creditCommissionRate == null) || creditCommissionRate.isEmpty())
                {
                    mCreditCommissionRateTV.setError(getString(R.string.required_field));
                    return;
                }
                try
                {
                    // Same parse and 0 to 100 range rule as the two transaction rates above.
                    Double d = Double.valueOf(creditCommissionRate);
                    if ((d < 0) || (d > 100))
                    {
                        mCreditCommissionRateTV.setError(getString(R.string.field_invalid_percentage));
                        return;
                    }
                    mRegionCommission.setCreditCommissionRate(d);
                    mCreditCommissionRateTV.setError(null);
                }
                catch(NumberFormatException nfe)
                {
                    mCreditCommissionRateTV.setError(getString(R.string.field_invalid_number));
                    return;
                }

                // A period is required only when delayed commission is enabled. When it is
                // disabled the period is cleared to null even if text is still showing, so no
                // stale period is saved.
                if (mEnableDelayedCommissionCB.isChecked())
                {
                    String delayedCommissionPeriod = mDelayedCommissionPeriodTV.getText().toString();
                    if ((delayedCommissionPeriod == null) || delayedCommissionPeriod.isEmpty())
                    {
                        mDelayedCommissionPeriodTV.setError(getString(R.string.required_field));
                        return;
                    }
                    mDelayedCommissionPeriodTV.setError(null);

                    try
                    {
                        // Must parse as an int, with no range check: 30 is stored, while 3.5 or an
                        // empty string is logged and marked invalid.
                        int period = Integer.parseInt(delayedCommissionPeriod);
                        mRegionCommission.setDelayedCommissionPeriod(period);
                    }
                    catch(NumberFormatException nfe)
                    {
                        LogF.e(TAG, "Invalid delayed commission period [" + delayedCommissionPeriod + "]");
                        mDelayedCommissionPeriodTV.setError(getString(R.string.field_invalid_number));
                        return;
                    }
                }
                else
                {
                    mRegionCommission.setDelayedCommissionPeriod(null);
                }

                // The flag is written only after period handling has succeeded, so a rejected
                // period leaves the flag unchanged on the entity.
                mRegionCommission.setEnableDelayedCommission(mEnableDelayedCommissionCB.isChecked());

                /*****************************************************************
                 * If we got here then all fields are valid
                 *****************************************************************/

                // Create the XML
                String xml;
                // Builds the request body from the fully updated entity. If the build fails, the
                // error is logged and the handler returns with the dialog still open and no
                // request sent.
                try
                {
                    xml = (new RegionCommissionMessage()).build(mContext, mRegionCommission);
                }
                catch (ParserConfigurationException pce)
                {
                    LogF.e(TAG, "Failed to build RegionCommissionMessage!", pce);
                    return;
                }
                catch (TransformerException te)
                {
                    LogF.e(TAG, "Failed to build RegionCommissionMessage!", te);
                    return;
                }

                // A new entity is created and an existing one is updated by its number. The
                // progress dialog tracks the returned request id and calls back with CREATE_REQ or
                // EDIT_REQ, so the outcome is handled in OpsProgressionOK or OpsProgressionError,
                // not here.
                if (mIsNew) {
                    // Submit request
                    int requestId = RequestManager.createRegionCommission(mContext, xml);
                    // Create progress dialog
                    OpsProgressDialog dialog = new OpsProgressDialog(mContext, RegionCommissionEditFrag.this, CREATE_REQ);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.start(requestId);
                } else {
                    // Submit request
                    int requestId = RequestManager.updateRegionCommission(mContext, mRegionCommission.getRegionCommissionNum(), xml);
                    // Create progress dialog
                    OpsProgressDialog dialog = new OpsProgressDialog(mContext, RegionCommissionEditFrag.this, EDIT_REQ);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.start(requestId);
                }

            }
        });
        // Only an existing entry has a neutral Delete button, so this guard keeps getButton from
        // being asked for one that was never added.
        if (!mIsNew)
        {
            // Attach custom onClick listener so we can prompt before deleting the item
            mDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A separate confirmation dialog is shown, and only its OK button sends the
                    // delete; cancelling it leaves the editor open and unchanged.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.dialog_delete_region_commission).setTitle(R.string.dialog_confirm_title);

                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Submit request
                            int requestId = RequestManager.deleteRegionCommission(mContext, mRegionCommission.getRegionCommissionNum());
                            // Create progress dialog
                            OpsProgressDialog progressDialog = new OpsProgressDialog(mContext, RegionCommissionEditFrag.this, DELETE_REQ);
                            // Tracks the delete request under DELETE_REQ, which routes its result
                            // to the delete branches of the progress callbacks.
                            progressDialog.start(requestId);
                        }
                    });

                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }

    /**
     * A null or whitespace-only value clears the TextView, but the name is stored on the entity as
     * received. For example, three spaces leave the field blank while the entity name becomes
     * those spaces, and Save then reads the blank field and rejects it as required.
     */
    public void onOLTDialogOK(TextView v, String fieldVal)
    {
        if ((fieldVal != null) && !fieldVal.trim().isEmpty())
        {
            v.setText(fieldVal);
        }
        else
        {
            v.setText("");
        }

        if (v == mNameTV)
            mRegionCommission.setName(fieldVal);
    }

    public void onOLTDialogCancel()
    {
    }

    /**
     * Only updates the TextView; Save parses and range-checks the text later.
     */
    public void onFloatDialogOK(TextView v, String fieldVal)
    {
        if ((fieldVal != null) && !fieldVal.trim().isEmpty())
        {
            v.setText(fieldVal);
        }
        else
        {
            v.setText("");
        }
    }

    public void onFloatDialogCancel() {}

    /**
     * Like the float callback, this only updates the TextView; Save parses the period with
     * Integer.parseInt.
     */
    public void onNumberDialogOK(TextView v, String fieldVal)
    {
        if ((fieldVal != null) && !fieldVal.trim().isEmpty())
        {
            v.setText(fieldVal);
        }
        else
        {
            v.setText("");
        }
    }

    public void onNumberDialogCancel() {}

    @Override
    public void onPLDialogOK(String action, TextView v, String value, boolean editable)
    {
        if ((value != null) && !value.trim().isEmpty())
        {
            v.setText(value);
        }
        else
        {
            v.setText("");
        }

        if ((v == mRegionTV) && (value != null))
        {
            // The picker returns a region name, which is mapped back to a region number before it
            // is stored on the entity.
            String regionNum = RegionLifecycle.getRegionNumByName(mContext, value);
            mRegionCommission.setRegionNum(regionNum);
        }
        else if ((v == mBusinessModelTV) && (value != null))
        {
            // The chosen text has to exactly match a BusinessModelEnum constant name, which is
            // also how the field is filled from the entity when the form is built.
            BusinessModelEnum businessModel = BusinessModelEnum.valueOf(value);
            mRegionCommission.setBusinessModel(businessModel);
        }
        else if (v == mDefaultCostTV)
        {
            // The chosen cost name is looked up and its number stored on the entity.
            Cost cost = CostLifecycle.getCostByName(mContext, value);
            mRegionCommission.setCostNum(cost.getCostNum());
        }

    }

    @Override
    public void OpsProgressionOK(int reqCode, String message, String data)
    {
        // The request code tells which operation finished. On create, the returned message is
        // passed to RequestManager.getRegion and also stored as the entity's region commission
        // number before the listener is told.
        if (reqCode == CREATE_REQ)
        {
            // Populate the DB with the data returned by the server
            RequestManager.getRegion(mContext, message);
            // Update the region commission num on the managed region commission object
            mRegionCommission.setRegionCommissionNum(message);
            // The entity now carries the number returned by the server, so the caller receives a
            // complete object before the dialog is dismissed.
            mListener.onRegionCommissionCreate(mRegionCommission);
        }
        else if (reqCode == EDIT_REQ)
        {
            // Populate the DB with the data returned by the server
            RequestManager.getRegion(mContext, message);
            // Passes back the position given to setRegionCommission so the caller can replace that
            // row.
            mListener.onRegionCommissionEdit(mRegionCommission, mPosition);
        }
        else if (reqCode == DELETE_REQ)
        {
            // Passes the number and position of the deleted entry so the caller can remove it.
            mListener.onRegionCommissionDelete(mRegionCommission.getRegionCommissionNum(), mPosition);
        }

        // Dismiss the dialog
        mDialog.dismiss();
    }

    @Override
    public void OpsProgressionError(int reqCode, int failCode, String message, OpsProgressDialog.OpsErrorResultEnum result)
    {

        // Only HTTP failures and queued results are handled here. The editor stays open, except
        // after a delete of a commission the server no longer has.
        if (result == OpsProgressDialog.OpsErrorResultEnum.HTTP_CODE)
        {
            // A delete answered with a message containing the text No region commission with
            // number is treated as already done. For example, deleting an entry that another
            // device removed still makes the caller drop the row and closes the editor; every
            // other HTTP failure is only logged.
            if ((reqCode == DELETE_REQ) && message.contains("No region commission with number")) {
                mListener.onRegionCommissionDelete(mRegionCommission.getRegionCommissionNum(), mPosition);
                mDialog.dismiss();
            }
            else LogF.e(TAG, "Operation failed. Code " + failCode + " Message " + message);
        }
        else if (result == OpsProgressDialog.OpsErrorResultEnum.QUEUED)
            Toast.makeText(mContext, R.string.attachment_queued, Toast.LENGTH_LONG).show();
    }
}
