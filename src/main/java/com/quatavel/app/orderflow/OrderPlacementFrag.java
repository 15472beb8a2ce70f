/*
 * Shows the cost breakdown of an order that the host activity has collected and sends that order
 * to the server, either as one public work activity or as a work list that pairs the order
 * activity with a delivery activity. onAttach binds the host as the listener and onCreate resolves
 * the business and activity codes from the fragment arguments. onCreateView wires the pay and
 * submit buttons and sets which layouts are visible. onResume recomputes the order, discount,
 * subtotal, tax and total into fields that submitOrder and the message builders read later, so a
 * button press sends the figures from the most recent resume. Requests go out through
 * RequestManager and are tracked by OpsProgressDialog, whose OK callback uses the request tag to
 * pick the next step: a created list is first fetched with GET_LIST_REQ and only then handed to
 * the host, while a created or modified activity is handed to the host at once.
 */
package com.quatavel.app.orderflow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quatavel.app.logic.TrackableOrderManager;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.FcmMessagingService;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.comms.messages.WorkActivityStateMessage;
import com.velrerix.wfm.common.comms.messages.WorkListMessage;
import com.velrerix.wfm.common.config.ConfigLayoutTypeEnum;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.config.OrderCostSummaryBuilder;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.ClosureTypeEnum;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.entity.WorkListProgressionTypeEnum;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkStepLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.LocalizationHelper;
import com.velrerix.wfm.common.util.PriceHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import timber.log.Timber;

/**
 * This class is used to create a work activity or work list for the purpose of placing an order.
 *
 * WorkListMessage:
 *   - ActivityCode
 *   - Delivery ActivityCode
 * WorkActivityMessage:
 *   - ActivityCode
 */
public class OrderPlacementFrag extends Fragment implements OpsProgressDialog.OpsProgressionListener {

    private static final String TAG = "OrderPlacementFrag";

    /**
     * Tags given to OpsProgressDialog and passed back as requestId in OpsProgressionOK to choose
     * the follow-up step; they are not the request ids returned by RequestManager.
     */
    private static final int CREATE_LIST_REQ = 0;
    private static final int CREATE_ACTIVITY_REQ = 1;
    private static final int GET_LIST_REQ = 2;

    // Activity which implements this fragment must implement this interface to handle callbacks.
    public interface OrderPlacementFragListener {
        /**
         * Number of an existing activity to modify; null makes the single-activity path create a
         * new one, and a non-null value makes it send a data update plus a state change.
         */
        @Nullable String getActivityNum();
        /**
         * Form values read fresh on every call; they feed the item total, the discount, the check
         * items, the cost summary, autofill and the single-activity message.
         */
        HashMap<String, FieldValue> getSavedValues();
        double getFixCost();
        /**
         * Null means no promotion; the promotion row is then hidden and no discount is computed.
         */
        Promotion getPromotion();

        // Set title of the activity
        void setTitle(@NonNull String title);

        // Submit the order or update to the activity that is managing this fragment
        void submitOrder(@Nullable String activityNum, double totalCost, PaymentStateEnum paymentState);

        /**
         * Null means no work list exists yet; a non-null value makes submitOrder close that list's
         * primary activity before creating a new list, and OpsProgressionOK sets it to the number
         * of the newly created list.
         */
        @Nullable String getWorkListNum();
        void setWorkListNum(@Nullable String workListNum);

        // Returns the customer who is currently signed in, or null if anonymous
        @Nullable
        Customer getSignedInCustomer();

        /**
         * The cost values are used only when delivery is required; the travel distance is divided
         * by 1000.0 for display, and a negative distance or duration is left out of the summary
         * and the messages.
         */
        double getCostPerKm();
        double getBaseCost();
        double getDistanceCost();
        int getTravelDistance();
        int getTravelDuration();
    }

    /**
     * Set in onAttach and used for string lookups, currency formatting and the local lookups of
     * activities and actions.
     */
    private Context mContext;
    private Business mBusiness;
    private String mBusinessName;
    /**
     * Resolved in onCreate from mActivityCodeName; supplies the requires-delivery flag and the
     * auto-assign flag of the primary activity.
     */
    private String mActivityCodeName;
    private WorkActivityCode mActivityCode;
    private String mDeliveryActivityCodeName;
    /**
     * A non-null value sends submitOrder down the work list path even when mRequiresDelivery is
     * false.
     */
    private WorkActivityCode mDeliveryActivityCode;
    /**
     * The host activity, set in onAttach and set to null in onDetach.
     */
    private OrderPlacementFragListener mCallback;

    /**
     * Cleared and refilled by the config manager on every onResume.
     */
    private LinearLayout mDetailsLayout;            // Attachment point for entire configurable form

    private TextView mTotalCostTV;
    private TextView mOrderCostTV;
    private TextView mBaseCostTV;
    private TextView mPromotionDiscountTV;
    private TextView mPromotionDiscountDescTV;
    private TextView mDistanceCostTV;
    private TextView mDistanceDescTV;
    private TextView mSubTotalCostTV;
    private TextView mTaxCostTV;

    private RelativeLayout mSubTotalLayout;
    private RelativeLayout mTaxLayout;
    private RelativeLayout mPromotionLayout;
    private RelativeLayout mDeliveryBaseCostLayout;
    private RelativeLayout mDeliveryDistanceCostLayout;

    private LinearLayout mPaymentDetailsLayout;
    private Button mPayCashBtn;
    private Button mPayCardBtn;

    private LinearLayout mSubmitLayout;
    private Button mSubmitBtn;

    /**
     * Cost fields written by onResume; mTotalCost is later written into the payment amount of the
     * messages and passed to the host through submitOrder.
     */
    private double mOrderCost = 0.0;
    private double mDiscountAmount = 0.0;
    private double mTaxAmount = 0.0;
    private double mSubTotal = 0.0;
    private double mTotalCost = 0.0;
    /**
     * Copied from the activity code in onCreate; it controls the delivery rows, the subtotal row
     * and which cost formula onResume uses.
     */
    private boolean mRequiresDelivery = false;

    /**
     * Holds the pay-by-cash confirmation dialog while it is shown.
     */
    private AlertDialog mAlertDialog;

    // State sent when modifying an existing activity
    private WorkActivityStateEnum mActivityState = WorkActivityStateEnum.PENDING;

    // By default an order is unpaid. Confirming a payment puts it into the PAY_NOW state
    private PaymentStateEnum mPaymentState = PaymentStateEnum.UNPAID;

    private Customer mCustomer;                     // Customer associated with this activity.

    /**
     * Stores the two names under the keys "BusinessName" and "ActivityCodeName", which onCreate
     * reads back; the keys in both places must stay the same.
     */
    public static OrderPlacementFrag newInstance(@NonNull String businessName, @NonNull String activityCodeName) {
        OrderPlacementFrag fragment = new OrderPlacementFrag();
        Bundle b = new Bundle();
        b.putString("BusinessName", businessName);
        b.putString("ActivityCodeName", activityCodeName);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The host must implement OrderPlacementFragListener, or a RuntimeException is thrown here
     * before mContext is set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attach our listener interface to the activity that is attaching to us and throw an exception if it's not implemented
        if (context instanceof OrderPlacementFragListener) {
            mCallback = (OrderPlacementFragListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OrderPlacementFragListener");
        }
        mContext = context;
    }

    /**
     * Resolves the inputs in order: business name, business, activity code name, activity code,
     * then the delivery code. Each failure logs and returns early, so every later field keeps its
     * default, and mCustomer is set only when all steps succeed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pull activity arguments out of our createbundle
        if (getArguments() != null) {
            // With no arguments both names stay null, and the business name check below stops
            // processing.
            mBusinessName = getArguments().getString("BusinessName");
            mActivityCodeName = getArguments().getString("ActivityCodeName");
        }

        if (mBusinessName == null) {
            LogF.e(TAG, "Missing Business argument!");
            return;
        }

        // Get the business
        mBusiness = BusinessLifecycle.getBusiness(getActivity(), mBusinessName);
        if (mBusiness == null) {
            LogF.e(TAG, "Business not found. Cannot create activities!");
            return;
        }

        if (mActivityCodeName == null) {
            LogF.e(TAG, "Missing ActivityCodeName argument!");
            return;
        }

        // Get the work activity code
        mActivityCode = WorkActivityCodeLifecycle.getWorkActivityCode(getActivity(), mActivityCodeName);
        if (mActivityCode == null) {
            LogF.e(TAG, "Cannot find work activity code [" + mActivityCodeName + "]. Cannot place order!");
            return;
        }

        // If delivery is required, make sure we have the needed secondary activity code
        mRequiresDelivery = mActivityCode.getRequiresDelivery();
        // The secondary activity code comes from the create configuration of this activity code.
        // There are three outcomes: null with delivery required shows the error dialog, null
        // without delivery leaves the single-activity path, and non-null is resolved below.
        mDeliveryActivityCodeName = BaseApp.getConfigManager().getConfigActivityCreate(getActivity(), mActivityCodeName).getSecondaryActivityCode();
        // The OK button of this dialog finishes the host activity, so the order cannot go ahead
        // with a configuration that needs delivery but names no delivery code.
        if (mDeliveryActivityCodeName == null && mRequiresDelivery) {
            LogF.e(TAG, "Delivery activity code is missing for activity code but requires delivery flag was set. Cannot place order!");
            String message = mContext.getString(R.string.ts_configuration_error_missing_secondary_activity_code,
                                                mActivityCodeName);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.ts_configuration_error_title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int BtnID) {
                    getActivity().finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        } else if (mDeliveryActivityCodeName != null) {
            // If a delivery activity code is set, get it now
            mDeliveryActivityCode = WorkActivityCodeLifecycle.getWorkActivityCode(getActivity(), mDeliveryActivityCodeName);
            // A named but unknown delivery code is handled the same way: error dialog, then the
            // host activity is finished on OK.
            if (mDeliveryActivityCode == null) {
                LogF.e(TAG, "Cannot find secondary activity code [" + mDeliveryActivityCodeName + "]. Cannot place order!");
                String message = mContext.getString(R.string.ts_configuration_error_missing_activity_code,
                                                    mDeliveryActivityCodeName);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.ts_configuration_error_title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int BtnID) {
                        getActivity().finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return;
            }
        }

        // Read once when the fragment is created; for an anonymous user this is null and no
        // customer number is put into any message.
        mCustomer = mCallback.getSignedInCustomer();
    }

    /**
     * Binds the cost views, pay buttons and submit button, then sets visibility for the promotion,
     * payment and delivery rows. If either pay button is missing, the view is returned at once,
     * which skips the rest of the wiring, including mDetailsLayout and the business-model switch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate our layout
        View view = inflater.inflate(R.layout.order_placement_frag, container, false);

        // Text Views
        mOrderCostTV = view.findViewById(R.id.vOrderCostTV);
        // These references are used by onResume to write the formatted amounts on each resume.
        mBaseCostTV = view.findViewById(R.id.vBaseCostTV);
        mPromotionDiscountTV = view.findViewById(R.id.vOrderDiscountTV);
        mPromotionDiscountDescTV = view.findViewById(R.id.vOrderDiscountDescLabel);
        mDistanceCostTV = view.findViewById(R.id.vDistanceCostTV);
        mDistanceDescTV = view.findViewById(R.id.vDistanceDescTV);
        mPromotionLayout = view.findViewById(R.id.vOrderPromotionLayout);
        mDeliveryBaseCostLayout = view.findViewById(R.id.vDeliveryBaseCostLayout);
        mDeliveryDistanceCostLayout = view.findViewById(R.id.vDeliveryDistanceCostLayout);
        mSubTotalCostTV = view.findViewById(R.id.vSubTotalCostTV);
        mTaxCostTV = view.findViewById(R.id.vTaxCostTV);
        mTotalCostTV = view.findViewById(R.id.vTotalCostTV);
        mSubTotalLayout = view.findViewById(R.id.vSubTotalLayout);
        mTaxLayout = view.findViewById(R.id.vTaxLayout);

        // Only show these layouts if needed.
        if (mCallback.getPromotion() == null) {
            // With no promotion the discount row is hidden, and onResume leaves the discount at
            // 0.0.
            mPromotionLayout.setVisibility(View.GONE);
        } else {
            mPromotionLayout.setVisibility(View.VISIBLE);

            // Need to show the name and percentage that the promotion gives.
            Promotion promotion = mCallback.getPromotion();
            // The description is formatted from the promotion's name and discount percentage.
            String discountDescription = getString(R.string.ts_cost_discount_desc, promotion.getName(), promotion.getDiscountPercentage());
            mPromotionDiscountDescTV.setText(discountDescription);
        }

        // For payments button control.  For payment state & type
        mPaymentDetailsLayout = view.findViewById(R.id.vPaymentDetailsLayout);
        // The card and cash buttons sit inside mPaymentDetailsLayout, which is shown for every
        // business model except RESTAURANT.
        mPayCardBtn = view.findViewById(R.id.btn_pay_card);
        if (mPayCardBtn == null) {
            LogF.e(TAG, "Failed to find pay by card button!");
            return view;
        } else {
            // The card button submits with mPaymentState as it stands: UNPAID by default, or
            // PAY_NOW if a cash confirmation or the submit button already set it.
            mPayCardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitOrder();
                }
            });
        }

        mPayCashBtn = view.findViewById(R.id.btn_pay_cash);
        if (mPayCashBtn == null) {
            LogF.e(TAG, "Failed to find pay by cash button!");
            return view;
        } else {
            // The cash button asks for confirmation first. OK sets PAY_NOW and submits, while
            // Cancel only closes the dialog and leaves both the payment state and the order
            // untouched.
            mPayCashBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Build the dialog box with the message to have them confirm the pay level.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.ts_dialog_pay_later_title);
                    builder.setMessage(R.string.ts_dialog_pay_later_message);
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int BtnID) {
                            dialog.dismiss();
                            // Must be set before submitOrder, because the message builders read
                            // mPaymentState to choose between LOCKED and PENDING.
                            mPaymentState = PaymentStateEnum.PAY_NOW;
                            submitOrder();
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int BtnID) {
                            dialog.cancel();
                        }
                    });
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                }
            });
        }

        mSubmitLayout = view.findViewById(R.id.vSubmitLayout);
        mSubmitBtn = view.findViewById(R.id.btn_submit);
        // Used by business models without in-app payment; it sets PAY_NOW, so a positive total
        // creates a PENDING activity instead of a LOCKED one.
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPaymentState = PaymentStateEnum.PAY_NOW;
                submitOrder();
            }
        });

        // Determine the business type.  Not all business types have payments in app, so make sure the correct layout is visible
        // to add the save button instead.
        switch (mBusiness.getBusinessModelEnum()) {
            // Only the RESTAURANT model shows the plain submit button and hides the payment
            // buttons; every other model does the reverse.
            case RESTAURANT :
                mPaymentDetailsLayout.setVisibility(View.GONE);
                mSubmitLayout.setVisibility(View.VISIBLE);
                break;

            default :
                mPaymentDetailsLayout.setVisibility(View.VISIBLE);
                mSubmitLayout.setVisibility(View.GONE);
                break;
        }

        // Linear Layout for the configurable details
        mDetailsLayout = view.findViewById(R.id.vOrderDetailsLayout);

        // Hide the delivery cost layouts when no delivery is needed.
        if (!mRequiresDelivery) {
            // The delivery base and distance rows are hidden only here; onResume separately hides
            // the subtotal row when there is no delivery.
            mDeliveryBaseCostLayout.setVisibility(View.GONE);
            mDeliveryDistanceCostLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Runs on every resume because the saved values or promotion may have changed while another
     * screen was shown. For example, without delivery, an order cost of 20.00, a discount of 0.0
     * and a computeTax result of 2.60 give a subtotal of 20.00 and a rounded total of 22.60.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Always recompute the current cost.
        mOrderCost = PriceHelper.computeOrderedItemsTotal(mCallback.getSavedValues(), mCallback.getPromotion());
        mOrderCostTV.setText(LocalizationHelper.formatCurrency(mContext, mOrderCost));
        // Reset on each pass so a discount from an earlier resume is not carried over once the
        // promotion is gone.
        mDiscountAmount = 0.0;
        if (mCallback.getPromotion() != null) {
            mDiscountAmount = PriceHelper.computeDiscount(mCallback.getSavedValues(), mCallback.getPromotion());
            mPromotionDiscountTV.setText(LocalizationHelper.formatCurrency(mContext, mDiscountAmount));
        }

        // Only have the subtotal layout be visible if we have a delivery order.
        if (mRequiresDelivery) {
            mSubTotalLayout.setVisibility(View.VISIBLE);
            mBaseCostTV.setText(LocalizationHelper.formatCurrency(mContext, mCallback.getBaseCost()));
            mDistanceCostTV.setText(LocalizationHelper.formatCurrency(mContext, mCallback.getDistanceCost()));
            // The travel distance is divided by 1000.0, so 2500 gives 2.5 in the delivery
            // description next to the formatted cost per km.
            double distanceInKm = mCallback.getTravelDistance() / 1000.0;
            String deliveryDistanceDescription = mContext.getString(R.string.ts_cost_delivery_desc, distanceInKm,
                                                                        LocalizationHelper.formatCurrency(mContext, mCallback.getCostPerKm()));
            mDistanceDescTV.setText(deliveryDistanceDescription);
            // The delivery subtotal is the sum of order cost, base cost, discount amount and
            // distance cost; with 20.00, 3.00, 0.0 and 5.00 it is 28.00, and tax is then computed
            // on 28.00.
            mSubTotal = mOrderCost + mCallback.getBaseCost() + mDiscountAmount + mCallback.getDistanceCost();
            mSubTotalCostTV.setText(LocalizationHelper.formatCurrency(mContext, mSubTotal));

            // Total cost should always be the last one.
            mTaxAmount = PriceHelper.computeTax(getActivity(), mBusiness.getTaxRate(), mSubTotal);
            // Tax is computed with the business tax rate on the subtotal, before the total,
            // because the total is subtotal plus tax.
            mTaxCostTV.setText(LocalizationHelper.formatCurrency(mContext, mTaxAmount));
            mTotalCost = mSubTotal + mTaxAmount;
            // Rounding is applied only to the final total, after tax is added; this rounded value
            // is what gets sent to the server and to the host.
            mTotalCost = PriceHelper.roundAmount(mTotalCost);
            mTotalCostTV.setText(LocalizationHelper.formatCurrency(mContext, mTotalCost));
        } else {
            // If we don't need delivery, then just need to calculate the subtotal and tax
            mSubTotalLayout.setVisibility(View.GONE);

            // Total cost should always be the last one.
            mSubTotal = mOrderCost + mDiscountAmount;
            // Without delivery the subtotal is only order cost plus discount amount, and the
            // subtotal row stays hidden.
            mTaxAmount = PriceHelper.computeTax(getActivity(), mBusiness.getTaxRate(), mSubTotal);
            mTaxCostTV.setText(LocalizationHelper.formatCurrency(mContext, mTaxAmount));
            mTotalCost = mSubTotal + mTaxAmount;
            mTotalCost = PriceHelper.roundAmount(mTotalCost);
            mTotalCostTV.setText(LocalizationHelper.formatCurrency(mContext, mTotalCost));
        }

        // Build the order summary depending on the information that we have received.
        if (mCallback.getSavedValues() == null) {
            // Returning here skips the title and the details form rebuild below, although the cost
            // fields above have already been updated.
            LogF.e(TAG, "No SaveValues is null! Cannot display fields");
            return;
        } else {
            // The builder is given the order cost, discount, delivery parts, subtotal, tax and
            // total in that order, then finish is called once everything is added.
            OrderCostSummaryBuilder summaryBuilder = new OrderCostSummaryBuilder(mContext, mCallback.getSavedValues());
            summaryBuilder.addOrderCost(mOrderCost);

            // Do have a promotion, so we need to apply to the summary
            if (mCallback.getPromotion() != null) {
                summaryBuilder.addPromotionDiscountAmount(mDiscountAmount);
            }

            // Do we need the delivery distance and costs?
            if (mRequiresDelivery) {
                summaryBuilder.addBaseCost(mCallback.getBaseCost());
                summaryBuilder.addDistancePrice(mCallback.getCostPerKm());
                // A negative travel distance leaves the distance in km out of the summary, while
                // the base cost, price per km and distance cost are still added.
                if (mCallback.getTravelDistance() >= 0)
                    summaryBuilder.addDistanceKm(mCallback.getTravelDistance() / 1000.0);
                summaryBuilder.addDistanceCost(mCallback.getDistanceCost());
            }
            summaryBuilder.addSubTotal(mSubTotal);
            summaryBuilder.addTaxAmount(mTaxAmount);
            summaryBuilder.addTotalCost(mTotalCost);
            summaryBuilder.finish();
        }

        // The title is set on every resume, because the host may have changed it while another
        // fragment was shown.
        mCallback.setTitle(getActivity().getString(R.string.ts_title_order_submission));
        // Existing child views are removed first so that repeated resumes do not stack copies of
        // the configurable form.
        mDetailsLayout.removeAllViews();
        BaseApp.getConfigManager().doActivityDetailsLayout(getActivity(), mCallback.getSavedValues(), mActivityCodeName, mDetailsLayout);
    }

    /**
     * After detach mCallback is null, so the host can no longer be reached through it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    // Submit order.
    // Call the ops on the main activity. This allows for the order placement fragment to be replaceable.
    private void submitOrder() {
        // Either flag selects the work list path, so a configured delivery code sends the order as
        // a list even when the activity code does not require delivery.
        if (mRequiresDelivery || mDeliveryActivityCode != null) {
            String data = createActivityAndDeliveryMessages();
            // A null result covers an unhandled payment state, a failed delivery autofill and an
            // XML build exception inside the builder.
            if (data == null) {
                LogF.e(TAG, "Failed to build message");
                Toast.makeText(getActivity(), "Cannot place order, Failed to build message.", Toast.LENGTH_LONG).show();
                return;
            }

            LogF.d(TAG, "data = [" + data + "]");
            // With no stored list number, a single create request is sent and tracked under
            // CREATE_LIST_REQ.
            if (mCallback.getWorkListNum() == null) {
                // No existing work list, so create one
                LogF.d(TAG, "Creating work list");
                Timber.i(data.toString());
                // The id returned by RequestManager is what the progress dialog waits on; the
                // dialog reports back with the CREATE_LIST_REQ tag, not with this id.
                int requestId = RequestManager.createWorkList(getActivity(), data);
                OpsProgressDialog opsProg = new OpsProgressDialog(getActivity(), this, CREATE_LIST_REQ);
                opsProg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                opsProg.start(requestId);
            } else {
                // Cancel existing list and create a new one
                LogF.d(TAG, "Cancelling old work list and creating new one");
                // The primary activity of the stored list is looked up locally; if it is not
                // found, the order is stopped with the same toast as a failed build.
                WorkActivity primaryActivity = TrackableOrderManager.getPrimaryActivityNumFromWorkList(mContext, mCallback.getWorkListNum());

                if (primaryActivity == null) {
                    LogF.e(TAG, "Primary activity not found in work list [" + mCallback.getWorkListNum() + "]");
                    Toast.makeText(getActivity(), "Cannot place order, Failed to build message.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Build a state change request that closes the primary activity of the old work list
                String modifyMessage;
                try {
                    // The close request carries the primary activity's current update count and
                    // the CLOSED state.
                    modifyMessage = WorkActivityStateMessage.build(primaryActivity.getActivityNum(),
                            primaryActivity.getUpdateCount(),
                                                                    WorkActivityStateEnum.CLOSED,
                                                                    null);
                } catch (ParserConfigurationException e) {
                    LogF.e(TAG, "Failed to build WorkActivityStateMessage", e);
                    return;
                } catch (TransformerException e) {
                    LogF.e(TAG, "Failed to build WorkActivityStateMessage", e);
                    return;
                }

                Timber.i(data.toString());
                // Two requests are tracked by one dialog under CREATE_LIST_REQ: first closing the
                // old list's primary activity, then creating the new list.
                int[] requestIds = new int[2];
                requestIds[0] = RequestManager.updatePublicWorkActivityState(getActivity(),
                                                                                primaryActivity.getActivityNum(),
                                                                                modifyMessage);
                requestIds[1] = RequestManager.createWorkList(getActivity(), data);

                OpsProgressDialog opsProg = new OpsProgressDialog(getActivity(), this, CREATE_LIST_REQ);
                opsProg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                opsProg.start(requestIds);
                // The old list number is cleared right after sending, and OpsProgressionOK stores
                // the new list's number once the create succeeds.
                mCallback.setWorkListNum(null);
            }
        } else {
            // No delivery is needed. Simply generate a single work activity.
            int updateCount = 0;
            // The update count comes from the locally stored copy of the activity; it stays 0 when
            // there is no activity number or the lookup returns null.
            if (mCallback.getActivityNum() != null) {
                WorkActivity oldActivity = WorkActivityLifecycle.getWorkActivity(mContext, mCallback.getActivityNum());
                if (oldActivity != null)
                    updateCount = oldActivity.getUpdateCount();
            }
            String data = createActivityMessage(updateCount);

            if (data == null) {
                LogF.e(TAG, "Failed to build message");
                Toast.makeText(getActivity(), "Cannot place order, Failed to build message.", Toast.LENGTH_LONG).show();
                return;
            }

            // A null activity number creates a new public activity, and a non-null one modifies
            // the existing activity.
            if (mCallback.getActivityNum() == null) {
                // No existing work activity, so create one
                LogF.d(TAG, "Creating public work activity");
                int requestId = RequestManager.createPublicWorkActivity(getActivity(), data);
                OpsProgressDialog opsProg = new OpsProgressDialog(getActivity(), this, CREATE_ACTIVITY_REQ);
                opsProg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                opsProg.start(requestId);
            } else {
                // Modify the existing work activity
                LogF.d(TAG, "Modifying public work activity " + mCallback.getActivityNum());
                String modifyMessage;
                try {
                    // The data update carries updateCount and this state change carries
                    // updateCount + 1; with a stored count of 3, the data goes with 3 and the
                    // state change with 4.
                    modifyMessage = WorkActivityStateMessage.build(mCallback.getActivityNum(),
                                                                    updateCount + 1,
                                                                    mActivityState,
                                                                    null);
                } catch (ParserConfigurationException e) {
                    LogF.e(TAG, "Failed to build WorkActivityStateMessage", e);
                    return;
                } catch (TransformerException e) {
                    LogF.e(TAG, "Failed to build WorkActivityStateMessage", e);
                    return;
                }

                // Need to send two messages - one for action data and one for the state modification
                int[] requestIds = new int[2];
                // The data update is placed first in the array, ahead of the state change, and
                // both are tracked under CREATE_ACTIVITY_REQ.
                requestIds[0] = RequestManager.updatePublicWorkActivity(mContext, mCallback.getActivityNum(), data);
                requestIds[1] = RequestManager.updatePublicWorkActivityState(mContext, mCallback.getActivityNum(), modifyMessage);
                OpsProgressDialog opsProg = new OpsProgressDialog(mContext, this, CREATE_ACTIVITY_REQ);
                opsProg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                opsProg.start(requestIds);

            }
        }
    }

    // Build the order message for our new list of activities.
    private String createActivityAndDeliveryMessages() {
        // Builds a work list with the order activity at ordinal 0 and the delivery activity at
        // ordinal 1, both with the same push token and customer. It returns null for an unhandled
        // payment state, a null delivery autofill, or an XML build or transform exception.
        try {
            // Create the work list that holds the order and its delivery
            WorkListMessage order = new WorkListMessage(ClosureTypeEnum.CLOSE_ALL_REMAINING, WorkListProgressionTypeEnum.COMPLETED);

            // The registration token is fetched once and set on both activities.
            String pushToken = FcmMessagingService.getRegistrationId(getActivity());

            // Add the order activity.
            List<WorkStep> steps = new ArrayList<>();
            // Step ordinals count only the steps that were actually created; for actions A, B and
            // C where B yields no step, A gets 0 and C gets 1.
            int actionNum = 0;
            for (String action : WorkActivityCodeLifecycle.getWorkActivityCodeActions(mContext, mActivityCodeName)) {
                LogF.d(TAG, "Added Work Step for Action [" + action + "]");
                WorkStep step = WorkStepLifecycle.createStepFromAction(mContext, action);
                if (step != null) {
                    step.setOrdinal(actionNum);
                    steps.add(step);
                    actionNum++;
                }
            }

            // Create the primary activity for the order
            WorkActivity parentActivity = new WorkActivity();
            parentActivity.setActivityCodeName(mActivityCodeName);
            parentActivity.setBusinessName(mBusinessName);
            if (mCustomer != null) {
                parentActivity.setCustomerNum(mCustomer.getCustomerNum());
            }
            parentActivity.setIsAutoAssignable(mActivityCode.getIsAutoAssignable());
            parentActivity.setOrdinal(0);
            parentActivity.setCheckItems(PriceHelper.getCheckItems(mCallback.getSavedValues()));
            // A positive total records the amount and payment state, giving LOCKED when UNPAID and
            // PENDING when PAY_NOW. A total of zero or less becomes a PENDING activity with
            // payment state NONE.
            if (mTotalCost > 0.0) {
                // Now determine the pay state and the lock future requests if it's unpaid.
                parentActivity.setPaymentAmount(mTotalCost);
                parentActivity.setPaymentState(mPaymentState);
                if (mPaymentState == PaymentStateEnum.UNPAID) {
                    parentActivity.setState(WorkActivityStateEnum.LOCKED);
                } else if (mPaymentState == PaymentStateEnum.PAY_NOW) {
                    parentActivity.setState(WorkActivityStateEnum.PENDING);
                }  else {
                    // Unhandled
                    LogF.e(TAG, "Unhandled payment state! " + mPaymentState.name());
                    return null;
                }
            }
            else {
                // Free orders need no payment.
                parentActivity.setState(WorkActivityStateEnum.PENDING);
                parentActivity.setPaymentState(PaymentStateEnum.NONE);
            }

            parentActivity.setCustomerPushToken(pushToken);
            parentActivity.setCreatedBy(AppTypeEnum.DTA);
            parentActivity.setWorkSteps(steps);
            // Autofill applies the saved values according to the ACTIVITY_CREATE configuration and
            // returns the activity that replaces parentActivity.
            parentActivity = BaseApp.getConfigManager().autofill(getActivity(), ConfigLayoutTypeEnum.ACTIVITY_CREATE, mCallback.getSavedValues(), parentActivity);

            // Add the delivery activity next.
            steps = new ArrayList<>();
            WorkActivity subActivity = new WorkActivity();
            subActivity.setActivityCodeName(mDeliveryActivityCodeName);
            // The delivery activity takes its business name from the delivery activity code, not
            // from mBusinessName.
            subActivity.setIsAutoAssignable(mDeliveryActivityCode.getIsAutoAssignable());
            subActivity.setBusinessName(mDeliveryActivityCode.getBusinessName());
            if (mCustomer != null) {
                subActivity.setCustomerNum(mCustomer.getCustomerNum());
            }
            subActivity.setOrdinal(1);
            subActivity.setCustomerPushToken(pushToken);
            subActivity.setCreatedBy(AppTypeEnum.DTA);
            // The delivery activity is always created LOCKED, whatever the payment state of the
            // order.
            subActivity.setState(WorkActivityStateEnum.LOCKED);
            // Travel distance and duration are copied only when zero or more, so negative values
            // leave them unset.
            if (mCallback.getTravelDistance() >= 0)
                subActivity.setTravelDistance(mCallback.getTravelDistance());
            if (mCallback.getTravelDuration() >= 0)
                subActivity.setTravelDuration(mCallback.getTravelDuration());


            // Add the work steps to the subactivity and then autofill it
            actionNum = 0;
            // Delivery steps are numbered from 0 again, separately from the order steps, using the
            // same skip-on-null rule.
            for (String action : WorkActivityCodeLifecycle.getWorkActivityCodeActions(mContext, mDeliveryActivityCodeName)) {
                LogF.d(TAG, "Added Work Step for Action [" + action + "]");
                WorkStep step = WorkStepLifecycle.createStepFromAction(mContext, action);
                if (step != null) {
                    step.setOrdinal(actionNum);
                    steps.add(step);
                    actionNum++;
                }
            }
            subActivity.setWorkSteps(steps);
            subActivity = BaseApp.getConfigManager().autofill(getActivity(), ConfigLayoutTypeEnum.ACTIVITY_CREATE, mCallback.getSavedValues(), subActivity);
            // A null autofill result for the delivery activity stops the build, and the caller
            // shows the build-failure toast.
            if (subActivity == null) {
                LogF.e(TAG, "Failed to Autofill saved values into the delivery activity!");
                return null;
            }

            // Fill in the pickup location from the business.
            subActivity = BaseApp.getConfigManager().autofillPickupLocation(mBusiness, subActivity);

            // Build a list of the activities and then create our message with the list and reference that list to build our order message.
            List<WorkActivity> activities = new ArrayList<>();
            // The parent is added before the delivery activity; their ordinals 0 and 1 were
            // already set above.
            activities.add(parentActivity);
            activities.add(subActivity);
            order.setActivities(getActivity(), activities);
            return order.build();
        } catch (ParserConfigurationException e) {
            LogF.e(TAG, "Failed to instantiate WorkListMessage.", e);
        } catch (TransformerException e) {
            LogF.e(TAG, "Failed to transform WorkListMessage.", e);
        }
        // Reached only after one of the exceptions has been logged.
        return null;
    }

    // Build the message for the order without any type of delivery.
    private String createActivityMessage(int updateCount) {
        // Builds one WorkActivityMessage carrying the steps, check items, saved values and update
        // count. A positive total sets the amount and then LOCKED or PENDING from the payment
        // state, while a total of zero or less sets no payment amount and keeps the PENDING state
        // name. An unhandled payment state returns null.
        List<WorkStep> steps = new ArrayList<>();
        int actionNum = 0;
        for (String action : WorkActivityCodeLifecycle.getWorkActivityCodeActions(mContext, mActivityCodeName)) {
            LogF.d(TAG, "Added Work Step for Action [" + action + "]");
            WorkStep step = WorkStepLifecycle.createStepFromAction(mContext, action);
            if (step != null) {
                step.setOrdinal(actionNum);
                steps.add(step);
                actionNum++;
            }
        }
        WorkActivityMessage publicActivityMessage = new WorkActivityMessage();
        // The state name starts as PENDING; setState below sets LOCKED or PENDING when the total
        // is positive.
        publicActivityMessage.setActivityStateName(WorkActivityStateEnum.PENDING.name());
        publicActivityMessage.setActivityCodeName(mActivityCodeName);
        publicActivityMessage.setBusinessName(mBusinessName);
        publicActivityMessage.setCheckItems(PriceHelper.getCheckItems(mCallback.getSavedValues()));
        if (mCustomer != null) {
            publicActivityMessage.setCustomerNum(mCustomer.getCustomerNum());
        }
        publicActivityMessage.setIsAutoAssignable(mActivityCode.getIsAutoAssignable());
        if (mTotalCost > 0.0) {
            // Now determine the pay state and the lock future requests if it's unpaid.
            publicActivityMessage.setPaymentAmount(mTotalCost, mPaymentState);
            if (mPaymentState == PaymentStateEnum.UNPAID) {
                publicActivityMessage.setState(WorkActivityStateEnum.LOCKED);
            } else if (mPaymentState == PaymentStateEnum.PAY_NOW) {
                // Just use the state as pending.
                publicActivityMessage.setState(WorkActivityStateEnum.PENDING);
            }  else {
                // Unhandled
                LogF.e(TAG, "Unhandled payment state! " + mPaymentState.name());
                return null;
            }
        }
        if (mCallback.getTravelDistance() >= 0)
            publicActivityMessage.setTravelDistance(mCallback.getTravelDistance());
        if (mCallback.getTravelDuration() >= 0)
            publicActivityMessage.setTravelDuration(mCallback.getTravelDuration());
        // For a new activity this is 0; for a modification it is the stored count that submitOrder
        // read.
        publicActivityMessage.setUpdateCount(updateCount);
        publicActivityMessage.setWorkSteps(steps);
        // All saved form values are added to the message, on top of the check items derived from
        // them.
        publicActivityMessage.addValueMap(mCallback.getSavedValues());
        publicActivityMessage.setCustomerPushToken(FcmMessagingService.getRegistrationId(getActivity()));
        publicActivityMessage.setCreatedBy(AppTypeEnum.DTA);
        return publicActivityMessage.build();
    }

    ///////////////////////
    // OpsProgressionListener

    @Override
    public void OpsProgressionOK(int requestId, String name, String lifecycleState) {
        // Handled the requests differently
        if (requestId == CREATE_LIST_REQ) {
            // We have created a list successfully.
            mCallback.setWorkListNum(name);
            // For a created list, name holds the new list number; it is stored in the host, and
            // the list is fetched under GET_LIST_REQ before the host's submitOrder is called.
            int reqId = RequestManager.getWorkList(getActivity(), name);
            OpsProgressDialog opsProg = new OpsProgressDialog(getActivity(), this, GET_LIST_REQ);
            opsProg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            opsProg.start(reqId);
        } else if (requestId == CREATE_ACTIVITY_REQ) {
            // For a created or modified activity the fetch is started without a progress dialog,
            // and the host's submitOrder is called at once with the activity number, total and
            // payment state.
            RequestManager.getPublicWorkActivity(getActivity(), name);
            mCallback.submitOrder(name, mTotalCost, mPaymentState);
        } else if (requestId == GET_LIST_REQ) {
            // Once we have the list, we can submit our order.
            mCallback.submitOrder(name, mTotalCost, mPaymentState);
        }
    }


    @Override
    public void OpsProgressionError(int requestId, int code, String lifecycleState, @Nullable OpsProgressDialog.OpsErrorResultEnum errorResult) {
        // The only error case handled is a 401 whose lifecycle state is SESSION_AUTH, which is
        // just logged; the null check on lifecycleState comes before equals is called.
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED && lifecycleState != null &&
                lifecycleState.equals(RestResponse.FailureReasonEnum.SESSION_AUTH.name())) {
            // A 401 for an invalid session is ignored; the operation will be retried.
            LogF.d(TAG,"Ignoring invalid session. This operation will be retried.");
        }
    }
}
