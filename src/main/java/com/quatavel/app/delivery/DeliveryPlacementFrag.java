package com.quatavel.app.delivery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.FcmMessagingService;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.comms.messages.AttachmentDataMessage;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.config.ConfigDataTypeEnum;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.ConfigWidget;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkStepLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.LocalizationHelper;
import com.velrerix.wfm.common.util.PriceHelper;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * The fragment that manages the user's delivery service placement experience.
 */
public class DeliveryPlacementFrag extends Fragment implements OpsProgressDialog.OpsProgressionListener {
    private static final String TAG = "DeliveryPlacementFrag";

    /* Request id for activity creation */
    private static final int CREATE_ACTIVITY_REQ = 1;

    /**
     * User's selected activity code
     */
    private WorkActivityCode mActivityCode;
    private String mActivityCodeName;

    /**
     * The business name
     */
    private String mBusinessName;

    /**
     * The signed-in customer
     */
    private Customer mCustomer;

    /**
     * User's selected work activity location
     */
    private PickupLocationEnum mPickupLocation = null;

    /** References this fragment's parent activity */
    private DeliveryPlacementFragListener mCallback;

    /** The app context */
    private Context mContext;

    /** This fragment's UI*/
    // Pickup & Destination fields
    private TextView mOriginTV;
    private TextView mDestinationTV;

    // Order cost fields
    private TextView mOrderCostTV;
    private RelativeLayout mPromotionLayout;
    private TextView mPromotionDiscountDescTV;
    private TextView mPromotionDiscountTV;

    // Delivery cost fields
    private TextView mDistanceDescTV;
    private TextView mBaseCostTV;
    private TextView mDistanceCostTV;

    // Order summary fields
    private RelativeLayout mSubTotalLayout;
    private RelativeLayout mTaxLayout;
    private TextView mSubTotalCostTV;
    private TextView mTaxCostTV;
    private TextView mTotalCostTV;

    // Service Crew fields
    private LinearLayout mServiceCrewSection;
    private View mServiceCrewLayout;

    /** Click button for submitting the order */
    private Button mSubmitBtn;

    private AlertDialog mAlertDialog;
    private ImageLoader mImageLoader;

    /**
     * The order cost and the total cost.
     */
    private double mOrderCost = 0.0;
    private double mTotalCost = 0.0;

    /**
     * Activity's initial state
     */
    private WorkActivityStateEnum mActivityState = WorkActivityStateEnum.PENDING;

    /**
     * The initial payment state.
     */
    private PaymentStateEnum mPaymentState = PaymentStateEnum.PAY_NOW;

    /**
     * Called by the activity to instantiate the fragment
     *
     * @param business The name of the Business for this fragment to work with
     *
     * @return An instance of this fragment
     */
    public static DeliveryPlacementFrag newInstance(String business, String activityCodeName, PickupLocationEnum pickupLocation) {
        // Every argument is required. A null one makes this return null instead of a fragment, so
        // callers must check the result.
        if (business == null) {
            LogF.e(TAG, "Business name is null!");
            return null;
        }
        if (activityCodeName == null) {
            LogF.e(TAG, "Activity code name is null!");
            return null;
        }

        if (pickupLocation == null) {
            LogF.e(TAG, "PickupLocationEnum is null!");
            return null;
        }

        DeliveryPlacementFrag f = new DeliveryPlacementFrag();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back. The pickup location is stored as its
        // enum name.
        args.putString("BusinessName", business);
        args.putString("ActivityCodeName", activityCodeName);
        args.putString("PickupLocationName", pickupLocation.name());

        f.setArguments(args);
        return f;
    }


    /**
     * Throws a RuntimeException when the host does not implement DeliveryPlacementFragListener,
     * because every later step reads its data through mCallback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the parent activity/fragment implements the callback interface.
        if (context instanceof DeliveryPlacementFragListener) {
            mCallback = (DeliveryPlacementFragListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement DeliveryPlacementFragListener");
        }

        mContext = context;

        // Get the image loader
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
    }


    /**
     * Create method
     *
     * @param savedInstanceState state of fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each failed check below logs and returns early, so the fields after it stay unset.
        // mCustomer is then never read from the listener and stays null.
        super.onCreate(savedInstanceState);

        // Get the arguments
        if (getArguments() != null) {
            Bundle args = getArguments();
            mBusinessName = args.getString("BusinessName");
            mActivityCodeName = args.getString("ActivityCodeName");
            String location = args.getString("PickupLocationName");

            try {
                // valueOf needs the exact constant name saved by newInstance. An unknown name is
                // logged and stops setup here.
                mPickupLocation = PickupLocationEnum.valueOf(location);
            } catch (IllegalArgumentException iae) {
                LogF.e(TAG, "Invalid PickupLocationEnum: " + location);
                return;
            }
        }

        if (mBusinessName == null) {
            LogF.e(TAG, "Missing Business argument!");
            return;
        }
        if (mActivityCodeName == null) {
            LogF.e(TAG, "Missing ActivityCodeName argument!");
            return;
        }

        // Get the work activity from the code name
        mActivityCode = WorkActivityCodeLifecycle.getWorkActivityCode(mContext, mActivityCodeName);
        // Without a matching code there are no steps to build and no auto-assign setting to fall
        // back on.
        if (mActivityCode == null) {
            LogF.e(TAG, "Cannot find work activity code [" + mActivityCodeName + "]. Cannot place order!");
            return;
        }

        if (mPickupLocation == null) {
            LogF.e(TAG, "Missing PickupLocationName argument!");
            return;
        }

        // Get the signed in customer
        mCustomer = mCallback.getSignedInCustomer();
    }


    /**
     * Creates the view for this fragment, showing the order and delivery costs, the pickup and destination
     * addresses, and the selected crew.
     *
     * @param inflater The layout inflater object
     * @param container The parent view
     * @param savedInstanceState The state of the fragment
     * @return The view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.delivery_placement_frag, container, false);

        // Pickup & Destination location fields
        mOriginTV = (TextView) v.findViewById(R.id.vOriginTV);
        mDestinationTV = (TextView) v.findViewById(R.id.vDestinationTV);

        // Order cost fields
        mOrderCostTV = (TextView) v.findViewById(R.id.vOrderCostTV);
        mPromotionDiscountTV = (TextView) v.findViewById(R.id.vOrderDiscountTV);
        mPromotionDiscountDescTV = (TextView) v.findViewById(R.id.vOrderDiscountDescLabel);

        // Delivery cost fields
        mBaseCostTV = (TextView) v.findViewById(R.id.vBaseCostTV);
        mDistanceCostTV = (TextView) v.findViewById(R.id.vDistanceCostTV);
        mDistanceDescTV = (TextView) v.findViewById(R.id.vDistanceDescTV);

        // Order summary fields
        mSubTotalCostTV = (TextView) v.findViewById(R.id.vSubTotalCostTV);
        mTaxCostTV = (TextView) v.findViewById(R.id.vTaxCostTV);
        mTotalCostTV = (TextView) v.findViewById(R.id.vTotalCostTV);

        // Promotion, sub total and tax layouts
        mPromotionLayout = (RelativeLayout) v.findViewById(R.id.vOrderPromotionLayout);
        mSubTotalLayout = (RelativeLayout) v.findViewById(R.id.vSubTotalLayout);
        mTaxLayout = (RelativeLayout) v.findViewById(R.id.vTaxLayout);

        // The promotion row is shown only when the listener has a promotion. onResume fills in its
        // discount amount.
        if (mCallback.getPromotion() == null) {
            mPromotionLayout.setVisibility(View.GONE);
        } else {
            mPromotionLayout.setVisibility(View.VISIBLE);

            // Get the promotion
            Promotion promotion = mCallback.getPromotion();

            // Set promotion description
            String discountPromoDesc = getString(R.string.ts_cost_discount_desc, promotion.getName(), promotion.getDiscountPercentage());
            mPromotionDiscountDescTV.setText(discountPromoDesc);
        }

        // Delivery crew fields
        mServiceCrewSection = (LinearLayout) v.findViewById(R.id.vDeliveryCrewSection);
        mServiceCrewLayout = v.findViewById(R.id.vDeliveryCrewLayout);

        // Get the submit button
        mSubmitBtn = (Button) v.findViewById(R.id.btn_submit);
        // Without the submit button the view is returned with no click handler, so the order
        // cannot be submitted from it.
        if (mSubmitBtn == null) {
            LogF.e(TAG, "Failed to find pay card button!");
            return v;
        }
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit the order
                submitOrder();
            }
        });

        return v;
    }

    /**
     * Recomputes every cost from the listener's current values on each resume and stores the total
     * in mTotalCost, which submitOrder later sends and reports. It also puts the OrderCostSummary
     * entry into the saved values, so it must run before the message is built.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Compute the order cost
        mOrderCost = PriceHelper.computeOrderedItemsTotal(mCallback.getSavedValues(), mCallback.getPromotion());
        mOrderCostTV.setText(LocalizationHelper.formatCurrency(mContext, mOrderCost));

        // Check if promo exists and get discount for the order
        double discountOnOrderPrice = 0.0;
        // Both discounts stay 0.0 without a promotion, so the sums below need no separate branch.
        if (mCallback.getPromotion() != null) {
            discountOnOrderPrice = PriceHelper.computeDiscount(mCallback.getSavedValues(), mCallback.getPromotion());
        }

        // Set the delivery cost fields
        mBaseCostTV.setText(LocalizationHelper.formatCurrency(mContext, mCallback.getBaseCost()));
        mDistanceCostTV.setText(LocalizationHelper.formatCurrency(mContext, mCallback.getDistanceCost()));

        // Check for Promotion & compute discount
        double baseDistance = mCallback.getBaseCost() + mCallback.getDistanceCost();
        double discountOnBaseDistancePrice = 0.0;
        if (mCallback.getPromotion() != null) {
            discountOnBaseDistancePrice = PriceHelper.computeDiscount(baseDistance, mCallback.getPromotion());
            mPromotionDiscountTV.setText(LocalizationHelper.formatCurrency(mContext, (discountOnOrderPrice + discountOnBaseDistancePrice)));
        }

        // Set the origin & destination
        String roundedOrigin = ConfigManager.getSavedValue("PickupAddress", mCallback.getSavedValues());
        mOriginTV.setText(roundedOrigin);
        String roundedDestination = ConfigManager.getSavedValue("Address", mCallback.getSavedValues());
        mDestinationTV.setText(roundedDestination);

        // Display delivery distance charge information
        double distance = (double) mCallback.getTravelDistance() / 1000;
        String distanceFormatted = mContext.getString(R.string.ts_cost_delivery_desc, distance, LocalizationHelper.formatCurrency(mContext, mCallback.getCostPerKm()));
        mDistanceDescTV.setText(distanceFormatted);

        // Compute the subtotal (order cost + delivery cost + order discount + delivery discount)
        double orderSubTotal = mOrderCost + mCallback.getBaseCost() + discountOnOrderPrice +
                mCallback.getDistanceCost() + discountOnBaseDistancePrice;
        mSubTotalCostTV.setText(LocalizationHelper.formatCurrency(mContext, orderSubTotal));

        // Compute the tax
        double taxedOrderTotal = 0;
        // Without a matching business the tax stays 0 and the total is the subtotal alone.
        Business business = BusinessLifecycle.getBusiness(mContext, mBusinessName);
        if (business != null) {
            taxedOrderTotal = PriceHelper.computeTax(mContext, business.getTaxRate(),  orderSubTotal); // Get the tax.
        }
        mTaxCostTV.setText(LocalizationHelper.formatCurrency(mContext, taxedOrderTotal));

        // Get the grand total.
        mTotalCost = orderSubTotal;
        mTotalCost += taxedOrderTotal;
        mTotalCost = PriceHelper.roundAmount(mTotalCost);
        mTotalCostTV.setText(LocalizationHelper.formatCurrency(mContext, mTotalCost));

        // The summary widget is written into the saved values only when they exist.
        if (mCallback.getSavedValues() == null) {
            LogF.e(TAG, "No SaveValues is null! Cannot display fields");
            return;
        }

        // Set the order cost summary widget
        HashMap<String, ConfigWidget> widgets = BaseApp.getConfigManager().getWidgets(mContext);
        // The widget is built only when the configuration defines OrderCostSummary. Otherwise no
        // summary entry is added.
        if ((widgets != null) && widgets.containsKey("OrderCostSummary")) {
            ConfigWidget costSummaryWidget = widgets.get("OrderCostSummary");
            FieldValue costSummaryFieldValue = new FieldValue();
            costSummaryFieldValue.setInternalName("OrderCostSummary");
            costSummaryFieldValue.setExternalName(costSummaryWidget.getExternalName());
            costSummaryFieldValue.setDataType(ConfigDataTypeEnum.WIDGET);
            costSummaryFieldValue.setIsCustom(true);
            costSummaryFieldValue.setIsMandatory(false);

            Hashtable<String, String> values = new Hashtable<>();
            // Amounts are stored with String.valueOf and no currency formatting, so 12.5 is stored
            // as "12.5".
            values.put("OrderCost", String.valueOf(mOrderCost));
            if (mCallback.getPromotion() != null) {
                values.put("PromotionDiscountAmount", String.valueOf(discountOnOrderPrice + discountOnBaseDistancePrice));
            }
            values.put("BaseCost", String.valueOf(mCallback.getBaseCost()));
            values.put("DistancePrice", String.valueOf(mCallback.getCostPerKm()));
            // A negative travel distance leaves the Distance key out instead of storing a negative
            // value.
            if (mCallback.getTravelDistance() >= 0) {
                double summaryDistance = (double) mCallback.getTravelDistance() / 1000;
                values.put("Distance", String.valueOf(summaryDistance));
            }
            values.put("DistanceCost", String.valueOf(mCallback.getDistanceCost()));
            values.put("SubTotal", String.valueOf(orderSubTotal));
            values.put("TaxAmount", String.valueOf(taxedOrderTotal));
            values.put("TotalCost", String.valueOf(mTotalCost));

            costSummaryFieldValue.setKeyValues(values);

            // This replaces any earlier summary under the same key. createActivityMessage then
            // sends it to the server with the other saved values.
            mCallback.getSavedValues().put("OrderCostSummary", costSummaryFieldValue);
        }

        // Get the service crew
        if (mCallback.getSelectedCrew() == null) {
            // The crew section is hidden when no crew was selected.
            mServiceCrewSection.setVisibility(View.GONE);
        } else {
            mServiceCrewSection.setVisibility(View.VISIBLE);

            // Get the crew info
            PublicCrew crew = mCallback.getSelectedCrew();

            // Crew Image
            NetworkImageView networkImageView = (NetworkImageView) mServiceCrewLayout.findViewById(R.id.vCrewFormItem_Image);

            String imageUrl = crew.getImagePath();
            if (imageUrl != null) {
                // The crew image path is relative and is appended to the REST client's image base
                // URL.
                imageUrl = RestClient.getInstance(mContext).getImageBaseUrl() + imageUrl;
                networkImageView.setImageUrl(imageUrl, mImageLoader);
                networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else {
                // No image
                networkImageView.setDefaultImageResId(R.drawable.ic_action_user_silhouette_holo_light);
                // A null URL makes the view show the default image set just above.
                networkImageView.setImageUrl(null, mImageLoader);
            }

            // Crew Name
            TextView nameTV = (TextView) mServiceCrewLayout.findViewById(R.id.vCrewFormItem_Headline);
            nameTV.setText(crew.getName());

            // Crew Rating
            RatingBar averageRatingTV = (RatingBar) mServiceCrewLayout.findViewById(R.id.vCrewFormItem_RatingTV);
            if (crew.getAverageRating() != null) {
                // The rating goes through its string form to become a Float for the RatingBar.
                Float averageRating = Float.parseFloat(String.valueOf(crew.getAverageRating()));
                averageRatingTV.setRating(averageRating);
            } else {
                // A crew without a rating shows two stars.
                averageRatingTV.setRating(2);
            }

            // Crew Labour Rate
            TextView labourRateTV = (TextView) mServiceCrewLayout.findViewById(R.id.vCrewFormItem_LabourRateTV);
            if (crew.getLabourRate() != null) {
                labourRateTV.setVisibility(View.VISIBLE);
                labourRateTV.setText(mContext.getString(R.string.format_labour_rate, crew.getLabourRate()));
            } else {
                // INVISIBLE rather than GONE keeps the row's space in the layout.
                labourRateTV.setVisibility(View.INVISIBLE);
            }

            // Remove the SelectBtn
            Button selectBtn = (Button) mServiceCrewLayout.findViewById(R.id.vCrewFormItem_SelectBtn);
            // The shared crew item layout includes a select button that has no use on this
            // summary.
            selectBtn.setVisibility(View.GONE);

        }

        // Set the visible fragment title
        mCallback.setTitle(mContext.getString(R.string.ts_title_order_submission));
    }

    /**
     * mCallback is cleared here, so no listener call is valid after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    /**
     * Used internally by the fragment to create the work activity and invoke the workflow
     */
    private void submitOrder() {
        // Create the message data
        String data = createActivityMessage();
        // Message building returns null on failure. The user is told and no request is sent.
        if (data == null) {
            // Internal error. Bail
            Toast.makeText(getActivity(), "Internal error. Cannot place order", Toast.LENGTH_LONG).show();
            return;
        }
        LogF.d(TAG, "data = [" + data + "]");

        // Create the activity
        LogF.d(TAG, "Creating public work activity");
        // The request is started first and its id is handed to the progress dialog. The dialog
        // reports back through OpsProgressionOK or OpsProgressionError with CREATE_ACTIVITY_REQ.
        int requestId = RequestManager.createPublicWorkActivity(mContext, data);

        // Create the progress dialog
        OpsProgressDialog progressDialog = new OpsProgressDialog(mContext, this, CREATE_ACTIVITY_REQ);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Send the request
        progressDialog.start(requestId);
    }

    /**
     * Creates the request data
     *
     * @return The data for the activity create operation
     */
    private String createActivityMessage() {
        // Add the required steps to the activity
        List<WorkStep> workSteps = new ArrayList<WorkStep>();

        // Add the work steps to the activity in the order specified by the work code
        List<String> actionNames = WorkActivityCodeLifecycle.getWorkActivityCodeActions(mContext, mActivityCodeName);
        // Ordinals run from 0 over the steps actually created. Actions with no step are skipped
        // without leaving a gap, so for actions A, B and C where B fails, the steps get ordinals 0
        // and 1.
        int ordinal = 0;
        for (String actName : actionNames) {
            // Add the step
            LogF.d(TAG, "Added Work Step for Action [" + actName + "]");
            WorkStep step = WorkStepLifecycle.createStepFromAction(mContext, actName);
            if (step == null) {
                continue;
            }
            step.setOrdinal(ordinal++);
            workSteps.add(step);
        }

        // Create the message
        WorkActivityMessage msg = new WorkActivityMessage();
        // A new activity is always sent as PENDING with an update count of 0.
        msg.setActivityStateName(WorkActivityStateEnum.PENDING.name());
        msg.setActivityCodeName(mActivityCodeName);
        msg.setActivityNum(mCallback.getActivityNum());

        // A failure while building attachments is only logged. The order is still sent, without
        // attachments.
        try {
            // Add the attachments
            List<AttachmentData> attachments = mCallback.getAttachmentItems();
            String attachmentsData = AttachmentDataMessage.build(attachments);
            msg.setAttachmentsData(attachmentsData);

        } catch (ParserConfigurationException | TransformerException e) {
            LogF.e(TAG, "Failed to build attachment data! ", e);
        }

        msg.setBusinessName(mBusinessName);

        if (mCustomer != null) {
            msg.setCustomerNum(mCustomer.getCustomerNum());
        }

        // A chosen crew sets the assigned user, and auto-assign is 1 only when the listener
        // reports that crew as auto-selected. With no crew, the activity code's own setting is
        // used.
        if (mCallback.getSelectedCrew() != null) {
            if (mCallback.isAutoSelectedCrew()) {
                msg.setIsAutoAssignable(1);
            } else {
                msg.setIsAutoAssignable(0);
            }
            // The work activity has a crew, then assign this crew
            String assignedUser = mCallback.getSelectedCrew().getUserID();
            msg.setAssignedUser(assignedUser);
        } else {
            // Work activity does not have a crew, use the auto assign setting of the activity code
            msg.setIsAutoAssignable(mActivityCode.getIsAutoAssignable());
        }

        // mTotalCost is the value last computed in onResume.
        msg.setPaymentAmount(mTotalCost, mPaymentState);
        if (mCallback.getPromotion() != null) {
            msg.setPromotionName(mCallback.getPromotion().getName());
            msg.setPromotionDiscountPercentage(mCallback.getPromotion().getDiscountPercentage());
        }

        // A negative travel distance or duration is treated as unknown and left unset.
        if (mCallback.getTravelDistance() >= 0) {
            msg.setTravelDistance(mCallback.getTravelDistance());
        }
        if (mCallback.getTravelDuration() >= 0) {
            msg.setTravelDuration(mCallback.getTravelDuration());
        }
        msg.setUpdateCount(0);
        msg.setWorkSteps(workSteps);

        // Add the value map
        msg.addValueMap(mCallback.getSavedValues());

        // Set the push token
        String pushToken = FcmMessagingService.getRegistrationId(mContext);
        msg.setCustomerPushToken(pushToken);
        msg.setCreatedBy(AppTypeEnum.DTA);

        // Return the message string
        return msg.build();
    }

    @Override
    public void OpsProgressionOK(int requestId, String payload, String string) {
        // Only the create request is handled. The returned payload is used as the work activity
        // number, both to fetch the activity and to notify the listener.
        if (requestId == CREATE_ACTIVITY_REQ) {
            // Launch the request to get activity
            RequestManager.getPublicWorkActivity(mContext, payload);

            // Notify the order submission to the listener
            mCallback.submitOrder(payload, mTotalCost, mPaymentState);
        }
    }

    @Override
    public void OpsProgressionError(int requestId, int statusCode, String failReason, OpsProgressDialog.OpsErrorResultEnum code) {
        // A 401 with the SESSION_AUTH reason is only logged at debug level, and every other
        // failure is logged as an error. Neither case notifies the user.
        if (statusCode == 401 && failReason.equals(RestResponse.FailureReasonEnum.SESSION_AUTH.name())) {
            // Invalid session. The operation will be retried
            LogF.d(TAG, "Ignoring invalid session. This operation will be retried.");

        } else {
            // Failed to create activity
            LogF.e(TAG, "Create failed. Code [" + statusCode + "] Message [" + failReason + "]");
        }
    }

    /**
     * Callback interface implemented by the hosting activity.
     */
    public interface DeliveryPlacementFragListener {
        // Gathers the details of the fragment input, such as selected crew, etc.
        HashMap<String, FieldValue> getSavedValues();

        PublicCrew getSelectedCrew();

        /**
         * @return The customer that has signed in the app, null if the app is not signed in.
         */
        Customer getSignedInCustomer();
        /**
         * A null promotion hides the discount row and sends no promotion fields.
         */
        Promotion getPromotion();

        // Get the files attached to the order
        List<AttachmentData> getAttachmentItems();

        // Get the delivery service charges for promotion, calculation
        boolean isAutoSelectedCrew();
        double getBaseCost();
        double getCostPerKm();
        /**
         * This fragment treats a negative distance or duration as unavailable. The distance is
         * divided by 1000 for display.
         */
        int getTravelDistance();
        int getTravelDuration();
        double getDistanceCost();

        // Set the View's title
        void setTitle(String title);

        // Get the Work Activity number
        String getActivityNum();

        /**
         * Used by the fragment to notify the listener that the submission of the order is successful.
         *
         * @param activityNum The work activity number.
         * @param totalCost The total cost of the order.
         * @param paymentState The state of the payment upon submitting the order.
         */
        void submitOrder(String activityNum, double totalCost, PaymentStateEnum paymentState);
    }


}
