package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;

/**
 * Edits an address as a neighbourhood, with autocomplete, plus a street name and number. It
 * returns the combined string and, when both are known, the latitude and longitude.
 */
public class PersianAddressDialogFrag extends DialogFragment {
  private static final String TAG = "PersianAddressDialogFrag";
  /**
   * Suggestions appear once three characters have been typed.
   */
  private static final int THRESHOLD = 3;
  /**
   * The stored value is "<neighbourhood>\t,<street>", for example "A\t,B". The comma after the tab
   * is part of the format.
   */
  private static final char SEPARATOR = '\t';

  public interface PersianAddressDialogListener {
    void onAddressDialogOK(TextView textView, String value);
    void onAddressDialogOK(TextView textView, String value, String lat, String lng);
    void onAddressDialogCancel();
  }

  private static PersianAddressDialogListener mListener;
  private String  mTitle = null;
  private TextView mView = null;
  private String  mFieldValue = null;
  private AutoCompleteTextView mNeighbourhoodET = null;
  private EditText mStreetNameNumberET = null;
  private IranAddressAdaptor mAddressAdaptor= null;
  private String mLatitude = null;
  private String mLongitude = null;
  private String mPickedNeighbourhood = null;
  private String mNeighbourhood;
  private String mStreetNameNumber;
  private TextView mAddressLatLongTV;
  private AlertDialog mDialog;
  private LatLng mCurrentUserLocation;

  public PersianAddressDialogFrag() {
  }

  // Override the Fragment.onAttach() method to instantiate the PersianAddressDialogListener
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Verify that the target fragment implements the callback interface
    try {
      // Instantiate the PersianAddressDialogListener so we can send events to the target fragment
      mListener = (PersianAddressDialogListener) getTargetFragment();
    } catch (ClassCastException e) {
      // The target fragment doesn't implement the interface, throw exception
      throw new ClassCastException("Calling Fragment must implement PersianAddressDialogListener");
    }
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public void setFieldValue(String value) {
    mFieldValue = value;
  }

  public void setLatitude(String lat) { mLatitude = lat; }

  public void setLongitude(String lng) { mLongitude = lng; }

  public void setCurrentUserLocation(LatLng loc) { mCurrentUserLocation = loc; }

  public void setTextView(TextView textView) {
      mView = textView;
  }

  public String getFieldValue() {
     return mFieldValue;
  }

  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();

    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    View view = inflater.inflate(R.layout.dialog_persian_address, null);
    mNeighbourhoodET = view.findViewById(R.id.vNeighbourhoodTV);
    // mCurrentUserLocation is read only here, so setCurrentUserLocation must be called before the
    // dialog is created.
    mAddressAdaptor = new IranAddressAdaptor(getActivity(), -1, mCurrentUserLocation);
    mNeighbourhoodET.setAdapter(mAddressAdaptor);
    mNeighbourhoodET.setThreshold(THRESHOLD);
    mNeighbourhoodET.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> listView, View view, int pos, long id) {
        // The picked suggestion's coordinates stay in mLatitude and mLongitude and are sent on OK
        // while the neighbourhood text still matches the pick.
        Address addressSelected = (Address)mAddressAdaptor.getItem(pos);
        if (addressSelected == null) {
          return;
        }
        String fullAddress = IranAddressAdaptor.buildFormattedAddress(getActivity(), addressSelected);
        // Address throws IllegalStateException when it has no latitude or longitude. The
        // coordinates label is then left unchanged.
        try {
          mLatitude = String.valueOf(addressSelected.getLatitude());
          mLongitude = String.valueOf(addressSelected.getLongitude());
        } catch (IllegalStateException ise) {
          LogF.d(TAG,"No lat/long found for address [" + fullAddress + "]");
          return;
        }
        mPickedNeighbourhood = mNeighbourhoodET.getText().toString();
        LogF.d(TAG,"Selected address [" + fullAddress + "] Lat [" + mLatitude + "] Long [" + mLongitude + "]");
        // Label text is the format_lat_lng string followed by "lat,lng".
        StringBuilder sb = new StringBuilder(getActivity().getString(R.string.format_lat_lng))
                .append(mLatitude).append(',').append(mLongitude);
        mAddressLatLongTV.setText(sb.toString());
      }
    });

    mStreetNameNumberET = view.findViewById(R.id.vStreetNameNumberET);
    mAddressLatLongTV = view.findViewById(R.id.vAddressLatLongTV);

    // Stored value has the form "<neighbourhood>\t,<street name and number>"
    if (mFieldValue != null) {
      int pos = mFieldValue.indexOf(SEPARATOR);
      // pos > 0 requires a non-empty neighbourhood. A value without the tab, or one starting with
      // it, goes whole into the street field.
      if (pos > 0) {
        mNeighbourhood = mFieldValue.substring(0, pos);
        mNeighbourhoodET.setText(mNeighbourhood);
        mStreetNameNumber = mFieldValue.substring(pos + 1);
        // Everything up to and including the first comma after the tab is dropped. "A\t,12, High
        // St" gives "12, High St".
        int commaPos = mStreetNameNumber.indexOf(',');
        if (commaPos != -1) {
          mStreetNameNumber = mStreetNameNumber.substring(commaPos + 1);
        }
        mStreetNameNumberET.setText(mStreetNameNumber);
      } else {
        mStreetNameNumberET.setText(mFieldValue);
      }
    }

    builder
    .setView(view)
    // Add action buttons
    .setPositiveButton(
                  R.string.btn_ok,
                  new DialogInterface.OnClickListener() {
        // The button must be declared here so that getButton in onStart can find it.
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onClick(DialogInterface dialog, int id) {
          // Handled in onStart() below to avoid closing when hitting OK before
          // the field has had its necessary validation
        }
    }
    )
    .setNegativeButton(
            R.string.btn_cancel,
            new DialogInterface.OnClickListener() {
        @SuppressWarnings("ConstantConditions")
        public void onClick(DialogInterface dialog, int id) {
            mView = null;
            mListener.onAddressDialogCancel();
            getDialog().cancel();
            }
        }
    );

    if (mTitle != null) {
      builder.setTitle(mTitle);
    }
    mDialog = builder.create();
    return mDialog;
  }

  // Set the OK button's onClick listener in onStart rather than when creating the dialog,
  // so the dialog is only dismissed once the fields have passed validation.
  @Override
  public void onStart() {
    super.onStart();
    // A view click listener replaces AlertDialog's own handler, so the dialog stays open while
    // validation fails. It is then closed by mDialog.dismiss(). onStart runs on every start, and
    // each run installs the handler again.
    mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Editable editable = mNeighbourhoodET.getText();
        mNeighbourhood = editable.toString();
        boolean bOK = mNeighbourhood != null && !mNeighbourhood.isEmpty();
        if (!bOK) {
          mNeighbourhoodET.setError(getActivity().getString(R.string.required_field));
          return;
        }
        mNeighbourhoodET.setError(null);
        editable = mStreetNameNumberET.getText();
        mStreetNameNumber = editable.toString();
        bOK = mStreetNameNumber != null && !mStreetNameNumber.isEmpty();
        if (!bOK) {
          mStreetNameNumberET.setError(getActivity().getString(R.string.required_field));
          return;
        }
        mStreetNameNumberET.setError(null);

        // Builds the same "<neighbourhood>\t,<street>" form that onCreateDialog parses.
        String newAddress = mNeighbourhood + SEPARATOR + ',' + mStreetNameNumber;
        // Coordinates are only sent when both are set, either by setLatitude and setLongitude or
        // by picking a suggestion whose neighbourhood text is unchanged.
        if (mLatitude != null && mLongitude != null
                && (mPickedNeighbourhood == null || mPickedNeighbourhood.equals(mNeighbourhood))) {
          mListener.onAddressDialogOK(mView, newAddress, mLatitude, mLongitude);
        } else {
          mListener.onAddressDialogOK(mView, newAddress);
        }
        mDialog.dismiss();
      }
    });
  }

  private void handleOK(boolean bOK) {

  }
}
