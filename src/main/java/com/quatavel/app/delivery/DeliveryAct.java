/*
 * Drives a delivery order inside one activity by swapping fragments in a single container: sign-in
 * or account, shipment creation, crew choice, an optional promotion step, then placement. Each
 * fragment reports back through a listener method here, which records what it was given and puts
 * the next screen in the container. The fragments and this activity share the field-value map, the
 * selected crew, the promotion, the attachment list and the cost and travel figures held in these
 * fields. The signed-in customer is kept in the application object rather than here. A submitted
 * order either opens the confirmation screen or, when payment is still owed, works out the
 * merchant's share after commission.
 */
package com.quatavel.app.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.crew.SelectCrewFrag;
import com.quatavel.app.customer.CustomerAccountFrag;
import com.quatavel.app.customer.CustomerNewPasswordFrag;
import com.quatavel.app.customer.CustomerSignInFrag;
import com.quatavel.app.orderflow.OrderConfirmAct;
import com.quatavel.app.promotion.PromotionFrag;
import com.quatavel.app.trackorder.TrackOrdersAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.entity.AreaRestrictionTypeEnum;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements the listener interfaces of the fragments it places in the order container, so each
 * screen calls back into this activity; many of the getters and setters below just hold values
 * between screens.
 */
public class DeliveryAct extends AppCompatActivity
    implements DeliveryHomeFrag.DeliveryHomeFragListener,
               CreateShipmentFrag.CreateShipmentFragListener,
               DeliveryPlacementFrag.DeliveryPlacementFragListener,
               CustomerSignInFrag.CustomerSignInFragListener,
               CustomerNewPasswordFrag.CustomerNewPasswordFragListener,
               CustomerAccountFrag.CustomerAccountFragListener,
               SelectCrewFrag.SelectCrewFragListener,
               PromotionFrag.PromotionFragListener{
    private static final String DELIVERY_TYPE = "BusinessModelEnum";

    private static final String TAG = "DeliveryAct";

    /**
     * Intent extra key for the business name; onCreate logs an error and ends the activity when it
     * is missing.
     */
    private static final String BUSINESS_PARAM = "BusinessName";

    /**
     * Order activity number, null until submitOrder or setActivityNum stores one.
     */
    private String mActivityNum = null;

    private String mBusinessName;

    private boolean mUseLatLong = false;

    /**
     * The cost figures start at zero and are filled in through their setters below.
     */
    private double mBaseCost = 0.0;

    private double mDistanceCost = 0.0;

    private double mCostPerKm = 0.0;

    /**
     * Travel distance and duration start at -1 until a fragment sets them through the setters
     * below.
     */
    private int mTravelDistance = -1;

    private int mTravelDuration = -1;

    private Toolbar mToolbar;

    /**
     * Set by onCreateShipment(PickupLocationEnum) and passed on to the shipment and placement
     * fragments; it also decides which saved keys onCustomerSignIn copies.
     */
    private PickupLocationEnum mPickupLocationType;

    /**
     * Field values shared with the fragments through getSavedValues and setSavedValues;
     * onCreateShipment() swaps in a new empty map each time it runs, so earlier entries are
     * dropped.
     */
    private HashMap<String, FieldValue> mValueMap;

    private AreaRestrictionTypeEnum mPickupAreaRestrictionType;

    private AreaRestrictionTypeEnum mDeliveryAreaRestrictionType;

    /**
     * Crew picked on the crew screen; it can stay null, and onSelectedCrew copies its labour rate
     * into the Labour entry.
     */
    private PublicCrew mSelectedCrew = null;

    private boolean mIsAutoSelectedCrew = false;

    private List<AttachmentData> mAttachmentItems;

    /**
     * Name of the single work activity code found for the business; every fragment created after
     * that point receives it.
     */
    private String mActivityCodeName;

    /**
     * Request code that onActivityResult matches to handle the payment screen's result.
     */
    private static final int SAMAN_PAYMENT_ACT = 1;

    /**
     * Null means no promotion; setPromotion also mirrors the value into mValueMap.
     */
    private Promotion mPromotion = null;

    /**
     * Standard onCreate method
     *
     * @param savedInstanceState the saved instance state
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_act);
        mToolbar = findViewById(R.id.delivery_toolbar);
        mBusinessName = getIntent().getStringExtra(BUSINESS_PARAM);
        if(mBusinessName == null) {
            LogF.e(TAG, BUSINESS_PARAM + " not found in intent!");
            finish();
        }

        // Both area restrictions default to NONE and the attachment list starts empty for each new
        // order.
        mPickupAreaRestrictionType = AreaRestrictionTypeEnum.NONE;
        mDeliveryAreaRestrictionType = AreaRestrictionTypeEnum.NONE;
        mAttachmentItems = new ArrayList<>();

        // Starts the flow with pickup at the user's location, which goes through the sign-in check
        // first.
        onCreateShipment(PickupLocationEnum.MY_LOCATION);
    }

    @Override
    public void onShowMyOrders(String businessName) {
        // CLEAR_TOP brings an existing TrackOrdersAct in this task to the front and removes the
        // activities above it; the business name goes under the same key this activity reads.
        Intent orders = new Intent(this, TrackOrdersAct.class);
        orders.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        orders.putExtra("BusinessName", businessName);
        startActivity(orders);
    }

    /**
     * Records the pickup type and holds back the shipment screen until a customer is signed in, by
     * way of customerSignIn.
     */
    @Override
    public void onCreateShipment(PickupLocationEnum pickupLocationType) {
        LogF.d(TAG, "onCreateShipment: " + pickupLocationType.name());
        mPickupLocationType = pickupLocationType;
        customerSignIn();
    }

    /**
     * Shows the shipment screen for the business's one work activity code. Primary codes are tried
     * first, with all codes as the fallback when none are primary, so zero primary codes and one
     * code in total still goes ahead.
     */
    private void onCreateShipment() {
        LogF.d(TAG, "onCreateShipment: " );
        List<WorkActivityCode> workActivityCodes = WorkActivityCodeLifecycle.getPrimaryWorkActivityCodesByBusiness(this, mBusinessName);
        if(workActivityCodes.isEmpty()) {
            LogF.d(TAG, "No primary activity codes for business [" + mBusinessName + "]. Fetching all activity codes for the business.");
            workActivityCodes = WorkActivityCodeLifecycle.getWorkActivityCodesByBusiness(this, mBusinessName);
        }

        // Exactly one code is needed; any other count, or a null list, logs and ends the activity.
        if(workActivityCodes != null && workActivityCodes.size() == 1) {
            // A new map for each pass, so values from an earlier pass, for example before an
            // account save, are thrown away.
            mValueMap = new HashMap<>();
            mActivityCodeName = workActivityCodes.get(0).getName();
            CreateShipmentFrag frag = CreateShipmentFrag.newInstance(mBusinessName, mActivityCodeName, mPickupLocationType);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // onBackPressed finds this fragment by its class-name tag; no back-stack entry is
            // added, so it becomes the base screen.
            ft.replace(R.id.order_container, frag, CreateShipmentFrag.class.getName());
            ft.setTransition((FragmentTransaction.TRANSIT_FRAGMENT_FADE));
            ft.commit();

        } else {
            LogF.e(TAG, "More than one activity code found! This is a configuration error");
            finish();
        }
    }

    /**
     * If the customer in the session is null, go to sign-in screen.
     */
    public void customerSignIn() {
        LogF.d(TAG, "customerSignIn");
        // Step 1: If we don't have a logged in customer, go to sign-in screen.
        if(getSignedInCustomer() == null) {
            // Sign in the customer and/or go to account creation screen.
            CustomerSignInFrag frag = CustomerSignInFrag.newInstance(BusinessModelEnum.PACKAGE);
            // The sign-in screen replaces the container with no back-stack entry; a successful
            // sign-in returns through customerSignInOK.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.order_container, frag);
            ft.setTransition((FragmentTransaction.TRANSIT_FRAGMENT_FADE));
            ft.commit();
        } else {
            onCreateShipment();
        }
    }

    @Override
    public void customerSignInOK(Customer customer) {
        // Stores the customer application-wide before the shipment screen is built, so later
        // fragments see a signed-in customer.
        setSignedInCustomer(customer);
        onCreateShipment();
    }


    /**
     * Opens the account screen for a new account.
     */
    @Override
    public void customerNewAccount() {
        LogF.d(TAG, "customerNewAccount");
        CustomerAccountFrag frag = CustomerAccountFrag.newInstance(QuataVelApp.getSignedInCustomer(), true);
        // Added to the back stack, so back returns to the screen that opened the account form.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.order_container, frag);
        ft.addToBackStack(null);
        ft.setTransition((FragmentTransaction.TRANSIT_FRAGMENT_FADE));
        ft.commit();
    }

    @Override
    public void onCreatedShipment() {
        LogF.d(TAG, "onCreatedRide");
        // Crew screen for the same business and activity code; the choice comes back through
        // onSelectedCrew.
        SelectCrewFrag frag = SelectCrewFrag.newInstance(mBusinessName, mActivityCodeName, 10, null);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.order_container, frag);
        ft.addToBackStack(null);
        ft.setTransition((FragmentTransaction.TRANSIT_FRAGMENT_FADE));
        ft.commit();
    }

    /**
     * When the order is successfully submitted, this should be called from the corresponding
     * fragment.
     *
     * @param activityNum the activity number of the submission.
     */
    @Override
    public void submitOrder(String activityNum, double totalCost, PaymentStateEnum paymentState) {

        // paymentState must not be null, since its name is logged before anything else.
        LogF.d(TAG, "submitOrder: " + activityNum + ", Cost [" + totalCost + "], Payment State [" + paymentState.name() + "]");

        mActivityNum = activityNum;

        // A free order or PAY_NOW goes straight to the confirmation screen and this activity
        // finishes; any other case works out the payment split below.
        if (totalCost == 0.0 || paymentState == PaymentStateEnum.PAY_NOW) {
            Intent orderConfirmAct = new Intent(getApplicationContext(), OrderConfirmAct.class);
            orderConfirmAct.putExtra("ActivityNum", mActivityNum);
            orderConfirmAct.putExtra("BusinessName", mBusinessName);
            startActivity(orderConfirmAct);

            finish();
        } else {
            // Retrieve the business record.
            if(mBusinessName == null) {
                LogF.e(TAG, "Business name is null! Cannot retrieve merchant ID to start payment.");
                return;
            }
            // The business record supplies the commission rate; a missing name or record logs and
            // returns without changing screens.
            Business business = BusinessLifecycle.getBusiness(this, mBusinessName);
            if(business == null) {
                LogF.e(TAG, "Cannot find business record to retrieve merchant ID to start payment.");
                return;
            }

            Double merchantAmount, tetraAmount;
            tetraAmount = 0.0;
            merchantAmount = totalCost;

            // The rate is a percentage: 12.5 with a total of 49.99 gives 0.125 * 49.99 = 6.24875,
            // which intValue truncates to 6, leaving a merchant amount of 43.99. A rate of zero or
            // less leaves the whole total to the merchant.
            if(business.getCommissionRate() > 0.0) {
                tetraAmount = business.getCommissionRate() / 100.0;
                int commissionAmount = Double.valueOf(tetraAmount * totalCost).intValue();
                LogF.d(TAG, "Commission Amount: " + commissionAmount);

                merchantAmount = totalCost - commissionAmount; // Subtract the commission.
                // Negative only when the commission is larger than the total: a rate of 150 on a
                // total of 10 gives 15, so 10 - 15 = -5, which logs and returns.
                if (merchantAmount < 0) {
                    LogF.e(TAG, "Merchant amount is negative! Original amount is [" + totalCost + "]");
                    return;
                }
                LogF.d(TAG, "Merchant Amount: " + merchantAmount);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the payment request code is handled here; other codes go to the superclass.
        if(requestCode == SAMAN_PAYMENT_ACT) {
            if(resultCode == Activity.RESULT_OK) {
                // The activity finishes only on RESULT_OK with a Paid extra of true; a cancel just
                // logs and the user stays on the current screen.
                boolean paymentSuccessful = data.getBooleanExtra("Paid", false);
                if(paymentSuccessful) {
                    LogF.d(TAG, "SamanPaymentAct completed payment.");
                    finish();
                }
            } else if(resultCode == Activity.RESULT_CANCELED) {
                LogF.d(TAG, "SamanPaymentAct abandoned payment.");
            }
        } else {
            LogF.d(TAG, "Calling super.onActivityResult");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     *  Returns the current logged in customer. It could be null!
     * @return customer
     */
    @Override
    public Customer getSignedInCustomer() {
        return QuataVelApp.getSignedInCustomer();
    }

    /**
     *   Sets the signed-in customer in Application
     * @param customer customer
     */
    @Override
    public void setSignedInCustomer(Customer customer) {
        QuataVelApp.setSignedInCustomer(getApplicationContext(), customer);

    }

    @Override
    public void onBackPressed() {
       // With an empty back stack the visible screen is sign-in or shipment, both placed without
       // back-stack entries; with entries, the default pops the latest one.
       int count = getSupportFragmentManager().getBackStackEntryCount();
       LogF.d(TAG, "onBackPressed entry count " + count);
       if(count == 0) {
          // Found by the tag set in onCreateShipment(); null means the shipment screen is not the
          // one shown, so back proceeds as normal.
          CreateShipmentFrag frag = (CreateShipmentFrag) getSupportFragmentManager().findFragmentByTag(CreateShipmentFrag.class.getName());
          if(frag == null) {
              LogF.d(TAG, "onBackPressed not on CreateShipmentFrag");
              super.onBackPressed();
          } else if(frag.hasUnsavedChanges()) {
              LogF.d(TAG, "onBackPressed on CreateShipmentFrag. Has unsaved changes");
              AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
              alertDialogBuilder.setTitle(R.string.ts_order_discard_title);
              // Not cancelable, so the user has to answer yes or no.
              alertDialogBuilder.setCancelable(false);
              alertDialogBuilder.setMessage(R.string.ts_order_discard_desc);
              alertDialogBuilder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      // The qualified super call skips this override, so confirming leaves without
                      // asking again.
                      DeliveryAct.super.onBackPressed();
                  }
              });

              alertDialogBuilder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                  }
              });

              // create alert dialog
              AlertDialog alertDialog = alertDialogBuilder.create();

              // show it
              alertDialog.show();
          } else {
              LogF.d(TAG, "onBackPressed on CreateShipmentFrag. No unsaved changes");
              super.onBackPressed();
          }
       } else {
           super.onBackPressed();
       }
    }

    /**
     * Reads one field's saved value from mValueMap, which stays null until onCreateShipment() or
     * setSavedValues assigns it.
     */
    private String getSavedValue(String fieldName) {
        BaseApp.getConfigManager();
        return ConfigManager.getSavedValue(fieldName, mValueMap);
    }

    /**
     * Called when customer logs in.
     */
    @Override
    public void onCustomerSignIn(Customer customer, boolean becomeDefault) {
        LogF.d(TAG, "onCustomerSignIn");

        // Profile fields are copied from the order form only when the customer is to become the
        // default; with pickup at MY_LOCATION the Pickup-prefixed keys are read, so PickupPhone
        // instead of Phone, and otherwise the plain keys.
        if((customer != null) && becomeDefault) {
            if (mPickupLocationType == PickupLocationEnum.MY_LOCATION) {
                customer.setFirstName(getSavedValue("PickupFirstName"));
                customer.setLastName(getSavedValue("PickupLastName"));
                customer.setAddress(getSavedValue("PickupAddress"));
                customer.setAptUnit(getSavedValue("PickupAptUnit"));
                customer.setPhone(getSavedValue("PickupPhone"));
                customer.setEmail(getSavedValue("PickupEmail"));
                customer.setLatitude(getSavedValue("PickupLatitude"));
                customer.setLongitude(getSavedValue("PickupLongitude"));
            } else {
                customer.setFirstName(getSavedValue("FirstName"));
                customer.setLastName(getSavedValue("LastName"));
                customer.setAddress(getSavedValue("Address"));
                customer.setAptUnit(getSavedValue("AptUnit"));
                customer.setPhone(getSavedValue("Phone"));
                customer.setEmail(getSavedValue("Email"));
                customer.setLatitude(getSavedValue("Latitude"));
                customer.setLongitude(getSavedValue("Longitude"));
            }
        }

        // A null customer is stored as well, which switches the session to anonymous.
        QuataVelApp.setSignedInCustomer(getApplicationContext(), customer);

        Fragment frag;
        if(customer == null) { // Customer changed over to anonymous
            frag = DeliveryPlacementFrag.newInstance(mBusinessName, mActivityCodeName, mPickupLocationType);
        } else {
            // A signed-in customer goes to the account screen with the false flag, unlike the true
            // that customerNewAccount passes.
            frag = CustomerAccountFrag.newInstance(customer, false);
        }


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.order_container, frag);
        ft.addToBackStack(null);
        ft.setTransition((FragmentTransaction.TRANSIT_FRAGMENT_FADE));
        ft.commit();
    }

    @Override
    public void setSavedValues(HashMap<String, FieldValue> savedValues) {
        // Stores the given map itself, replacing whatever map onCreateShipment() created.
        mValueMap = savedValues;
    }

    @Override
    public void onCustomerAccountSave() {
        // After an account save the flow starts again at the shipment screen, which resets
        // mValueMap and reloads the activity code.
        onCreateShipment();
    }

    @Override
    public HashMap<String, FieldValue> getSavedValues() {
        return mValueMap;
    }

    @Override
    public void onSelectedCrew(PublicCrew crew, boolean autoselected) {
        // The crew can be null; the auto-selected flag is stored either way for
        // isAutoSelectedCrew.
        mSelectedCrew = crew;
        mIsAutoSelectedCrew = autoselected;
        if(mSelectedCrew != null) {
            FieldValue labourValue = mValueMap.get("Labour");
            // HourlyRate is written into the Labour entry's key values only for a positive rate;
            // the warning is also logged when the entry exists but the rate is missing or not
            // positive. mValueMap must be non-null here.
            if(labourValue != null && mSelectedCrew.getLabourRate() != null && mSelectedCrew.getLabourRate() > 0) {
                Hashtable<String, String> keyValues = labourValue.getKeyValues();
                LogF.d(TAG, "Setting hourly rate: " + mSelectedCrew.getLabourRate());
                keyValues.put("HourlyRate", String.valueOf(mSelectedCrew.getLabourRate()));
            } else {
                LogF.w(TAG, "No Labour widget found in saved values!");
            }
        }

        ConfigManager configManager = BaseApp.getConfigManager();
        ConfigSystem configSystem = configManager.getConfigSystem(this);

        // A missing config system or a disabled promotion page goes straight to placement through
        // onPromotionNext.
        if(configSystem != null && configSystem.isShowPromotionPage()) {
            PromotionFrag promotionFrag = PromotionFrag.newInstance(mBusinessName);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.order_container, promotionFrag);
            ft.addToBackStack(null);
            ft.setTransition((FragmentTransaction.TRANSIT_FRAGMENT_FADE));
            ft.commit();
        } else { // Skip over promotion step.
            onPromotionNext();
        }
    }

    @Override
    public List<AttachmentData> getAttachmentItems() {
        return mAttachmentItems;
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
    public void setPromotion(Promotion promotion) {
        mPromotion = promotion;

        // A null promotion saves null under both keys; otherwise the name is saved and the
        // percentage is converted with String.valueOf.
        if(mPromotion == null) {
            ConfigManager.saveValue("PromotionName", null, mValueMap);
            ConfigManager.saveValue("PromotionDiscountPercentage", null, mValueMap);
        } else {
            ConfigManager.saveValue("PromotionName", promotion.getName(), mValueMap);
            ConfigManager.saveValue("PromotionDiscountPercentage", String.valueOf(promotion.getDiscountPercentage()), mValueMap);
        }
    }

    @Override
    public void setTitle(String title) {
        // Writes the title to the toolbar only; before onCreate has found the toolbar the call
        // does nothing.
        if(mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    @Override
    public void onPromotionNext() {
        // Go to delivery placement screen
        DeliveryPlacementFrag frag = DeliveryPlacementFrag.newInstance(mBusinessName, mActivityCodeName, mPickupLocationType);
        // Added to the back stack, so back returns to the promotion screen, or to the crew screen
        // when promotion was skipped.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.order_container, frag);
        ft.addToBackStack(null);
        ft.setTransition((FragmentTransaction.TRANSIT_FRAGMENT_FADE));
        ft.commit();
    }

    @Override
    public void promotionScreen() {
    }

    @Override
    public void selectedCrewSelect() {
    }

    @Override
    public String getActivityNum() {
        return mActivityNum;
    }

    @Override
    public void setActivityNum(String activityNum) {
        mActivityNum = activityNum;
    }

    @Override
    public double getBaseCost() {
        return mBaseCost;
    }

    @Override
    public void setBaseCost(double baseCost) {
        mBaseCost = baseCost;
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
    public void setTravelDistance(int travelDistance) {
        mTravelDistance = travelDistance;
    }

    @Override
    public int getTravelDuration() {
        return mTravelDuration;
    }

    @Override
    public void setTravelDuration(int travelDuration) {
        mTravelDuration = travelDuration;
    }

    @Override
    public Promotion getPromotion() {
        return mPromotion;
    }
}
