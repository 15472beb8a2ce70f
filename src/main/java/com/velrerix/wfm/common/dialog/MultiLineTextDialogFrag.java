package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;

/**
 * Multi-line text editor. OK reports the text through one of two onMLTDialogOK overloads; Cancel
 * calls onMLTDialogCancel.
 */
public class MultiLineTextDialogFrag extends DialogFragment
{
    public interface MLTDialogListener
    {
        void onMLTDialogOK(String action, TextView view, String value);
        void onMLTDialogOK(String action, String id, String value);
        void onMLTDialogCancel();
    }

    private static MLTDialogListener mListener;
    private String mFieldName = null;
    private String mDesc = null;
    private String mFieldValue = null;
    private String mHint = null;
    private TextView mView = null;
    private String mAction = null;
    private String mID = null;


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The target fragment is tried first and the activity second. A host that implements
        // neither causes the ClassCastException below.
        try
        {
            // Instantiate the MLTDialogListener so we can send events to the host
            mListener = (MLTDialogListener) getTargetFragment();

            // Or maybe calling activity? Try that instead.
            if (mListener == null) {
                mListener = (MLTDialogListener) getActivity();
            }
        } catch (ClassCastException e)
        {
            // The host doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement MLTDialogListener");
        }
    }


    public void setFieldName(String fieldName)
    {
        this.mFieldName = fieldName;
    }


    public void setDescription(String value)
    {
        this.mDesc = value;
    }


    public void setFieldValue(String value)
    {
        this.mFieldValue = value;
    }


    public void setTextView(TextView view)
    {
        this.mView = view;
    }


    public void setAction(String value)
    {
        this.mAction = value;
    }


    public void setHint(String value)
    {
        this.mHint = value;
    }


    public void setID(String value)
    {
        this.mID = value;
    }


    public String getFieldValue()
    {
        return mFieldValue;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recreated by the system (e.g. rotation): the view, ID and action set by the caller are
        // gone, so the dialog is closed instead of handing a null view to the listener on OK.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.dialog_multilinetext, null);

        if (mDesc != null) {
           ((TextView) dialogView.findViewById(R.id.dialog_field_desc)).setText(mDesc);
        }

        // Any starting value and hint are applied to the same field that is read back on OK.
        EditText fvET = (EditText) dialogView.findViewById(R.id.dialog_field_value);
        if (mFieldValue != null) {
            fvET.setText(mFieldValue);
        }

        if (mHint != null) {
            fvET.setHint(mHint);
        }

        builder.setView(dialogView)
               // Add action buttons
               .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                       // The field is looked up again on the dialog so the current typed text is
                       // returned. An empty field arrives as "".
                       EditText fvET = (EditText) ((Dialog)dialog).findViewById(R.id.dialog_field_value);
                       Editable fvEd = fvET.getText();
                       // A set ID takes precedence: the host gets the ID, and mView is ignored.
                       // Without an ID the view overload is called, even when mView is null.
                       if (mID != null) {
                           mListener.onMLTDialogOK(mAction, mID, fvEd.toString());
                       } else {
                           mListener.onMLTDialogOK(mAction, mView, fvEd.toString());
                       }
                   }
               })
               .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                      // The host is told before the dialog is closed.
                      mListener.onMLTDialogCancel();
                      MultiLineTextDialogFrag.this.getDialog().cancel();
                   }
               });

        // With no field name the dialog has no title.
        if (mFieldName != null) {
            builder.setTitle(mFieldName);
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
