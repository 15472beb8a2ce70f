/*
 * Shows an AlertDialog for editing a note's free text and price, then hands the result to a host.
 * The caller configures it through the setters before showing it. onAttach picks the host
 * listener, and onCreateDialog prefills the two fields from any note set earlier. On OK the note
 * is created if it is absent, updated in place with the entered values, and sent back with the
 * stored action, layout and internal name. Cancel closes the dialog without calling the host.
 */
package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.config.DataNoteItem;
import com.velrerix.wfm.common.util.DateHelper;

public class FreeFormTextDialogFrag extends DialogFragment
{
    /**
     * Called only from OK. action, layout and itemInternalName are passed back exactly as they
     * were given to the setters.
     */
    public interface FFTDialogListener
    {
        void onFFTDialogOK(String action, LinearLayout layout, String itemInternalName, DataNoteItem note);
    }

    /**
     * Static, so every instance shares it. Each onAttach overwrites it, and the most recently
     * attached host receives the callbacks of all open instances.
     */
    private static FFTDialogListener mListener;
    private String mTitle = null;
    private String mInternalName = null;
    private DataNoteItem mDataNoteItem = null;
    private String mHint = null;
    private String mAction = null;
    private LinearLayout mLayout = null;


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The target fragment is tried first, and the activity is used only when no target is set.
        // A host of the wrong type surfaces as a ClassCastException when the dialog attaches.
        try
        {
            // Instantiate the FFTDialogListener so we can send events to the host
            mListener = (FFTDialogListener) getTargetFragment();

            // Or maybe calling activity? Try that instead.
            if (mListener == null) {
                mListener = (FFTDialogListener) getActivity();
            }
        } catch (ClassCastException e)
        {
            // The host doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement FFTDialogListener");
        }
    }


    public void setTitle(String str)
    {
        this.mTitle = str;
    }


    public void setInternalName(String value)
    {
        this.mInternalName = value;
    }


    /**
     * The note is not copied. OK edits this same object, so the caller's instance changes as well.
     */
    public void setDataNoteItem(DataNoteItem dataNote)
    {
        this.mDataNoteItem = dataNote;
    }


    public void setAction(String value)
    {
        this.mAction = value;
    }


    public void setLayout(LinearLayout layout)
    {
        this.mLayout = layout;
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.dialog_freeformtext, null);

        // Declared final so the OK listener below can read the typed text straight from these
        // fields.
        final EditText descET = (EditText) dialogView.findViewById(R.id.dialog_field_value);
        final EditText priceET = (EditText) dialogView.findViewById(R.id.dialog_field_price);

        // With no note set, both fields start empty.
        if (mDataNoteItem != null) {
            descET.setText(mDataNoteItem.getNoteText());
            priceET.setText(mDataNoteItem.getPrice());
        }

        if (mHint != null) {
            descET.setHint(mHint);
        }

        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        String fvEd = descET.getText().toString();
                        String pvEd = priceET.getText().toString();

                        // A new note gets a key prefixed "NOTE-" from DateHelper and the internal
                        // name given earlier. An existing note keeps its own ID and internal name.
                        if (mDataNoteItem == null) {
                            mDataNoteItem = new DataNoteItem();
                            mDataNoteItem.setID(DateHelper.makeEntityKey("NOTE-"));
                            mDataNoteItem.setInternalName(mInternalName);
                        }

                        // An empty field stores null rather than an empty string. For example,
                        // clearing a price of "12" leaves the price null.
                        if ((fvEd != null) && !fvEd.isEmpty()) {
                            mDataNoteItem.setNoteText(fvEd);
                        } else {
                            mDataNoteItem.setNoteText(null);
                        }

                        if ((pvEd != null) && !pvEd.isEmpty()) {
                            mDataNoteItem.setPrice(pvEd);
                        } else {
                            mDataNoteItem.setPrice(null);
                        }

                        mListener.onFFTDialogOK(mAction, mLayout, mInternalName, mDataNoteItem);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Cancel only closes the dialog and sends nothing to the listener, so any
                        // note passed in stays unchanged.
                        FreeFormTextDialogFrag.this.getDialog().cancel();
                    }
                });

        if (mTitle != null) {
            builder.setTitle(mTitle);
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
