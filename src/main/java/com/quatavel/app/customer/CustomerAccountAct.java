/*
 * Hosts CustomerAccountFrag for signing up or editing the signed-in customer's account and relays
 * its callbacks. The launching intent's extras pick one of three fragment factories: email link,
 * social media link or plain account screen, with the email link taking precedence if both flags
 * are set. The help icon opens the signup web page for new accounts and for either link flow, and
 * the profile page otherwise. When the fragment reports a save, the activity returns RESULT_OK
 * with registered set to true and finishes.
 */
package com.quatavel.app.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.base.BaseAct;
import com.quatavel.app.web.WebPageAct;
import com.quatavel.app.web.WebPageType;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.logging.LogF;

import java.util.HashMap;

public class CustomerAccountAct extends BaseAct implements CustomerAccountFrag.CustomerAccountFragListener
{
    private final static String TAG = "CustomerAccountAct";

    private Context mContext;

    /**
     * Intent extra keys read in onCreate; callers starting this activity must use these names.
     */
    public static final String NEW_ACCOUNT_PARAM = "NewAccount";
    public static final String IS_FROM_EMAIL_LINK = "IsFromEmailLink";
    public static final String EMAIL_ID = "email_id";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String IS_FROM_SOCIAL_MEDIA_LINK = "IsFromSocialMediaLink";
    public static final String federatedId = "federatedId";

    private boolean mIsNewAccount = false;
    private Toolbar mToolbar;
    private AppCompatImageView helpImage;

    /**
     * The application context is captured before the base setup and is later used to store the
     * signed-in customer. Missing boolean extras read as false, so a plain start shows the regular
     * account screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Get context for resources
        mContext = getApplicationContext();

        // Do the business stuff
        super.onCreate(savedInstanceState, getResources().getString(R.string.ts_navigation_my_account), R.layout.customer_account_act, R.id.customer_toolbar);

        // Get incoming intent
        Intent intent = getIntent();

        //
        // Get the new account param
        //
        mIsNewAccount = intent.getBooleanExtra(NEW_ACCOUNT_PARAM, false);


        //
        // Get the email param for EMAIL LINKS
        //
        boolean isFromEmailLink = intent.getBooleanExtra(IS_FROM_EMAIL_LINK, false);

        //
        // Get the social media param SOCIAL MEDIA LINKS
        //
        boolean isFromSocialMediaLink = intent.getBooleanExtra(IS_FROM_SOCIAL_MEDIA_LINK, false);


        String emailId = intent.getStringExtra(EMAIL_ID);
        String phoneNumber = intent.getStringExtra(PHONE_NUMBER);
        // The local federatedId hides the constant of the same name, so the key is reached through
        // the class name.
        String federatedId = intent.getStringExtra(CustomerAccountAct.federatedId);
        // Get hold of the toolbar
        mToolbar = findViewById(R.id.customer_toolbar);

        helpImage = findViewById(R.id.helpImage);
        helpImage.setOnClickListener(view -> {
            // Any of the three flags selects the signup page; the lambda uses the values read in
            // onCreate.
            if(mIsNewAccount || isFromEmailLink || isFromSocialMediaLink)
                startActivity(WebPageAct.getIntent(CustomerAccountAct.this, WebPageType.signup));
            else
                startActivity(WebPageAct.getIntent(CustomerAccountAct.this, WebPageType.profile));
        });

        // Create the account frag with signedIn customer account if we have one
        CustomerAccountFrag frag;
        // Null email or phone extras become empty strings before being passed to the fragment.
        if (isFromEmailLink) {
            if (emailId == null) {
                emailId = "";
            }
            if (phoneNumber == null) {
                phoneNumber = "";
            }
            frag = CustomerAccountFrag.newInstanceEmailLink(QuataVelApp.getSignedInCustomer(), mIsNewAccount, true, emailId, phoneNumber);
        }
        else if(isFromSocialMediaLink){

            if (emailId == null) {
                emailId = "";
            }

            // The social media case does the same, with the federated id in place of the phone
            // number.
            if(federatedId == null)
                federatedId = "";

            frag = CustomerAccountFrag.newInstance(QuataVelApp.getSignedInCustomer(), mIsNewAccount, true,
                emailId, federatedId);
        }
        else {
            // Without either link flag, only the customer and the new-account flag are passed.
            frag = CustomerAccountFrag.newInstance(QuataVelApp.getSignedInCustomer(), mIsNewAccount);
        }


        // Set up the frag manager
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.add(R.id.customer_container, frag);
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        trans.commit();
    }

    @Override
    public HashMap<String, FieldValue> getSavedValues() {
        // Supplies no saved values to the fragment.
        return null;
    }

    @Override
    public void onCustomerAccountSave()
    {
        //
        // Return the registered flag to the calling activity
        //
        Intent intent = new Intent();
        // The result intent carries registered set to true for the activity that started this one
        // for a result.
        intent.putExtra("registered", true);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void setSignedInCustomer(Customer signedInCustomer) {
        //
        // Set signed in
        //
        QuataVelApp.setSignedInCustomer(mContext, signedInCustomer);
    }


    @Override
    public void setTitle(String title)
    {
        // Skips the call if the toolbar was not found in the layout.
        if (mToolbar != null)
            mToolbar.setTitle(title);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        LogF.d(TAG, "onOptionsSelected: [" + item.getTitle() + "]");

        // Respond to the action bar's Up/Home button
        switch (item.getItemId())
        {
            // Up/Home closes the activity; other items return false so they are left to default
            // handling.
            case android.R.id.home:
                finish();
                return true;
        }

        return false;
    }
}
