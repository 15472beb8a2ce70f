/*
 * Hosts the order-confirmation screen and supplies its fragment with data through the
 * ConfirmFragListener getters. It reads the activity number, business name and pay-later flag from
 * the launching intent, then loads the business entity and its model through BusinessLifecycle.
 * All of this happens before the base class's onCreate builds the layout. The action bar's up
 * arrow is hidden, a help icon opens a web page, and the home item returns to CardHomeAct.
 */
package com.quatavel.app.orderflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;

import com.quatavel.app.base.BaseAct;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.web.WebPageAct;
import com.quatavel.app.web.WebPageType;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.logging.LogF;

public class OrderConfirmAct extends BaseAct
        implements OrderConfirmFragment.ConfirmFragListener
{
    private static final String TAG = "OrderConfirmAct";

    private BusinessModelEnum mBusinessModel;

    private Business mBusiness;
    private String mBusinessName;
    /**
     * Static, so one value is shared by every instance of this activity and outlives any single
     * one; each onCreate overwrites it from the intent.
     */
    private static String mActivityNum;
    private Context mContext;
    /**
     * Stays false unless the intent carries a "PayLater" extra set to true.
     */
    private boolean mPayLater = false;
    private AppCompatImageView helpImage;

    @Override
    protected void
    onCreate(Bundle savedInstanceState)
    {
        mContext = getApplicationContext();

        Intent intent = getIntent();

        mActivityNum = intent.getStringExtra("ActivityNum");
        // The fragment shows this number as the tracking number and passes it on to the details
        // screen, so a missing extra ends the activity.
        if (mActivityNum == null)
        {
            LogF.e(TAG, "No activity number found in intent!");
            this.finish();
        }

        mBusinessName = intent.getStringExtra("BusinessName");
        LogF.d(TAG, "BusinessName [" + mBusinessName + "]");

        // The entity and its model are looked up separately by the same name; getBusinessModel is
        // what the fragment uses to pick its layout.
        mBusiness = BusinessLifecycle.getBusiness(mContext, mBusinessName);

        //get business model
        mBusinessModel = BusinessLifecycle.getBusinessModel(mContext, mBusinessName);

        mPayLater = intent.getBooleanExtra("PayLater", false);

        // Runs only after the fields above are filled. It passes the confirmation title, the
        // layout and the toolbar id to the base class.
        super.onCreate(savedInstanceState, getResources().getString(R.string.ts_title_order_confirm), R.layout.order_confirm_act, R.id.order_confirm_toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            // The arrow is hidden, but a delivered android.R.id.home item is still handled in
            // onOptionsItemSelected.
            ab.setDisplayHomeAsUpEnabled(false);
        }

        helpImage = findViewById(R.id.helpImage);
        helpImage.setOnClickListener(v -> startActivity(WebPageAct.getIntent(this, WebPageType.visitthankyou)));
    }

    @Override
    public boolean
    onOptionsItemSelected(MenuItem item)
    {
        LogF.d(TAG, "onOptionsItemSelected");
        switch (item.getItemId())
        {
            // CLEAR_TOP removes any activities stacked above an existing CardHomeAct; finishing
            // this one keeps it off the back stack.
            case android.R.id.home:
                Intent intent = new Intent(getApplicationContext(), CardHomeAct.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
        }
        // Any other item is reported as not consumed.
        return false;
    }

    @Override
    public String
    getActivityNum()
    {
        return mActivityNum;
    }

    /**
     * Left empty because the fragment calls this from onAttach, and the title was already given to
     * the base class in onCreate.
     */
    @Override
    public void setTitle(String txt) { }

    @Override
    public Business getBusiness() {return mBusiness;}

    @Override
    public boolean getPayLater() {return mPayLater;}

    @Override
    public BusinessModelEnum getBusinessModel() {return mBusinessModel;}
}
