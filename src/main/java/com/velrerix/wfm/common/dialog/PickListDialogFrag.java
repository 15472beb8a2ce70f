package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of plain names. A tap reports the chosen name to mListener and, if one is
 * set, to mInstanceListener, then closes the dialog.
 */
public class PickListDialogFrag extends DialogFragment {

	private static final String TAG = "PickListDialogFrag";

    /**
	 * This interface must be implemented by the fragment or activity that uses this fragment
	 */
	public interface PLDialogListener {
		public void onPLDialogOK(String action, TextView field, String value, boolean isAutoSync);
    }

    public interface PLDialogInstanceListener {
        public void onPLDialogOK(String action, TextView field, String value, boolean isAutoSync);
    }

    /**
     * Both listeners are static, so all instances share them. mListener holds whatever the most
     * recent onAttach bound, and mInstanceListener stays set for later dialogs until the factory
     * is called again.
     */
    private static PLDialogListener mListener;
    private static PLDialogInstanceListener mInstanceListener;

	private String mTitle = null;
	private TextView mView = null;
	private String mAction = null;
	private List<PickItem> mPickItems = null;
	private int mSelectedIndex = -1;
	private Boolean isEmergencyVisit=false;


    /**
     * The listener is stored statically before the fragment exists, so it also applies to every
     * instance created later.
     */
    public static PickListDialogFrag getPickListDialogFragWithInstanceListener(PLDialogInstanceListener listener) {
        mInstanceListener = listener;
        return new PickListDialogFrag();
    }

    @Override
    public void onAttach(Context context) {
        // This ensures our listeneer is getting bound correctly.
        super.onAttach(context);

        // Do this for all our dialogs
        try {
            // First check to see if our caller is a fragment and if so look to see if
            // it implements our interface.
            mListener = (PLDialogListener) getTargetFragment();
            // The target fragment takes priority. The activity is used only when no target
            // fragment is set, and either one must implement PLDialogListener or the cast fails
            // here.
            if (mListener == null) {
                mListener = (PLDialogListener) getActivity();
            }
        } catch (ClassCastException e) {
            // The calling fragment does not implement our listener interface
            throw new ClassCastException("Calling Fragment must implement PLDialogListener");
        }
    }

    public void setTitle(String title) {
		mTitle = title;
	}
	
	public void setListValues(String[] list) {

        if (list == null) return;
		
		mPickItems = new ArrayList<PickItem>();
		for (int i = 0; i < list.length; i++) {
			PickItem item = new PickItem();
			item.setName(list[i]);
			item.setDescription(null);
			item.setSelected(false);
			mPickItems.add(item);
		}
	}

	public void setEmergencyVisit(Boolean inputControl) {
		isEmergencyVisit = inputControl;
	}

	public void setTextView(TextView view) {
		mView = view;
	}
	
	/**
	 * The caller's list is kept by reference, so the selection flags are written onto the caller's
	 * own items. If nothing matches, mSelectedIndex keeps its previous value.
	 */
	public void setListAndSelectionValues(List<PickItem> list, String selected) {

        if (list == null) return;

		mPickItems = list;
		for (PickItem item: list) {
			item.setSelected(false);
		}
		if (selected == null) return;
		
		// Find & set the selected item
		for (int i = 0; i < mPickItems.size(); i++) {
			PickItem item = mPickItems.get(i);
			// The match is exact and case-sensitive, and the first match wins. Item names must be
			// non-null.
			if (item.getName().equals(selected)) {
				item.setSelected(true);
				mSelectedIndex = i;
				break;
			}
		}
	}

	public void setListAndSelectionValues(String[] list, String selected) {

        if (list == null) return;

		// Convert to list of PickItems
		setListValues(list);

        if (selected == null) return;

		// Find & set the selected item
		for (int i = 0; i < mPickItems.size(); i++) {
			PickItem item = mPickItems.get(i);
			if (item.getName().equals(selected)) {
				item.setSelected(true);
				mSelectedIndex = i;
				break;
			}
		}
	}

	public void setAction(String action) {
		mAction = action;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system (e.g. rotation): the items and the field set by the caller are
		// gone, so the dialog is closed instead of being built on a null list.
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTitle);
		PickListAdaptor adaptor = new PickListAdaptor(getActivity(), mPickItems);
		// An index of -1 leaves no row checked.
		builder.setSingleChoiceItems(adaptor, mSelectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which contains the index of the item selected
				LogF.d(TAG, "Selected: " + mPickItems.get(which).getName());
				// mListener is called without a null check, so the dialog must be attached to a
				// fragment or activity that implements the listener.
				mListener.onPLDialogOK(mAction, mView, mPickItems.get(which).getName(), isEmergencyVisit);
                if (mInstanceListener != null) {
                    mInstanceListener.onPLDialogOK(mAction, mView, mPickItems.get(which).getName(), isEmergencyVisit);
                }
				dialog.dismiss();
			}
		});
		// The AlertDialog dismisses itself on button clicks, so Cancel needs no code and reports
		// nothing.
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// User clicked Cancel (do nothing)
			}
		});
		return builder.create();
	}
	
}
