package com.velrerix.wfm.common.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.logging.LogF;

import java.util.List;

/**
 * List dialog for picking a crew member for a given TextView. That view comes back to the target
 * fragment with the chosen user ID and name. setCrews and setTargetView must be called before the
 * dialog is built, because onCreateDialog reads both directly.
 */
public class CrewDialog extends DialogFragment {

  private static final String TAG = "CrewDialog";

  // interface used for communication with the target fragment

  public interface CrewDialogListener {
    void onCrewDialogSelect(TextView textView, String userID, String name);

    void onCrewDialogCancel();
  }

  // data
  private List<Crew> mCrewItems;
  private boolean mShowSupervisors = false;
  private TextView mTargetView;

  // Listener that receives the selected Crew
  private static CrewDialogListener mListener;

  public CrewDialog() {
    mShowSupervisors = false;
  }

  public void setTargetView(TextView targetView) {
    mTargetView = targetView;
  }

  public void setShowSupervisors(boolean flag) {
    mShowSupervisors = flag;
  }

  /**
   * The target fragment receives the results. Casting a null target does not throw, so with no
   * target set the listener is null.
   */
  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);

    // Verify that the target Fragment implements the callback interface
    try {
      // Instantiate the CrewDialogListener so we can send events to the host
      mListener = (CrewDialogListener) getTargetFragment();
    } catch (ClassCastException e) {
      // The target fragment doesn't implement the interface - throw an exception.
      throw new ClassCastException("Calling Fragment must implement CrewDialogListener");
    }
  }

  public void setCrews(List<Crew> crewItems) {
    mCrewItems = crewItems;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Recreated by the system (e.g. rotation): the crews and the view set by the caller are gone,
    // so the dialog is closed instead of being built on a null list.
    if (savedInstanceState != null) {
      setShowsDialog(false);
      dismiss();
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = this.getActivity().getLayoutInflater();

    // Pass null as the parent view because it's going in the dialog layout
    @SuppressLint("InflateParams")
    View view = inflater.inflate(R.layout.dialog_list, null);

    CrewSummaryAdaptor adaptor = new CrewSummaryAdaptor(getActivity(), mCrewItems);
    adaptor.setShowDivider(false);

    ListView listview = view.findViewById(R.id.vDialogList);
    listview.setAdapter(adaptor);

    listview.setOnItemClickListener(
        (parent, v, position, id) -> {
          // position indexes mCrewItems directly, so the adaptor rows must follow that list one to
          // one.
          Crew crewItem = mCrewItems.get(position);
          LogF.d(TAG, "Selected user name [" + crewItem.getName() + "]");
          mListener.onCrewDialogSelect(mTargetView, crewItem.getUserID(), crewItem.getName());
          CrewDialog.this.getDialog().dismiss();
        });

    // Set the layout for the dialog
    builder.setView(view)
        // Add action buttons
        .setNegativeButton(
            R.string.btn_cancel,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                // The listener hears of a cancel only from this button. Back or an outside tap
                // cancels the dialog without calling onCrewDialogCancel.
                mListener.onCrewDialogCancel();
                CrewDialog.this.getDialog().cancel();
              }
            });

    // Supervisor mode changes only the title; the list shown is the same.
    if (mShowSupervisors) {
      builder.setTitle(getResources().getString(R.string.dialog_supervisor_select));
    } else {
      builder.setTitle(getResources().getString(R.string.dialog_crew_select));
    }

    return builder.create();
  }
}
