/*
 * Base activity that gives screens a shared toolbar, an optional navigation drawer, and one
 * customer sign-in flow. Subclasses call an onCreate overload, which runs init to set the layout,
 * the toolbar, and either the drawer or an up button, and can start account creation from an email
 * link. Sign-in runs in steps. The drawer's SIGN_IN item opens SignInOptionAct, and
 * onActivityResult reads the Firebase user and sends a validate-account request. OpsProgressionOK
 * then fetches the customer record, and customerSignInOK stores it and rebuilds the drawer. The
 * steps share state through federatedId, user, mCustomer and mNavItems, and onResume restores a
 * saved customer through the same progress callbacks.
 */
package com.quatavel.app.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.customer.CustomerAccountAct;
import com.quatavel.app.customer.emr.Content;
import com.quatavel.app.customer.emr.EMRCustomer;
import com.quatavel.app.customer.oauth.OauthApiRepository;
import com.quatavel.app.customer.oauth.OnOauthCallBack;
import com.quatavel.app.navigation.NavigationAdaptor;
import com.quatavel.app.navigation.NavigationDrawerBuilder;
import com.quatavel.app.navigation.NavigationEnum;
import com.quatavel.app.navigation.NavigationItem;
import com.quatavel.app.signin.SignInOptionAct;
import com.quatavel.app.web.WebPageType;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonObject;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.ErrorCode;
import com.velrerix.wfm.common.comms.GcmRegistration;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.CustomerAccountMessage;
import com.velrerix.wfm.common.comms.messages.CustomerMessage;
import com.velrerix.wfm.common.config.CustomerDataParser;
import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.CustomersParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.LocalizationHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import timber.log.Timber;

public class BaseAct extends AppCompatActivity implements OpsProgressDialog.OpsProgressionListener, OnOauthCallBack {

    /**
     * Request codes and progress-operation ids. FIREBASE_SIGN_IN_REQ serves both as the activity
     * request code for SignInOptionAct and as the operation id for restoring a saved customer;
     * which one applies depends on whether onActivityResult or OpsProgressionOK receives it.
     */
    private static final int REGISTER_REQ = 3;
    private static final String TAG = "BaseAct";
    private static final int FIREBASE_SIGN_IN_REQ = 100;
    private static final int INVITE_REQ = 101;
    private static final int TETRA_SIGNIN_ACCOUNT_REQ = 102;
    private static final int CREATE_CUSTOMER_REQ = 103;
    private static final int GET_CUSTOMER_REQ = 104;
    /**
     * Preference file and key that onResume reads to find a saved customer number when the app
     * holds no signed-in customer.
     */
    private static final String PREFS = "TetraPrefs";
    private static final String SIGNED_IN_CUSTOMER_NUM = "SignedInCustomerNum";

    private Customer mCustomer;
    private Toolbar mToolbar;
    private String mTitle;
    private DrawerLayout mNavDrawerLayout;
    private ActionBarDrawerToggle mNavDrawerToggle;
    private ListView mNavDrawer;
    private NavigationAdaptor mNavAdaptor;
    private List<NavigationItem> mNavItems;
    private FirebaseUser user;
    private Context mContext;
    private String federatedId = null;
    /**
     * Public and changed by the drawer toggle: mainmenu while the drawer is fully open,
     * createvisithome once it is fully closed.
     */
    public WebPageType homeWebPageType = WebPageType.createvisithome;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that layout inflation in this activity goes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Passing -1 for both drawer ids fails the positive-id check in init, so such screens get an
     * up button instead of a drawer.
     */
    protected void onCreate(Bundle savedInstanceState, String title, int layoutId, int toolbarId) {
        onCreate(savedInstanceState, title, layoutId, toolbarId, -1, -1);
    }


    /**
     * The email link, when non-empty, starts account creation or a sign-out prompt once the layout
     * is set up.
     */
    protected void onCreate(Bundle savedInstanceState, String title, int contentLayoutID, int toolBarId, int drawerLayoutID, int drawerListID, String emailLink) {
        init(savedInstanceState, title, contentLayoutID, toolBarId, drawerLayoutID, drawerListID, emailLink);
    }

    protected void onCreate(Bundle savedInstanceState, String title, int contentLayoutID, int toolBarId, int drawerLayoutID, int drawerListID) {

        init(savedInstanceState, title, contentLayoutID, toolBarId, drawerLayoutID, drawerListID, null);
    }

    /**
     * Calls super.onCreate itself, so a subclass uses one of the onCreate overloads instead of
     * calling super.onCreate separately. setContentView must run before any findViewById lookup
     * below.
     */
    private void init(Bundle savedInstanceState, String title, int contentLayoutID, int toolBarId, int drawerLayoutID, int drawerListID, String emailLink) {

        super.onCreate(savedInstanceState);

        LogF.d(TAG, "onCreate");

        setContentView(contentLayoutID);

        mToolbar = findViewById(toolBarId);

        // Without a toolbar, the title is not stored and no support action bar is set, so
        // getSupportActionBar may return null later.
        if (mToolbar != null) {
            mTitle = title;
            mToolbar.setTitle(mTitle);
            setSupportActionBar(mToolbar);
        } else {
            Toast.makeText(getApplicationContext(), "Layout is missing toolbar!", Toast.LENGTH_LONG).show();
        }

        // The application context is kept for requests, toasts and preferences that may outlive
        // this activity.
        mContext = getApplicationContext();

        // Both ids must be positive to build the drawer. For example, the -1 defaults from the
        // short overload fall through to the up-button branch.
        if (drawerLayoutID > 0 && drawerListID > 0) { // drawer id
            mNavDrawerLayout = findViewById(drawerLayoutID);

            mNavDrawerToggle = new ActionBarDrawerToggle(
                    this,
                    mNavDrawerLayout,
                    mToolbar,
                    R.string.nav_drawer_open,
                    R.string.nav_drawer_close) {

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    // Closing restores the title passed to onCreate and the default web page type.
                    homeWebPageType = WebPageType.createvisithome;
                    mToolbar.setTitle(mTitle);
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    // While the drawer is open, the toolbar shows the app name instead of the
                    // screen title.
                    homeWebPageType = WebPageType.mainmenu;
                    mToolbar.setTitle(R.string.app_name_tservice);
                }
            };
            mNavDrawerToggle.setDrawerIndicatorEnabled(true);
            // syncState aligns the hamburger indicator with the drawer's current open or closed
            // state before it is registered as the listener.
            mNavDrawerToggle.syncState();
            mNavDrawerLayout.setDrawerListener(mNavDrawerToggle);
            mNavDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            // The drawer starts with the signed-out item set; onResume and the sign-in callbacks
            // later swap in the signed-in set.
            mNavItems = NavigationDrawerBuilder.getNavItemsForActivity(this, false);
            mNavDrawer = findViewById(drawerListID);
            mNavAdaptor = new NavigationAdaptor(this, mNavItems);
            mNavDrawer.setAdapter(mNavAdaptor);
            mNavDrawer.setOnItemClickListener(new BaseAct.DrawerItemClickListener());

        } else {

            final ActionBar actionbar = getSupportActionBar();

            if (actionbar != null) {
                // showing the back button in action bar
                actionbar.setDisplayUseLogoEnabled(false);
                actionbar.setDisplayHomeAsUpEnabled(true);
            }

        }

        // Only a non-empty link is acted on. If the app already holds a signed-in flag, a
        // non-cancelable dialog appears whose OK button signs out with a toast and navigates to
        // the sign-out target; the link itself is not processed then.
        if (emailLink != null && !emailLink.isEmpty()) {

            if (GcmRegistration.isSignIn(this)) {//if already login
                new AlertDialog.Builder(this).setTitle("Quatavel")
                        .setCancelable(false)
                        .setMessage("You've already login, please sign out to continue with verification link.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                doSignOut(true);
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            } else {
                openSignUpDialog(emailLink);
            }

        }

    }

    private void openSignUpDialog(String emailLink) {

        launchNewAccount(emailLink);

    }

    /**
     * Needs the drawer to exist, because mNavAdaptor and mNavDrawerToggle are set only in init's
     * drawer branch; every caller checks mNavAdaptor first. It copies mNavItems into the adapter,
     * so the click listener's position lookup matches what is shown.
     */
    protected void updateNavigationDrawer() {

        mNavAdaptor.clear();
        mNavAdaptor.addAll(mNavItems);
        mNavAdaptor.updateItems(mNavItems);
        mNavAdaptor.notifyDataSetChanged();

        mNavDrawerToggle.syncState();
    }

    protected Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void onResume() {

        super.onResume();

        // If no customer is held in the app, this tries to restore one from the saved customer
        // number. The lookup runs under the FIREBASE_SIGN_IN_REQ operation id, so its result lands
        // in the first branch of OpsProgressionOK, which then rebuilds the drawer with signed-in
        // items.
        if (QuataVelApp.getSignedInCustomer() == null) {

            SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
            String custNum = prefs.getString(SIGNED_IN_CUSTOMER_NUM, null);

            if (custNum != null) {

                int reqNum = RequestManager.getPublicCustomer(this, custNum);

                OpsProgressDialog dialog = new OpsProgressDialog(this, this, FIREBASE_SIGN_IN_REQ);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setTitle(R.string.ts_retrieving_account);
                dialog.start(reqNum);

            } else {
                // With no saved number, the user is treated as signed out.
                mNavItems = NavigationDrawerBuilder.getNavItemsForActivity(this, false);
            }

        } else {
            mNavItems = NavigationDrawerBuilder.getNavItemsForActivity(this, true);
        }

        // On the restore path, mNavItems is left as it was here, so the drawer shows its current
        // items until the lookup succeeds.
        if (mNavAdaptor != null) {
            updateNavigationDrawer();
        }

    }

    @Override
    public void OpsProgressionOK(int operationId, String userDataString, String msg) {
        // Result of the saved-customer restore started in onResume. A parse failure returns early
        // and leaves the sign-in state unchanged.
        if (operationId == FIREBASE_SIGN_IN_REQ) {

            Log.d(TAG, "OpsProgressionOK: " + msg);
            CustomersParser parser = new CustomersParser();
            Customer customer = parser.parse(msg);

            if (customer == null) {
                LogF.w(TAG, "Failed to parse customer record!");
                return;
            }

            // The EMR lookup only runs when the customer has custom data, because
            // callSearchApiForEmrUserId reads fields from it.
            if (customer.getCustData() != null) {
                callSearchApiForEmrUserId(customer);
            }

            QuataVelApp.setSignedInCustomer(mContext, customer);

            if (mNavAdaptor != null) {
                mNavItems = NavigationDrawerBuilder.getNavItemsForActivity(this, true);
                updateNavigationDrawer();
            }

            onSignInSuccess();

        } else if (operationId == TETRA_SIGNIN_ACCOUNT_REQ) {

            // The validate-account request returns the customer number in userDataString. That
            // number is used to fetch the full record, and the record's result comes back as
            // GET_CUSTOMER_REQ.
            LogF.d(TAG, "Tetra Sign in success! Requesting for customer record " + userDataString);

            int reqNum = RequestManager.getPublicCustomer(mContext, userDataString);

            OpsProgressDialog dialog = new OpsProgressDialog(this, this, GET_CUSTOMER_REQ);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle(R.string.ts_retrieving_account);
            dialog.start(reqNum);

        } else if (operationId == CREATE_CUSTOMER_REQ) {

            LogF.d(TAG, "Successfully created customer record");

            // This branch needs mCustomer to be set already; the returned number is attached to it
            // before sign-in completes and the account screen opens.
            mCustomer.setCustomerNum(userDataString);

            customerSignInOK(mCustomer);

            launchNewAccount();

        } else if (operationId == GET_CUSTOMER_REQ) {

            if (msg != null) {
                LogF.d(TAG, "Successfully downloaded customer record");

                CustomersParser parser = new CustomersParser();
                // Replaces any earlier mCustomer with the downloaded record, then parses its raw
                // customer data into typed custom fields.
                mCustomer = parser.parse(msg);

                if (mCustomer == null) {
                    LogF.w(TAG, "Failed to parse customer record!");
                    return;
                }

                // Now parse the custom data fields
                CustomerDataParser operationTypeParser = new CustomerDataParser();
                HashMap<String, DataField> fields = operationTypeParser.parse(mCustomer.getCustomerData());
                mCustomer.setCustomFields(fields);


                // The federated id captured in onActivityResult is carried onto the record,
                // because the downloaded record is not given it here otherwise.
                if (federatedId != null) {
                    mCustomer.setFederatedId(federatedId);
                }

                // Update the base activity
                customerSignInOK(mCustomer);

            } else {
                LogF.e(TAG, "No customer record in response!");
            }

        }
    }

    @Override
    public void OpsProgressionError(int operationId, int errorId, String extraMsg, OpsProgressDialog.OpsErrorResultEnum errorResult) {
        if (operationId == FIREBASE_SIGN_IN_REQ) {

            // A failed restore clears the held customer, so the next onResume finds none in the
            // app and checks the saved number again.
            QuataVelApp.setSignedInCustomer(mContext, null);

        } else if (operationId == TETRA_SIGNIN_ACCOUNT_REQ) {

            LogF.e(TAG, "Tetra sign in failure. Message: " + LocalizationHelper.getErrorMessage(mContext, errorId));

            // No account exists yet for this user
            if (errorId == ErrorCode.INVALID_USER) {
                // The field user is set in onActivityResult; the current Firebase user is the
                // fallback. With neither, the user is signed out without a message. Otherwise
                // account creation opens, prefilled with that user's email.
                if (user == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                    doSignOut(false);
                } else {
                    FirebaseUser signedInUser = user != null ? user : FirebaseAuth.getInstance().getCurrentUser();
                    launchNewAccountForSocialMedia(signedInUser.getEmail());
                }
            } else {
                // For any other error, the localized message is shown and the Firebase session is
                // ended. Local customer state is not cleared on this path.
                Toast.makeText(this, LocalizationHelper.getErrorMessage(mContext, errorId), Toast.LENGTH_LONG).show();
                AuthUI.getInstance()
                        .signOut(mContext)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            public void onComplete(@NonNull Task<Void> task) {
                                LogF.d(TAG, "Signed out of Firebase");
                            }
                        });
            }
        }
    }

    /**
     * Shared completion step for every successful sign-in. The customer is stored in the app
     * before the drawer is rebuilt with the signed-in item set, and onSignInSuccess runs last.
     */
    public void customerSignInOK(Customer customer) {
        Timber.i(customer.toString());

        QuataVelApp.setSignedInCustomer(mContext, customer);

        Toast.makeText(this, R.string.ts_signed_in, Toast.LENGTH_SHORT).show();

        if (customer.getCustData() != null) {
            callSearchApiForEmrUserId(customer);
        }

        if (mNavAdaptor != null) {
            mNavItems = NavigationDrawerBuilder.getNavItemsForActivity(this, true);
            updateNavigationDrawer();
        }

        onSignInSuccess();
    }

    /**
     * Needs a non-null getCustData. A non-empty EMR user id is stored at once. For example, an id
     * of "" or null takes the search branch instead, which queries by PHN number with type HIN and
     * sends the same empty or null EmrUserID value.
     */
    private void callSearchApiForEmrUserId(Customer customer) {
        if (customer.getCustData().getEmrUserID() != null && !customer.getCustData().getEmrUserID().equals("")) {
            GcmRegistration.storeEMRId(mContext, "" + customer.getCustData().getEmrUserID());
        } else {
            OauthApiRepository oauthApiRepository = new OauthApiRepository(mContext, this);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", "HIN");
            jsonObject.addProperty("term", customer.getCustData().getPHNNumber());
            jsonObject.addProperty("active", true);
            jsonObject.addProperty("integrator", false);
            jsonObject.addProperty("outofdomain", true);
            jsonObject.addProperty("EmrUserID", customer.getCustData().getEmrUserID());
            Log.e("jsonObject", jsonObject.toString());

            // The search runs through the repository with this activity as its callback; a match
            // is handled in onSearchEMRSuccess.
            oauthApiRepository.callSearch(jsonObject, false, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogF.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        // Only INVITE_REQ and a successful FIREBASE_SIGN_IN_REQ are handled. Every other case,
        // including REGISTER_REQ and a cancelled sign-in, just logs "SignIn Not Succeed".
        if (requestCode == INVITE_REQ) {

            if (resultCode == RESULT_OK) {
                LogF.d(TAG, "Invitation sent");
            } else {
                LogF.d(TAG, "Invitation not sent");
            }

        } else if (requestCode == FIREBASE_SIGN_IN_REQ && resultCode == RESULT_OK) {

            // SignIn Succeeded
            Timber.i("From SignIn");
            Timber.i("onActivityResult: from new user pass activity");
            // A true FirebasePhone extra skips account validation and goes straight to account
            // creation with an empty link, which fills both email_id and phone_number with "".
            if (data != null && data.hasExtra("FirebasePhone") && data.getBooleanExtra("FirebasePhone", false)) {
                launchNewAccount("");
            } else {
                Timber.i("onActivityResult: %s", IdpResponse.fromResultIntent(data));
                try {
                    // Reset to null when there are no extras, so a federated id from an earlier
                    // sign-in is not reused.
                    if (data != null && data.getExtras() != null) {
                        federatedId = data.getStringExtra("FederatedId");
                    } else {
                        federatedId = null;
                    }
                    Timber.i("FederatedId %s", federatedId);
                } catch (Exception e) {
                    Timber.e(e);
                }
                user = FirebaseAuth.getInstance().getCurrentUser();

                // A null user here ends the flow with a silent sign-out.
                if (user == null) {
                    LogF.e(TAG, "Firebase user is null!");
                    doSignOut(false);
                    return;
                }

                LogF.d(TAG, "Sign in succeeded! User " + user.getDisplayName() +
                        ", email " + user.getEmail() + ", phone " + user.getPhoneNumber());

                // The sign-in flag is stored and queued requests are deleted before the validate
                // request, so only this request is pending.
                GcmRegistration.storeSignIn(this, true);
                RequestManager.deleteAllRequests(mContext);

                try {

                    // Build account message
                    CustomerAccountMessage message = new CustomerAccountMessage();

                    String validateMsg;

                    String email = user.getEmail();
                    String phone = user.getPhoneNumber();

                    // Email takes priority over phone. For example, a user with both validates by
                    // EMAIL, and one with only a phone number validates by PHONE.
                    if (email != null) {

                        validateMsg = message.buildValidateAccount(
                                CustomerAccountMessage.ValidateByEnum.EMAIL,
                                email, null);

                    } else if (phone != null) {

                        validateMsg = message.buildValidateAccount(
                                CustomerAccountMessage.ValidateByEnum.PHONE,
                                phone, null);

                    } else {

                        // With neither an email nor a phone number the account cannot be
                        // validated; the dialog's only button signs out.
                        LogF.e(TAG, "No email or phone number available!");

                        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
                        dialog.setCancelable(false);
                        dialog.setTitle(R.string.ts_account_no_email_or_phone_title);
                        dialog.setMessage(R.string.ts_account_no_email_or_phone_description);
                        dialog.setPositiveButton(R.string.btn_ok,
                                (dialog1, which) -> doSignOut(false));
                        dialog.show();
                        return;
                    }

                    int reqNum = RequestManager.managePublicAccount(mContext, validateMsg);

                    OpsProgressDialog dialog = new OpsProgressDialog(this, this, TETRA_SIGNIN_ACCOUNT_REQ);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Error display is turned off on this dialog, and failures are handled in
                    // OpsProgressionError's TETRA_SIGNIN_ACCOUNT_REQ branch, which treats
                    // INVALID_USER as a missing account.
                    dialog.setShowErrors(false);
                    dialog.start(reqNum);

                } catch (ParserConfigurationException e) {
                    LogF.e(TAG, "Failed to create CustomerAccountMessage", e);
                }
            }

        } else {
            LogF.d(TAG, "SignIn Not Succeed");
        }

    }

    /**
     * Opens CustomerAccountAct in new-account mode. With FLAG_ACTIVITY_CLEAR_TOP, an existing
     * instance in the task has the activities above it cleared; its result reaches
     * onActivityResult as REGISTER_REQ, which is only logged.
     */
    protected void launchNewAccount() {

        LogF.d(TAG, "launchNewAccount");

        Bundle extras = new Bundle();
        extras.putBoolean("NewAccount", true);

        Intent newAccountIntent = new Intent(this, CustomerAccountAct.class);
        newAccountIntent.putExtras(extras);
        newAccountIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(newAccountIntent, REGISTER_REQ);
    }

    /**
     * In the shown caller, emailLink holds the Firebase user's email. The federated id is passed
     * only when one was captured at sign-in.
     */
    protected void launchNewAccountForSocialMedia(String emailLink) {

        LogF.d(TAG, "launchNewAccount");

        Bundle extras = new Bundle();
        extras.putBoolean("NewAccount", true);
        extras.putBoolean("IsFromEmailLink", false);
        extras.putBoolean("IsFromSocialMediaLink", true);
        extras.putString("email_id", emailLink);
        if (federatedId != null) {
            extras.putString("federatedId", federatedId);
        }

        Intent newAccountIntent = new Intent(this, CustomerAccountAct.class);
        newAccountIntent.putExtras(extras);
        newAccountIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(newAccountIntent, REGISTER_REQ);
    }

    /**
     * The same value fills both email_id and phone_number; CustomerAccountAct receives
     * IsFromEmailLink as true.
     */
    protected void launchNewAccount(String emailLink) {

        LogF.d(TAG, "launchNewAccount");

        Bundle extras = new Bundle();
        extras.putBoolean("NewAccount", true);
        extras.putBoolean("IsFromEmailLink", true);
        extras.putString("email_id", emailLink);
        extras.putString("phone_number", emailLink);

        Intent newAccountIntent = new Intent(this, CustomerAccountAct.class);
        newAccountIntent.putExtras(extras);
        newAccountIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(newAccountIntent, REGISTER_REQ);
    }

    /**
     * The sign-in screen's result comes back to onActivityResult under FIREBASE_SIGN_IN_REQ.
     */
    private void doSignIn() {
        Intent signInIntent = new Intent(this, SignInOptionAct.class);

        LogF.d(TAG, "start Activity For Result");

        startActivityForResult(signInIntent, FIREBASE_SIGN_IN_REQ);
    }

    /**
     * Builds a customer message from the customer's email, first name, image path and phone, with
     * FederatedId added only when set. Build errors are logged and swallowed.
     */
    private void createCustomer(Customer customer) {
        try {

            CustomerMessage message = new CustomerMessage();

            message.addBaselineField("Email", customer.getEmail());
            message.addBaselineField("FirstName", customer.getFirstName());
            message.addBaselineField("ImagePath", customer.getImagePath());
            if (federatedId != null) {
                message.addBaselineField("FederatedId", federatedId);
            }
            message.setIsActive(true);
            message.addBaselineField("Phone", customer.getPhone());
            message.build();

        } catch (TransformerException | ParserConfigurationException e) {
            LogF.e(TAG, "Cannot build customer message", e);
        }
    }

    /**
     * Clears the customer in this activity and in the app, removes stored work-activity lifecycle
     * records, and resets the drawer to signed-out items.
     */
    private void doSignOut(boolean showMsg) {

        mCustomer = null;
        QuataVelApp.setSignedInCustomer(mContext, null);
        WorkActivityLifecycle.deleteAll(this);

        if (mNavAdaptor != null) {
            mNavItems = NavigationDrawerBuilder.getNavItemsForActivity(this, false);
            updateNavigationDrawer();
        }

        if (showMsg) {
            Toast.makeText(this, R.string.ts_signed_out, Toast.LENGTH_SHORT).show();
        }


        // If no class is registered for SIGN_OUT, the method returns here, before the stored
        // sign-in flag is cleared and before any navigation.
        Class<?> target = QuataVelApp.getNavigationHandler().getClassForNavigationItem(NavigationEnum.SIGN_OUT);

        if (target == null) {
            LogF.e(TAG, "No class found for navigation item SIGN_OUT");
            return;
        }

        GcmRegistration.storeSignIn(this, false);

        Intent intent = new Intent(QuataVelApp.getAppContext(), target);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NewAccount", false);

        BaseAct.this.startActivity(intent);
    }

    /**
     * Hook run after every successful sign-in path; the base version stores the sign-in flag, so
     * an override keeps that only by calling super.
     */
    protected void onSignInSuccess() {
        GcmRegistration.storeSignIn(this, true);
    }

    @Override
    public void onProvidersSuccess(List<String> providers) {

    }

    @Override
    public void onSearchEMRSuccess(EMRCustomer emrCustomer) {
        // An empty result stores nothing. Otherwise the first entry's demographic number is stored
        // as text; for example, 42 becomes "42".
        if (emrCustomer.getContentList().size() != 0) {
            int emrUserID = ((Content) emrCustomer.getContentList().get(0)).getDemographicNo();
            Log.e("TmEmrUserID", "" + ((Content) emrCustomer.getContentList().get(0)).getDemographicNo());
            GcmRegistration.storeEMRId(mContext, "" + emrUserID);
        }
    }

    public void getUser_2() {

    }


    @Override
    public void onCreateEMRSuccess(int demographicId) {

    }

    /**
     * Maps a clicked position to mNavItems, which stays aligned with the adapter because
     * updateNavigationDrawer refills the adapter from that same list.
     */
    public class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            mNavDrawer.setItemChecked(pos, true);

            NavigationEnum navItem = mNavItems.get(pos).getType();
            LogF.d(TAG, "Touched " + navItem.name());

            Intent intent = null;

            switch (navItem) {
                case SIGN_IN:
                    doSignIn();
                    break;
                case SIGN_OUT:
                    // The Firebase sign-out runs first, and the local sign-out with its toast runs
                    // when that task completes, whether or not the task succeeded.
                    AuthUI.getInstance()
                            .signOut(mContext)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                public void onComplete(@NonNull Task<Void> task) {
                                    doSignOut(true);
                                }
                            });
                    break;
                case MY_ACCOUNT:
                case USER_HEADING: {
                    // The early return for a missing class skips closing the drawer. Account
                    // screens get NewAccount false, so they open the existing account rather than
                    // creating one.
                    Class<?> target = QuataVelApp.getNavigationHandler().getClassForNavigationItem(navItem);

                    if (target == null) {
                        LogF.e(TAG, "No class found for navigation item " + navItem.name());
                        return;
                    }

                    intent = new Intent(QuataVelApp.getAppContext(), target);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("NewAccount", false);
                    break;
                }
                case INVITE:
                case MY_ORDERS:
                case SETTINGS:
                case SUPPORT: {
                    // These items open their mapped screen with no extras; a missing mapping logs
                    // and returns with the drawer still open.
                    Class<?> target = QuataVelApp.getNavigationHandler().getClassForNavigationItem(navItem);

                    if (target == null) {
                        LogF.e(TAG, "No class found for navigation item " + navItem.name());
                        return;
                    }

                    intent = new Intent(QuataVelApp.getAppContext(), target);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                }
                case ABOUT:
                    String url = "https://www.clinic-portal.example";
                    // Opens the About page in whatever app handles ACTION_VIEW for the URL.
                    Intent aboutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(aboutIntent);
                    break;
                default:
                    LogF.e(TAG, "Unhandled navigation item: " + navItem.name());
            }

            // The drawer closes for every case that reaches here, including unhandled items. Only
            // the early returns leave it open.
            mNavDrawerLayout.closeDrawer(mNavDrawer);

            // Only the account, invite, orders, settings and support cases set intent; sign-in,
            // sign-out and About start their own work above.
            if (intent != null) {
                BaseAct.this.startActivity(intent);
            }
        }
    }
}
