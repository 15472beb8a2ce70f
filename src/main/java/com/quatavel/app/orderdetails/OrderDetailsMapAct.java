/*
 * Shows the map screen for one activity number taken from the intent, and requests location
 * permission each time the screen resumes. The map fragment asks this activity, through
 * ShipmentMapFragListener, for the activity number and for whether both coarse and fine location
 * are granted. That flag is set only in onResume, so after the user answers a permission request
 * it changes at the next resume.
 */
package com.quatavel.app.orderdetails;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quatavel.app.base.BaseAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.logging.LogF;

public class OrderDetailsMapAct extends BaseAct implements OrderDetailsMapFrag.ShipmentMapFragListener
{
    private static final String TAG = "OrderDetailsMapAct";

	/**
	 * Request code passed with each permission request to identify its result.
	 */
	private static final int MY_LOCATION_REQUEST = 100;

	private Context mContext;
	private OrderDetailsMapFrag mMapFrag;
	private String mActivityNum;
    private boolean mHasLocationPermission;


    // *************************************************************************
    // * Life cycle
    // *************************************************************************

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// The application context is used for permission checks, while the rationale dialog is
		// built with the activity itself, since an AlertDialog needs an activity context.
		mContext = getApplicationContext();

		Intent intent = getIntent();
		mActivityNum = intent.getStringExtra("ActivityNum");
		if (mActivityNum == null)
		{
			LogF.e(TAG, "No activity number found in intent!");
			// finish() does not stop onCreate; super.onCreate below still runs.
			finish();
		}

		String title = getResources().getString(R.string.btn_map);
		// An optional "title" extra overrides the default map title.
		if (intent.getStringExtra("title") != null) title = intent.getStringExtra("title");
		super.onCreate(savedInstanceState, title, R.layout.order_details_map_act, R.id.shipment_map_toolbar);

		// Looked up after super.onCreate, which is given the layout that contains this fragment.
		mMapFrag = (OrderDetailsMapFrag)getSupportFragmentManager().findFragmentById(R.id.vShipmentMapFrag);
	}


    @Override
    public void onResume ()
    {
        LogF.d(TAG, "onResume");
        super.onResume();

	    // Get location permissions from user.
	    String[] reqAccessPermission =
			    {
					    Manifest.permission.ACCESS_COARSE_LOCATION,
					    Manifest.permission.ACCESS_FINE_LOCATION
			    };

	    // Both permissions must be granted; with only one granted, the flag stays false and both
	    // are requested again.
	    boolean locOk = ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
			    (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED));

	    if (locOk)
	    {
		    LogF.d(TAG, "Have location permission already");
		    mHasLocationPermission = true;
	    } else {
		    // Check if we need to give user a rationale.
		    if (ActivityCompat.shouldShowRequestPermissionRationale(
				    this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
				    ActivityCompat.shouldShowRequestPermissionRationale(
						    this, Manifest.permission.ACCESS_FINE_LOCATION))
		    {
			    // A rationale is due for at least one permission, so the request waits until OK is
			    // pressed; if the dialog is dismissed another way, nothing is requested until the
			    // next resume.
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(R.string.ts_require_location_rationale_title);
			    builder.setMessage(getResources().getString(R.string.ts_require_location_rationale_desc));
			    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
			    {
				    @Override
				    public void onClick (DialogInterface dialog, int which)
				    {
					    dialog.dismiss();
					    ActivityCompat.requestPermissions(OrderDetailsMapAct.this, reqAccessPermission, MY_LOCATION_REQUEST);
				    }
			    });
			    AlertDialog dlg = builder.create();
			    dlg.show();
		    }
		    else
		    {
			    LogF.d(TAG, "Requesting for permission");
			    ActivityCompat.requestPermissions(this, reqAccessPermission, MY_LOCATION_REQUEST);
		    }

            // Set to false on every path that requests, even while the request is still pending.
            mHasLocationPermission = false;
	    }
    }

    // *************************************************************************
    // * ShipmentMapFragListener
    // *************************************************************************

	@Override
	public String getActivityNum ()
	{
		return mActivityNum;
	}

    @Override
    public boolean hasLocationPermission()
    {
        return mHasLocationPermission;
    }

    // *************************************************************************
	// * Menu
	// *************************************************************************

	@Override
	public boolean onOptionsItemSelected (MenuItem menuItem)
	{
		// The toolbar's home button closes this screen; other items go to the superclass.
		switch (menuItem.getItemId())
		{
			case android.R.id.home:
				finish();
				break;

			default:
				return super.onOptionsItemSelected(menuItem);
		}

		return true;
	}
}
