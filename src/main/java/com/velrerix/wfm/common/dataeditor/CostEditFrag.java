/*
 * Shows a dialog for creating or editing a Cost, validates its fields and sends create, update or
 * delete requests through RequestManager, then reports the outcome to the target fragment. Calling
 * setCost before showing opens the dialog in edit mode; otherwise onCreateDialog makes a new
 * active Cost. Taps on fields open child dialogs that target this fragment, and their OK callbacks
 * write the chosen value back into the tapped TextView. onStart replaces the Save and Delete click
 * handlers, so the dialog stays open when validation fails. The Save handler copies the form into
 * mCost, serialises it and starts an OpsProgressDialog; OpsProgressionOK then reloads the Cost
 * from local storage, notifies the listener and dismisses the dialog.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.CostMessage;
import com.velrerix.wfm.common.dialog.FloatDialogFrag;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.NumberDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Cost;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.PricingModelEnum;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.CostLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import java.util.List;

/**
 * Implements the listener interface of each child dialog so their results return here, and
 * OpsProgressionListener so network results for the request codes below arrive in OpsProgressionOK
 * and OpsProgressionError.
 */
public class CostEditFrag extends DialogFragment
        implements OneLineTextDialogFrag.OLTDialogListener, MultiLineTextDialogFrag.MLTDialogListener,
        FloatDialogFrag.FloatDialogListener, PickListDialogFrag.PLDialogListener,
        NumberDialogFrag.NumberDialogListener,
        OpsProgressDialog.OpsProgressionListener {

    private static final String TAG = "CostEditFrag";
    /**
     * Set in onCreateDialog and then used by click handlers and progress callbacks, so none of
     * them may run before the dialog is built.
     */
    private Context mContext;
    private TextView mNameTV, mDescriptionTV;

    private TextView mBusinessNameTV;
    private ImageView mDeleteBusinessBtn;

    private RadioButton mDynamicPricingRB;
    private RadioButton mBracketedPricingRB;
    private LinearLayout mDynamicPricingLayout;
    private TextView mDistancePriceTV;

    private CheckBox mFixedCostEnableCB;
    private LinearLayout mFixedCostLayout;
    private TextView mFixedCostDistanceTV;
    private TextView mFixedCostPriceTV;

    private TextView mBasePriceTV;
    private TextView mMinStopDurationTV;
    private TextView mStopPricePerMinTV;
    private TextView mReturnTripTV;
    private SeekBar mReturnTripSB;

    private CheckBox mIsActiveCB;

    /**
     * Null until setCost or onCreateDialog assigns it. Save mutates this object in place before
     * serialising it, and a successful edit or create replaces it with the copy reloaded through
     * CostLifecycle.
     */
    private Cost mCost;

    /**
     * Built in onCreateDialog, read in onStart to reach its buttons, and dismissed from the
     * progress callbacks.
     */
    private AlertDialog mDialog;

    /**
     * Set in onCreateDialog from whether mCost was null. It selects the create or the update path
     * on Save and hides Delete for a new cost.
     */
    private boolean mIsNew = false;

    /**
     * Resolved in onAttach from the target fragment and called only after a request succeeds, or
     * after a delete of a cost the server no longer has.
     */
    private CostEditFragListener mListener;

    /**
     * Request codes handed to each OpsProgressDialog and matched in the callbacks.
     * CREATE_PART2_REQ marks the getCost that is chained after a successful create.
     */
    private static final int CREATE_REQ = 0;
    private static final int EDIT_REQ = 1;
    private static final int DELETE_REQ = 2;
    private static final int CREATE_PART2_REQ = 3;

    // used to identify the row to update in the list of Costs
    private int mPosition = -1;

    //Callback to the target fragment to update the UI
    public interface CostEditFragListener {
        /**
         * Receives the reloaded Cost and the list position given to setCost, which stays -1 when
         * setCost was never called.
         */
        void onCostEdit(Cost cost, int position);
        /**
         * Receives only the cost number, because the Cost is gone on the server.
         */
        void onCostDelete(String costNum, int position);
        /**
         * Takes no position, since a created cost has no row yet.
         */
        void onCostCreate(Cost cost);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener comes from the target fragment, not the host activity. The caller must
            // therefore call setTargetFragment before showing this dialog, and that fragment must
            // implement CostEditFragListener or the cast fails.
            mListener = (CostEditFrag.CostEditFragListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement " + CostEditFragListener.class.getName());
        }
    }

    /**
     * Call before show to open in edit mode. A null cost is ignored, which leaves mCost null, so
     * onCreateDialog falls into create mode.
     */
    public void setCost(Cost cost, int listPosition) {
        if (cost != null) {
            mCost = cost;
            mPosition = listPosition;
        }
    }

    //The Dialog Box implementation code
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // The mode is decided here, each time the dialog is built, from whether setCost supplied a
        // cost.
        if (mCost == null) {
            builder.setTitle(R.string.dialog_new_cost);

            mCost = new Cost();
            mCost.setIsActive(true);
            mIsNew = true;
        } else {
            builder.setTitle(mCost.getName());
            mIsNew = false;
        }

        LayoutInflater li =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the AlertDialog builder hosts the view.
        View view = li.inflate(R.layout.cost_edit_frag, null, false);
        builder.setView(view);

        mNameTV = view.findViewById(R.id.vNameTV);
        // Each editable field follows the same pattern: a child dialog targets this fragment,
        // receives the current text as its starting value, and receives the TextView so its OK
        // callback knows which field to update.
        mNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneLineTextDialogFrag oltdf = new OneLineTextDialogFrag();
                oltdf.setTargetFragment(CostEditFrag.this, 0);
                oltdf.setTitle(getString(R.string.pick_item_name));
                oltdf.setTextView(mNameTV);
                oltdf.setFieldValue(mNameTV.getText().toString());
                oltdf.show(getFragmentManager(), "olt_dialog");
            }
        });

        mDescriptionTV = view.findViewById(R.id.vDescriptionTV);
        mDescriptionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiLineTextDialogFrag mltdf = new MultiLineTextDialogFrag();
                mltdf.setTargetFragment(CostEditFrag.this, 0);
                mltdf.setFieldName(getString(R.string.field_description));
                mltdf.setTextView(mDescriptionTV);
                mltdf.setFieldValue(mDescriptionTV.getText().toString());
                mltdf.show(getFragmentManager(), "mlt_dialog");
            }
        });

        mBusinessNameTV = (TextView)view.findViewById(R.id.vCostBusinessTV);
        // Read once, when the dialog is built. The first business of the user becomes the
        // preselected entry in the picker, and a null or empty list means nothing is preselected.
        final List<String> userBusinesses = BaseApp.getUserBusinesses();
        mBusinessNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickListDialogFrag pldf = new PickListDialogFrag();
                // Items are loaded at click time under the same "BusinessName" key that is also
                // passed as the action.
                List<PickItem> pickList = PickListLifecycle.getPickListItems(mContext, "BusinessName");
                if ((userBusinesses != null) && !userBusinesses.isEmpty()) {
                    pldf.setListAndSelectionValues(pickList, userBusinesses.get(0));
                } else {
                    pldf.setListAndSelectionValues(pickList, null);
                }
                pldf.setAction("BusinessName");
                pldf.setTextView(mBusinessNameTV);
                pldf.setTargetFragment(CostEditFrag.this, 0);
                pldf.show(getFragmentManager(), "pl_dialog");
            }
        });

        mDeleteBusinessBtn = view.findViewById(R.id.vCostBusinessDeleteBtn);
        // Clearing the business is offered only to an administrator with no businesses of their
        // own. An emptied field makes Save set the business number to null.
        if (BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty()) {
            mDeleteBusinessBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBusinessNameTV.setText(null);
                }
            });
        } else {
            mDeleteBusinessBtn.setVisibility(View.GONE);
        }

        mDynamicPricingRB = view.findViewById(R.id.vDynamicPricingRB);
        // Both radio handlers toggle mDynamicPricingLayout, which is assigned a few lines below.
        // This works because click handlers run only after onCreateDialog has finished.
        mDynamicPricingRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDynamicPricingLayout.setVisibility(View.VISIBLE);
            }
        });

        mBracketedPricingRB = view.findViewById(R.id.vBracketedPricingRB);
        mBracketedPricingRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDynamicPricingLayout.setVisibility(View.GONE);
            }
        });

        mDynamicPricingLayout = view.findViewById(R.id.vDynamicPricingLayout);
        mDistancePriceTV = view.findViewById(R.id.vDistancePriceTV);
        mDistancePriceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatDialogFrag fdf = new FloatDialogFrag();
                fdf.setTextView(mDistancePriceTV);
                fdf.setFieldValue(mDistancePriceTV.getText().toString());
                fdf.setTargetFragment(CostEditFrag.this, 0);
                fdf.show(getFragmentManager(), "float_dialog");
            }
        });

        mMinStopDurationTV = view.findViewById(R.id.vStopMinDurationTV);
        // The minimum stop duration uses the integer NumberDialogFrag, while prices use
        // FloatDialogFrag, and Save parses the field with Integer.parseInt to match.
        mMinStopDurationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberDialogFrag ndf = new NumberDialogFrag();
                ndf.setTextView(mMinStopDurationTV);
                ndf.setFieldValue(String.valueOf(mMinStopDurationTV.getText().toString()));
                ndf.setTargetFragment(CostEditFrag.this, 0);
                ndf.show(getFragmentManager(), "number_dialog");
            }
        });

        mFixedCostEnableCB = view.findViewById(R.id.vFixedCostEnableCB);
        mFixedCostLayout = view.findViewById(R.id.vFixedCostLayout);
        mFixedCostDistanceTV = view.findViewById(R.id.vFixedCostDistanceTV);
        mFixedCostPriceTV = view.findViewById(R.id.vFixedCostPriceTV);
        // Keeps the visibility of the fixed-cost section in step with the checkbox after the user
        // changes it. The initial state is applied further down, where the cost is loaded.
        mFixedCostEnableCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mFixedCostLayout.setVisibility(View.VISIBLE);
                } else {
                    mFixedCostLayout.setVisibility(View.GONE);
                }
            }
        });
        mFixedCostDistanceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatDialogFrag fdf = new FloatDialogFrag();
                fdf.setTextView(mFixedCostDistanceTV);
                fdf.setFieldValue(mFixedCostDistanceTV.getText().toString());
                fdf.setTargetFragment(CostEditFrag.this, 0);
                fdf.show(getFragmentManager(), "float_dialog");
            }
        });
        mFixedCostPriceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatDialogFrag fdf = new FloatDialogFrag();
                fdf.setTextView(mFixedCostPriceTV);
                fdf.setFieldValue(mFixedCostPriceTV.getText().toString());
                fdf.setTargetFragment(CostEditFrag.this, 0);
                fdf.show(getFragmentManager(), "float_dialog");
            }
        });

        mBasePriceTV = view.findViewById(R.id.vBasePriceTV);
        mBasePriceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatDialogFrag fdf = new FloatDialogFrag();
                fdf.setTextView(mBasePriceTV);
                fdf.setFieldValue(mBasePriceTV.getText().toString());
                fdf.setTargetFragment(CostEditFrag.this, 0);
                fdf.show(getFragmentManager(), "float_dialog");
            }
        });

        mStopPricePerMinTV = view.findViewById(R.id.vStopPricePerMinTV);
        mStopPricePerMinTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatDialogFrag fdf = new FloatDialogFrag();
                fdf.setTextView(mStopPricePerMinTV);
                fdf.setFieldValue(mStopPricePerMinTV.getText().toString());
                fdf.setTargetFragment(CostEditFrag.this, 0);
                fdf.show(getFragmentManager(), "float_dialog");
            }
        });

        mReturnTripTV = view.findViewById(R.id.vReturnTripTV);
        mReturnTripSB = view.findViewById(R.id.vReturnTripSB);
        // The progress value is the return-trip surcharge as a percent and is reformatted through
        // field_percent on every change. For example, setProgress(15) below changes the progress
        // from 0, so this handler replaces the plain "15" with the formatted text; a surcharge of
        // 0 causes no change and keeps the plain "0".
        mReturnTripSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String percent = mContext.getString(R.string.field_percent, progress);
                mReturnTripTV.setText(percent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mIsActiveCB = view.findViewById(R.id.vIsActiveCB);

        // The empty handler makes sure the positive button exists, so onStart can fetch it and
        // install the real Save logic without the automatic dismissal.
        builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Edit Frag OK click handled in OnStart()
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Delete is offered only for an existing cost that is not named "Default". onStart repeats
        // this exact test before it attaches the delete handler.
        if(!mIsNew && !mCost.getName().equals("Default")) {
            builder.setNeutralButton(R.string.btn_delete,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // delete click handled in onStart()
                        }
                    });
        }

        // Fills the form from mCost. For a new cost the values come from the defaults of Cost,
        // apart from isActive, which was set to true above.
        mNameTV.setText(mCost.getName());
        mDescriptionTV.setText(mCost.getDescription());
        // The stored business number is shown as a business name. Save reverses this by looking
        // the business up by name.
        if (mCost.getBusinessNum() != null) {
            Business business = BusinessLifecycle.getBusinessByNumber(mContext, mCost.getBusinessNum());
            mBusinessNameTV.setText(business.getName());
        }
        // BRACKETED hides the per-distance section. PER_KM and any other model fall through to
        // dynamic pricing with that section shown.
        switch(mCost.getPricingModel()) {
            case BRACKETED:
                mBracketedPricingRB.setChecked(true);
                mDynamicPricingLayout.setVisibility(View.GONE);
                break;
            case PER_KM:
            default:
                mDynamicPricingRB.setChecked(true);
                mDynamicPricingLayout.setVisibility(View.VISIBLE);
                break;
        }

        // Numbers are shown through String.valueOf; a base price of 5.0, for example, appears as
        // "5.0", which Double.valueOf parses back on Save.
        mBasePriceTV.setText(String.valueOf(mCost.getBasePrice()));
        mDistancePriceTV.setText(String.valueOf(mCost.getDistancePrice()));
        // The fixed distance and price are filled only when the feature is enabled; otherwise
        // those views keep their layout text.
        if (mCost.getFixedCostEnabled()) {
            mFixedCostEnableCB.setChecked(true);
            mFixedCostLayout.setVisibility(View.VISIBLE);
            mFixedCostDistanceTV.setText(String.valueOf(mCost.getFixedCostMaxDistance()));
            mFixedCostPriceTV.setText(String.valueOf(mCost.getFixedCostPrice()));
        } else {
            mFixedCostEnableCB.setChecked(false);
            mFixedCostLayout.setVisibility(View.GONE);
        }

        mMinStopDurationTV.setText(String.valueOf(mCost.getMinStopDuration()));
        mStopPricePerMinTV.setText(String.valueOf(mCost.getStopPricePerMin()));
        int surcharge = mCost.getReturnTripSurcharge();
        mReturnTripTV.setText(String.valueOf(surcharge));
        mReturnTripSB.setProgress(surcharge);

        mIsActiveCB.setChecked(mCost.getIsActive());

        mDialog = builder.create();

        return mDialog;
    }

    // In the dialogFragment life cycle, the onStart() is called right after the dialog is shown.
    // Hence, it is safe to handle the dialog button click events from here so that the clicks on
    // the buttons will not lead to automatic dismissal of the dialog.
    @Override
    public void onStart() {
        super.onStart();

        Button createButton = ((AlertDialog)mDialog).getButton(AlertDialog.BUTTON_POSITIVE);
        // Fields are checked from top to bottom, and the first failure puts an error on its view
        // and returns, which keeps the dialog open. Fields that already passed have been written
        // into mCost by then, so the in-memory object can hold part of the edit even when nothing
        // is sent.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = mNameTV.getText().toString();
                if (name == null || name.isEmpty()) {
                    mNameTV.setError(getString(R.string.required_field));
                    return;
                }
                mNameTV.setError(null);
                mCost.setName(name);

                String description = mDescriptionTV.getText().toString();
                mCost.setDescription(description);

                // A non-empty business name is turned back into a number. If no business matches
                // the name, the earlier business number stays unchanged; an empty name clears it.
                String businessName = mBusinessNameTV.getText().toString();
                if (businessName != null && !businessName.isEmpty()) {
                    Business business = BusinessLifecycle.getBusiness(mContext, businessName);
                    if (business != null) {
                        mCost.setBusinessNum(business.getBusinessNum());
                    }
                } else {
                    mCost.setBusinessNum(null);
                }

                // onCreateDialog always checks one of the two radio buttons, so one of these
                // branches always sets the pricing model.
                if (mDynamicPricingRB.isChecked()) {
                    mCost.setPricingModel(PricingModelEnum.PER_KM);
                } else if (mBracketedPricingRB.isChecked()) {
                    mCost.setPricingModel(PricingModelEnum.BRACKETED);
                }

                // When fixed cost is enabled, both its distance and its price are required and
                // must parse as non-negative numbers: "-1" gets the price error and "abc" gets the
                // invalid-number error. When it is disabled, the enabled flag is cleared and both
                // values are reset to 0.
                if (mFixedCostEnableCB.isChecked()) {
                    mCost.setFixedCostEnabled(true);

                    String text = mFixedCostDistanceTV.getText().toString();
                    double d;
                    if (text == null || text.isEmpty()) {
                        mFixedCostDistanceTV.setError(getString(R.string.required_field));
                        return;
                    } else {
                        try {
                            d = Double.valueOf(text);
                            if (d < 0) {
                                mFixedCostDistanceTV.setError(getString(R.string.ts_price_error));
                                return;
                            }
                        } catch (NumberFormatException nfe) {
                            mFixedCostDistanceTV.setError(getString(R.string.field_invalid_number));
                            return;
                        }
                        // Written only after the text parses and passes the sign check, so a
                        // rejected value never reaches mCost.
                        mCost.setFixedCostMaxDistance(d);
                        mFixedCostDistanceTV.setError(null);
                    }

                    String price = mFixedCostPriceTV.getText().toString();
                    if (price == null || price.isEmpty()) {
                        mFixedCostPriceTV.setError(getString(R.string.required_field));
                        return;
                    } else {
                        try {
                            d = Double.valueOf(price);
                            if (d < 0) {
                                mFixedCostPriceTV.setError(getString(R.string.ts_price_error));
                                return;
                            }
                        } catch (NumberFormatException nfe) {
                            mFixedCostPriceTV.setError(getString(R.string.field_invalid_number));
                            return;
                        }
                        mCost.setFixedCostPrice(d);
                        mFixedCostPriceTV.setError(null);
                    }
                } else {
                    mCost.setFixedCostEnabled(false);
                    mCost.setFixedCostMaxDistance(0);
                    mCost.setFixedCostPrice(0);
                }

                // The base price and distance price must be present and parseable. No sign check
                // is made on them, and the distance price is checked whatever pricing model is
                // selected.
                String price = mBasePriceTV.getText().toString();
                if (price == null || price.isEmpty()) {
                    mBasePriceTV.setError(getString(R.string.required_field));
                    return;
                } else {
                    try {
                        double p = Double.valueOf(price);
                        mCost.setBasePrice(p);
                    } catch (NumberFormatException nfe) {
                        LogF.e(TAG, "Invalid base price: " + price);
                        mBasePriceTV.setError(getString(R.string.field_invalid_number));
                        return;
                    }
                }

                price = mDistancePriceTV.getText().toString();
                if (price == null || price.isEmpty()) {
                    mDistancePriceTV.setError(getString(R.string.required_field));
                    return;
                } else {
                    try {
                        double p = Double.valueOf(price);
                        mCost.setDistancePrice(p);
                    } catch (NumberFormatException nfe) {
                        LogF.e(TAG, "Invalid distance price: " + price);
                        mDistancePriceTV.setError(getString(R.string.field_invalid_number));
                        return;
                    }
                }

                // Optional field: blank stores 0, a negative value is rejected, and because it is
                // parsed as an int, "1.5" is reported as an invalid number.
                String duration = mMinStopDurationTV.getText().toString();
                if (duration != null && !duration.isEmpty()) {
                    try {
                        int d = Integer.parseInt(duration);
                        if (d  < 0) {
                            mMinStopDurationTV.setError(getString(R.string.field_duration_positive));
                            return;
                        }
                        mCost.setMinStopDuration(d);

                    } catch (NumberFormatException nfe) {
                        LogF.e(TAG, "Invalid stop duration: " + duration);
                        mMinStopDurationTV.setError(getString(R.string.field_invalid_number));
                        return;
                    }
                } else {
                    mCost.setMinStopDuration(0);
                }
                // The error is cleared only once the field has passed or been defaulted to 0.
                mMinStopDurationTV.setError(null);

                // Optional price per stopped minute: blank stores 0, and any parseable double is
                // accepted. The variable name duration is reused for this price.
                duration = mStopPricePerMinTV.getText().toString();
                if (duration != null && !duration.isEmpty()) {
                    try {
                        double d = Double.valueOf(duration);
                        mCost.setStopPricePerMin(d);
                    } catch (NumberFormatException nfe) {
                        LogF.e(TAG, "Invalid stop price per min: " + duration);
                        mStopPricePerMinTV.setError(getString(R.string.field_invalid_number));
                        return;
                    }
                } else {
                    mCost.setStopPricePerMin(0);
                }
                mStopPricePerMinTV.setError(null);

                // The seek bar position is stored directly as the surcharge percent.
                int progress = mReturnTripSB.getProgress();
                mCost.setReturnTripSurcharge(progress);

                mCost.setIsActive(mIsActiveCB.isChecked());

                CostMessage costMessage = new CostMessage();
                // Serialised only after every field has passed, so the XML reflects the whole
                // form.
                String xmlReq = CostMessage.build(mCost);

                // Create sends a single request. The server key returned in OpsProgressionOK is
                // then used as the cost number for the follow-up getCost.
                if (mIsNew) {
                    // Trigger a network request to create new cost
                    int invokeId = RequestManager.createCost(mContext, xmlReq);
                    OpsProgressDialog opst = new OpsProgressDialog(getActivity(), CostEditFrag.this,
                            CREATE_REQ);
                    opst.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    opst.start(invokeId);
                } else {
                    // Trigger a network request to update existing cost
                    int updateInvokeId = RequestManager.updateCost(mContext, mCost.getCostNum(),
                            xmlReq);

                    // Also trigger a getCost, which we will use for updating the local DB
                    int getInvokeId = RequestManager.getCost(mContext, mCost.getCostNum());
                    // The update and the getCost are tracked together under one EDIT_REQ progress
                    // dialog, so success is handled once and the refreshed cost can be read from
                    // local storage.
                    int[] invokeIds = {updateInvokeId, getInvokeId};
                    OpsProgressDialog opst = new OpsProgressDialog(getActivity(), CostEditFrag.this,
                            EDIT_REQ);
                    opst.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    opst.start(invokeIds);
                }
            }
        });

        //Override the neutral button to avoid automatic dialog dismissal
        if (!mIsNew && !mCost.getName().equals("Default")) {
            // Delete first asks for confirmation in a separate dialog. Only its OK button starts
            // deleteCost under DELETE_REQ, and Cancel closes only the confirmation, leaving the
            // edit dialog open.
            Button neutralButton = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.dialog_delete_cost).setTitle(R.string.dialog_confirm_title);
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        // On click OK button
                        public void onClick(DialogInterface dialog, int which) {
                            int invokeId = RequestManager.deleteCost(getActivity(),
                                    mCost.getCostNum());
                            OpsProgressDialog opst = new OpsProgressDialog(mContext,
                                    CostEditFrag.this, DELETE_REQ);
                            opst.start(invokeId);
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        // On click cancel button
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog deleteDialog = builder.create();
                    deleteDialog.show();
                }
            });
        }
    }

    /**
     * Callback from the Pick List Dialog
     * @param action
     * @param tv
     * @param value
     * @param isPick
     */
    @Override
    public void onPLDialogOK(String action, final TextView tv, String value, boolean isPick) {
        // Blank or whitespace-only picks leave the field empty, which Save treats as no business.
        // The action and isPick values are not used here.
        if (value != null && !value.trim().isEmpty()) {
            tv.setText(value);
        } else {
            tv.setText("");
        }
    }

    /**
     * Callback from the One Line Text Dialog
     * @param textField
     * @param text
     */
    @Override
    public void onOLTDialogOK(TextView textField, String text) {
        // The raw text is also copied into mCost for the name field. Whitespace-only input, for
        // example, empties the view while mCost keeps the spaces until Save overwrites the name
        // from the view.
        if (text != null && !text.trim().isEmpty()) {
            textField.setText(text);
        } else {
            textField.setText("");
        }
        if (textField == mNameTV) {
            mCost.setName(text);
        }
    }

    @Override
    public void onOLTDialogCancel() {

    }

    /**
     * Callback from the Multi Line Text Dialog
     * @param type
     * @param textField
     * @param text
     */
    @Override
    public void onMLTDialogOK(String type, TextView textField, String text) {
        if (text != null && !text.trim().isEmpty()) {
            textField.setText(text);
        } else {
            textField.setText("");
        }

        // The description is copied into mCost only when the callback targets the description
        // view.
        if (textField == mDescriptionTV) {
            mCost.setDescription(text);
        }
    }

    /**
     * This overload goes unused here, because the description dialog reports back through the
     * TextView variant.
     */
    @Override
    public void onMLTDialogOK(String field, String value, String notUsed) {
    }

    @Override
    public void onMLTDialogCancel() {
    }

    /**
     * Callback from the Float Dialog
     * @param textField
     * @param number
     */
    @Override
    public void onFloatDialogOK(TextView textField, String number) {
        if (number != null && !number.trim().isEmpty()) {
            textField.setText(number);
        } else {
            textField.setText("");
        }

        // Clears any error Save put on this field, so the next Save checks it again from a clean
        // state. The number callback below does not do this; Save itself clears that field's
        // error.
        textField.setError(null);
    }

    @Override
    public void onFloatDialogCancel() {

    }

    /**
     * Callback from the Number Dialog
     * @param textField
     * @param number
     */
    @Override
    public void onNumberDialogOK(TextView textField, String number) {
        if (number != null && !number.trim().isEmpty()) {
            // Blank input empties the field, which Save then stores as a minimum stop duration of
            // 0.
            textField.setText(number);
        } else {
            textField.setText("");
        }
    }

    @Override
    public void onNumberDialogCancel() {

    }

    @Override
    public void OpsProgressionOK(int requestType, String key, String requestId) {
        // The key is treated as a cost number in every branch. After a create succeeds, a getCost
        // is chained under CREATE_PART2_REQ, and the listener hears about the new cost only when
        // that request completes.
        if (requestType == CREATE_REQ) {
            // chain second request - getCost
            int invokeId = RequestManager.getCost(mContext, key);
            OpsProgressDialog opst = new OpsProgressDialog(getActivity(), CostEditFrag.this,
                    CREATE_PART2_REQ);
            opst.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            opst.start(invokeId);
        } else if (requestType == EDIT_REQ) {
            // The request to update the cost on the server has completed successfully

            // We also triggered a getCost, so now the local DB access should be done
            mCost = CostLifecycle.getCost(mContext, key);
            // The listener receives the reloaded cost, not the one edited in the form, so it
            // reflects what the server returned.
            mListener.onCostEdit(mCost, mPosition);
        } else if (requestType == DELETE_REQ) {
            mListener.onCostDelete(key, mPosition);
        } else if (requestType == CREATE_PART2_REQ) {
            // This is the follow-up getCost after creation
            mCost = CostLifecycle.getCost(mContext, key);
            mListener.onCostCreate(mCost);
        }
        // Runs for every request type, including right after the follow-up request has been
        // started in the create branch.
        mDialog.dismiss();
    }

    @Override
    public void OpsProgressionError(int requestType, int responseCode, String errorMsg,
                                    OpsProgressDialog.OpsErrorResultEnum resultCategory) {
        // For an HTTP failure on delete whose message contains "No cost with name", the cost is
        // treated as already deleted and the dialog closes. Any other HTTP failure is only logged
        // and the dialog stays open, so the user can retry.
        if (resultCategory == OpsProgressDialog.OpsErrorResultEnum.HTTP_CODE) {
            if (requestType == DELETE_REQ && errorMsg.contains("No cost with name")) {
                // The cost no longer exists on the service, treat it as deleted
                mListener.onCostDelete(mCost.getCostNum(), mPosition);
                mDialog.dismiss();
            } else {
                LogF.e(TAG, "Operation failed. Code " + responseCode + " Message " + errorMsg);
            }
        } else if (resultCategory == OpsProgressDialog.OpsErrorResultEnum.QUEUED){
            Toast.makeText(getActivity(), R.string.attachment_queued, Toast.LENGTH_LONG).show();
        }
    }
}
