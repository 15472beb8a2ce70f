package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of PickItems, preselected by item number. Out-of-stock items cannot be
 * chosen.
 */
public class PickListItemDialogFrag extends DialogFragment {

	private static final String TAG = "PickListItemDialogFrag";

    /**
	 * This interface must be implemented by the target fragment of this dialog
	 * to receive the selected item.
	 */
	public interface PLIListener {
		public void onPLIDialogOK(String action, TextView textView, PickItem selectedItem);
        public void onPLIDialogOK(String action, LinearLayout layout, PickItem selectedItem);
    }

	/**
	 * This is static, so all instances share it. It binds only to the target fragment, with no
	 * activity fallback.
	 */
	private static PLIListener mListener;
	private String mTitle = null;
	private TextView mTextView = null;
    private LinearLayout mLayout = null;
	private String mAction = null;
	private String mItemStyle = null;
	private List<PickItem> mPickItems = null;
	private int mSelectedIndex = -1;


	@Override
	public void onAttach(Context context) {
		// This ensures our listeneer is getting bound correctly.
        super.onAttach(context);
        
        // Do this for all our dialogs
        try {
        	mListener = (PLIListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The calling fragment does not implement our listener interface
            throw new ClassCastException("Calling Fragment must implement PLIListener");
        }
	}

	public void setTitle(String title) {
		mTitle = title;
	}
	
	/**
	 * The text view and the layout are mutually exclusive. Whichever was set last decides which
	 * listener overload is called.
	 */
	public void setTextView(TextView view) {
		mTextView = view;
        mLayout = null;
	}

    public void setLayout(LinearLayout layout) {
        mLayout = layout;
        mTextView = null;
    }

	public void setItemStyle(String style) {
		mItemStyle = style;
	}
	
	public void setListAndSelectionValues(List<PickItem> list, String selected) {
        if (list == null) return;
        
		mPickItems = list;
		for (PickItem item : list) {
			item.setSelected(false);
		}
		if (selected == null) return;
		// Find & set the selected item
		for (int i = 0; i < mPickItems.size(); i++) {
			PickItem item = mPickItems.get(i);
			// Selection matches the item number, not the name. Items without an item number never
			// match.
			if (selected.equals(item.getItemNum())) {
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
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(mTitle);
        // An empty list is used so the adapter never gets null.
        if (mPickItems == null) mPickItems = new ArrayList<PickItem>();
		PickListItemAdaptor adaptor = new PickListItemAdaptor(getActivity(), mPickItems, mItemStyle);
		builder.setSingleChoiceItems(adaptor, mSelectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 'which' contains the index of the item selected
				PickItem item = mPickItems.get(which);
				LogF.d(TAG, "Selected: " + item.getName());
                // A tap on an item with stock 0 shows a toast and returns before dismiss, so the
                // dialog stays open and no listener is called.
                if (item.getStockLevel() == 0) {
                    // Out of stock, show a toast and bail-out
                    String errmsg = getString(R.string.error_code_1501, item.getName());
                    Toast.makeText(getContext(), errmsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // If neither a text view nor a layout was set, nothing is reported, but the dialog
                // still closes.
                if (mTextView != null) {
					mListener.onPLIDialogOK(mAction, mTextView, item);
                } else if (mLayout != null) {
                    mListener.onPLIDialogOK(mAction, mLayout, item);
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// User clicked Cancel (do nothing)
			}
		});

		return builder.create();
	}
}
