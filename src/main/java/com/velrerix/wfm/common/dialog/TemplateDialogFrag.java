/*
 * Collects a template's name and description and, when creating, whether it is global or
 * customer-specific, then hands them to the target fragment. Callers set the template number, the
 * prefilled name and description, the title and the edit mode through setters before the dialog is
 * created, since onCreateDialog reads those fields. In edit mode the type label and both radio
 * buttons are hidden. Save passes the stored template number unchanged, together with the current
 * texts and the global button's checked state, then dismisses the dialog.
 */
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;

/**
 * 
 * TemplateDialog
 *
 */
public class TemplateDialogFrag extends DialogFragment {

	private static final String TAG = "TemplateDialogFrag";
	
    /**
     * Static, so shared by every instance and set from the target fragment on each attach.
     */
    private static TemplateDialogListener mListener;

    private TextView mTemplateTypeTV;
    private RadioButton mGlobalBtn;
    private RadioButton mCustomerBtn;

    private String mTitle = null;
    /**
     * Passed back unchanged on Save. The dialog never edits it, and it stays null unless
     * setTemplateNum was called.
     */
    private String mTemplateNum = null;
    private String mName = null;
    private String mDescription = null;
    private EditText mNameET = null;
    private EditText mDescriptionET = null;
    /**
     * When true, the global/customer choice is hidden.
     */
    private boolean mEditMode = false;
    
    public interface TemplateDialogListener {
        void onTemplateDialogOK(final String templateNum, final String name, final String description, final boolean isGlobal);
    }
    
    public TemplateDialogFrag() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Instantiate host, so we can send results back
            mListener = (TemplateDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement TemplateDialogListener");
        }
    }
    
    public void setEdit(boolean mode) {
    	mEditMode = mode;
    }
    
    public void setTitle(String title) {
    	mTitle = title;
    }
    
    public void setDescription(String description) {
    	mDescription = description;
    }
    
    public void setName(String name) {
    	mName = name;
    }
    
    public void setTemplateNum(String templateNum) {
    	mTemplateNum = templateNum;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	LogF.d(TAG, "onCreateDialog");
        // Use the builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_template, null);
        
        mNameET = (EditText) view.findViewById(R.id.dialog_template_name);
        // Focus starts in the name field.
        mNameET.requestFocus();
        
        if (mName != null) {
        	mNameET.setText(mName);
        }

        mDescriptionET = (EditText) view.findViewById(R.id.dialog_template_description);

        if (mDescription != null) {
        	mDescriptionET.setText(mDescription);
        }

        // Template Type
        mTemplateTypeTV = (TextView) view.findViewById(R.id.vTemplateTypeTV);
        mGlobalBtn = (RadioButton) view.findViewById(R.id.vGlobalRadioBtn);
        mCustomerBtn = (RadioButton) view.findViewById(R.id.vCustomerRadioBtn);

        // Hidden buttons still keep a checked state, and Save reads it as isGlobal either way.
        if (mEditMode) {
            mTemplateTypeTV.setVisibility(View.GONE);
            mGlobalBtn.setVisibility(View.GONE);
            mCustomerBtn.setVisibility(View.GONE);        
        }
    	
    	builder.setView(view)
    		   // Save button
    		   .setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
    			   public void onClick(DialogInterface dialog, int id) {

                      	// The texts are read when Save is pressed, so the listener receives
                      	// whatever is in the fields at that moment; an empty field gives an empty
                      	// string.
                      	Editable templateName = mNameET.getText();
                      	Editable templateDescription = mDescriptionET.getText();
                      	boolean templateGlobal = mGlobalBtn.isChecked();
                		mListener.onTemplateDialogOK(mTemplateNum, templateName.toString(), templateDescription.toString(), templateGlobal);
                		
                		TemplateDialogFrag.this.getDialog().dismiss();            	   
    			   }
    		   })
    		   .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
    			   public void onClick(DialogInterface dialog, int id) {
    				   TemplateDialogFrag.this.getDialog().cancel();
    			   }
    		   });
    	// Without a title, the dialog shows none.
    	if (mTitle != null) {
        	builder.setTitle(mTitle);
    	}
    	
    	return builder.create();
    }

}
