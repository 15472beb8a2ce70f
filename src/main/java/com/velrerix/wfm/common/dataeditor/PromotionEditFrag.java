/*
 * Lets the user create, edit or delete one Promotion in a dialog, sends the change as a request,
 * and reports the result to the target fragment. onCreateDialog builds the form from the promotion
 * given to setPromotion, or from a new default one when none was given. Each field opens its own
 * editor dialog targeted at this fragment, and the matching callback below writes the result into
 * the field's text view. onStart then replaces the Save and Delete handlers, so a failed check
 * keeps the dialog open. OpsProgressionOK and OpsProgressionError receive the request results,
 * chain the follow-up fetch after a create, then call the listener and dismiss.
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.PromotionMessage;
import com.velrerix.wfm.common.dialog.DateTimeDialogFrag;
import com.velrerix.wfm.common.dialog.FloatDialogFrag;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.entity.PromotionTypeEnum;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.PromotionLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class PromotionEditFrag extends DialogFragment
        implements OneLineTextDialogFrag.OLTDialogListener,
                    MultiLineTextDialogFrag.MLTDialogListener,
                    FloatDialogFrag.FloatDialogListener,
                    PickListDialogFrag.PLDialogListener,
                    DateTimeDialogFrag.DateTimeDialogListener,
                    OpsProgressDialog.OpsProgressionListener
{

    private static final String TAG = "PromotionEditFrag";

    /**
     * Request codes given to OpsProgressDialog and handed back as the id in OpsProgressionOK and
     * OpsProgressionError, which tells those methods which step finished; CREATE_2_REQ marks the
     * fetch that runs after a create succeeds.
     */
    private static final int EDIT_REQ = 1;
    private static final int DELETE_REQ = 2;
    private static final int CREATE_REQ = 0;
    private static final int CREATE_2_REQ = 3;

    private Context     mContext;
    private AlertDialog mDialog;

    /**
     * The promotion being edited; it stays null until setPromotion or onCreateDialog sets it, and
     * both the field callbacks and Save write into it.
     */
    private Promotion   mPromotion;
    /**
     * Set in onCreateDialog; it chooses create or update on Save and decides whether a Delete
     * button is built and wired.
     */
    private boolean     mIsNew=false;
    /**
     * Position handed back unchanged to the listener's edit and delete callbacks; it stays -1 for
     * a new promotion.
     */
    private int         mPosition = -1;
    private PromotionEditFragListener mListener;

    private TextView    mNameTV;
    private TextView    mDescriptionTV;

    private TextView    mBusinessTV;
    private ImageView   mDeleteBusinessBtn;

    private RadioButton mPromotionDiscountRB;
    private RadioButton mPromotionSaleRB;

    private TextView    mStartPromotionTV;
    private TextView    mEndPromotionTV;
    private TextView    mDiscountPercentageTV;

    private CheckBox mIsActiveCB;

    /**
     * Implemented by the target fragment; these are called only after the server request for that
     * action has finished.
     */
    public interface PromotionEditFragListener
    {
        public void onPromotionEdit(Promotion promotion, int position);
        public void onPromotionCreate(Promotion promotion);
        public void onPromotionDelete(String dNum, int position);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // The listener is the target fragment, not the host activity, so a caller must call
            // setTargetFragment before showing this dialog; a target that doesn't implement the
            // interface fails here with a clearer message.
            mListener = (PromotionEditFragListener)getTargetFragment();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Calling Fragment must implement " + PromotionEditFragListener.class.getName());
        }
    }

    /**
     * A null promotion is ignored, which leaves mPromotion null so onCreateDialog treats the
     * dialog as a create; pos is only kept together with a non-null promotion. Call this before
     * the dialog is shown.
     */
    public void setPromotion(Promotion p, int pos)
    {
        if (p != null)
        {
            mPromotion = p;
            mPosition = pos;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle SavedInstanceState)
    {
        mContext = getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        if (mPromotion == null)
        {
            // New Promotion to be created
            builder.setTitle(R.string.dialog_new_promotion);
            mPromotion = new Promotion();

            // Set a default and choose one - It's required.
            mPromotion.setIsActive(true);
            mPromotion.setPromotionType(PromotionTypeEnum.DISCOUNT);

            mIsNew = true;
        }
        else
        {
            builder.setTitle(mPromotion.getName());
            mIsNew = false;
        }

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // No parent is passed because the AlertDialog supplies the container for the view set on
        // the builder.
        View view = inflater.inflate(R.layout.promotion_edit_frag, null, false);
        builder.setView(view);

        mNameTV = (TextView) view.findViewById(R.id.vNameTV);
        // Each field is a text view that opens an editor targeted at this fragment; the editor
        // hands the same text view back to its callback, and the callback compares it with the
        // fields to tell them apart.
        mNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneLineTextDialogFrag dialog = new OneLineTextDialogFrag();
                dialog.setTargetFragment(PromotionEditFrag.this, 0);
                dialog.setTitle(getString(R.string.pick_item_name));
                dialog.setTextView(mNameTV);
                // Seeded from the model, which onOLTDialogOK keeps in step with the name field.
                dialog.setFieldValue(mPromotion.getName());
                dialog.show(getFragmentManager(), "olt_dialog");
            }
        });

        mDescriptionTV = (TextView) view.findViewById(R.id.vDescriptionTV);
        mDescriptionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiLineTextDialogFrag dialog = new MultiLineTextDialogFrag();
                dialog.setTargetFragment(PromotionEditFrag.this, 0);
                dialog.setFieldName(getString(R.string.field_description));
                dialog.setTextView(mDescriptionTV);
                dialog.setFieldValue(mPromotion.getDescription());
                dialog.show(getFragmentManager(), "mlt_dialog");
            }
        });

        mBusinessTV = (TextView) view.findViewById(R.id.vBusinessTV);
        mBusinessTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker preselects the user's first business when the user has one, not the
                // business already on the promotion.
                List<String> userBusinesses = BaseApp.getUserBusinesses();
                PickListDialogFrag picker = new PickListDialogFrag();
                List<PickItem> pickItemList = PickListLifecycle.getPickListItems(mContext,"BusinessName");
                if (userBusinesses!=null && !userBusinesses.isEmpty()) {
                    picker.setListAndSelectionValues(pickItemList, userBusinesses.get(0));
                }
                else {
                    picker.setListAndSelectionValues(pickItemList, null);
                }
                // Also the key used to load the pick list; it comes back as the action in
                // onPLDialogOK.
                picker.setAction("BusinessName");
                picker.setTextView(mBusinessTV);
                picker.setTargetFragment(PromotionEditFrag.this, 0);
                picker.show(getFragmentManager(), "pl_dialog");
            }
        });

        mDeleteBusinessBtn = (ImageView) view.findViewById(R.id.vPromotionBusinessDeleteBtn);
        mDeleteBusinessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model must be cleared as well, because Save only copies a non-empty business
                // name; without this the old name would survive the save.
                mBusinessTV.setText(null);
                mPromotion.setBusinessName(null);
            }
        });

        mPromotionDiscountRB = (RadioButton) view.findViewById(R.id.vPromotionDiscountRB);
        mPromotionSaleRB = (RadioButton) view.findViewById(R.id.vPromotionSaleRB);
        // Choosing Sale resets the percentage to "0"; nothing resets it when Discount is chosen
        // again.
        mPromotionSaleRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // This also runs when a SALE promotion is loaded, through the setChecked call
                // further down, after mDiscountPercentageTV is assigned; a stored percentage is
                // written after that, so it replaces the 0.
                if(b) {
                    mDiscountPercentageTV.setText("0");
                }
            }
        });

        mStartPromotionTV = (TextView) view.findViewById(R.id.vStartPromotionTV);
        mStartPromotionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimeDialogFrag dtdf = new DateTimeDialogFrag();
                dtdf.setTargetFragment(PromotionEditFrag.this, 0);
                dtdf.setTitle(getString(R.string.field_start_date));
                dtdf.setTextView(mStartPromotionTV);

                // The stored value is the formatDateTime string written in onDateTimeOK, not the
                // local text shown in the view.
                dtdf.setDate(DateHelper.parseDateTime(mPromotion.getStartPromotion()));
                dtdf.show(getFragmentManager(), "date_time_picker");
            }
        });

        mEndPromotionTV = (TextView) view.findViewById(R.id.vEndPromotionTV);
        mEndPromotionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimeDialogFrag dtdf = new DateTimeDialogFrag();
                dtdf.setTargetFragment(PromotionEditFrag.this, 0);
                dtdf.setTitle(getString(R.string.field_end_date));
                dtdf.setTextView(mEndPromotionTV);

                dtdf.setDate(DateHelper.parseDateTime(mPromotion.getEndPromotion()));
                dtdf.show(getFragmentManager(), "date_time_picker");
            }
        });

        mDiscountPercentageTV = (TextView) view.findViewById(R.id.vDiscountPercentageTV);
        mDiscountPercentageTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FloatDialogFrag dialog = new FloatDialogFrag();
                dialog.setTargetFragment(PromotionEditFrag.this, 0);
                dialog.setFieldName(getString(R.string.field_discount_percentage));
                dialog.setTextView(mDiscountPercentageTV);
                // Unlike the other editors, this one is seeded from the text view, so it shows the
                // Sale reset or an unsaved entry; the percentage reaches the model only on Save.
                dialog.setFieldValue(mDiscountPercentageTV.getText().toString());
                dialog.show(getFragmentManager(), "float_dialog");
            }
        });

        mIsActiveCB = (CheckBox) view.findViewById(R.id.vIsActiveCB);

        // Add action buttons
        builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // for override click listener setup below in onStart()
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The Delete button exists only for an existing promotion; onStart checks mIsNew again
        // before looking the button up.
        if (!mIsNew)
        {
            builder.setNeutralButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // for override click listener setup below in onStart()
                }
            });
        }

        // For a new promotion the name, description and business are unset and show empty; the
        // dates and percentage below keep the layout's text when they are null.
        mNameTV.setText(mPromotion.getName());
        mDescriptionTV.setText(mPromotion.getDescription());
        mBusinessTV.setText(mPromotion.getBusinessName());

        // A new promotion was given DISCOUNT above, so one radio button is always checked for it.
        switch (mPromotion.getPromotionType()) {
            case DISCOUNT:
                mPromotionDiscountRB.setChecked(true);
                break;
            case SALE:
                mPromotionSaleRB.setChecked(true);
                break;
            default:
                LogF.e(TAG,"Unhandled promotion type: "+mPromotion.getPromotionType().name());
        }

        if (mPromotion.getStartPromotion() != null) {
            mStartPromotionTV.setText(DateHelper.localDateTime(mPromotion.getStartPromotion()));
        }
        if (mPromotion.getEndPromotion() != null) {
            mEndPromotionTV.setText(DateHelper.localDateTime(mPromotion.getEndPromotion()));
        }
        if (mPromotion.getDiscountPercentage() != null) {
            mDiscountPercentageTV.setText(String.valueOf(mPromotion.getDiscountPercentage()));
        }
        mIsActiveCB.setChecked(mPromotion.getIsActive());

        // Create the AlertDialog object and return it
        mDialog = builder.create();

        // Kept so onStart can reach the buttons and the result callbacks can dismiss it.
        return mDialog;
    }

    // onStart() is where dialog.show() is actually called on
    // the underlying dialog, so the button listeners have to be set here or later in the lifecycle.
    @Override
    public void onStart()
    {
        // The underlying dialog is shown during super.onStart, and getButton returns the buttons
        // only after that, so this call must come first.
        super.onStart();

        // Override Positive action
        AlertDialog alert = mDialog;
        // Replacing the button's View listener stops AlertDialog from closing on its own, so a
        // failed check below leaves the form open.
        Button positiveBtn = alert.getButton(Dialog.BUTTON_POSITIVE);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create or Save - stop at the first missing required field
                String name = mNameTV.getText().toString();
                // Fields are checked in the order name, start, end, percentage, and the first
                // empty one is marked and stops the save; fields handled before it have already
                // been copied into the model.
                if (name==null || name.isEmpty()) {
                    mNameTV.setError(getString(R.string.required_field));
                    return;
                }
                mNameTV.setError(null);
                mPromotion.setName(name);

                String description = mDescriptionTV.getText().toString();
                mPromotion.setDescription(description);

                String businessName = mBusinessTV.getText().toString();
                // An empty business name is not written, so the existing one is kept unless it was
                // cleared with the delete icon.
                if (businessName!=null && !businessName.isEmpty()) {
                    mPromotion.setBusinessName(businessName);
                }

                if (mPromotionDiscountRB.isChecked()) {
                    mPromotion.setPromotionType(PromotionTypeEnum.DISCOUNT);
                }
                else if (mPromotionSaleRB.isChecked()){
                    mPromotion.setPromotionType(PromotionTypeEnum.SALE);
                }

                // The dates reached the model in onDateTimeOK; here only their text is required,
                // and an existing promotion's stored dates were shown in onCreateDialog.
                String startDate = mStartPromotionTV.getText().toString();
                if (startDate==null || startDate.isEmpty()) {
                    mStartPromotionTV.setError(getString(R.string.required_field));
                    return;
                }
                mStartPromotionTV.setError(null);

                String endDate = mEndPromotionTV.getText().toString();
                if (endDate==null || endDate.isEmpty()) {
                    mEndPromotionTV.setError(getString(R.string.required_field));
                    return;
                }
                mEndPromotionTV.setError(null);

                String discPerc = mDiscountPercentageTV.getText().toString();
                if (discPerc==null || discPerc.isEmpty()) {
                    mDiscountPercentageTV.setError(getString(R.string.required_field));
                    return;
                }
                mDiscountPercentageTV.setError(null);
                // Double.valueOf throws NumberFormatException for text that is not a number; this
                // text comes from FloatDialogFrag, the Sale reset or the stored value.
                mPromotion.setDiscountPercentage(Double.valueOf(discPerc));

                mPromotion.setIsActive(mIsActiveCB.isChecked());

                // Build the message and send a create or update request
                String strMsg = null;
                try
                {
                    strMsg = new PromotionMessage().build(getActivity(), mPromotion);
                }
                catch (ParserConfigurationException e)
                {
                    // If the message can't be built, the error is logged and the dialog stays open
                    // with no message for the user.
                    LogF.e(PromotionEditFrag.TAG, "Failed to build PromotionMessage!", e);
                    return;
                }
                catch (TransformerException e)
                {
                    LogF.e(PromotionEditFrag.TAG, "Failed to build PromotionMessage!", e);
                    return;
                }

                int reqId;
                if (mIsNew) {
                    // The result arrives in OpsProgressionOK with CREATE_REQ and the new promotion
                    // number.
                    reqId = RequestManager.createPromotion(mContext, strMsg);

                    // Launch Status Dialog
                    OpsProgressDialog dialog = new OpsProgressDialog(mContext, PromotionEditFrag.this, PromotionEditFrag.CREATE_REQ);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.start(reqId);
                }
                else {
                    // Update the promotion, then fetch it back by number
                    int[] intArray = new int[2];
                    // Both request ids go to one progress dialog under EDIT_REQ; the fetch by
                    // number lets OpsProgressionOK read back the promotion as it now stands.
                    intArray[0] = RequestManager.updatePromotion(mContext, mPromotion.getPromotionNum(), strMsg);
                    intArray[1]    = RequestManager.getPromotionByNumber(mContext, mPromotion.getPromotionNum());

                    // Launch Status Dialog
                    OpsProgressDialog dialog = new OpsProgressDialog(mContext, PromotionEditFrag.this, PromotionEditFrag.EDIT_REQ);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.start(intArray);
                }
            }
        });

        if (!mIsNew) {
            // This is the neutral Delete button, which exists only when mIsNew is false.
            Button negativeBtn = alert.getButton(Dialog.BUTTON_NEUTRAL);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ASK FOR ARE U SURE?
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(mContext);
                    deleteDialog.setMessage(R.string.dialog_delete_promotion)
                            .setTitle(R.string.dialog_confirm_title);
                    deleteDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Runs only after the user confirms; the list fragment removes the
                            // promotion locally in onPromotionDelete.
                            int reqId = RequestManager.deletePromotion(mContext, mPromotion.getPromotionNum());
                            // Launch Status Dialog
                            OpsProgressDialog dialog1 = new OpsProgressDialog(mContext, PromotionEditFrag.this, PromotionEditFrag.DELETE_REQ);
                            dialog1.start(reqId);
                        }
                    });
                    deleteDialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    deleteDialog.create().show();
                }
            });
        }
    }

    // CALLBACK'S FOR EDIT'ING FIELDS
    @Override
    public void onOLTDialogOK(TextView tv, String value) {
        // check to see if we have a valid value?
        if (value==null || value.trim().isEmpty()) {
            // Blank text clears the view, but the model gets the raw value; Save then reads the
            // empty view and refuses to save.
            tv.setText("");
        }
        else
            tv.setText(value);

        if (tv == mNameTV)
            mPromotion.setName(value);
    }

    @Override
    public void onOLTDialogCancel() {
        // Nothing to do here
    }

    @Override
    public void onMLTDialogOK(String fieldName, TextView tv, String value) {
        // check to see if we have a valid value?
        if (value==null || value.trim().isEmpty()) {
            tv.setText("");
        }
        else
            tv.setText(value);

        // Same rule as the name: the model gets the raw value, and Save re-reads the view.
        if (tv == mDescriptionTV)
            mPromotion.setDescription(value);
    }

    /**
     * The other overload, with field name and value only, does nothing here.
     */
    @Override
    public void onMLTDialogOK(String fieldName, String selSNum, String fieldVal) {
        // Nothing to do here
    }

    @Override
    public void onMLTDialogCancel() {
        // Nothing to do here
    }

    /**
     * Only the view changes; the business name reaches the model on Save.
     */
    @Override
    public void onPLDialogOK(String action, TextView tv, String sNum, boolean val) {
        // check to see if we have a valid value?
        if (sNum==null || sNum.trim().isEmpty()) {
            tv.setText("");
        }
        else
            tv.setText(sNum);
    }

    /**
     * The percentage stays in the view until Save parses it.
     */
    @Override
    public void onFloatDialogOK(TextView tv, String value) {
        if (value==null || value.trim().isEmpty()) {
            tv.setText("");
        }
        else
            tv.setText(value);
    }

    @Override
    public void onFloatDialogCancel() {
        // Nothing to do here
    }

    // When someone moves off one of the Date dialog pickers we get this callback
    @Override
    public void onDateTimeOK(TextView tv, Calendar date) {
        // format the date with the local timezone info so user understands (consistent)
        Date origDay = date.getTime();
        // The same Date gives the local text shown in the view and the formatDateTime string kept
        // in the model, which is what the date pickers parse back.
        String niceDate = DateHelper.localDateTime(origDay);
        LogF.d(TAG,"onDateTimeOK: Entered ["+niceDate+"]");

        tv.setText(niceDate);

        // The text view is compared by identity to find which date was picked.
        if (tv == mStartPromotionTV) {
            mPromotion.setStartPromotion(DateHelper.formatDateTime(origDay));
        }
        else if (tv == mEndPromotionTV) {
            mPromotion.setEndPromotion(DateHelper.formatDateTime(origDay));
        }
    }


    /**
     * For CREATE_REQ a fetch by number is chained under CREATE_2_REQ, and that second step reads
     * the promotion back through PromotionLifecycle for the listener. The dismiss at the end runs
     * for every id, including the first create step, before the fetch finishes.
     */
    @Override
    public void OpsProgressionOK(int id, String promoNum, String data)
    {
        OpsProgressDialog dialog;
        int reqId;
        if (id==(PromotionEditFrag.CREATE_REQ))
        {
            // We have a promoNum - now get a Promotion object with it.
            reqId = RequestManager.getPromotionByNumber(mContext, promoNum);

            dialog = new OpsProgressDialog(mContext, PromotionEditFrag.this, PromotionEditFrag.CREATE_2_REQ);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.start(reqId);
        }
        else if (id==(PromotionEditFrag.CREATE_2_REQ))
        {
            // Now read this sucker from the Database and pass it on to the caller
            mPromotion = PromotionLifecycle.getPromotion(mContext, promoNum);
            mListener.onPromotionCreate(mPromotion);
        }
        else if (id==(PromotionEditFrag.EDIT_REQ))
        {
            // Now read this sucker from the Database and pass it on to the caller
            mPromotion = PromotionLifecycle.getPromotion(mContext, promoNum);
            // mPosition is the position given to setPromotion.
            mListener.onPromotionEdit(mPromotion, mPosition);
        }
        else if (id==(PromotionEditFrag.DELETE_REQ))
        {
            // pass the word about the delete
            mListener.onPromotionDelete(promoNum, mPosition);
        }

        // kill the dialog
        mDialog.dismiss();
    }

    /**
     * An HTTP error on delete whose status mentions "No promotion with number" is treated as
     * success, because the promotion is already gone. Other HTTP errors are only logged, and
     * QUEUED shows a toast. In these cases, and for any other result, the dialog stays open.
     */
    @Override
    public void OpsProgressionError(int id, int statusCode, String dStatus, OpsProgressDialog.OpsErrorResultEnum oere) {

        if (oere == OpsProgressDialog.OpsErrorResultEnum.HTTP_CODE) {
            if (id == PromotionEditFrag.DELETE_REQ && dStatus.contains("No promotion with number")) {
                // trapping this error - considering as success
                mListener.onPromotionDelete(mPromotion.getPromotionNum(), mPosition);
                mDialog.dismiss();
            }
            else {
                LogF.e(PromotionEditFrag.TAG, "Operation failed. Code " + statusCode + " Message " + dStatus);
            }
        }
        else if (oere == OpsProgressDialog.OpsErrorResultEnum.QUEUED) {
            Toast.makeText(this.getActivity(), R.string.attachment_queued, Toast.LENGTH_LONG).show();
        }
    }
}
