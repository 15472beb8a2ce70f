package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;

/**
 * A dialog with one editable line. On OK the typed text goes to the listener together with the
 * TextView given to setTextView, which may be null.
 */
public class OneLineTextDialogFrag extends DialogFragment {
    private static final String TAG = "OneLineTextDialogFrag";

    public interface OLTDialogListener {
        void onOLTDialogOK(TextView textView, String value);
        void onOLTDialogCancel();
  }

  /**
   * Static, so all instances share one listener: whichever instance attached last.
   */
  private static OLTDialogListener mListener;
  private String  mTitle = null;
  private String  mDesc = null;
  private TextView mView = null;
  private String  mFieldValue = null;
  private EditText mEditText = null;
  /**
   * Like the other setters, setInputType only has an effect if called before onCreateDialog, which
   * reads the fields once.
   */
  private int mInputType = InputType.TYPE_CLASS_TEXT;

  public OneLineTextDialogFrag() {
  }

  // Override the Fragment.onAttach() method to instantiate the OLTDialogListener
  @Override
  public void onAttach(Context context) {
    // A cast of null succeeds, so mListener is null when no target fragment was set, and the
    // button handlers would then throw.
    super.onAttach(context);
    // Verify that the target fragment implements the callback interface
    try {
      // Instantiate the OLTDialogListener so we can send events to the target fragment
      mListener = (OLTDialogListener) getTargetFragment();
    } catch (ClassCastException e) {
        // The target fragment doesn't implement the interface, throw exception
        throw new ClassCastException("Calling Fragment must implement OLTDialogListener");
    }
  }

  public void setTitle(String title) {
     mTitle = title;
  }

  public void setDescription(String desc) {
      mDesc = desc;
  }

  public void setFieldValue(String value) {
      mFieldValue = value;
  }

  public void setTextView(TextView textView) {
        mView = textView;
  }

  public void setInputType(int type) { mInputType = type; }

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
    LogF.d(TAG, "onCreateDialog");
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();

    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    View view = inflater.inflate(R.layout.dialog_onelinetext, null);
    if (mDesc != null) {
      ((TextView) view.findViewById(R.id.dialog_field_desc)).setText(mDesc);
    }
    mEditText = view.findViewById(R.id.dialog_field_value);
    mEditText.requestFocus();
    
    if (mFieldValue != null) {
        mEditText.setText(mFieldValue);
    } 

    mEditText.setInputType(mInputType);

    builder
    .setView(view)
    // Add action buttons
    .setPositiveButton(
                  R.string.btn_ok,
                  new DialogInterface.OnClickListener() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onClick(DialogInterface dialog, int id) {
            Editable e = mEditText.getText();
            mListener.onOLTDialogOK(mView, e.toString());
            }
       }
    )
    .setNegativeButton(
            R.string.btn_cancel,
            new DialogInterface.OnClickListener() {
        @SuppressWarnings("ConstantConditions")
        public void onClick(DialogInterface dialog, int id) {
            // Drops the reference to the caller's TextView before reporting the cancel.
            mView = null;
            mListener.onOLTDialogCancel();
            getDialog().cancel();
            }
        }
    );

    if (mTitle != null) {
          builder.setTitle(mTitle);
    }

    return builder.create();
  }
}
