/*
 * Runs a multi-step ordering flow inside one activity by swapping fragments into the single
 * order_container view, with each screen reporting back through the listener methods here. The
 * usual path is a sign-in or address check, then a choice of activity code, an item or service
 * form, crew selection (service only), an optional promotion page, an optional Stripe payment, and
 * finally a placement screen whose submission opens OrderConfirmAct. The screens share state
 * through this activity's fields. mValueMap holds the form values, and the cost fields feed the
 * payment amount. webPageType tracks which help page the toolbar icon opens. A FROM_RESCHEDULE
 * extra skips the whole flow and opens the service placement screen directly.
 */
package com.quatavel.app.orderflow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.crew.SelectCrewFrag;
import com.quatavel.app.customer.CustomerAccountFrag;
import com.quatavel.app.customer.CustomerNewPasswordFrag;
import com.quatavel.app.customer.CustomerSignInFrag;
import com.quatavel.app.promotion.PromotionFrag;
import com.quatavel.app.stripepayment.StripePaymentFragment;
import com.quatavel.app.web.WebPageAct;
import com.quatavel.app.web.WebPageType;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.GcmRegistration;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.Cost;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.CostParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Serves as the listener for every screen in the flow, so the fields below are the one place order
 * state survives between fragment replacements.
 */
public class OrderAct extends AppCompatActivity
    implements OrderHomeFrag.OrderHomeFragListener,
               ChooseActivityFrag.ChooseActivityFragListener,
               ChooseItemsFrag.ChooseItemsFragListener,
    OrderPlacementFrag.OrderPlacementFragListener,
               ServiceCallOrderFrag.ChooseItemsFragListener,
               ServiceCallPlacementFrag.OrderPlacementFragListener,
               DefaultPlacementFrag.DefaultPlacementFragListener,
               PromotionFrag.PromotionFragListener,
               SelectCrewFrag.SelectCrewFragListener,
               CustomerAccountFrag.CustomerAccountFragListener,
               CustomerSignInFrag.CustomerSignInFragListener,
               CustomerNewPasswordFrag.CustomerNewPasswordFragListener,
        StripePaymentFragment.StripePaymentFragmentListener {
    private static final String TAG = "OrderAct";

    /**
     * Intent extra keys. A normal start needs both BUSINESS_PARAM and BUSINESS_MODEL_PARAM. When
     * FROM_RESCHEDULE is present, its value is passed on to ServiceCallPlacementFrag together with
     * the business and the "ActivityCodeName" extra.
     */
    private static final String BUSINESS_PARAM = "BusinessName";
    private static final String BUSINESS_MODEL_PARAM = "BusinessModelEnum";
    private static final String FROM_RESCHEDULE = "FROM_RESCHEDULE";

    private Context mContext;
    private String mActivityNum = null; // Order # we have placed
    private String mWorkListNum = null;
    private Customer mCustomer;
    private double mTotalCost = 0.0;
    private double mBaseCost = 0.0;
    private double mDistanceCost = 0.0;
    private double mCostPerKm = 0.0;
    /**
     * Holds -1 until a fragment calls setTravelDistance, so readers get -1 before any distance is
     * known.
     */
    private int mTravelDistance = -1;
    /**
     * Holds -1 until setTravelDuration is called, in the same way as mTravelDistance.
     */
    private int mTravelDuration = -1;
    private Promotion mPromotion = null;
    private PublicCrew mSelectedCrew = null;
    private String mBusinessName;
    private String mActivityCodeName;
    private boolean mIsAutoSelectedCrew = false;
    private BusinessModelEnum mBusinessModel;
    /**
     * Form values keyed by field name, handed in by a fragment through setSavedValues and cleared
     * to null whenever a new activity code is chosen. Crew selection, promotion, payment and the
     * service routing in onPromotionNext read or write this map directly, so a fragment must have
     * set it before those steps run.
     */
    private HashMap<String, FieldValue> mValueMap;
    private boolean mDirtyFlag = false;
    /**
     * The fixed price from the cost response in setCusNum. It is added to the base cost in
     * openPaymentFragment, and in the service flow it decides whether the payment screen is shown
     * at all.
     */
    private double fixCost = 0.0;

    private Toolbar mToolbar;
    /**
     * The help page that the toolbar icon opens. Each step sets it as its screen appears, and it
     * is reset to createvisitdetail4 when the back stack is empty.
     */
    private WebPageType webPageType;
    private AppCompatImageView helpImage;

    /**
     * Request code checked in onActivityResult.
     */
    private static final int SAMAN_PAYMENT_ACT = 1;

    /**
     * Only created on the normal start path. On the reschedule path it is never created, so
     * getAttachmentItems returns null there.
     */
    private List<AttachmentData> mAttachmentItems;

    /**
     * Read once in onCreate. isShowPromotionPage decides whether the promotion screen is inserted
     * before placement.
     */
    ConfigSystem configSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_act);

        // Keeps the application context rather than the activity. This is the context handed to
        // the config lookups, QuataVelApp.setSignedInCustomer and GcmRegistration below.
        mContext = getApplicationContext();

        configSystem = BaseApp.getConfigManager().getConfigSystem(mContext);

        mToolbar = findViewById(R.id.order_toolbar);
        helpImage = findViewById(R.id.helpImage);
        setSupportActionBar(mToolbar);
        mToolbar.setTitle("Your Healthcare Provider");
        webPageType = WebPageType.createvisitdetail4;
        // With no back stack entries the user is on a root screen, so the help page falls back to
        // the default before WebPageAct opens with whatever type is current.
        helpImage.setOnClickListener(v -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                webPageType = WebPageType.createvisitdetail4;

            startActivity(WebPageAct.getIntent(OrderAct.this, webPageType));
        });

        FragmentManager fm;
        FragmentTransaction tran;

        // The reschedule path opens placement directly and puts it on the back stack.
        // mBusinessName and mBusinessModel are never read from the intent here, and onBackPressed
        // finishes the activity outright for this path.
        if (getIntent().hasExtra(FROM_RESCHEDULE)) {
            ServiceCallPlacementFrag fs = ServiceCallPlacementFrag
                    .newInstance(
                    getIntent().getStringExtra(BUSINESS_PARAM),
                    getIntent().getStringExtra("ActivityCodeName"),
                    getIntent().getStringExtra(FROM_RESCHEDULE));

            fm = getSupportFragmentManager();
            tran = fm.beginTransaction();
            tran.replace(R.id.order_container, fs);
            tran.addToBackStack(null);
            tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tran.commit();
        } else {
            // On a normal start the business name must be present, because the activity code
            // lookup and every placement fragment use it.
            mBusinessName = getIntent().getStringExtra(BUSINESS_PARAM);
            if (mBusinessName == null) {
                LogF.e(TAG, "Business name not found in intent!");
                finish();
            }

            // valueOf needs the exact constant name. An unrecognised name is logged and the
            // activity is finished.
            try {
                mBusinessModel =
                        BusinessModelEnum.valueOf(getIntent().getStringExtra(BUSINESS_MODEL_PARAM));
            } catch (IllegalArgumentException e) {
                LogF.e(TAG, "Invalid business model [" +
                        getIntent().getStringExtra(BUSINESS_MODEL_PARAM) + "]");
                finish();
            }
            LogF.d(TAG, "Business model [" + mBusinessModel.name() + "] Business [" +
                    mBusinessName + "]");

            // A fresh attachment list for this order, returned by reference to the fragments
            // through getAttachmentItems.
            mAttachmentItems = new ArrayList<>();
            // Starts the flow the same way OrderHomeFrag's callback does, so the sign-in and
            // address checks run before any other screen.
            onPlaceOrders(mBusinessName);
        }

        // A stored Stripe customer id is reused. A signed-in customer without one gets one created
        // over the network. With no signed-in customer, neither branch runs and mCustomerStripeId
        // stays null.
        mCustomer = QuataVelApp.getSignedInCustomer();

        if (mCustomer != null && mCustomer.getCustData() != null && mCustomer.getCustData().getCustomerStripeId() != null) {

            mCustomerStripeId = mCustomer.getCustData().getCustomerStripeId();

        } else if (mCustomer != null) {

            createStripeCustomer();
        }

    }

    /**
     * Passed to StripePaymentFragment in openPaymentFragment. When it comes from
     * createStripeCustomer it is only set once the response arrives, so it can still be null if
     * payment opens first.
     */
    String mCustomerStripeId;

    /**
     * POSTs the customer's email as a form parameter to the Stripe customers endpoint and stores
     * the "id" field of the JSON reply. Volley delivers the callbacks on the main thread, so the
     * field is written on the same thread the fragments use. A network error or unparsable reply
     * is only logged, and the id stays unset.
     */
    protected void createStripeCustomer() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RestClient.getInstance(this)
                .getStripeBaseRestUrl() + "customers",
                response -> {
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            mCustomerStripeId = jsonObject.getString("id");

                            Timber.e(mCustomerStripeId);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Timber.e(response);

                    } else {

                        Timber.e("Data Null");
                    }
                },
                error -> Timber.e(error)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body. mCustomer is read here when the
                // request runs, not when it is built.
                Map<String, String> params = new HashMap<>();
                params.put("email", mCustomer.getEmail());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + getString(R.string.stripe_secret_key));
                return headers;
            }
        };
        // Builds a new request queue for this single call instead of sharing one.
        RequestQueue queue = Volley.newRequestQueue(OrderAct.this);
        queue.add(stringRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that its inflation interceptors apply to every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        int mCount;
        // A reschedule holds only the one placement screen, so back leaves the whole activity.
        if (getIntent().hasExtra(FROM_RESCHEDULE)) {
            finish();
        } else {


            mCount = getSupportFragmentManager().getBackStackEntryCount();
            LogF.d(TAG, "onBackPressed entry count " + mCount);

            // With zero entries the current screen was added without the back stack (sign-in,
            // account, activity choice, items or the service form), so default back handling would
            // close the activity. Only the service form is guarded against losing entered data.
            if (mCount == 0) {
                webPageType = WebPageType.createvisitdetail4;
                // Check for unsaved data entry
                ServiceCallOrderFrag mServiceOrder =
                        ((ServiceCallOrderFrag) getSupportFragmentManager()
                                .findFragmentByTag(ServiceCallOrderFrag.class.getName()));
                // The lookup uses the tag set in chosenActivityCode. Any other root screen gets
                // the normal behaviour.
                if (mServiceOrder == null) {
                    LogF.d(TAG, "onBackPressed not on ServiceCallOrderFrag");
                    super.onBackPressed();
                    return;
                } else if (mServiceOrder.hasUnsavedChanges()) {
                    LogF.d(TAG, "onBackPressed on ServiceCallOrderFrag. Has unsaved changes");

                    // The dialog cannot be dismissed by tapping outside it, so the user must
                    // choose. Yes leaves the screen and No keeps it with its data.
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
                    mBuilder.setTitle(R.string.ts_order_discard_title);
                    mBuilder.setCancelable(false);
                    mBuilder.setMessage(R.string.ts_order_discard_desc);
                    mBuilder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // OrderAct.super reaches the base implementation from inside the
                            // anonymous listener. Calling this class's onBackPressed would find
                            // the unsaved changes again and reopen the dialog.
                            OrderAct.super.onBackPressed();
                        }
                    });

                    mBuilder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog mAlertDialog = mBuilder.create();
                    mAlertDialog.show();
                } else {
                    LogF.d(TAG, "onBackPressed on ServiceCallOrderFrag. No unsaved changes");
                    super.onBackPressed();
                }
            } else
                super.onBackPressed();
        }
    }

    /**
     * Gatekeeper for the flow. With no signed-in customer it shows sign-in. A customer without an
     * address gets the account screen, whose save returns through onCustomerAccountSave. Only a
     * customer with an address reaches activity code selection. None of these screens go on the
     * back stack.
     */
    @Override
    public void onPlaceOrders(String businessName) {
        // Verify sign-in info before doing anything else
        if (getSignedInCustomer() == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();

            CustomerSignInFrag mSignIn = CustomerSignInFrag.newInstance(mBusinessModel);

            tran.replace(R.id.order_container, mSignIn);
            tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tran.commit();
        } else if (getSignedInCustomer().getAddress() == null
                || getSignedInCustomer().getAddress().isEmpty()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            CustomerAccountFrag mFrag =
                    CustomerAccountFrag.newInstance(getSignedInCustomer(), false);
            tran.replace(R.id.order_container, mFrag);
            tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tran.commit();
        } else {
            chooseActivityCode(businessName);
        }
    }

    /**
     * Looks up codes by the mBusinessName field but passes the parameter to the fragment. All
     * callers here pass mBusinessName, so the two agree. When exactly one primary code exists, the
     * picker is skipped; for example, a list holding only one code goes straight to
     * chosenActivityCode with its name. A null, empty or longer list shows ChooseActivityFrag.
     */
    public void chooseActivityCode(String businessName) {
        List<WorkActivityCode> acList = WorkActivityCodeLifecycle
                .getPrimaryWorkActivityCodesByBusiness(OrderAct.this, mBusinessName);
        if ((acList != null) && (acList.size() == 1)) {
            LogF.d(TAG, "chooseActivityCode (" + acList.get(0).getName() + ")");
            chosenActivityCode(acList.get(0).getName());
        } else {
            LogF.d(TAG, "chooseActivityCode");

            ChooseActivityFrag mChooseFrag = ChooseActivityFrag.newInstance(businessName);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            tran.replace(R.id.order_container, mChooseFrag);
            tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tran.commit();
        }
    }

    @Override
    public void chosenActivityCode(String activityCodeName) {
        LogF.d(TAG, "chosenActivityCode: " + activityCodeName +
                " BusinessModel: " + mBusinessModel.name());

        mValueMap = null; // Reset saved values
        mActivityCodeName = activityCodeName;

        if (mBusinessModel == BusinessModelEnum.ORDER || mBusinessModel == BusinessModelEnum.DEFAULT ||
                mBusinessModel == BusinessModelEnum.HOTEL || mBusinessModel == BusinessModelEnum.RESTAURANT) {
            ChooseItemsFrag mChooseItems =
                    ChooseItemsFrag.newInstance(mBusinessName, activityCodeName);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            tran.replace(R.id.order_container, mChooseItems);
            tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tran.commit();
        } else if (mBusinessModel == BusinessModelEnum.SERVICE) {
            // Service requests bypass ChooseItems and go straight to the order screen
            GcmRegistration.storeAcceptTerms(mContext, true);
            ServiceCallOrderFrag mFrag =
                    ServiceCallOrderFrag.newInstance(mBusinessName, activityCodeName);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            // This tag is what onBackPressed searches for to find unsaved service data.
            tran.replace(R.id.order_container, mFrag, ServiceCallOrderFrag.class.getName());
            tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tran.commit();
        } else
            LogF.e(TAG, "Unhandled business model [" + mBusinessModel.name() + "]");
    }

    @Override
    public void chosenItems() {
        LogF.d(TAG, "ChosenItems");

        if (mBusinessModel == BusinessModelEnum.ORDER) {
            if (configSystem.isShowPromotionPage()) {
                webPageType = WebPageType.promotions;
                PromotionFrag mPromoFrag = PromotionFrag.newInstance(mBusinessName);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction tran = fm.beginTransaction();
                tran.replace(R.id.order_container, mPromoFrag);
                tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                tran.commit();
            } else {

                onPromotionNext();
            }
        } else if (mBusinessModel == BusinessModelEnum.SERVICE) {
            // Default appointment code, kept whenever the visit-type lookup cannot produce one.
            int appType = 10;
            String mVisitType = null;
            // Visit type picks the appointment duration code
            try {
                // The appointment code comes from the PICKLIST_10 value. "In-Person" in any letter
                // case uses the in-person duration code and any other value uses the virtual one;
                // for example, a configured code of "30" gives appType 30. If the map is null, the
                // value is missing, config is null or parseInt throws, the exception is caught and
                // appType stays 10.
                FieldValue pickList = mValueMap.get("PICKLIST_10");
                if (pickList != null && pickList.getValue() != null) {
                    mVisitType = pickList.getValue();
                    // This local shadows the configSystem field and re-reads the config at this
                    // point.
                    ConfigSystem configSystem = BaseApp.getConfigManager().getConfigSystem(mContext);

                    if (configSystem != null) {
                        if (pickList.getValue().equalsIgnoreCase("In-Person"))
                            appType = Integer.parseInt(configSystem.getInPersonVisitDurationCode());
                        else
                            appType = Integer.parseInt(configSystem.getVirtualVisitDurationCode());
                    }
                } else
                    mVisitType = null;
            } catch (Exception e) {
                Timber.e(e);
            }


            webPageType = WebPageType.availableappointments;
            SelectCrewFrag mSelectFrag =
                    SelectCrewFrag.newInstance(mBusinessName, mActivityCodeName, appType, mVisitType);

            LogF.e("test", "mBusinessModel--" + mBusinessModel.name() + "]");
            LogF.e("test", "mActivityCodeName--" + mActivityCodeName);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            tran.replace(R.id.order_container, mSelectFrag);
            // Unlike the earlier screens, this one joins the back stack, so back returns to the
            // service form with its values.
            tran.addToBackStack(null);
            tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tran.commit();
        } else {
            onPromotionNext();
        }
    }

    @Override
    public void submitOrder(String activityNum) {
        LogF.d(TAG, "submitOrder: " + activityNum);
        mActivityNum = activityNum;

        Intent mIntent = new Intent(getApplicationContext(), OrderConfirmAct.class);
        mIntent.putExtra("ActivityNum", mActivityNum);
        mIntent.putExtra(BUSINESS_PARAM, mBusinessName);
        startActivity(mIntent);

        finish();
    }

    @Override
    public void submitOrder(String activityNum, double totalCost, PaymentStateEnum pse) {
        LogF.d(TAG, "submitOrder: " + activityNum + ", Cost [" + totalCost +
                "], Payment State [" + pse.name() + "]");
        mActivityNum = activityNum;
        mTotalCost = totalCost;

        if ((totalCost == 0.0) || (pse == PaymentStateEnum.PAY_NOW)) {
            Intent mIntent = new Intent(getApplicationContext(), OrderConfirmAct.class);
            mIntent.putExtra("ActivityNum", mActivityNum);
            mIntent.putExtra(BUSINESS_PARAM, mBusinessName);
            startActivity(mIntent);

            finish();

            return;
        }

        if (mBusinessName == null) {
            LogF.e(TAG, "Business name is null! Cannot retrieve merchant ID to start payment.");
            return;
        }

        Business mBusiness =
                BusinessLifecycle.getBusiness(this, mBusinessName);
        if (mBusiness == null) {
            LogF.e(TAG, "Cannot find business record to retrieve merchant ID to start payment.");
            return;
        }

        if (mBusiness.getCommissionRate() > 0.0) {
            int mCommission = Double.valueOf(mTotalCost * (mBusiness.getCommissionRate() / 100.0)).intValue();
            LogF.d(TAG, "Commission Amount: " + mCommission);

            Double mAmount = mTotalCost - mCommission;
            if (mAmount < 0.0) {
                LogF.e(TAG, "Merchant amount is negative! Original amount is [" +
                        mTotalCost + "]");
                return;
            }
            LogF.d(TAG, "Merchant Amount: " + mAmount);
        }


    }

    @Override
    public Customer getSignedInCustomer() {
        return QuataVelApp.getSignedInCustomer();
    }

    @Override
    public void setSignedInCustomer(Customer customer) {
        // Stores the customer through QuataVelApp using the application context.
        QuataVelApp.setSignedInCustomer(mContext, customer);
    }

    @Override
    public void onCustomerAccountSave() {
        switch (mBusinessModel) {
            case ORDER:
            case RESTAURANT:
                chooseActivityCode(this.mBusinessName);
                break;

            case SERVICE:
                chooseActivityCode(this.mBusinessName);
                break;

            default:
                LogF.e(TAG, "Unhandled business model [" + mBusinessModel.name() + "]");
                finish();
                break;
        }
    }

    /**
     * Resolves one field through ConfigManager against the current mValueMap.
     */
    private String getSavedValue(String fieldName) {
        return BaseApp.getConfigManager().getSavedValue(fieldName, mValueMap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SAMAN_PAYMENT_ACT:
                if (resultCode == RESULT_CANCELED) {
                    // Transaction failed to complete. Do nothing.
                    LogF.d(TAG, "SamanPaymentAct abandoned payment.");
                } else if (resultCode == RESULT_OK) {
                    if (data.getBooleanExtra("Paid", false) == true) {
                        LogF.d(TAG, "SamanPaymentAct completed payment.");
                        finish();
                    }
                }
                break;

            default:
                LogF.d(TAG, "Calling super.onActivityResult");
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCustomerSignIn(Customer customer, boolean useSavedValues) {
        LogF.d(TAG, "onCustomerSignInComplete");

        if ((customer != null) && useSavedValues) {
            customer.setFirstName(getSavedValue("FirstName"));
            customer.setLastName(getSavedValue("LastName"));
            customer.setAddress(getSavedValue("Address"));
            customer.setAptUnit(getSavedValue("AptUnit"));
            customer.setPhone(getSavedValue("Phone"));
            customer.setEmail(getSavedValue("Email"));
            customer.setLatitude(getSavedValue("Latitude"));
            customer.setLongitude(getSavedValue("Longitude"));
        }

        QuataVelApp.setSignedInCustomer(mContext, customer);

        CustomerAccountFrag mFrag = new CustomerAccountFrag();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        tran.replace(R.id.order_container, mFrag);
        tran.addToBackStack(null);
        tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        tran.commit();
    }

    @Override
    public void setSavedValues(HashMap<String, FieldValue> savedMap) {
        mValueMap = savedMap;
    }

    /* SelectCrewFrag Listener Methods */
    @Override
    public void onSelectedCrew(PublicCrew selectedCrew, boolean autoSelect) {
        mSelectedCrew = selectedCrew;
        mIsAutoSelectedCrew = autoSelect;

        if (mSelectedCrew != null) {
            // Needs mValueMap to be set. With a "Labour" field and a positive crew rate, the rate
            // is written in place into that field's key-value table under "HourlyRate".
            FieldValue mValue = mValueMap.get("Labour");
            if ((mValue != null) && (mSelectedCrew.getLabourRate() != null) &&
                    (mSelectedCrew.getLabourRate() > 0)) {
                Hashtable<String, String> mKeyValues = mValue.getKeyValues();
                LogF.d(TAG, "Setting hourly rate: " + mSelectedCrew.getLabourRate());

                mKeyValues.put("HourlyRate",
                        String.valueOf(mSelectedCrew.getLabourRate()));
            } else
                LogF.w(TAG, "No Labour widget found in saved values!");
        }

        if (configSystem != null && configSystem.isShowPromotionPage()) {
            webPageType = WebPageType.promotions;
            PromotionFrag mPromoFrag = PromotionFrag.newInstance(mBusinessName);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            tran.replace(R.id.order_container, mPromoFrag);
            tran.addToBackStack(null);
            tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tran.commit();
        } else {
            onPromotionNext();
        }
    }

    @Override
    public boolean isAutoSelectedCrew() {
        return mIsAutoSelectedCrew;
    }

    @Override
    public PublicCrew getSelectedCrew() {
        return mSelectedCrew;
    }

    @Override
    public HashMap<String, FieldValue> getSavedValues() {
        return mValueMap;
    }


    /**
     * Called by the crew screen so that the help icon opens the appointments page.
     */
    @Override
    public void selectedCrewSelect() {
        webPageType = WebPageType.availableappointments;
    }

    /**
     * Called by a fragment so that the help icon opens the book-a-visit page.
     */
    @Override
    public void bookVisitScreen() {
        webPageType = WebPageType.bookavisit;
    }

    /**
     * Called by a fragment so that the help icon opens the promotions page.
     */
    @Override
    public void promotionScreen() {
        webPageType = WebPageType.promotions;
    }

    @Override
    public void setTitle(String title) {
        // Guards against a missing toolbar before setting the title.
        if (mToolbar != null)
            mToolbar.setTitle(title);
    }

    @Override
    public String getActivityNum() {
        return mActivityNum;
    }

    @Override
    public String getWorkListNum() {
        return mWorkListNum;
    }

    @Override
    public void setWorkListNum(String num) {
        mWorkListNum = num;
    }

    /**
     * The base cost set by a fragment. openPaymentFragment adds it to fixCost to get the charge.
     */
    @Override
    public double getBaseCost() {
        return mBaseCost;
    }

    /**
     * Returns the same fixCost field as getFixCost.
     */
    @Override
    public double getFixedCost() {
        return fixCost;
    }

    @Override
    public void setBaseCost(double cost) {
        mBaseCost = cost;
    }

    @Override
    public void setFixCost(double fixCost) {
        this.fixCost = fixCost;
    }

    @Override
    public double getFixCost() {
        return fixCost;
    }

    @Override
    public double getDistanceCost() {
        return mDistanceCost;
    }

    @Override
    public void setDistanceCost(double distanceCost) {
        mDistanceCost = distanceCost;
    }


    @Override
    public double getCostPerKm() {
        return mCostPerKm;
    }

    @Override
    public void setCostPerKm(double costPerKm) {
        mCostPerKm = costPerKm;
    }

    @Override
    public int getTravelDistance() {
        return mTravelDistance;
    }

    @Override
    public void setTravelDistance(int distance) {
        mTravelDistance = distance;
    }

    @Override
    public int getTravelDuration() {
        return mTravelDuration;
    }

    @Override
    public void setTravelDuration(int duration) {
        mTravelDuration = duration;
    }

    @Override
    public void setActivityNum(String activityNum) {
        mActivityNum = activityNum;
    }

    @Override
    public void setDirtyFlag(boolean isDirty) {
        mDirtyFlag = isDirty;
    }

    @Override
    public List<AttachmentData> getAttachmentItems() {
        return mAttachmentItems;
    }

    @Override
    public void setCusNum(String num) {
        // RequestManager turns the customer number into a request id, which OpsProgressDialog runs
        // behind a spinner. The result arrives asynchronously, so fixCost only changes after the
        // response. The fixCost > 0 test in onPromotionNext sees the new price only if it runs
        // after that.
        int costAdmin = RequestManager.getCostAdmin(this, num);
        OpsProgressDialog dialog = new OpsProgressDialog(
            this,
            new OpsProgressDialog.OpsProgressionListener() {
                @Override
                public void OpsProgressionOK(int requestCode, String successString, String response) {
                    try {
                        // Only a response whose fixed cost is enabled replaces fixCost. A parse
                        // failure is logged, and an error response reaches the empty handler
                        // below, so fixCost keeps its previous value in both cases.
                        Cost cost = new CostParser().parse(response);
                        if (cost.getFixedCostEnabled()) {
                            fixCost = cost.getFixedCostPrice();
                            setFixCost(fixCost);
                            Timber.i("Fixed Cost ::::: %s", fixCost);
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
                @Override
                public void OpsProgressionError(int requestCode, int errorId, String response, OpsProgressDialog.OpsErrorResultEnum result) {
                }
            },
            100);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.start(costAdmin);
    }


    /* PromotionFrag Listener Methods */
    @Override
    public void setPromotion(Promotion promotion) {
        mPromotion = promotion;
        if (promotion == null) {
            ConfigManager.saveValue("PromotionName", null, mValueMap);
            ConfigManager.saveValue("PromotionDiscountPercentage", null, mValueMap);
        } else {
            ConfigManager.saveValue("PromotionName", promotion.getName(), mValueMap);
            ConfigManager.saveValue("PromotionDiscountPercentage",
                            String.valueOf(promotion.getDiscountPercentage()), mValueMap);
        }
    }

    @Override
    public void onPromotionNext() {

        webPageType = WebPageType.bookavisit;

        if ((mBusinessModel == BusinessModelEnum.DEFAULT) || (mBusinessModel == BusinessModelEnum.HOTEL)) {
            DefaultPlacementFrag mNameFrag =
                    DefaultPlacementFrag.newInstance(mBusinessName, mActivityCodeName);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            tran.replace(R.id.order_container, mNameFrag);
            tran.addToBackStack(null);
            tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tran.commit();
        } else if (mBusinessModel == BusinessModelEnum.ORDER || mBusinessModel == BusinessModelEnum.RESTAURANT) {
            OrderPlacementFrag mPlaceFrag =
                    OrderPlacementFrag.newInstance(mBusinessName, mActivityCodeName);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            tran.replace(R.id.order_container, mPlaceFrag);
            tran.addToBackStack(null);
            tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tran.commit();
        } else if (mBusinessModel == BusinessModelEnum.SERVICE) {
            // SERVICE routing by the PICKLIST_38 value. "Doctor Notes" and "Forms" always go to
            // payment. For any other business, the value "No" goes to payment only when fixCost >
            // 0. For example, a fixCost of 25 goes to payment, while 0 goes straight to placement.
            // Any other value, or none, goes straight to placement whatever fixCost is.
            FieldValue mValue = getSavedValues().get("PICKLIST_38");

            if (mValue != null && mValue.getValue() != null && mValue.getValue().equalsIgnoreCase("No")) {
                if (mBusinessName.equalsIgnoreCase("Doctor Notes")) {
                    openPaymentFragment();
                } else if (mBusinessName.equalsIgnoreCase("Forms")) {
                    openPaymentFragment();
                } else {
                    if (fixCost > 0) {
                        openPaymentFragment();
                    } else {
                        // Before skipping payment, all three fee groups are saved as unpaid with
                        // empty ids and times. onPaymentSuccessFull writes the paid values for the
                        // same keys.
                        ConfigManager.saveValue("PlatformFeeFlag", "false", getSavedValues());
                        ConfigManager.saveValue("PlatformFeeTransactionID", "", getSavedValues());
                        ConfigManager.saveValue("PlatformFeeTransactionDateTime", "", getSavedValues());

                        ConfigManager.saveValue("PrivateVisitFeeFlag", "false", getSavedValues());
                        ConfigManager.saveValue("PrivateVisitFeeTransactionID", "", getSavedValues());
                        ConfigManager.saveValue("PrivateVisitFeeTransactionDateTime", "", getSavedValues());

                        ConfigManager.saveValue("PharmacyCoPayFeeFlag", "false", getSavedValues());
                        ConfigManager.saveValue("PharmacyCoPayFeeTransactionID", "", getSavedValues());
                        ConfigManager.saveValue("PharmacyCoPayFeeTransactionDateTime", "", getSavedValues());


                        ServiceCallPlacementFrag mPlaceFrag =
                                ServiceCallPlacementFrag.newInstance(mBusinessName, mActivityCodeName);

                        LogF.e("test", "mBusinessModel--" + mBusinessModel.name() + "]");
                        LogF.e("test", "mActivityCodeName--" + mActivityCodeName);
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction tran = fm.beginTransaction();
                        tran.replace(R.id.order_container, mPlaceFrag);
                        tran.addToBackStack(null);
                        tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        tran.commit();
                    }

                }
            } else {
                if (mBusinessName.equalsIgnoreCase("Doctor Notes")) {
                    openPaymentFragment();
                } else if (mBusinessName.equalsIgnoreCase("Forms")) {
                    openPaymentFragment();
                } else {
                    // The same unpaid fee values as above, written on the path where the picklist
                    // value is not "No".
                    ConfigManager.saveValue("PlatformFeeFlag", "false", getSavedValues());
                    ConfigManager.saveValue("PlatformFeeTransactionID", "", getSavedValues());
                    ConfigManager.saveValue("PlatformFeeTransactionDateTime", "", getSavedValues());

                    ConfigManager.saveValue("PrivateVisitFeeFlag", "false", getSavedValues());
                    ConfigManager.saveValue("PrivateVisitFeeTransactionID", "", getSavedValues());
                    ConfigManager.saveValue("PrivateVisitFeeTransactionDateTime", "", getSavedValues());

                    ConfigManager.saveValue("PharmacyCoPayFeeFlag", "false", getSavedValues());
                    ConfigManager.saveValue("PharmacyCoPayFeeTransactionID", "", getSavedValues());
                    ConfigManager.saveValue("PharmacyCoPayFeeTransactionDateTime", "", getSavedValues());


                    ServiceCallPlacementFrag mPlaceFrag =
                            ServiceCallPlacementFrag.newInstance(mBusinessName, mActivityCodeName);

                    LogF.e("test", "mBusinessModel--" + mBusinessModel.name() + "]");
                    LogF.e("test", "mActivityCodeName--" + mActivityCodeName);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction tran = fm.beginTransaction();
                    tran.replace(R.id.order_container, mPlaceFrag);
                    tran.addToBackStack(null);
                    tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    tran.commit();

                }
            }
        } else
            LogF.e(TAG, "Unhandled business model [" + mBusinessModel.name() + "]");
    }

    private void openPaymentFragment() {
        // "0" is the customer id sent to payment when the signed-in customer has no EMR user id.
        String customerId = "0";
        // Re-reads the signed-in customer and uses it without a null check, so this screen must
        // only open after sign-in.
        mCustomer = getSignedInCustomer();
        if (mCustomer.getCustData() != null && mCustomer.getCustData().getEmrUserID() != null) {
            customerId = mCustomer.getCustData().getEmrUserID();
        }
        // The charge is converted to hundredths and rounded. For example, a base of 40.00 plus a
        // fixCost of 9.99 gives 4999. A total that rounds to zero or below skips payment and opens
        // placement, leaving any fee values already saved unchanged.
        int finalAmount = (int) Math.round((getBaseCost() + fixCost) * 100);
        if (finalAmount > 0) {
            String amount = "300";
            try {
                // The amount sent is the decimal string of finalAmount, for example "4999".
                amount = String.valueOf(finalAmount);
            } catch (Exception e) {
                Timber.e(e);
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            // Payment joins the back stack, so back or a declined payment returns to the previous
            // screen.
            StripePaymentFragment fragment = StripePaymentFragment.newInstance(customerId, mCustomerStripeId, amount);
            tran.replace(R.id.order_container, fragment);
            tran.addToBackStack(null);
            tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tran.commit();
        } else {
            ServiceCallPlacementFrag mPlaceFrag =
                    ServiceCallPlacementFrag.newInstance(mBusinessName, mActivityCodeName);

            LogF.e("test", "mBusinessModel--" + mBusinessModel.name() + "]");
            LogF.e("test", "mActivityCodeName--" + mActivityCodeName);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            tran.replace(R.id.order_container, mPlaceFrag);
            tran.addToBackStack(null);
            tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tran.commit();
        }
    }


    @Override
    public Promotion getPromotion() {
        return mPromotion;
    }


    /* CustomerSignInFrag Listener Methods */
    @Override
    public void customerSignInOK(Customer theCustomer) {
        setSignedInCustomer(theCustomer);
        chooseActivityCode(mBusinessName);
    }

    @Override
    public void customerNewAccount() {
        LogF.d(TAG, "customerNewAccount");
        CustomerAccountFrag mFrag = CustomerAccountFrag.newInstance(
            QuataVelApp.getSignedInCustomer(), true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        tran.replace(R.id.order_container, mFrag);
        tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        tran.commit();
    }

    private int getAppointmentType() {

        int duration = 10;
        return duration;
    }

    @Override
    public void onPaymentSuccessFull(String status, String authority, String paid, String transactionId, String cardNumber) {

        // Both fee records get the same formatted current time, so they share one batch stamp.
        String batchID = DateHelper.formatDateTime(Calendar.getInstance().getTime());

        ConfigManager.saveValue("PlatformFeeFlag", "true", getSavedValues());
        ConfigManager.saveValue("PlatformFeeTransactionID", transactionId, getSavedValues());
        ConfigManager.saveValue("PlatformFeeTransactionDateTime", batchID, getSavedValues());

        ConfigManager.saveValue("PrivateVisitFeeFlag", "true", getSavedValues());
        ConfigManager.saveValue("PrivateVisitFeeTransactionID", transactionId, getSavedValues());
        ConfigManager.saveValue("PrivateVisitFeeTransactionDateTime", batchID, getSavedValues());

        ConfigManager.saveValue("PharmacyCoPayFeeFlag", "false", getSavedValues());
        ConfigManager.saveValue("PharmacyCoPayFeeTransactionID", "", getSavedValues());
        ConfigManager.saveValue("PharmacyCoPayFeeTransactionDateTime", "", getSavedValues());
        Timber.i(getSavedValues().toString());

        ServiceCallPlacementFrag mPlaceFrag =
                ServiceCallPlacementFrag.newInstance(mBusinessName, mActivityCodeName);

        LogF.e("test", "mBusinessModel--" + mBusinessModel.name() + "]");
        LogF.e("test", "mActivityCodeName--" + mActivityCodeName);
        webPageType = WebPageType.bookavisit;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        tran.replace(R.id.order_container, mPlaceFrag);
        tran.addToBackStack(null);
        tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        tran.commit();
    }

    @Override
    public void onPaymentFail(String errorCode, String errorDescription, String cardNo) {
        new AlertDialog.Builder(this)
                .setTitle("Payment Fail")
                .setMessage("Your payment transaction is canceled or failed. Do you want to try again?")
                .setNegativeButton("No", (DialogInterface.OnClickListener) (dialog, which) -> {
                    onBackPressed();
                })
                .setPositiveButton("Yes", (DialogInterface.OnClickListener) (dialog, which) -> {
                    openPaymentFragment();
                }).show();
    }
}
