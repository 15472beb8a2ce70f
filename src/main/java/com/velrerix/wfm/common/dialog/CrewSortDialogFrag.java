/*
 * Lets the user choose whether crews are sorted by user ID or by average rating, and stores the
 * choice in private shared preferences under a single key. When the dialog is built, the stored
 * name decides which radio button starts checked. OK writes the new name and passes the enum to
 * the listener, which comes from the target fragment or, if there is none, the host activity. The
 * static getCrewSortFieldEnum reads the same key without showing a dialog.
 */
package com.velrerix.wfm.common.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;

@SuppressWarnings("WeakerAccess")
public class CrewSortDialogFrag extends DialogFragment {
  private static final String TAG = "CrewSortDialogFrag";

  private SharedPreferences mSettings;
  private static final String PREFS = "TetraPrefs";
  private static final String PREF_CREW_SORT_FIELD1 = "CrewSortField1";

  /**
   * The listener is static, so every instance shares it and it holds the one set by the most
   * recently attached dialog.
   */
  private static CrewSortDialogListener mListener;

  private RadioButton mUserIDRB;
  private RadioButton mUserRatingRB;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);

    // Verify that the host Activity or target Fragment implements the callback interface
    try {
      // Instantiate the CrewSortDialogListener so we can send events
      mListener = (CrewSortDialogListener) getTargetFragment();
      // Casting a null target fragment does not throw, so a missing target reaches this point and
      // falls back to the host activity.
      if (mListener == null) {
        mListener = (CrewSortDialogListener) getActivity();
      }
    } catch (ClassCastException e) {
      // The caller doesn't implement the interface - throw an exception.
      throw new ClassCastException("Calling Fragment must implement CrewSortDialogListener");
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // Get the layout inflater.
    LayoutInflater inflater = getActivity().getLayoutInflater();

    // Pass null as the parent view because it's going in the dialog layout.
    @SuppressLint("InflateParams")
    View view = inflater.inflate(R.layout.dialog_crew_sort, null);

    mUserIDRB = view.findViewById(R.id.vUserIDRB);
    mUserRatingRB = view.findViewById(R.id.vUserRankingRB);

    mSettings = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);

    // USER_ID is the default when nothing is stored. A stored name that matches neither constant
    // leaves both buttons unchecked.
    String sortField = mSettings.getString(PREF_CREW_SORT_FIELD1, CrewSortFieldEnum.USER_ID.name());
    if (sortField.equals(CrewSortFieldEnum.USER_ID.name())) {
      mUserIDRB.setChecked(true);
    } else if (sortField.equals(CrewSortFieldEnum.AVERAGE_RATING.name())) {
      mUserRatingRB.setChecked(true);
    }

    // Set the layout for the dialog.
    builder
        .setView(view)
        // Add action buttons
        .setPositiveButton(
            R.string.btn_ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor editor = mSettings.edit();

                // Any state other than the user ID button being checked saves AVERAGE_RATING,
                // including the case where neither button is checked.
                if (mUserIDRB.isChecked()) {
                  editor.putString(PREF_CREW_SORT_FIELD1, CrewSortFieldEnum.USER_ID.name());
                  mListener.onCrewSortDialogOK(CrewSortFieldEnum.USER_ID);
                } else {
                  editor.putString(PREF_CREW_SORT_FIELD1, CrewSortFieldEnum.AVERAGE_RATING.name());
                  mListener.onCrewSortDialogOK(CrewSortFieldEnum.AVERAGE_RATING);
                }
                // The listener gets the enum directly, so it does not depend on apply finishing
                // its write in the background.
                editor.apply();
                CrewSortDialogFrag.this.getDialog().dismiss();
              }
            })
        .setNegativeButton(
            R.string.btn_cancel,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                CrewSortDialogFrag.this.getDialog().cancel();
              }
            });

    builder.setTitle(R.string.dialog_sort_select);

    return builder.create();
  }

  /**
   * Constants are stored by name, so renaming one makes previously saved values fail valueOf in
   * getCrewSortFieldEnum.
   */
  public enum CrewSortFieldEnum {
    USER_ID,
    AVERAGE_RATING
  }

  /**
   * For example, a stored "AVERAGE_RATING" returns AVERAGE_RATING, a missing key returns USER_ID
   * through the default, and an unrecognised name is logged and also returns USER_ID.
   */
  public static CrewSortFieldEnum getCrewSortFieldEnum(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String name = settings.getString(PREF_CREW_SORT_FIELD1, CrewSortFieldEnum.USER_ID.name());

    CrewSortFieldEnum fieldEnum;
    try {
      fieldEnum = CrewSortFieldEnum.valueOf(name);
    } catch (IllegalArgumentException iae) {
      LogF.e(
          TAG,
          "getCrewSortFieldEnum: Invalid CrewSortFieldEnum ["
              + name
              + "]. Defaulting to "
              + "USER_ID");
      fieldEnum = CrewSortFieldEnum.USER_ID;
    }

    return fieldEnum;
  }

  public interface CrewSortDialogListener {
    void onCrewSortDialogOK(CrewSortFieldEnum sortFieldEnum);
  }
}
