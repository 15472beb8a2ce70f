/*
 * Shows a business's home screen: its address, a dial button, an optional suggestion button and a
 * Google Map marker at its coordinates. onCreate reads the business name from the intent, loads
 * the Business entity, wires up the widgets and requests the map last. onMapReady then places the
 * marker and moves the camera. The activity forwards its onResume, onPause and onDestroy calls to
 * the MapView, each guarded because the view is bound only when the business loads.
 */
package com.quatavel.app.orderflow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quatavel.app.base.BaseAct;
import com.quatavel.app.suggestion.SuggestionAct;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.dialog.PhoneNumberChooserDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.logging.LogF;

public class OrderHomeAct extends BaseAct
        implements OnMapReadyCallback, PhoneNumberChooserDialogFrag.PhoneNumberChooserListenerFrag
{
    private static final String TAG = "OrderHomeAct";
    /**
     * These keys are used both to read the incoming intent and to build the intent sent to
     * SuggestionAct.
     */
    private static final String BUSINESS_PARAM = "BusinessName";
    private static final String ACTIVITY_CODE_PARAM = "ActivityCodeName";

    private String mBusinessName;
    private Business mBusiness;
    private BusinessModelEnum mBusinessModel;

    /**
     * Stays null if the business lookup fails, which is why the lifecycle forwarding methods check
     * it.
     */
    private MapView mMapView;
    private TextView mAddressTV;
    private Button mPhoneBtn;
    private Button mSuggestionBtn;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mContext = getApplicationContext();

        Intent intent = getIntent();
        mBusinessName = intent.getStringExtra(BUSINESS_PARAM);

        if (mBusinessName == null)
        {
            LogF.e(TAG, "Business name not found in intent!");
            this.finish();
        }

        // The business name doubles as the screen title.
        super.onCreate(savedInstanceState, mBusinessName, R.layout.order_home_act, R.id.order_home_toolbar);

        mBusiness = BusinessLifecycle.getBusiness(mContext, mBusinessName);
        // When the entity is missing, a toast is shown and onCreate returns before any view is
        // bound or the map is requested, so onMapReady never runs.
        if (mBusiness == null)
        {
            String msg = "Cannot find business entity [" + mBusinessName + "]";
            LogF.e(TAG, msg);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        mBusinessModel = mBusiness.getBusinessModelEnum();
        LogF.d(TAG, "Business model [" + mBusinessModel.name() + "] Business [" + mBusinessName + "]");

        mMapView = findViewById(R.id.vBusinessMapView);
        // A MapView needs the activity's onCreate forwarded with the saved state before it is
        // used.
        mMapView.onCreate(savedInstanceState);

        mAddressTV = findViewById(R.id.vBusinessAddressTV);
        mPhoneBtn = findViewById(R.id.vBusinessPhoneBtn);
        mSuggestionBtn = findViewById(R.id.vSuggestionBtn);

        mAddressTV.setText(mBusiness.getAddress());

        boolean phoneCapability = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device has no voice radio, so dialing is pointless and the
        // button is hidden.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
        {
            phoneCapability = false;
            LogF.i(TAG, "No phone capability detected.");
        }

        if (mBusiness.getPhone() != null && phoneCapability)
        {
            String[] phoneNumbers = PhoneNumberChooserDialogFrag.getPhoneNumbers(mBusiness.getPhone());
            // A null or empty result from splitting the phone field hides the button just as a
            // missing phone does.
            if (phoneNumbers != null && phoneNumbers.length > 0)
            {
                final String[] numbers = phoneNumbers;
                // The button label always shows the first number, trimmed.
                final String mainNumber = phoneNumbers[0].trim();    //For now, just take the first number (main number)
                mPhoneBtn.setText(mainNumber);
                mPhoneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With exactly one number the dialer opens directly. Otherwise the chooser
                        // dialog gets the raw phone field, and this activity, as its listener,
                        // dials the chosen number in onChoosePhoneNumber.
                        if (numbers.length == 1)    //If there is only one number, just go direct
                        {
                            onChoosePhoneNumber(mainNumber);
                        }
                        else
                        {
                            PhoneNumberChooserDialogFrag phoneNumberChooserDialogFrag = new PhoneNumberChooserDialogFrag();
                            phoneNumberChooserDialogFrag.setPhoneNumbers(mBusiness.getPhone());
                            phoneNumberChooserDialogFrag.show(getSupportFragmentManager(), "PhoneNumberChooserDialogFrag");
                        }
                    }
                });
            }
            else
            {
                mPhoneBtn.setVisibility(View.GONE);
            }
        }
        else
        {
            mPhoneBtn.setVisibility(View.GONE);
        }

        final WorkActivityCode suggestionCode = WorkActivityCodeLifecycle.getSuggestionWorkActivityCodeForBusiness(mContext, mBusinessName);

        // The button appears only for businesses that have a suggestion activity code configured.
        if (suggestionCode == null)
        {
            LogF.d(TAG, "There is no suggestion activity code configured for business [" + mBusinessName + "]");
            mSuggestionBtn.setVisibility(View.GONE);
        }
        else
        {
            mSuggestionBtn.setVisibility(View.VISIBLE);
            mSuggestionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogF.d(TAG, "Suggestion activity code [" + suggestionCode.getName() + "]");
                    Intent intent = new Intent(mContext, SuggestionAct.class);
                    // CLEAR_TOP reuses an existing SuggestionAct on the stack by clearing whatever
                    // sits above it. The code name and the business name are passed so the
                    // suggestion screen knows its context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(ACTIVITY_CODE_PARAM, suggestionCode.getName());
                    intent.putExtra(BUSINESS_PARAM, mBusinessName);
                    startActivity(intent);
                }
            });
        }

        // Requested only after every view is bound. The callback arrives later on the main thread.
        mMapView.getMapAsync(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Null when onCreate returned early because the business was missing.
        if (mMapView != null)
        {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause()
    {
        // Forwarded before super.onPause, the reverse of onResume, so the map pauses while the
        // activity is still in its resumed state.
        if (mMapView != null)
        {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        if (mMapView != null)
        {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Without both coordinates the map is left at its default view with no marker.
        if (mBusiness.getLatitude() == null || mBusiness.getLongitude() == null)
        {
            return;
        }

        try
        {
            Double latitude = Double.parseDouble(mBusiness.getLatitude());
            Double longitude = Double.parseDouble(mBusiness.getLongitude());

            LatLng businessLocation = new LatLng(latitude, longitude);

            googleMap.addMarker(new MarkerOptions()
                    .title(mBusinessName)
                    .snippet(mBusiness.getAddress())
                    .position(businessLocation));

            // The zoom is six levels below the map's maximum. For example, a maximum of 21 gives a
            // zoom of 15.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(businessLocation, googleMap.getMaxZoomLevel() - 6);
            googleMap.moveCamera(cameraUpdate);
        }
        catch (NumberFormatException ex)
        {
            // Unparseable coordinates leave the map without a marker. The raw values are logged.
            LogF.e(TAG, "Business [" + mBusinessName + "] has invalid lat/long: " + mBusiness.getLatitude() + ", " + mBusiness.getLongitude());
        }

    }

    @Override
    public void onChoosePhoneNumber(String phoneNumber)
    {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        // resolveActivity returns null when no installed app handles dialing. Checking it avoids
        // an ActivityNotFoundException from startActivity.
        if (intent.resolveActivity(getPackageManager()) != null)
        {
            startActivity(intent);
        }
        else
        {
            LogF.w(TAG, "No activity available to handle intent ACTION_DIAL");
        }
    }
}
