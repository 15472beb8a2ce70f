/*
 * Shows up to four phone numbers, taken from one comma-separated string, as buttons and reports
 * the tapped number to a listener found at attach time. The caller sets the string with
 * setPhoneNumbers before the dialog is created. onCreateDialog hides all four buttons, then fills
 * and reveals one button per entry in order. The listener sits in a static field, so every
 * instance calls the listener of whichever instance attached most recently.
 */
package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;

public class PhoneNumberChooserDialogFrag extends DialogFragment {
  private static final String TAG = "PhoneNumberChooserDialogFrag";

  public interface PhoneNumberChooserListenerFrag {
     void onChoosePhoneNumber(String number);

  }

  private static PhoneNumberChooserListenerFrag mListener;

  private String  mFieldValue = null;
  private Button mNumber1Btn;
  private Button mNumber2Btn;
  private Button mNumber3Btn;
  private Button mNumber4Btn;

  public PhoneNumberChooserDialogFrag() {
  }

  // Override the Fragment.onAttach() method to instantiate the PhoneNumberChooserListenerFrag
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Verify that the target fragment (or host activity) implements the callback interface
    try {
      // Instantiate the PhoneNumberChooserListenerFrag so we can send events to the caller
        mListener = (PhoneNumberChooserListenerFrag) getTargetFragment();
        // A target fragment takes precedence, and the host context is cast only when no target is
        // set; a context that does not implement the interface raises the ClassCastException
        // below.
        if (mListener == null)
            mListener = (PhoneNumberChooserListenerFrag)context; // if was called from an Activity then the fragment will be null
        LogF.d(TAG, "mListener " + mListener);
    } catch (ClassCastException e) {
        // The caller doesn't implement the interface, throw exception
        throw new ClassCastException("Calling Fragment must implement PhoneNumberChooserListenerFrag");
    }
  }

  public void setPhoneNumbers(String fieldValue) {
         mFieldValue = fieldValue;
  }

   /**
    * Counts entries the same way the dialog splits them: "111,222,333" gives 3, and because
    * String.split drops trailing empty entries, "111,222," gives 2, while null gives 0.
    */
   public static int getNumberofPhoneNumbers(String numbers) {
    if (numbers == null) {
      return 0;
    }
    String[] aNumbers = numbers.split(",");
    return aNumbers.length;
  }

  // return a string array - if splitting numbers into a string array is required.
  public static String[] getPhoneNumbers(String numbers) {
        // Returns null rather than an empty array for null input, so callers must check the result
        // before indexing it.
        if (numbers == null) {
              return null;
        }
        String[] aNumbers = numbers.split(",");
          LogF.d(TAG, "Found " + aNumbers.length + " numbers");
        return aNumbers;
  }

  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();

    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    View view = inflater.inflate(R.layout.dialog_phone_number_chooser, null);
    mNumber1Btn = view.findViewById(R.id.vPhoneNumber1Btn);
    // Every button starts hidden so that only slots holding a number appear. The click handler
    // sends the button's tag, which is the trimmed number, and does not dismiss the dialog itself.
    mNumber1Btn.setVisibility(View.GONE);
    mNumber1Btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mListener.onChoosePhoneNumber((String)view.getTag());
      }
    });
    mNumber2Btn = view.findViewById(R.id.vPhoneNumber2Btn);
    mNumber2Btn.setVisibility(View.GONE);
    mNumber2Btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mListener.onChoosePhoneNumber((String)view.getTag());
      }
    });
    mNumber3Btn = view.findViewById(R.id.vPhoneNumber3Btn);
    mNumber3Btn.setVisibility(View.GONE);
    mNumber3Btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mListener.onChoosePhoneNumber((String)view.getTag());
      }
    });
    mNumber4Btn = view.findViewById(R.id.vPhoneNumber4Btn);
    mNumber4Btn.setVisibility(View.GONE);
    mNumber4Btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mListener.onChoosePhoneNumber((String)view.getTag());
      }
    });

    if (mFieldValue != null) {
      // Numbers are stored as a string of comma separated values
      String[] aNumbers = mFieldValue.split(",");
      LogF.d(TAG, "Found " + aNumbers.length + " numbers");
      // Entries past the fourth are ignored because only four buttons exist. For " 111, 222" the
      // first two buttons show "111" and "222", and the other two stay hidden.
      for (int i=0;i < aNumbers.length && i < 4;i++) {
        String num = aNumbers[i].trim();
          switch (i) {
          case 0:
            mNumber1Btn.setText(num);
            // The click handler passes the tag to the listener, not the displayed text, so the
            // text and the tag have to be set together.
            mNumber1Btn.setTag(num);
            mNumber1Btn.setVisibility(View.VISIBLE);
              break;
          case 1:
            mNumber2Btn.setText(num);
            mNumber2Btn.setTag(num);
            mNumber2Btn.setVisibility(View.VISIBLE);
              break;
          case 2:
            mNumber3Btn.setText(num);
            mNumber3Btn.setTag(num);
            mNumber3Btn.setVisibility(View.VISIBLE);
            break;
            case 3:
            mNumber4Btn.setText(num);
            mNumber4Btn.setTag(num);
            mNumber4Btn.setVisibility(View.VISIBLE);
            break;
          }
      }
    }

    builder
    .setView(view)
    .setNegativeButton(
            R.string.btn_cancel,
            new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            // Cancel only closes the dialog; unlike a number tap, it sends nothing to the
            // listener.
            getDialog().cancel();
            }
        }
    );

    builder.setTitle(R.string.dialog_select_a_phone_number);

    return builder.create();
  }
}
