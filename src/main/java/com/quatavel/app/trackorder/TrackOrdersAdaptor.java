/*
 * Binds a list of work activities to list rows showing the business image, activity number, a
 * state icon with status text, a star rating, a feedback button and a last-update time. getView
 * looks up the activity's Business by name and takes its business model, which together with the
 * activity state picks the icon, text and background. Payments, feedback, work activity codes and
 * completion configuration are read through lifecycle and config helpers during each bind. Row
 * taps and feedback button taps are passed to the listener with the business model and activity
 * number. Row views are recycled through a ViewHolder stored in the view's tag.
 */
package com.quatavel.app.trackorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quatavel.app.application.QuataVelApp;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.config.ConfigActivityComplete;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.CustDataParser;
import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.Feedback;
import com.velrerix.wfm.common.entity.Payment;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.Task;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.FeedbackLifecycle;
import com.velrerix.wfm.common.lifecycle.PaymentLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter over WorkActivity items; all row content is computed in getView from the activity and
 * the records looked up for it.
 */
public class TrackOrdersAdaptor extends ArrayAdapter<WorkActivity> {
    /**
     * Log tag passed to LogF for every message this adapter writes.
     */
    private static final String TAG = "TrackOrdersAdaptor";

    /**
     * Callbacks fired from row clicks; both receive the business model of the activity's business
     * and the activity number shown as the row headline.
     */
    public interface TrackShipmentsAdaptorListener {
        void select(BusinessModelEnum businessModelEnum, String actNum);

        void submitFeedback(BusinessModelEnum businessModelEnum, String actNum);
    }

    /**
     * Used for inflating rows, loading strings and as the context argument of every lifecycle and
     * config lookup.
     */
    private final Context mContext;

    /**
     * The same list handed to the ArrayAdapter superclass; getView reads items from it by position
     * rather than through getItem.
     */
    private final List<WorkActivity> mItems;
    /**
     * Receives select when a row is tapped and submitFeedback when the feedback button is tapped.
     */
    private final TrackShipmentsAdaptorListener mCallback;

    /**
     * Image loader taken once from VolleySingleton in the constructor and reused for every row's
     * NetworkImageView.
     */
    private com.android.volley.toolbox.ImageLoader mImageLoader;

    /**
     * The list is kept by reference, so changes made to it elsewhere are what getView reads on the
     * next bind.
     */
    public TrackOrdersAdaptor(Context context, TrackShipmentsAdaptorListener callback, List<WorkActivity> objects) {
        super(context, R.layout.package_summary_item, objects);
        this.mContext = context;
        this.mItems = objects;
        this.mCallback = callback;
        this.mImageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    /**
     * ViewHolder caches the children of the ListView row. This avoids
     * expensive re-searching the layout tree for them every time the View
     * is displayed
     */
    static class ViewHolder {
        public NetworkImageView orderImage;
        public ImageView stateicon;
        public RelativeLayout relativelayout;
        public TextView headline;
        public TextView line1;
        public TextView line2;
        /**
         * Five star images; as many are tinted yellow as the feedback rating allows, up to five.
         */
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        /**
         * Shown only for completed activities that can still be rated; hidden and cleared on every
         * other bind.
         */
        public Button feedback;
    }

    /**
     * Reuses convertView when one is given, otherwise inflates a new row and caches its children
     * in a ViewHolder. It then binds the item at position. Lookups for business, feedback, code,
     * payment and config run on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView;
        ViewHolder viewHolder;

        // This initializes the view holder pattern (aka boilerplate code to go faster)
        if (itemView == null) {
            // create the view object by inflating the xml resource
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with parent but attachToRoot false gives the row the parent's layout
            // params while leaving the ListView to attach it.
            itemView = inflater.inflate(R.layout.package_summary_item, parent, false);

            // create the view holder and store the object with the view
            viewHolder = new ViewHolder();

            // find the reference of all the fields in the content view object
            viewHolder.orderImage = (NetworkImageView) itemView.findViewById(R.id.vOrderImage);
            viewHolder.stateicon = (ImageView) itemView.findViewById(R.id.vPackageSummaryItem_StateIcon);
            viewHolder.relativelayout = (RelativeLayout) itemView.findViewById(R.id.vPackageSummaryItem_relativelayout);
            viewHolder.headline = (TextView) itemView.findViewById(R.id.vPackageSummaryItem_Headline);
            viewHolder.line1 = (TextView) itemView.findViewById(R.id.vPackageSummaryItem_Line1);
            viewHolder.line2 = (TextView) itemView.findViewById(R.id.vPackageSummaryItem_Line2);

            viewHolder.star1 = (ImageView) itemView.findViewById(R.id.vPackageSummaryItem_star1);
            viewHolder.star2 = (ImageView) itemView.findViewById(R.id.vPackageSummaryItem_star2);
            viewHolder.star3 = (ImageView) itemView.findViewById(R.id.vPackageSummaryItem_star3);
            viewHolder.star4 = (ImageView) itemView.findViewById(R.id.vPackageSummaryItem_star4);
            viewHolder.star5 = (ImageView) itemView.findViewById(R.id.vPackageSummaryItem_star5);

            viewHolder.feedback = (Button) itemView.findViewById(R.id.vPackageSummaryItem_Feedback);

            // associate the holder with the view for later lookup
            itemView.setTag(viewHolder);
        } else {
            // view already defined, retrieve view holder
            viewHolder = (ViewHolder) itemView.getTag();
        }

        // Set the title | from the model to the view
        String businessName = mItems.get(position).getBusinessName();
        // The business name on the activity is the key for the business record; the business
        // supplies the image path, the business model and the strata flag used below.
        final Business business = BusinessLifecycle.getBusiness(mContext, businessName);

        // Without a business the row is returned before the image, texts, listeners and stars are
        // set, so none of the bindings below run for it.
        if (business == null) {
            LogF.e(TAG, "Cannot find business " + businessName);
            return itemView;
        }

        if (business != null && business.getImagePath() != null) {
            // The full image URL is the REST client's image base URL followed directly by the
            // business image path, with no separator added here.
            String prefix = RestClient.getInstance(mContext).getImageBaseUrl();
            viewHolder.orderImage.setImageUrl(prefix + business.getImagePath(), mImageLoader);
        } else {
            // Clearing the default resource and setting a null URL stops a recycled row from
            // keeping the previous business image.
            viewHolder.orderImage.setDefaultImageResId(0);
            viewHolder.orderImage.setImageUrl(null, mImageLoader);
        }

        // Final so the click listeners created below can capture it.
        final String actNum = mItems.get(position).getActivityNum();
        viewHolder.headline.setText(actNum);

        // Final so the feedback listener can pass it back; it also selects the inner switch
        // branches for each state.
        final BusinessModelEnum businessModel = business.getBusinessModelEnum();

        // Reset to the neutral background first; LOCKED, READY, TRAVEL_PICKUP, TRAVEL,
        // START_PICKUP and START override it, while PENDING, COMPLETED and CLOSED keep it.
        viewHolder.relativelayout.setBackgroundResource(R.color.textbackground);
        // A new listener replaces the one from the recycled row, so a tap reports this row's model
        // and activity number.
        viewHolder.relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.select(businessModel, actNum);
            }
        });

        // Hidden and unwired by default; only the COMPLETED branch can show it again, which keeps
        // a recycled row from offering feedback for a different activity.
        viewHolder.feedback.setVisibility(View.GONE);
        viewHolder.feedback.setOnClickListener(null);

        // Looked up once and used twice: a null result lets the COMPLETED branch offer the
        // feedback button, and a non-null result drives the stars.
        Feedback feedback = FeedbackLifecycle.getActivityRating(mContext, actNum);

        // The code name is resolved from the activity number; START reads the code's travellable
        // flag, and COMPLETED uses the name to find completion configuration.
        String workActivityCodeName = WorkActivityLifecycle.getWorkActivityCodeName(mContext, mItems.get(position).getActivityNum());
        WorkActivityCode workActivityCode = WorkActivityCodeLifecycle.getWorkActivityCode(mContext, workActivityCodeName);
        WorkActivityStateEnum stateEnum = mItems.get(position).getStateEnum();
        // When the state is null the switch is skipped, so the state icon, first line and
        // background are not set by it.
        if (stateEnum != null) {
            switch (stateEnum) {
                // LOCKED is the only state with a gray background.
                case LOCKED:
                    viewHolder.stateicon.setImageResource(R.drawable.ic_action_lock_closed_holo_light);
                    viewHolder.line1.setText(R.string.ts_order_submitted);
                    viewHolder.relativelayout.setBackgroundResource(R.color.gray);
                    break;
                case PENDING:
                    viewHolder.stateicon.setImageResource(R.drawable.ic_action_bulb_holo_light);
                    viewHolder.line1.setText(R.string.ts_order_submitted);
                    break;
                // READY reports processed unless a SERVICE activity's payment is in PAY_NOW, which
                // swaps in a payment-required text and a red warning icon.
                case READY:
                    viewHolder.stateicon.setImageResource(R.drawable.ic_action_user_holo_light);
                    switch (businessModel) {
                        case SERVICE:
                            // With no payment number the payment lookup is skipped and the order
                            // counts as processed.
                            if (mItems.get(position).getPaymentNum() != null) {
                                Payment payment = PaymentLifecycle.getPayment(mContext, mItems.get(position).getPaymentNum());
                                if ((payment != null) && (payment.getPaymentState() == PaymentStateEnum.PAY_NOW)) {
                                    viewHolder.line1.setText(R.string.ts_order_payment_required);
                                    viewHolder.stateicon.setImageResource(R.drawable.ic_action_warning_red_light);
                                } else {
                                    viewHolder.line1.setText(R.string.ts_order_processed);
                                }
                            } else {
                                viewHolder.line1.setText(R.string.ts_order_processed);
                            }
                            break;
                        default:
                            viewHolder.line1.setText(R.string.ts_order_processed);
                            break;
                    }

                    viewHolder.relativelayout.setBackgroundResource(R.color.light_green);
                    break;
                // Taxi rides get their own pickup wording; every other model shares the order
                // wording.
                case TRAVEL_PICKUP:
                    viewHolder.stateicon.setImageResource(R.drawable.ic_action_car_holo_light);
                    switch (businessModel) {
                        case TAXI:
                            viewHolder.line1.setText(R.string.ts_taxi_travel_pickup);
                            break;
                        default:
                            viewHolder.line1.setText(R.string.ts_order_travel_pickup);
                            break;
                    }

                    viewHolder.relativelayout.setBackgroundResource(R.color.light_green);
                    break;
                // The inner switch has no default, so business models other than the four listed
                // leave the first line unchanged.
                case TRAVEL:
                    viewHolder.stateicon.setImageResource(R.drawable.ic_action_car_holo_light);
                    switch (businessModel) {
                        case SERVICE:
                            // Strata service businesses show that an assessment has started
                            // instead of the travel text.
                            if (business.getIsStrata()) {
                                viewHolder.line1.setText(R.string.ts_service_assessment_started);
                            } else {
                                viewHolder.line1.setText(R.string.ts_service_travel);
                            }
                            break;
                        case TAXI:
                            viewHolder.stateicon.setImageResource(R.drawable.ic_action_car_passengers_holo_light);
                            viewHolder.line1.setText(R.string.ts_taxi_travel_drop_off);
                            break;
                        case PACKAGE:
                        case ORDER:
                        case RESTAURANT:
                            viewHolder.line1.setText(R.string.ts_order_out_for_delivery);
                            break;
                    }

                    viewHolder.relativelayout.setBackgroundResource(R.color.light_green);
                    break;
                // The first line is set, then replaced by the inner switch: taxis get the
                // passenger icon and text, others the same order text again.
                case START_PICKUP:
                    viewHolder.stateicon.setImageResource(R.drawable.ic_action_process_start_holo_light);
                    viewHolder.line1.setText(R.string.ts_order_start_pickup);
                    switch (businessModel) {
                        case TAXI:
                            viewHolder.stateicon.setImageResource(R.drawable.ic_action_pickup_passenger_holo_light);
                            viewHolder.line1.setText(R.string.ts_taxi_start_pickup);
                            break;
                        default:
                            viewHolder.line1.setText(R.string.ts_order_start_pickup);
                            break;
                    }

                    viewHolder.relativelayout.setBackgroundResource(R.color.light_green);
                    break;
                // START defaults to the arrived text and icon, which the business model then
                // refines.
                case START:
                    viewHolder.stateicon.setImageResource(R.drawable.ic_action_process_start_holo_light);
                    viewHolder.line1.setText(R.string.ts_order_delivery_arrived);
                    switch (businessModel) {
                        case SERVICE:
                            if (business.getIsStrata()) {
                                viewHolder.line1.setText(R.string.ts_service_assessment_started);
                            } else {
                                // For non-strata services, a payment in PAY_NOW switches the row
                                // to the payment-required warning; any other payment state, or no
                                // payment found, shows service started.
                                Payment payment = PaymentLifecycle.getPayment(mContext, mItems.get(position).getPaymentNum());
                                if ((payment != null) && (payment.getPaymentState() == PaymentStateEnum.PAY_NOW)) {
                                    viewHolder.line1.setText(R.string.ts_order_payment_required);
                                    viewHolder.stateicon.setImageResource(R.drawable.ic_action_warning_red_light);
                                } else {
                                    viewHolder.line1.setText(R.string.ts_service_start);
                                }
                            }
                            break;
                        case TAXI:
                            viewHolder.line1.setText(R.string.ts_taxi_start_drop_off);
                            break;
                        case PACKAGE:
                        case ORDER:
                        case RESTAURANT:
                            // A travellable flag above zero means the order was delivered to the
                            // customer, so arrived is shown; a missing code or a flag of zero
                            // shows processed.
                            if (workActivityCode != null && workActivityCode.getIsTravellable() > 0) {
                                viewHolder.line1.setText(R.string.ts_order_delivery_arrived);
                            } else {
                                viewHolder.line1.setText(R.string.ts_order_processed);
                            }
                            break;
                    }

                    viewHolder.relativelayout.setBackgroundResource(R.color.light_green);
                    break;
                // COMPLETED also decides the prescription warning, whether feedback is offered
                // and, below the switch, whether stars appear.
                case COMPLETED:
                    viewHolder.stateicon.setImageResource(R.drawable.ic_action_tick_holo_light);

                    switch (businessModel) {
                        case TAXI:
                            viewHolder.line1.setText(R.string.ts_taxi_ride_completed);
                            break;
                        default:
                            // Removes any compound drawables from the first line before setting
                            // the completed text.
                            viewHolder.line1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            viewHolder.line1.setText(R.string.ts_order_completed);
                            break;
                    }

                    // check to see if this completed activity needs to create an associated activity,
                    // such as a prescription for dta/vmedico.
                    ConfigManager configManager = QuataVelApp.getConfigManager();
                    // Completion configuration is keyed by the work activity code name; a null
                    // result means no completion rules exist for this code.
                    ConfigActivityComplete configActivityComplete = configManager.getConfigActivityComplete(mContext, workActivityCodeName);
                    // Defaults to true; only a SERVICE activity with completion configuration sets
                    // it to false.
                    boolean allowFeedback = true;
                    if (configActivityComplete != null) {
                        // create next activity if there is one
                        if (businessModel == BusinessModelEnum.SERVICE) {
                            // if activity does not have a "next activity", then process "next activity allowed" and "conditions"
                            if (!WorkActivityLifecycle.hasNextWorkActivitiesForActivity(mContext, mItems.get(position).getActivityNum())) {
                                LogF.d(TAG, "Activity " + mItems.get(position).getActivityNum() + " has no next activity created");
                                WorkActivity workActivity = WorkActivityLifecycle.getWorkActivity(mContext, mItems.get(position).getActivityNum());
                                // See if current user is the "dtaPharmacy/vMedicoPharmacy" customer:
                                boolean isUsingQuataVelPharmacy = false;
                                Customer customer = QuataVelApp.getSignedInCustomer();
                                // The signed-in customer counts as using the app's pharmacy when
                                // their pharmacy name equals the dta_pharmacy_solutions string,
                                // compared without case.
                                if (customer != null && mContext.getString(R.string.dta_pharmacy_solutions).equalsIgnoreCase(customer.getCustData().getPharmacyName())) {
                                    LogF.d(TAG, "User is using v-Medico Pharmacy");
                                    isUsingQuataVelPharmacy = true;
                                } else {
                                    LogF.d(TAG, "User is NOT using v-Medico Pharmacy.");
                                }
                                // See if the activity has prescription yes/no
                                workActivity.getCustomFields();
                                // Set when any PRESCRIPTION_FORM step marks a prescription as
                                // required; once true, later steps cannot reset it.
                                boolean createPrescription = false;

                                // The doctor selects whether a prescription is needed in the PRESCRIPTION_FORM
                                List<WorkStep> workSteps = workActivity.getWorkSteps();
                                if (workSteps != null) {
                                    for (WorkStep workStep : workSteps) {
                                        // see if this is the workstep that needs to be checked for "PrescriptionRequired"
                                        if (workStep.getActionName().equalsIgnoreCase("PRESCRIPTION_FORM")) {
                                            String stepData = workStep.getStepData();
                                            if (stepData == null) continue;

                                            // prescription form found in the activity, now check if prescription is required
                                            HashMap<String, DataField> custDataHashMap = (new CustDataParser()).parse(stepData);

                                            if (custDataHashMap != null) {
                                                // The PrescriptionRequired field counts as required
                                                // only when its value is "true" in any letter case;
                                                // a missing key leaves the flag unchanged without
                                                // logging.
                                                if (custDataHashMap.containsKey("PrescriptionRequired")) {
                                                    DataField dataField = custDataHashMap.get("PrescriptionRequired");
                                                    if (dataField != null && dataField.getValue().equalsIgnoreCase("true")) {
                                                        LogF.d(TAG, "Prescription is required for activity [" + workActivity.getActivityNum() + "]");
                                                        createPrescription = true;
                                                    } else {
                                                        LogF.d(TAG, "Prescription is NOT required for activity [" + workActivity.getActivityNum() + "]");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    LogF.d(TAG, "Activity has no work steps!");
                                }

                                LogF.d(TAG,"isUsingQuataVelPharmacy " + isUsingQuataVelPharmacy + ", createPrescription " + createPrescription);
                                // If user is using QuataVel Pharmacy AND Prescription is required:
                                if (isUsingQuataVelPharmacy && createPrescription) {
                                    LogF.d(TAG, "Creating next activity " + configManager.getConfigActivityCreate(mContext, configActivityComplete.getNextActivityCodeName()).getActivityCodeName());

                                    viewHolder.line1.setText(R.string.dta_your_visit_needs_attention);
                                    viewHolder.stateicon.setImageResource(R.drawable.ic_action_warning_red_light);
                                } else {
                                    LogF.d(TAG, "Not creating next activity");
                                }
                            }
                            // A SERVICE activity with completion configuration never has
                            // allowFeedback left true, whether or not a next activity already
                            // exists.
                            allowFeedback = false;
                        }
                    } else {
                        // If the workActivityCode dropped out of the ConfigManager, then we will allow a rating
                        allowFeedback = true;
                    }

                    // Only set the rating button, if there is no rating and the order summary is up or payment was done for this order
                    boolean isOrderSummaryUpOrPaymentDone = false;
                    // A list number on the activity makes it eligible for feedback by itself;
                    // without one, eligibility falls back to allowFeedback. For example, a
                    // completed SERVICE activity with completion configuration and no list number
                    // gets no button, while the same activity with a list number gets one.
                    if (mItems.get(position).getListNum() != null) {
                        isOrderSummaryUpOrPaymentDone = true;
                    } else {
                        isOrderSummaryUpOrPaymentDone = allowFeedback;
                    }

                    // The button appears only when no rating exists yet, so a rated activity shows
                    // stars instead.
                    if (feedback == null && isOrderSummaryUpOrPaymentDone) {
                        viewHolder.feedback.setVisibility(View.VISIBLE);
                        viewHolder.feedback.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mCallback.submitFeedback(businessModel, actNum);
                            }
                        });
                    }
                    break;
                // CLOSED keeps the neutral background set before the switch.
                case CLOSED:
                    viewHolder.stateicon.setImageResource(R.drawable.ic_action_cancel_holo_light);
                    switch (businessModel) {
                        case TAXI:
                            viewHolder.line1.setText(R.string.ts_taxi_ride_closed);
                            break;
                        default:
                            viewHolder.line1.setText(R.string.ts_order_closed);
                            break;
                    }

                    break;
                default:
                    // Any other state shows the launcher icon and leaves the first line as it was.
                    viewHolder.stateicon.setImageResource(R.mipmap.ic_launcher);
                    break;
            }
        }


        // Hide all the stars
        viewHolder.star1.setVisibility(View.GONE);
        // All stars are hidden first so a recycled row never keeps stars from another activity.
        viewHolder.star2.setVisibility(View.GONE);
        viewHolder.star3.setVisibility(View.GONE);
        viewHolder.star4.setVisibility(View.GONE);
        viewHolder.star5.setVisibility(View.GONE);

        // Show and set the stars if feedback is valid
        if (stateEnum != null && stateEnum == WorkActivityStateEnum.COMPLETED && feedback != null) {
            viewHolder.star1.setVisibility(View.VISIBLE);
            viewHolder.star2.setVisibility(View.VISIBLE);
            viewHolder.star3.setVisibility(View.VISIBLE);
            viewHolder.star4.setVisibility(View.VISIBLE);
            viewHolder.star5.setVisibility(View.VISIBLE);

            // Set all the stars to gray
            viewHolder.star1.setImageResource(R.drawable.ic_action_star_0_holo_light);
            viewHolder.star2.setImageResource(R.drawable.ic_action_star_0_holo_light);
            viewHolder.star3.setImageResource(R.drawable.ic_action_star_0_holo_light);
            viewHolder.star4.setImageResource(R.drawable.ic_action_star_0_holo_light);
            viewHolder.star5.setImageResource(R.drawable.ic_action_star_0_holo_light);

            // Set yellow stars depending on rating
            if (feedback != null && feedback.getRating() > 0) {
                if (feedback.getRating() >= 1) {
                    viewHolder.star1.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                }

                if (feedback.getRating() >= 2) {
                    viewHolder.star2.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                }

                if (feedback.getRating() >= 3) {
                    viewHolder.star3.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                }

                if (feedback.getRating() >= 4) {
                    viewHolder.star4.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                }

                if (feedback.getRating() >= 5) {
                    viewHolder.star5.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                }
            }
        }

        // Set the second line to the last updated time
        // Note: Before the workActivity has a Task, we will use workActivity create.
        String tmpstr;
        // The second line uses the most advanced task timestamp, checked in the order closed,
        // completed, started, traveled, created. A task with started and completed times but no
        // closed time shows the completed time. Without a task, the activity's own creation time
        // is used.
        Task task = mItems.get(position).getTask();
        if (task == null) {
            tmpstr = DateHelper.localDateTime(mItems.get(position).getCreated());
        } else {
            if (task.getClosed() != null) {
                tmpstr = DateHelper.localDateTime(task.getClosed());
            } else {
                if (task.getCompleted() != null) {
                    tmpstr = DateHelper.localDateTime(task.getCompleted());
                } else {
                    if (task.getStarted() != null) {
                        tmpstr = DateHelper.localDateTime(task.getStarted());
                    } else {
                        if (task.getTraveled() != null) {
                            tmpstr = DateHelper.localDateTime(task.getTraveled());
                        } else {
                            tmpstr = DateHelper.localDateTime(task.getCreated());
                        }
                    }
                }
            }
        }

        // The formatted time is placed into the ts_order_last_update string as its format
        // argument.
        tmpstr = mContext.getString(R.string.ts_order_last_update, tmpstr);
        viewHolder.line2.setText(tmpstr);

        // Return the completed view to render on screen
        return itemView;
    }
}
