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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;

/**
 * Edits a phone number. On OK the text goes to the listener with the TextView from setTextView.
 */
public class PhoneNumberDialogFrag extends DialogFragment {
  public interface PhoneNumberDialogListener {
     void onPhoneNumberDialogOK(TextView view, String value);
     void onPhoneNumberDialogCancel();
  }

  private static PhoneNumberDialogListener mListener;
  private String  mFieldName = null;
  private String  mDesc = null;
  private String  mFieldValue = null;
  private TextView mView = null;

  public PhoneNumberDialogFrag() {
  }

  // Override the Fragment.onAttach() method to instantiate the PhoneNumberDialogListener
  @Override
  public void onAttach(Context context) {
    // getTargetFragment may return null, and casting null succeeds, so mListener can be null when
    // no target was set.
    super.onAttach(context);
    // Verify that the target fragment implements the callback interface
    try {
      // Instantiate the PhoneNumberDialogListener so we can send events to the target fragment
        mListener = (PhoneNumberDialogListener) getTargetFragment();
    } catch (ClassCastException e) {
        // The target fragment doesn't implement the interface, throw exception
        throw new ClassCastException("Calling Fragment must implement PhoneNumberDialogListener");
    }
  }

  public void setFieldName(String fieldName) {
         mFieldName = fieldName;
  }

  public void setDescription(String desc) {
         mDesc = desc;
  }

  public void setFieldValue(String fieldValue) {
         mFieldValue = fieldValue;
  }

  public void setTextView(TextView view) {
        mView = view;
  }

  public String getFieldValue() {
         return mFieldValue;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Recreated by the system (e.g. rotation): the view set by the caller is gone, so the dialog
    // is closed instead of handing a null view to the listener on OK.
    if (savedInstanceState != null) {
      setShowsDialog(false);
      dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();

    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    View view = inflater.inflate(R.layout.dialog_phonenumber, null);
    // Description and value are optional. When null, the layout's own text is kept.
    if (mDesc != null) ((TextView)view.findViewById(R.id.dialog_field_desc)).setText(mDesc);
    if (mFieldValue != null) ((TextView)view.findViewById(R.id.dialog_field_value)).setText(mFieldValue);
    builder.setView(view)
    // Add action buttons
    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
           @SuppressWarnings("ConstantConditions")
           @Override
           public void onClick(DialogInterface dialog, int id) {
             Dialog mdialog = (Dialog) dialog;
             // The value is read back by id from the shown dialog, so dialog_field_value must be
             // an EditText. The TextView cast above also works on it.
             EditText dialogEditText = mdialog.findViewById(R.id.dialog_field_value);
             Editable e = dialogEditText.getText();
             TextView mField = mView;
             mListener.onPhoneNumberDialogOK(mField, e.toString());
           }
       }
    )
    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
               @SuppressWarnings("ConstantConditions")
               public void onClick(DialogInterface dialog, int id) {
                   // Unlike the other dialogs, mView is kept on cancel.
                   mListener.onPhoneNumberDialogCancel();
                   getDialog().cancel();
               }
           }
    );

    // The field name is used as the title.
    if (mFieldName != null) builder.setTitle(mFieldName);

    return builder.create();
  }
}
