/*
 * Collects a support request (name, phone, issue category and comments) and submits it as a public
 * work activity. onCreate builds the category pick list from the skills of a fixed business, wires
 * up the form and pre-fills it from the signed-in customer. It then replaces mValueMap with the
 * result of a headless activity-create layout. Choosing a category and submitting both write into
 * that shared map. Submit validates the fields, adds the business and GPS position, builds the
 * message from the map and sends it. A progress dialog waits for the request and reports to the
 * OpsProgression callbacks.
 */
package com.quatavel.app.support;

import android.content.Context;
import android.content.Intent;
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

import com.quatavel.app.application.QuataVelApp;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.config.ConfigLayoutTypeEnum;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Skill;
import com.velrerix.wfm.common.lifecycle.SkillLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupportAct extends AppCompatActivity implements PickListDialogFrag.PLDialogListener,
        OpsProgressDialog.OpsProgressionListener {

    private static final String TAG = "SupportAct";

    /**
     * Used both to look up the selectable skills and as the BusinessName value sent with the
     * request.
     */
    private static final String SUPPORT_BUSINESS_NAME = "Tetra Mobile Systems";
    /**
     * Activity code name passed to the headless layout and set on the outgoing message.
     */
    private static final String SUPPORT_ACTIVITY_CODE_NAME = "Findee Issue";

    /**
     * Field keys mapped to the values that createActivityMessage sends; written by submit and by
     * the category pick.
     */
    private HashMap<String, FieldValue> mValueMap;
    private String mActivityCodeName;
    private String mBusinessName;
    private EditText mNameET;
    private EditText mPhoneET;
    private EditText mCategoryTV;
    private EditText mCommentsET;
    private Button mSubmitBtn;
    /**
     * Category choices built once in onCreate; an empty skill list gives an empty picker.
     */
    private List<PickItem> mPickItems;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP: if this activity already runs in the task, the activities above it
     * are cleared instead of stacking a second copy.
     */
    public static Intent createIntent(Context ctx) {
        Intent intent = new Intent(ctx, SupportAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The action "SkillName" is what onPLDialogOK matches to store the skill number; the current
     * field text is passed so the dialog can preselect it.
     */
    private void showCategoryDialog() {
        PickListDialogFrag dialogFrag = new PickListDialogFrag();
        dialogFrag.setTitle(getString(R.string.field_issue_category));
        dialogFrag.setAction("SkillName");
        dialogFrag.setListAndSelectionValues(mPickItems,
                mCategoryTV.getText().toString());
        dialogFrag.setTextView(mCategoryTV);
        dialogFrag.show(getSupportFragmentManager(), "pl_dialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_act);

        Toolbar toolbar = findViewById(R.id.support_toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.support_title);
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mActivityCodeName = SUPPORT_ACTIVITY_CODE_NAME;
        mBusinessName = SUPPORT_BUSINESS_NAME;

        // Get the possible skills
        List<Skill> skills = SkillLifecycle.getSkillsByBusinessName(getApplicationContext(), mBusinessName);
        mPickItems = new ArrayList<>();
        // Each skill becomes one pick item carrying its name, description and skill number.
        for (Skill s : skills) {
            PickItem pickItem = new PickItem();
            pickItem.setName(s.getName());
            pickItem.setDescription(s.getDescription());
            pickItem.setItemNum(s.getSkillNum());
            mPickItems.add(pickItem);
        }

        mValueMap = new HashMap<>();
        mNameET = findViewById(R.id.vNameET);
        mPhoneET = findViewById(R.id.vPhoneET);
        mCategoryTV = findViewById(R.id.vCategoryTV);
        mCategoryTV.setInputType(InputType.TYPE_NULL); // Never show the keypad
        // A tap on an unfocused field first moves focus to it, so the focus listener handles that
        // tap and the click listener handles later taps.
        mCategoryTV.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });
        mCategoryTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCategoryDialog();
                }
            }
        });

        mCommentsET = findViewById(R.id.vCommentsET);
        mSubmitBtn = findViewById(R.id.vSubmitFeedBackBtn);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Name is a required field
                String name = mNameET.getText().toString();
                // Fields are checked in order and stop at the first empty one, so earlier fields
                // are already saved; e.g. name "Ann" with an empty phone saves FirstName, then
                // flags Phone and returns.
                if (name == null || name.isEmpty()) {
                    String msg = getString(R.string.required_field);
                    mNameET.setError(msg);
                    return;
                }

                BaseApp.getConfigManager().saveValue("FirstName",
                        name, mValueMap );

                // Phone is a required field
                String phone = mPhoneET.getText().toString();
                if (phone == null || phone.isEmpty()) {
                    String msg = getString(R.string.required_field);
                    mPhoneET.setError(msg);
                    return;
                }

                BaseApp.getConfigManager().saveValue("Phone",
                        phone, mValueMap );

                // Category is a required field
                String category = mCategoryTV.getText().toString();
                // This is the displayed skill name; its skill number is stored separately under
                // SkillName by onPLDialogOK.
                if (category == null || category.isEmpty()) {
                    String msg = getString(R.string.required_field);
                    mCategoryTV.setError(msg);
                    return;
                }

                BaseApp.getConfigManager().saveValue("IssueCategory",
                        category, mValueMap );

                // Comments is a required field
                String comments = mCommentsET.getText().toString();
                if (comments == null || comments.isEmpty()) {
                    String msg = getString(R.string.required_field);
                    mCommentsET.setError(msg);
                    return;
                }

                BaseApp.getConfigManager().saveValue("IssueDescription",
                        comments, mValueMap );

                // Business
                BaseApp.getConfigManager().saveValue("BusinessName",
                        mBusinessName, mValueMap );

                // Current location when this issue was created
                String latStr = QuataVelApp.getGpsManager(getApplicationContext()).getCurrentLocationLatitude();
                String lonStr = QuataVelApp.getGpsManager(getApplicationContext()).getCurrentLocationLongitude();

                BaseApp.getConfigManager().saveValue("Latitude",
                        latStr, mValueMap );
                BaseApp.getConfigManager().saveValue("Longitude",
                        lonStr, mValueMap );

                // Next, create the activity message and send it while a progress dialog is shown.
                String createActivityStr = createActivityMessage();

                // A null build result ends the submit without any message to the user.
                if (createActivityStr ==  null) {
                    return;
                }

                LogF.d(TAG, "data = [" + createActivityStr + "]");

                int requestId = RequestManager.createPublicWorkActivity(getApplicationContext(),
                                    createActivityStr);
                // The 10 passed here is the operation id that both progress callbacks compare
                // against.
                OpsProgressDialog dialog = new OpsProgressDialog(SupportAct.this,
                        SupportAct.this, 10);
                dialog.start(requestId);
            }
        });

        // With a signed-in customer, focus goes to the phone field if no phone is known, otherwise
        // to comments; without one, to the name field.
        Customer thisCust = QuataVelApp.getSignedInCustomer();
        if (thisCust != null) {
            mNameET.setText(thisCust.getFirstName());
            mPhoneET.setText(thisCust.getPhone());
            if (thisCust.getPhone() == null || thisCust.getPhone().isEmpty()) {
                mPhoneET.requestFocus();
            } else {
                mCommentsET.requestFocus();
            }
        } else {
            mNameET.requestFocus();
        }

        // Run the headless activity-create layout over the value map
        mValueMap = BaseApp.getConfigManager().doHeadlessLayout(this.getApplicationContext(),
                        ConfigLayoutTypeEnum.ACTIVITY_CREATE, mActivityCodeName,
                        null, mValueMap);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs after onCreate, so the re-stored skill number lands in the map from the headless
     * layout; madeChange is passed as false.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The category text is restored with the view state; put its skill number back in the map.
        String category = mCategoryTV.getText().toString();
        if (!category.isEmpty()) {
            onPLDialogOK("SkillName", mCategoryTV, category, false);
        }
    }

    /**
     * Sends only what mValueMap holds at call time; marked auto-assignable with an update count of
     * 0, and the build result may be null.
     */
    private String createActivityMessage() {
        WorkActivityMessage awaIntent = new WorkActivityMessage();

        awaIntent.setActivityCodeName(mActivityCodeName);
        awaIntent.setIsAutoAssignable(1);
        awaIntent.setUpdateCount(0);

        awaIntent.addValueMap(mValueMap);

        return awaIntent.build();
    }

    /**
     * The shown text is the skill name, but the map gets the skill number, stored under
     * "SkillName" as a one-element array. If no skill matches the name, the text stays set and the
     * map is left unchanged.
     */
    @Override
    public void onPLDialogOK(String action, TextView tv, String value, boolean madeChange) {
        tv.setText(value);
        // Store skill number as a valuemap value
        if (action != null && action.equals("SkillName") ) {
            final Skill skill = SkillLifecycle.getSkill(getApplicationContext(), value );
            if (skill == null) {
                LogF.e(TAG, "Cannot find skill named [" + value + "]");
                return;
            }

            ConfigManager.saveValues("SkillName",
                    new String [] {skill.getSkillNum()}, mValueMap );
        }
    }


    /**
     * Called when the create operation has finished successfully.
     *
     * @param opId The operation id
     */
    @Override
    public void OpsProgressionOK(int opId, String newSuggestionUrl, String payload) {
        // On success for operation 10, thanks the user and closes the screen.
        if (opId == 10) {
            LogF.i(TAG, "Created suggestion successfully");
            Toast.makeText(this, R.string.ts_thank_you, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void OpsProgressionError(int opId, int code, String message,
                                    OpsProgressDialog.OpsErrorResultEnum opsErrorEnum) {
        // On failure the error is only logged and the screen stays open with its entries, so the
        // user can submit again.
        if (opId == 10) {
            LogF.e(TAG, "Create failed. Code [" + code + "] Message [" + message + "]");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        LogF.d(TAG, "onOptionsSelected: [" + item.getTitle() + "]");
        // The toolbar's up arrow, enabled in onCreate, closes this screen; other items are
        // reported as not handled.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }
}
