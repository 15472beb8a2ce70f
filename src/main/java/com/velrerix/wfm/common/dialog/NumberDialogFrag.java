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
 * Dialog that edits a number in the dialog_integer layout. The host receives the raw text and must
 * parse it itself.
 */
public class NumberDialogFrag extends DialogFragment
{
    public interface NumberDialogListener
    {
        void onNumberDialogOK(TextView view, String value);
        void onNumberDialogCancel();
    }

    private static NumberDialogListener mListener;
    private String mFieldName = null;
    private String mDesc = null;
    private String mFieldValue = null;
    private TextView mView = null;


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Only the target fragment is used. Casting a null target gives null without throwing, so
        // a target fragment must be set before the dialog is shown.
        try
        {
            // Instantiate the NumberDialogListener so we can send events to the host
            mListener = (NumberDialogListener) getTargetFragment();
        } catch (ClassCastException e)
        {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement NumberDialogListener");
        }
    }


    public void setFieldName(String fieldName)
    {
        this.mFieldName = fieldName;
    }


    public void setDescription(String str)
    {
        this.mDesc = str;
    }


    public void setFieldValue(String value)
    {
        this.mFieldValue = value;
    }


    public void setTextView(TextView view)
    {
        this.mView = view;
    }


    public String getFieldValue()
    {
        return mFieldValue;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recreated by the system (e.g. rotation): the view set by the caller is gone, so the
        // dialog is closed instead of handing a null view to the listener on OK.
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
        View dialogView = inflater.inflate(R.layout.dialog_integer, null);

        // Every setter is optional. A null field leaves the layout's own text in place.
        if (mDesc != null) {
           ((TextView) dialogView.findViewById(R.id.dialog_field_desc)).setText(mDesc);
        }

        if (mFieldValue != null) {
            ((TextView) dialogView.findViewById(R.id.dialog_field_value)).setText(mFieldValue);
        }

        builder.setView(dialogView)
               // Add action buttons
               .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                       // The text is read from the live dialog at click time and is not parsed
                       // here. An empty field arrives as "".
                       EditText fvET = (EditText) ((Dialog)dialog).findViewById(R.id.dialog_field_value);
                       Editable fvEd = fvET.getText();
                       // mView is returned unchanged so the host knows which field to update.
                       mListener.onNumberDialogOK(mView, fvEd.toString());
                   }
               })
               .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                      mListener.onNumberDialogCancel();
                      // The listener is told first, then the dialog is closed.
                      NumberDialogFrag.this.getDialog().cancel();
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
