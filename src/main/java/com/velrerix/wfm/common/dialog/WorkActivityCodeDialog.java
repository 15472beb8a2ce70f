/*
 * Lists the form entries of one order in a dialog and reports either the name of the tapped entry,
 * as the chosen activity code, or a cancel to a listener. newInstance puts the order number into
 * the fragment arguments, and onCreate reads it back. onCreateDialog loads the entries for that
 * order and binds them to the list. The listener comes from the target fragment in onAttach and is
 * held in a static field shared by all instances.
 */
package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.FormEntryModel;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.workentry.WorkEntrySummaryAdaptor;

import java.util.ArrayList;

public class WorkActivityCodeDialog extends DialogFragment {

    private static final String TAG = "WorkActivityCodeDialog";
    private static final String ORDER_NUM = "OrderNum";

    private static WorkActivityCodeDialogListener mListener;

    private String mOrderNum;
    private ArrayList<FormEntryModel> mItems;
    private WorkEntrySummaryAdaptor mCreateSummaryAdaptor;

    public interface WorkActivityCodeDialogListener {
        public void onActivityCodeSelect(String code);
        public void onActivityCodeCancel();
    }

    /**
     * Passing the order number through arguments rather than a field lets it survive the fragment
     * being recreated by the system.
     */
    public static WorkActivityCodeDialog newInstance(String orderNum) {
        WorkActivityCodeDialog f = new WorkActivityCodeDialog();
        Bundle args = new Bundle();
        args.putString(ORDER_NUM, orderNum);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (WorkActivityCodeDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement CrewDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when built with the plain constructor, mOrderNum stays null and
        // the entry lookup receives that null.
        if (getArguments() != null) {
            mOrderNum = getArguments().getString(ORDER_NUM);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_list, null);

        // Get the adaptor
        mItems = WorkActivityCodeLifecycle.getFormEntriesForOrder(getActivity(), mOrderNum);
        mCreateSummaryAdaptor = new WorkEntrySummaryAdaptor(getActivity(), mItems);

        ListView listView = (ListView) view.findViewById(R.id.vDialogList);
        listView.setAdapter(mCreateSummaryAdaptor);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v1, final int position, long id1) {
                FormEntryModel item = mItems.get(position);
                LogF.d(TAG, "Selected activity code [" + item.getName() + "]");
                // This handler only reports the name; it does not close the dialog.
                mListener.onActivityCodeSelect(item.getName());
            }
        });

        // Set the layout for the dialog
        builder.setView(view)
            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel notifies the listener first, then cancels the dialog.
                    mListener.onActivityCodeCancel();
                    WorkActivityCodeDialog.this.getDialog().cancel();
                }
            });

        builder.setTitle(getResources().getString(R.string.dialog_activity_code_select));
        return builder.create();
    }
}
