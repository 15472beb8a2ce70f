/*
 * Shows a multi-choice dialog of PickItems with checkbox rows, OK and Cancel. The caller fills the
 * item list and its initial selection through the setters before the dialog is created. Row taps
 * and checkbox changes flip the items' selected flags in place. OK gathers the names of the
 * selected items in list order and passes them, with the action and TextView, to the listener
 * bound in onAttach. Cancel reports nothing.
 */
package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

public class PickListMultiDialogFrag extends DialogFragment {

    private static final String TAG = "PickListMultiDialogFrag";

    /**
     * This interface must be implemented by the target fragment of this dialog
     */
    public interface PLMultiDialogListener {
        public void onPLMultiDialogOK(String action, TextView view, List<String> selectedItems);
	}

    /**
     * Static, so it is shared by every instance and set again in onAttach from the target
     * fragment; a target that does not implement the interface causes a ClassCastException there.
     */
    private static PLMultiDialogListener mListener;

	private String mTitle = null;
	private TextView mView = null;
	/**
	 * One list is reused: the setters clear it and getSelectedValues refills it, so the list
	 * handed to the listener is this object and changes on the next call.
	 */
	private ArrayList<String> mSelectedItems = new ArrayList<String>();
	private String mAction = null;
	private List<PickItem> mPickItems;

    @Override
    public void onAttach(Context context) {
        // This ensures our listeneer is getting bound correctly.
        super.onAttach(context);

        // Do this for all our dialogs
        try {
            mListener = (PLMultiDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The calling fragment does not implement our listener interface
            throw new ClassCastException("Calling Fragment must implement PLMultiDialogListener");
        }
    }

    public void setTitle(String title) {
		mTitle = title;
	}
	
	/**
	 * Each string becomes an unselected PickItem with no description; a null array keeps the
	 * previous list.
	 */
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

	public void setListValues(List<String> list) {
        if (list == null) return;

		mPickItems = new ArrayList<PickItem>();
		for (int i = 0; i < list.size(); i++) {
			PickItem item = new PickItem();
			item.setName(list.get(i));
			item.setDescription(null);
			item.setSelected(false);
			mPickItems.add(item);
		}
	}

	/**
	 * The caller's list is used as is: every flag is cleared, then an item is marked when its name
	 * equals a selected entry exactly or its item number equals it ignoring case, e.g. entry "a12"
	 * marks the item numbered "A12".
	 */
	public void setListAndSelectionValues(List<PickItem> list, String[] selected) {
		if (list == null) return;
		
		mPickItems = list;
		for (PickItem item: list) {
			item.setSelected(false);
		}
		mSelectedItems.clear();
		if (selected == null) return;
		
		// Find & set the selected items
		for (int i = 0; i < selected.length; i++) {
			for (PickItem item: mPickItems) {
				if (item.getName().equals(selected[i])) {
					item.setSelected(true);
				} else if ((item.getItemNum() != null) &&
						   (item.getItemNum()).equalsIgnoreCase(selected[i])) {
					// Selected based on item num
					item.setSelected(true);
				}
			}
		}

	}

	public void setListAndSelectionValues(List<String> list, List<String> selected) {
		if (list == null) return;
		
		// Convert to list of PickItems
		setListValues(list);
		
		mSelectedItems.clear();
		if (selected == null) return;

		// Find & set the selected items
        for (int i = 0; i < selected.size(); i++) {
            for (PickItem item : mPickItems) {
				if (item.getName().equals(selected.get(i))) {
					item.setSelected(true);
				}
			}
		}
	}

	public void setListAndSelectionValues(String[] list, String[] selected) {
		if (list == null) return;

        // Convert to list of PickItems
        setListValues(list);

        mSelectedItems.clear();
		if (selected == null) return;

        // Set the selected items
		for (int i = 0; i < selected.length; i++) {
			for (PickItem item: mPickItems) {
				// Only the selected entry is trimmed, so " Red" matches an item named "Red", but
				// an item named "Red " is not matched.
				String selName = selected[i].trim();
				if (item.getName().equals(selName)) {
					item.setSelected(true);
				}
			}
		}
	}

	public void setTextView(TextView view) {
		mView = view;
	}
	
	public void setAction(String action) {
		mAction = action;
	}
	
	/**
	 * Returns mSelectedItems itself, not a copy, holding the names of the selected items in list
	 * order.
	 */
	private ArrayList<String> getSelectedValues(List<PickItem> list) {
		mSelectedItems.clear();
		for (PickItem item: list) {
			if (item.getSelected()) {
				mSelectedItems.add(item.getName());
			}
		}
		return  mSelectedItems;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTitle);
		if (mPickItems != null) {
			builder.setAdapter(new PickListMultiAdaptor(getActivity(), mPickItems), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which contains the index of the item where the checkbox was selected/desleected
							PickItem item = mPickItems.get(which);
							if (item != null) {
								LogF.d(TAG, "Selected " + item.getName());
								if (item.getSelected()) {
									item.setSelected(false);
								} else {
									item.setSelected(true);
								}
							}
						}
					});
		}
		// The names are collected at the moment of the click, so they reflect every toggle made
		// while the dialog was open.
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mSelectedItems = getSelectedValues(mPickItems);
				mListener.onPLMultiDialogOK(mAction, mView, mSelectedItems);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// User clicked Cancel (do nothing)
			}
		});
		AlertDialog dialog = builder.create();
		if (mPickItems != null) {
			// The builder's row listener closes the dialog, so rows only toggle here.
			dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PickItem item = mPickItems.get(position);
					if (item != null) {
						LogF.d(TAG, "Selected " + item.getName());
						item.setSelected(!item.getSelected());
					}
				}
			});
		}
		return dialog;
	}
	
}
