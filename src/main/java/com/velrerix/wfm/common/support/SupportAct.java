/*
 * Runs a support-ticket form. onCreate checks that the logged-in user exists and that the app type
 * maps to a ticket activity code, then wires the form, prefills name and phone, and starts
 * SupportSkillTask. That task fetches the support business's skills, turns them into pick items
 * and a name-to-skill map, and builds mValueMap headlessly from the activity-create layout for the
 * chosen code. Picking a category records the skill number. Submit validates the four fields,
 * writes them plus user, business and location values into mValueMap, builds a work activity
 * message and hands its request id to an OpsProgressDialog, whose success callback thanks the user
 * and closes the screen.
 */
package com.velrerix.wfm.common.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.config.ConfigLayoutTypeEnum;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Skill;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.SkillsParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.LocalizationHelper;
import com.velrerix.wfm.common.util.UriHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Support form. The user enters name, phone, an issue category and a description.
 * <ul>
 *   <li>The categories are the skills of the support business, loaded in the background.</li>
 *   <li>The config management layout system is used headlessly to capture the support data values.</li>
 *   <li>A latitude and longitude (the user's, or else one of the user's businesses) is attached.</li>
 *   <li>The data is submitted as a new work activity (the support ticket).</li>
 * </ul>
 */
public class SupportAct extends AppCompatActivity implements PickListDialogFrag.PLDialogListener, OpsProgressDialog.OpsProgressionListener {

    private static final String TAG = "SupportAct";

    // Request code of the create-activity operation
    private static final int CREATE_ACTIVITY = 10;

    /**
     * Builds the intent that opens this screen; FLAG_ACTIVITY_CLEAR_TOP makes Android close any
     * activities above an existing SupportAct in the task instead of stacking another copy on top
     * of them.
     */
    public static Intent createIntent(Context ctx) {
        Intent intent = new Intent(ctx, SupportAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Business whose skills supply the issue categories and whose name is sent as BusinessName; it
     * is also looked up for the administrator location fallback at submit.
     */
    private static final String SUPPORT_BUSINESS_NAME = "Tetra Mobile Systems";
    /**
     * Activity code for the DA app type; the code chosen in onCreate names the work activity that
     * gets created and selects the headless layout used to build mValueMap.
     */
    private static final String TB_SUPPORT_ACTIVITY_CODE_NAME = "Findee Base Issue";
    /**
     * Activity code shared by the MA and DTP app types.
     */
    private static final String TF_SUPPORT_ACTIVITY_CODE_NAME = "Findee Crew Issue";
    private static final String USER_ID_PARAM = "UserID";
    private static final String TS_SUPPORT_ACTIVITY_CODE_NAME = "Findee Issue";

    private String mBusinessName;
    private String mActivityCodeName;
    private EditText mNameET;
    private EditText mPhoneET;
    private EditText mCategoryTV;
    private EditText mCommentsET;
    private Button mSubmitBtn;

    /**
     * Number of the skill chosen in the category dialog; it stays null until onPLDialogOK resolves
     * a selection, and submit refuses to go on while it is null.
     */
    private String mSkillNum;
    /**
     * Skills keyed by display name, filled by SupportSkillTask; a later skill with the same name
     * replaces an earlier one.
     */
    private HashMap<String, Skill> mSkillMap;
    /**
     * Category choices for the dialog; null until the skill task succeeds.
     */
    private List<PickItem> mPickItems;

    /**
     * Field values sent with the ticket, keyed by field name; assigned by the headless layout in
     * SupportSkillTask, then added to by the dialog callback and the submit handler.
     */
    private HashMap<String, FieldValue> mValueMap;

    /**
     * Opens the category pick list with the current text preselected; the SkillName action tag is
     * what onPLDialogOK checks to resolve the skill, and mCategoryTV is passed as the view the
     * dialog fills.
     */
    private void showCategoryDialog() {

        PickListDialogFrag dialog = new PickListDialogFrag();

        dialog.setTitle(getString(R.string.field_issue_category));
        dialog.setAction("SkillName");
        dialog.setListAndSelectionValues(mPickItems, mCategoryTV.getText().toString());
        dialog.setTextView(mCategoryTV);
        dialog.show(getSupportFragmentManager(), "pl_dialog");
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.support_act);	// layout

        Toolbar toolbar = findViewById(R.id.support_toolbar);   // Toolbar from the layout
        if (toolbar != null) {
            toolbar.setTitle(R.string.support_title);
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null)
            actionBar.setDisplayHomeAsUpEnabled(true);         // Adding the back link in the action bar

        // Resolves the logged-in user's record; without it there is no name, phone or location to
        // prefill or send, so the screen closes before any views are wired.
        String userID = RestClient.getInstance(getApplicationContext()).getUserID();
        final Crew user = AllUserLifecycle.getCrew(getApplicationContext(), userID);
        if (user == null) {
            LogF.e(TAG, "Cannot find user [" + userID + "]. Cannot start support ticket.");
            finish();
            return;
        }

        mSkillMap = new HashMap<String, Skill>();

        mBusinessName = SUPPORT_BUSINESS_NAME;
        // Only DA, MA and DTP have a ticket activity code; any other app type closes the screen
        // here.
        switch (BaseApp.getAppTypeEnum()) {

            case DA:
                mActivityCodeName = TB_SUPPORT_ACTIVITY_CODE_NAME;
                break;

            case MA:
            case DTP:
                mActivityCodeName = TF_SUPPORT_ACTIVITY_CODE_NAME;
                break;

            default:
                LogF.e(TAG, "Unhandled app type [" + BaseApp.getAppTypeEnum().name() + "]. Cannot show support form!");
                finish();
                return;
        }

        mNameET = findViewById(R.id.vNameET);
        mPhoneET = findViewById(R.id.vPhoneET);

        mCategoryTV = findViewById(R.id.vCategoryTV);
        // TYPE_NULL keeps the soft keyboard away, so the category can only be set through the
        // dialog opened by a click or by gaining focus.
        mCategoryTV.setInputType(InputType.TYPE_NULL);  // Set the editable to false
        mCategoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });

        // Focus also opens the dialog, because the first tap on an unfocused EditText in touch
        // mode may only give it focus rather than deliver a click.
        mCategoryTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    showCategoryDialog();
                }
            }
        });



        mCommentsET = findViewById(R.id.vCommentsET);

        mSubmitBtn = findViewById(R.id.vSubmitFeedBackBtn);;
        // Required fields are checked in order and the first empty one gets an error and stops the
        // submit, so values from fields checked earlier may already have been saved into
        // mValueMap.
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // User must enter these fields
                String value = mNameET.getText().toString();
                if (value == null || value.isEmpty())
                {
                    String msg = getString(R.string.required_field);
                    mNameET.setError(msg);
                    return;
                }
                BaseApp.getConfigManager().saveValue("FirstName", value, mValueMap);

                value = mPhoneET.getText().toString();
                if (value == null || value.isEmpty())
                {
                    String msg = getString(R.string.required_field);
                    mPhoneET.setError(msg);
                    return;
                }
                BaseApp.getConfigManager().saveValue("Phone", value, mValueMap);

                value = mCategoryTV.getText().toString();
                // The text alone is not enough: mSkillNum shows that the category was resolved to
                // a known skill through the dialog.
                if (value == null || value.isEmpty() || mSkillNum == null)
                {
                    String msg = getString(R.string.required_field);
                    mCategoryTV.setError(msg);
                    return;
                }
                BaseApp.getConfigManager().saveValue("IssueCategory", value, mValueMap);    // Save issue category in the data map

                value = mCommentsET.getText().toString();
                if (value == null || value.isEmpty())
                {
                    String msg = getString(R.string.required_field);
                    mCommentsET.setError(msg);
                    return;
                }
                BaseApp.getConfigManager().saveValue("IssueDescription", value, mValueMap);

                // Now add some stuff the server wants...

                BaseApp.getConfigManager().saveValue("UserID", user.getUserID(), mValueMap);
                // BusinessName carries the support business, while CrewBusinessName below carries
                // the user's own businesses.
                BaseApp.getConfigManager().saveValue("BusinessName", mBusinessName, mValueMap);

                // Collect the user's business names and a location from one of them

                String businessNums = null;
                String lat = null;
                String lng = null;

                List<String> userBusinesses = BaseApp.getUserBusinesses();  // Get the currently logged in user's business list
                // Joins the user's business numbers with commas and keeps the coordinates of the
                // last business that has both; for businesses 12 and 34 that both have
                // coordinates, businessNums is 12,34 and the location is that of 34.
                if (userBusinesses != null  && !userBusinesses.isEmpty())
                {
                    StringBuilder commaSeparated = new StringBuilder();
                    
                    int cnt = 0;
                    for (String number : userBusinesses) {
                        if (cnt > 0)
                            commaSeparated.append(",");
                        commaSeparated.append(number);
                        ++cnt;
                        Business business = BusinessLifecycle.getBusiness(getApplicationContext(), number);
                        if (business != null && business.getLatitude() != null && business.getLongitude() != null) {
                            lat = business.getLatitude();
                            lng = business.getLongitude();
                        }
                    }
                    businessNums = commaSeparated.toString();

                }
                
                // Administrators with an empty business list fall back to the coordinates of the
                // business looked up by the support business name; a null list skips this, leaving
                // lat and lng null.
                if (BaseApp.isAdministrator() && userBusinesses != null && userBusinesses.isEmpty()) {
                    Business business = BusinessLifecycle.getBusiness(getApplicationContext(), mBusinessName);
                    if (business != null) {
                        lat = business.getLatitude();
                        lng = business.getLongitude();
                    }
                }
                
                // Null when the user's business list is null or empty.
                BaseApp.getConfigManager().saveValue("CrewBusinessName", businessNums, mValueMap);

                // Prefer the user's own location when it is known.

                if (user.getLatitude() != null && user.getLongitude() != null)
                {
                    // Runs only when both user coordinates are set, overriding any business
                    // location found above; if no source has coordinates, Latitude and Longitude
                    // are saved as null.
                    lat = user.getLatitude();
                    lng = user.getLongitude();
                }

                BaseApp.getConfigManager().saveValue("Latitude", lat, mValueMap);
                BaseApp.getConfigManager().saveValue("Longitude", lng, mValueMap);

                // A null message ends the submit without showing the user anything.
                String data = createActivityMessage();

                if (data == null)
                    return;

                LogF.d(TAG, "data = [" + data + "]");

                // The returned request id ties the progress dialog to this create call, and
                // CREATE_ACTIVITY comes back as requestCode in the callbacks so they can tell this
                // operation apart.
                int requestId = RequestManager.createWorkActivity(getApplicationContext(), data);
                new OpsProgressDialog(SupportAct.this, SupportAct.this, CREATE_ACTIVITY).start(requestId);
            }
        });

        // Automatically fill in the user information

        mNameET.setText(user.getName());
        mPhoneET.setText(user.getPhone());

        // Grab focus on the one with the error
        if (user.getPhone() != null && !user.getPhone().isEmpty())
            mCommentsET.requestFocus();
        else
            mPhoneET.requestFocus();

        // In case we don't know them yet... call this real quick to cache...
        RequestManager.getUserBusinesses(getApplicationContext());

        // let's kick off the async task to search for skills on support businesses
        new SupportSkillTask().execute();
    }

    /**
     * Wraps mValueMap in a work activity message for the chosen activity code, marked
     * auto-assignable with an update count of zero, and returns the built string that submit
     * passes to RequestManager.createWorkActivity.
     */
    private String createActivityMessage() {

        WorkActivityMessage maMsg = new WorkActivityMessage();

        maMsg.setActivityCodeName(mActivityCodeName);
        maMsg.setIsAutoAssignable(1);
        maMsg.setUpdateCount(0);

        maMsg.addValueMap(mValueMap);

        return maMsg.build();
    }

    /**
     * Only the create request is handled: a thank-you toast is shown and the screen closes.
     */
    @Override
    public void OpsProgressionOK(int requestCode, String activityId, String activityName) {

        if (requestCode == CREATE_ACTIVITY) {

            // Data synced without error.
            LogF.i(TAG, "Created support ticket successfully. Activity " + activityId);
            Toast.makeText(this, R.string.ts_thank_you, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * A failed create is only logged; the form stays open with its entered values.
     */
    @Override
    public void OpsProgressionError(int requestCode, int synchErrorCode, String message, OpsProgressDialog.OpsErrorResultEnum resultEnum) {

        if (requestCode == CREATE_ACTIVITY) {

            LogF.e(TAG, "Create failed. Code [" + synchErrorCode + "] Message [" + message + "]");
        }
    }

    // ---------------  ActionBar Menu Management  ---------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow enabled in onCreate is handled, and it closes the screen; other items
        // return false so default handling applies.
        int id = item.getItemId();
        LogF.d(TAG, "onOptionsSelected: [" + item.getTitle() + "]");

        switch (id) {

            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    /**
     * Dialog callback. Executed when user presses OK, set the text view. Note: We can do something differently on a per-screen basis if we need to.
     */
    @Override
    public void onPLDialogOK(String action, TextView tv, String selection, boolean swiped) {

        // The text view is set before the action check, so any pick-list dialog using this
        // callback updates its own field.
        tv.setText(selection);

        // remember skill name

        if (action!=null && action.equals("SkillName")) {

            // Load up the skill num
            if (!mSkillMap.containsKey(selection)) {
                // A selection missing from mSkillMap means the pick items and the map disagree;
                // this is treated as a configuration error and the screen closes.
                LogF.e(TAG, "Cannot find skill named [" + selection + "]. Cannot submit support ticket!");
                Toast.makeText(this, R.string.configuration_error, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            Skill skill = mSkillMap.get(selection);
            mSkillNum = skill.getSkillNum();

            // SkillName is stored as the skill number rather than the displayed name, while
            // IssueCategory receives the displayed name at submit.
            ConfigManager.saveValues("SkillName", new String[]{skill.getSkillNum()}, mValueMap);
        }
    }

    // Background task that loads the skills of the support business and builds the category list.

    private class SupportSkillTask extends AsyncTask<Void, Void, RestResponse> {

        /**
         * Spinner shown while skills load; it is not cancelable, so the back key cannot dismiss it
         * before the response arrives.
         */
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(SupportAct.this);

            String dlgTitle = SupportAct.this.getResources().getString(R.string.dialog_please_wait);
            mProgressDialog.setTitle(dlgTitle);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            mProgressDialog.show();
        }

        @Override
        protected RestResponse doInBackground(Void... args) {

            // Asks only for the skills of the support business; the name is URL-encoded so spaces
            // and other special characters survive in the query string.
            String query = "&BusinessName=" + UriHelper.getEncoded(mBusinessName);

            return RestClient.getInstance(getApplicationContext()).getSkills(query);
        }

        @Override
        protected void onPostExecute(RestResponse rr) {

            // A null response only dismisses the spinner, leaving the form without categories or a
            // value map.
            if (rr == null) {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                LogF.w(TAG, "Logon Failed. Most likely a bug in the SupportSkillTask or arguments passed to it.");
                return;
            }
            if (rr.getHttpCode() == 200) {

                // For support purpose, we only parse the skills returned for the support businesses

                SkillsParser groupsParser = new SkillsParser();
                List<Skill> skills = groupsParser.parse(rr.getData());
                // With no skills there are no categories to choose, so the screen closes.
                if (skills == null || skills.isEmpty()) {
                    LogF.e(TAG, "No support skills found for business ["+mBusinessName+"]. Cannot show support form!");
                    Toast.makeText(SupportAct.this, R.string.configuration_error, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }


                mPickItems = new ArrayList<PickItem>();
                // Each skill becomes a pick item carrying its name, description and number, and is
                // also indexed by name so onPLDialogOK can find its number.
                for (Skill skill : skills) {

                    PickItem pickIt = new PickItem();
                    pickIt.setName(skill.getName());
                    pickIt.setDescription(skill.getDescription());
                    pickIt.setItemNum(skill.getSkillNum());
                    LogF.d(TAG, "Found support skill [" + skill.getName() + "], Description [" + skill.getDescription() + "]");

                    mPickItems.add(pickIt);
                    // Remember all skills
                    mSkillMap.put(skill.getName(), skill);
                }

                // Build the value map headlessly from the activity-create layout.
                mValueMap = BaseApp.getConfigManager().doHeadlessLayout(getApplicationContext(), ConfigLayoutTypeEnum.ACTIVITY_CREATE, mActivityCodeName, null, mValueMap);

                // Remove progress dialog
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();

            } else {

                if (mProgressDialog != null)
                    mProgressDialog.dismiss();

                // A 401 shows the invalid-credentials text; any other code is turned into a
                // localized message from the response error code, and nothing is shown if that
                // lookup returns null.
                String errMsg;
                if (rr.getHttpCode() == 401)
                    errMsg = SupportAct.this.getResources().getString(R.string.logon_invalid_credentials);
                else
                    errMsg = LocalizationHelper.getErrorMessage(getApplicationContext(), rr.getErrorCode());

                if (errMsg != null) {

                    Toast toast = Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

}
