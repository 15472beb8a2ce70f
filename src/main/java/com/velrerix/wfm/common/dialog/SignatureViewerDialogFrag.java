/*
 * Shows a signature image in a dialog, decoding it in onCreate from either URL-safe Base64 text or
 * raw bytes passed through the fragment arguments, and optionally offers a delete action. Callers
 * build it through one of the two newInstance factories, set the title and the related TextView
 * through the setters, and set a target fragment implementing SignatureViewerDialogListener.
 * onAttach takes that target as the listener, and onCreateDialog builds the viewer. When deletion
 * is allowed, a second confirmation dialog must be accepted before the listener is told which
 * TextView's signature to delete and the viewer closes.
 */
package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;

/**
 * 
 * SignatureViewerDialog
 *
 */
public class SignatureViewerDialogFrag extends DialogFragment {

    private static final String       TAG          = "SignatureCaptureViewerDialogFrag";

    /**
     * Argument keys. Each factory writes exactly one of the two data keys plus DELETABLE, and
     * onCreate checks for STRING_DATA first.
     */
    private static final String       BYTE_DATA      = "ByteData";
    private static final String       STRING_DATA     = "StringData";
    private static final String       DELETABLE     = "Deletable";
    private String      			  mTitle        = null;

    /**
     * Static, so the field is shared by every instance and holds the target of whichever instance
     * attached last.
     */
    private static SignatureViewerDialogListener mListener;  
    private TextView                  mView       = null;
    /**
     * Raw image bytes, either passed in directly or decoded from the Base64 string.
     */
    private byte[]                       mSignatureData = null;
    /**
     * Stays null when no data was given or BitmapFactory cannot decode the bytes; onCreateDialog
     * then shows a "No signature found" toast instead of an image.
     */
    private Bitmap  mSignatureBitmap = null;
	/**
	 * Kept in a field so that the confirmation's own buttons can dismiss the dialog they belong
	 * to.
	 */
	private AlertDialog mConfirmationDialog = null;
	private boolean 			mDeletable = false;  
    
    public interface SignatureViewerDialogListener {
        void onSignatureViewerDeleteSignature(TextView view);
    }
    
    public SignatureViewerDialogFrag() {
    }

	/**
	 * The data and the deletable flag go into the arguments bundle, which the framework restores
	 * when the fragment is recreated.
	 */
	public static SignatureViewerDialogFrag newInstance(String sigdata, boolean deletable) {

		SignatureViewerDialogFrag frag = new SignatureViewerDialogFrag();
		
		// Supply sigData as an arguments
		Bundle args = new Bundle();
		args.putString(STRING_DATA, sigdata);
		args.putBoolean(DELETABLE, deletable);
		frag.setArguments(args);
		
		return frag;
		
	}
    
    public static SignatureViewerDialogFrag newInstance(byte[] sigdata, boolean deletable) {

        SignatureViewerDialogFrag frag = new SignatureViewerDialogFrag();
        
        // Supply sigData as an arguments
        Bundle args = new Bundle();
        args.putByteArray(BYTE_DATA, sigdata);
        args.putBoolean(DELETABLE, deletable);
        frag.setArguments(args);
        
        return frag;
        
    }	
    
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Verify that the hosting activity implements the callback interface
        try {
            // Instantiate host, so we can send results back
            mListener = (SignatureViewerDialogListener) getTargetFragment();
            LogF.d(TAG, "mListener is set");
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement SignatureViewerDialogListener");
        }
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, mDeletable stays false and no bitmap is built.
		if (getArguments() != null) {
		    
	        mDeletable = getArguments().getBoolean(DELETABLE);
		    
		    if (getArguments().containsKey(STRING_DATA)) {
				String stringData = getArguments().getString(STRING_DATA);
				
				// A null string leaves both the data and the bitmap null, which onCreateDialog
				// reports with a toast.
				if (stringData == null){
					return;
				}
				// URL_SAFE decoding expects '-' and '_' in place of '+' and '/'. The decoded bytes
				// are then handed to BitmapFactory as encoded image data.
				mSignatureData = Base64.decode(stringData.getBytes(), Base64.URL_SAFE);
				mSignatureBitmap = BitmapFactory.decodeByteArray(mSignatureData, 0, mSignatureData.length);
				if (mSignatureBitmap == null) {
				    LogF.e(TAG, "Failed to decode signature data into bitmap!");
				}		    
		    } else {
			    mSignatureData = getArguments().getByteArray(BYTE_DATA);
			    
			    if (mSignatureData == null) {
			    	return;
			    }
	
	            mSignatureBitmap = BitmapFactory.decodeByteArray(mSignatureData, 0, mSignatureData.length);
	            if (mSignatureBitmap == null) {
	                LogF.e(TAG, "Failed to decode signature data into bitmap!");
	            }
		    }
		}
	}
	
    /**
     * Kept only in a field. onCreateDialog applies it when it is not null, so it must be set
     * before the dialog is created.
     */
    public void setTitle(String title) {
    	mTitle = title;
    }
    
    /**
     * This view is handed back to the listener on delete, so the host can tell which signature to
     * remove.
     */
    public void setTextView(TextView view) {
    	mView = view;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogF.d(TAG, "onCreateDialog");
        // Use the builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();        
        // Pass null as the parent view because its going in the dialog layout
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_signature_viewer, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.vSignatureImage);
        if (mSignatureBitmap != null) {
            imageView.setImageBitmap(mSignatureBitmap);
        } else {
            Toast.makeText(getActivity(), "No signature found", Toast.LENGTH_SHORT).show();
        }
        builder.setView(layout);
        if (mTitle != null) {
        	builder.setTitle(mTitle);
        }
        
		// The neutral Delete button is only added when the fragment was created as deletable.
		if (mDeletable) {
				builder.setNeutralButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Replaced after show() so the dialog is not dismissed on click
					}
				 });
				
		}
		
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SignatureViewerDialogFrag.this.getDialog().cancel();
			}
		});

        final AlertDialog dialog = builder.create();
        // The dialog is shown here so that its buttons exist when getButton is called below.
        dialog.show();
       
        if (mDeletable) {
	        Button neutralButton = dialog.getButton(-3); // -3 is the value for a neutral button at runtime
	        // Setting a View listener directly on the button takes over the click, so pressing
	        // Delete opens a confirmation dialog rather than acting at once.
	        neutralButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(getActivity());
					confirmBuilder.setTitle(R.string.dialog_confirm_title);
					confirmBuilder.setMessage(R.string.dialog_delete_signature);
					confirmBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The steps run in this order: the confirmation closes, the listener
							// gets mView (null if setTextView was never called), and then the
							// viewer itself is dismissed.
							mConfirmationDialog.dismiss();
							if (mListener != null) {
						        mListener.onSignatureViewerDeleteSignature(mView);
							} else {
								LogF.e(TAG, "mListener is null!");
							}
							getDialog().dismiss();
						}
					});
					confirmBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Cancel closes only the confirmation and leaves the viewer open.
							mConfirmationDialog.dismiss();
						}
					 });
					mConfirmationDialog = confirmBuilder.create();
					mConfirmationDialog.show();					
				}
			});
        }
        
        return dialog;

    }
    
}
