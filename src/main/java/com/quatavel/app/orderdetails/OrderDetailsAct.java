/*
 * Hosts the order details screen inside the drawer layout. It takes the activity number, the
 * first-order flag and the meeting number and password from the launching intent, reading all of
 * them before super.onCreate is given the layout. The order details fragment reads these values
 * back through the OrderDetailsFragListener methods.
 */
package com.quatavel.app.orderdetails;

import android.content.Intent;
import android.os.Bundle;

import com.quatavel.app.base.BaseAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.logging.LogF;

public class OrderDetailsAct extends BaseAct implements OrderDetailsFrag.OrderDetailsFragListener
{
    private static final String TAG = "OrderDetailsAct";

	private String mActivityNum;
    private boolean isFirstTimeOrder;

    private String mZoomMeetingNum;
    private String mZoomMeetingPassword;


    // *************************************************************************
    // * Life cycle
    // *************************************************************************

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
        LogF.d(TAG, "Jordan: onCreate");
		Intent intent = getIntent();
		mActivityNum = intent.getStringExtra("ActivityNum");
        // Defaults to false when the extra is absent.
        isFirstTimeOrder = intent.getBooleanExtra("IsFirstTimeOrder", false);
		if (mActivityNum == null)
		{
			LogF.e(TAG, "No activity number found in intent!");
			// finish() does not return early, so the method continues and still calls
			// super.onCreate, which every Activity.onCreate must do.
			finish();
		}

        // Either value is null when its extra is missing.
        mZoomMeetingNum = intent.getStringExtra("MeetingNum");
        mZoomMeetingPassword = intent.getStringExtra("MeetingPassword");

		getResources().getString(R.string.ts_title_order_details);
		super.onCreate(savedInstanceState, "Visit Details", R.layout.order_details_act, R.id.shipment_toolbar,
                R.id.shipment_drawer_layout, R.id.shipment_nav_drawer);
	}


    // *************************************************************************
    // * OrderDetailsFragListener
    // *************************************************************************

    @Override
    public Boolean isFirstTimeOrder () {
        return isFirstTimeOrder;
    }

    @Override
    public String getActivityNum ()
	{
		return mActivityNum;
	}


    @Override
    public String getZoomMeetingNum ()
    {
        return mZoomMeetingNum;
    }

    @Override
    public String getZoomMeetingPassword ()
    {
        return mZoomMeetingPassword;
    }
}
