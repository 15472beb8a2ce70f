/*
 * Hosts a place-picker screen. Callers build the launching Intent with one of the static factory
 * methods, which store the title, the optional coordinates, the business name and the style names
 * as string extras. onCreate reads these back and turns the style names into enum values, falling
 * back to DEFAULT. When either coordinate is missing it asks GpsManager for a last known position,
 * then places a PlacePickerFrag built from all of this into the container view. onResume checks
 * coarse and fine location permission on each resume and requests both, showing a rationale dialog
 * first when the platform asks for one.
 */
package com.quatavel.app.placepicker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatavel.app.logic.GpsManager;
import com.google.android.gms.maps.model.LatLng;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.placepicker.PlacePickerFrag;

public class PlacePickerAct extends AppCompatActivity {

    private static final String TAG = "PlacePickerAct";

    /**
     * Extra keys shared by the factory methods and onCreate; a key spelled differently on one side
     * is simply read back as null.
     */
    private static final String TITLE_PARAM = "Title";
    private static final String LATITUDE_PARAM = "Latitude";
    private static final String LONGITUDE_PARAM = "Longitude";
    private static final String BUSINESS_PARAM = "BusinessName";
    private static final String PICKER_STYLE_PARAM = "PickerStyle";
    private static final String ICON_STYLE_PARAM = "IconStyle";
    /**
     * Request code tagging the coarse-plus-fine location request made from onResume and from the
     * rationale dialog's OK button.
     */
    private static final int MY_LOCATION_REQUEST = 100;

    /**
     * Application context captured in onCreate; onResume uses it for the permission checks, and it
     * is already set by then because onCreate runs first.
     */
    private Context mContext;
    private Toolbar mToolbar;
    /**
     * Start coordinates stay strings, as they arrive in the extras; they may be replaced by the
     * last known location or stay null when neither source has one.
     */
    private String mLatitude;
    private String mLongitude;
    private String mBusinessName;
    /**
     * Both styles start at DEFAULT, so a missing extra keeps the default without any further code.
     */
    private PlacePickerFrag.PlacePickerStyle mPickerStyle = PlacePickerFrag.PlacePickerStyle.DEFAULT;
    private PlacePickerFrag.PickerIconStyle mIconStyle = PlacePickerFrag.PickerIconStyle.DEFAULT;

    /**
     * Returns null after logging when title is null, so callers must check the result before
     * starting it. Null coordinates are left out, which makes onCreate fall back to the device's
     * last known location.
     */
    public static Intent createPlacePickerIntent(Activity activity, String title, String latitude, String longitude) {
        Intent placePickerIntent = new Intent(activity, PlacePickerAct.class);
        if (title == null) {
            LogF.e (TAG, "Missing title!");
            return null;
        }
        placePickerIntent.putExtra(TITLE_PARAM, title);
        if (latitude != null) {
            placePickerIntent.putExtra(LATITUDE_PARAM, latitude);
        }
        if (longitude != null) {
            placePickerIntent.putExtra(LONGITUDE_PARAM, longitude);
        }
        return placePickerIntent;
    }

    /**
     * Same as the four-argument factory, plus business name and styles. Enums travel by name(),
     * e.g. PlacePickerStyle.DEFAULT becomes the string "DEFAULT", which onCreate turns back with
     * valueOf.
     */
    public static Intent createPlacePickerIntent(Activity activity, String title, String latitude, String longitude,
                                                 String businessName, PlacePickerFrag.PlacePickerStyle pickerStyle, PlacePickerFrag.PickerIconStyle iconStyle) {
        Intent placePickerIntent = new Intent(activity, PlacePickerAct.class);
        if (title == null) {
            LogF.e (TAG, "Missing title!");
            return null;
        }
        placePickerIntent.putExtra(TITLE_PARAM, title);
        if (latitude != null) {
            placePickerIntent.putExtra(LATITUDE_PARAM, latitude);
        }
        if (longitude != null) {
            placePickerIntent.putExtra(LONGITUDE_PARAM, longitude);
        }
        if (businessName != null) {
            placePickerIntent.putExtra(BUSINESS_PARAM, businessName);
        }
        if (pickerStyle != null) {
            placePickerIntent.putExtra(PICKER_STYLE_PARAM, pickerStyle.name());
        }
        if (iconStyle != null) {
            placePickerIntent.putExtra(ICON_STYLE_PARAM, iconStyle.name());
        }
        return placePickerIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_picker_act);
        mContext = getApplicationContext();

        // Title is handed to the toolbar exactly as received, null included if the intent was
        // built without a factory.
        String title = getIntent().getStringExtra(TITLE_PARAM);
        mLatitude = getIntent().getStringExtra(LATITUDE_PARAM);
        mLongitude = getIntent().getStringExtra(LONGITUDE_PARAM);
        mBusinessName = getIntent().getStringExtra(BUSINESS_PARAM);

        // optional fields
        String pickerStyleStr = getIntent().getStringExtra(PICKER_STYLE_PARAM);
        // valueOf throws IllegalArgumentException for a name that matches no constant; the catch
        // logs it and keeps DEFAULT instead of crashing the screen.
        if (pickerStyleStr != null) {
            try {
                mPickerStyle = PlacePickerFrag.PlacePickerStyle.valueOf(pickerStyleStr);
            } catch(IllegalArgumentException e) {
                LogF.e (TAG, "Invalid picker style [" + pickerStyleStr + "]. Using default.");
                mPickerStyle = PlacePickerFrag.PlacePickerStyle.DEFAULT;
            }
        }

        String iconStyleStr = getIntent().getStringExtra(ICON_STYLE_PARAM);
        if (iconStyleStr != null) {
            try {
                mIconStyle = PlacePickerFrag.PickerIconStyle.valueOf(iconStyleStr);
            } catch(IllegalArgumentException e) {
                LogF.e (TAG, "Invalid icon style [" + iconStyleStr + "]. Using default.");
                mIconStyle = PlacePickerFrag.PickerIconStyle.DEFAULT;
            }
        }

        // The toolbar from the layout becomes the action bar, carrying the title read above.
        mToolbar = (Toolbar)findViewById(R.id.place_picker_toolbar);
        mToolbar.setTitle(title);
        setSupportActionBar(mToolbar);

        // Enabling the up navigation
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar may return null; the up arrow is enabled only when a bar exists, and
        // its taps arrive in onOptionsItemSelected as android.R.id.home.
        if (ab != null) {
            ab.setDisplayUseLogoEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Figure out default start coordinate. If we weren't handed one, try to get the last location.
        if (mLatitude == null || mLongitude == null) {
            // Reached when either coordinate is missing. For example, a latitude passed without a
            // longitude is overwritten when a last location exists. When getCurrentLatLng gives
            // null, both values stay as they were, possibly one null, and go to the fragment
            // unchanged.
            GpsManager gpsManager = GpsManager.getInstance(this);
            gpsManager.startLastLocation();
            LatLng lastLocation = gpsManager.getCurrentLatLng();
            if (lastLocation != null) {
                mLatitude = String.valueOf(lastLocation.latitude);
                mLongitude = String.valueOf(lastLocation.longitude);
            }
        }

        // replace swaps out whatever is in the container, so after a recreation the fragment is
        // rebuilt from the intent extras rather than kept.
        FragmentManager fm = getSupportFragmentManager();
        PlacePickerFrag fragment = PlacePickerFrag.newInstance(mLatitude, mLongitude, mBusinessName, mPickerStyle, mIconStyle);
        FragmentTransaction trans = fm.beginTransaction();
        trans.replace(R.id.place_picker_container, fragment);
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.commit();
    }


    @Override
    public void onResume() {
        LogF.d(TAG, "onResume");
        super.onResume();

        // Both permissions must be granted; if only coarse is held, the request below is made
        // again for both together.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // We have coarse and fine location permissions
            LogF.d (TAG, "Have location permission already");

        } else {
            // This branch shows the explanation first and requests the permission once it is
            // dismissed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show an explanation as a dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.ts_require_location_rationale_title);
                builder.setMessage(getResources().getString(R.string.ts_require_location_rationale_desc));
                // The system request is made only from the OK button, after the dialog is
                // dismissed, so the user reads the rationale before the system prompt appears.
                builder.setPositiveButton(R.string.btn_ok,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(PlacePickerAct.this, new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION },
                                MY_LOCATION_REQUEST);
                    }
                });
                AlertDialog explanation = builder.create();
                explanation.show();
            } else {
                LogF.d (TAG, "Requesting for permission");
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION },
                        MY_LOCATION_REQUEST);
            }
        }
    }

    /**
     * Delegates to the superclass unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogF.d (TAG, "onOptionsSelected: [" + item.getTitle() + "]");
        // Only the up arrow is handled, and it finishes this activity instead of navigating to a
        // parent. Any other item returns false, leaving it unhandled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

}
