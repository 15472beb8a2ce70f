/*
 * Shows a suggestion form and submits it to the server as a public work activity. onCreate
 * requires the ActivityCodeName and BusinessName extras and an existing business; if any is
 * missing it logs and finishes. The form's fixed name, phone and comment fields, plus any
 * configured fields from ConfigManager.doFormLayout, share mValueMap. On submit the fields are
 * checked in order and saved to the map, together with the business name and location. The map
 * becomes a WorkActivityMessage, and its request is tracked by an OpsProgressDialog. That dialog's
 * OK and error callbacks finish the activity or log the failure.
 */
package com.quatavel.app.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quatavel.app.application.QuataVelApp;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.config.ConfigLayoutTypeEnum;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import java.util.HashMap;

/**
 * Here we provide a suggestion form that users can fill out and send to us.
 *
 * A public activity will be created with this information.
 */
public class SuggestionAct extends AppCompatActivity
    implements OpsProgressDialog.OpsProgressionListener
{
  /** The class tag name. */
  private static final String TAG = "SuggestionAct";

  // Various UX elements
  private Button mSubmitBtn;
  /**
   * Name and phone are prefilled from the signed-in customer, if there is one.
   */
  private EditText mNameET, mPhoneET, mCommentsET;

  private String mActivityCodeName;
  private String mBusinessName;

  /**
   * Replaced at the end of onCreate by the map returned from doFormLayout. The click handler reads
   * the field at click time, so it uses that returned map.
   */
  private HashMap<String, FieldValue> mValueMap;

  @Override
  protected void onCreate(Bundle savedInstancesState)
  {
    super.onCreate(savedInstancesState);
    setContentView(R.layout.suggestion_act);
    Toolbar toolbar = (Toolbar)findViewById(R.id.suggestion_toolbar);
    if (toolbar != null) {
      toolbar.setTitle(R.string.ts_suggestion_btn);
      setSupportActionBar(toolbar);
    }
    ActionBar ab = getSupportActionBar();
    if (ab != null) ab.setDisplayHomeAsUpEnabled(true);

    Intent callingIntent = getIntent();

    // Calling intent must include ActivityCodeName.
    mActivityCodeName = callingIntent.getStringExtra("ActivityCodeName");
    // Each required check finishes the activity and returns before any view is wired, so the
    // submit button never exists without these values.
    if (mActivityCodeName == null) {
      LogF.e(TAG, "Missing ActivityCodeName in calling intent! Cannot show suggestion form!");
      finish();
      return;
    }

    // Calling intent must include BusinessName.
    mBusinessName = callingIntent.getStringExtra("BusinessName");
    if (mBusinessName == null) {
      LogF.e(TAG, "Missing BusinessName in calling intent! Cannot show suggestion form!");
      finish();
      return;
    }

    // Captured by the click listener to supply the latitude and longitude on submit.
    Business bus = BusinessLifecycle.getBusiness(getApplicationContext(), mBusinessName);
    if (bus == null) {
      LogF.e(TAG, "Cannot find business [" + mBusinessName + "]. Cannot show suggestion form!");
      finish();
      return;
    }

    // Passed into doFormLayout below as the starting map.
    mValueMap = new HashMap<>();

    mNameET = (EditText)findViewById(R.id.vNameET);
    mPhoneET = (EditText)findViewById(R.id.vPhoneET);
    mCommentsET = (EditText)findViewById(R.id.vCommentsET);

    mSubmitBtn = (Button)findViewById(R.id.vSubmitFeedBackBtn);
    mSubmitBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Fields are checked in the order name, phone, comments. The first empty one shows the
        // required-field error and ends the click without sending.
        String str = mNameET.getText().toString();
        if ((str == null) || (str.isEmpty())) {
          str = getString(R.string.required_field);
          mNameET.setError(str);
          return;
        }
        BaseApp.getConfigManager();
        ConfigManager.saveValue("FirstName", str, mValueMap);

        str = mPhoneET.getText().toString();
        if ((str == null) || (str.isEmpty())) {
          str = getString(R.string.required_field);
          mPhoneET.setError(str);
          return;
        }
        BaseApp.getConfigManager();
        ConfigManager.saveValue("Phone", str, mValueMap);

        str = mCommentsET.getText().toString();
        if ((str == null) || (str.isEmpty())) {
          str = getString(R.string.required_field);
          mCommentsET.setError(str);
          return;
        }
        BaseApp.getConfigManager();
        ConfigManager.saveValue("Suggestions", str, mValueMap);

        // Include current business name.
        BaseApp.getConfigManager();
        // The business name and location are added on every submit, after the user fields pass.
        ConfigManager.saveValue("BusinessName", mBusinessName, mValueMap);

        // Include the business location.
        BaseApp.getConfigManager();
        ConfigManager.saveValue("Latitude", bus.getLatitude(), mValueMap);
        BaseApp.getConfigManager();
        ConfigManager.saveValue("Longitude", bus.getLongitude(), mValueMap);

        // Build the work activity message from the collected values.
        String workActivityMsg = createActivityMessage();
        // A failed build ends the click quietly, without a request or a dialog.
        if (workActivityMsg == null) return;

        LogF.d(TAG, "data = [" + workActivityMsg + "]");

        // Send the message as a public work activity
        int requestCode = RequestManager.createPublicWorkActivity(getApplicationContext(),
                workActivityMsg);
        // The request type 10 given to the dialog is the value the two OpsProgression callbacks
        // compare against.
        new OpsProgressDialog(SuggestionAct.this, SuggestionAct.this,
            10).start(requestCode);
      }
    });

    Customer cust = QuataVelApp.getSignedInCustomer();
    // With a customer signed in, focus moves straight to the comments field, the only one left to
    // fill.
    if (cust != null) {
      mNameET.setText(cust.getFirstName());
      mPhoneET.setText(cust.getPhone());
      mCommentsET.requestFocus();
    }

    // Layout that receives the configured form fields
    LinearLayout dummyLO = (LinearLayout)findViewById(R.id.vDummyLayout);

    // Create the suggestion form.
    mValueMap = BaseApp.getConfigManager().doFormLayout(
        getApplicationContext(),
        ConfigLayoutTypeEnum.ACTIVITY_CREATE,
        getSupportFragmentManager(),
        mActivityCodeName,
        null,
        mValueMap,
        dummyLO,
        null,
        false);
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  /**
   * Create work activity message that we send to the server as a work activity.
   *
   * @return a string activity message or null if creation failed.
   */
  private String createActivityMessage()
  {
    WorkActivityMessage wam = new WorkActivityMessage();
    wam.setActivityCodeName(mActivityCodeName);
    // Marked auto-assignable with an update count of 0, and carries every collected value.
    wam.setIsAutoAssignable(1);
    wam.setUpdateCount(0);
    wam.addValueMap(mValueMap);
    return wam.build();
  }

  @Override
  public void OpsProgressionOK(int requestType, String parmString, String reqPayload)
  {
    // Only the suggestion request closes the form. The thank-you toast shows before the activity
    // finishes.
    if (requestType == 10) {
      LogF.i(TAG, "Created suggestion successfully");
      Toast.makeText(this, R.string.ts_thank_you, Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  @Override
  public void OpsProgressionError(
      int requestType, int errorCode, String errorMessage, OpsProgressDialog.OpsErrorResultEnum oere)
  {
    // A failure is only logged, so the form stays open with its values and the user can submit
    // again.
    if (requestType == 10) {
      LogF.e(TAG, "Create failed. Code [" + errorCode + "] Message [" + errorMessage + "]");
    }
  }

    /* Menu handling routines (following) */

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    LogF.d(TAG,"onOptionsSelected: [" + item.getTitle() + "]");

    int id = item.getItemId();
    // Only the home (up) button is handled, by finishing. Any other item returns false so default
    // handling applies.
    switch(id) {
      case android.R.id.home:
        finish();
        return true;
    }
    return false;
  }
}
