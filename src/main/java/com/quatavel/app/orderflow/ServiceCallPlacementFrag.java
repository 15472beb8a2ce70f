/*
 * Books a visit with a healthcare provider, records it in the EMR through OauthApiRepository, and
 * then turns it into a work activity through RequestManager. A new booking takes the crew, costs,
 * form values and attachments from the host activity. A reschedule rebuilds them from the stored
 * activity and asks for suggested crews. The order of calls is fixed: setCrewData or the time-slot
 * dialog fills the selected date, time and duration, and callCreateAppointmentApi must then
 * succeed before submitOrder builds the activity message. OpsProgressionOK then sends emails,
 * removes the old EMR appointment on reschedule, and hands the activity key back to the host.
 */
package com.quatavel.app.orderflow;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.appointment.OnResponseCallBack;
import com.quatavel.app.appointment.PrettyDate;
import com.quatavel.app.appointment.TimeSlotDialog;
import com.quatavel.app.appointment.model.AppointmentExistResponse;
import com.quatavel.app.appointment.model.CreateAppointment;
import com.quatavel.app.crew.SelectCrewDialog;
import com.quatavel.app.customer.oauth.OauthApiRepository;
import com.quatavel.app.signin.JavaMailAPI;
import com.google.gson.JsonObject;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.FcmMessagingService;
import com.velrerix.wfm.common.comms.GcmRegistration;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.comms.messages.AttachmentDataMessage;
import com.velrerix.wfm.common.comms.messages.SuggestCrewsMessage;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.comms.messages.WorkActivityStateMessage;
import com.velrerix.wfm.common.config.ConfigDataTypeEnum;
import com.velrerix.wfm.common.config.ConfigLayoutTypeEnum;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.config.ConfigWidget;
import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.gpvisitinfo.GPScheduleDetails;
import com.velrerix.wfm.common.gpvisitinfo.ProviderVisitLengths;
import com.velrerix.wfm.common.gpvisitinfo.ProvidersDetails;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.PriorityLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkStepLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.PublicCrewParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import okhttp3.ResponseBody;

import timber.log.Timber;

public class ServiceCallPlacementFrag extends Fragment implements OpsProgressDialog.OpsProgressionListener,
                                                                  SelectCrewDialog.SelectCrewDialogListener {
   /**
    * Log tag used by every LogF call in this class.
    */
   private static final String TAG = "ServiceCallPlacementFrag";

   // Requests to RequestManager
   private static final int CREATE_ACTIVITY_REQ = 1;
   /**
    * Request codes handed to OpsProgressDialog; OpsProgressionOK and OpsProgressionError switch on
    * the same values to tell an activity create or update apart from a crew suggestion.
    */
   private static final int SUGGEST_CREWS_REQ = 4;

   /**
    * Argument key for the activity number being rescheduled; onCreate treats its presence alone as
    * the reschedule flag.
    */
   private static final String FROM_RESCHEDULE = "FROM_RESCHEDULE";
   /**
    * Provider number sent as providerNo and compared against the old crew on reschedule;
    * callCreateAppointmentApi rederives it from the crew's vehicle model before each booking.
    */
   public String newProNo;
   /**
    * Crew that held the activity before a reschedule, filled in submitOrder only on the reschedule
    * path.
    */
   PublicCrew oldVehicleModelNo;
   /**
    * Serialized attachment data, built from the host's items for a new booking or copied from the
    * old activity on reschedule.
    */
   private String mAttachmentItems;
   /**
    * Activity number of the activity being rescheduled; null for a new booking until
    * OpsProgressionOK or cancelOldAppointment changes it.
    */
   private String mActivityNum;
   private Button mSubmitBtn;
   private String mBusinessName;
   private String mActivityCodeName;
   private WorkActivityCode mActivityCode;
   /**
    * Nothing in this class changes it, so every submit reports 0.0 to the host and in the payment
    * fields of the activity message.
    */
   private double mTotalCost = 0.0;
   private Customer mCustomer;
   private WorkActivity mActivity;
   /**
    * Stays UNPAID here and is passed unchanged with mTotalCost to the message and to the host.
    */
   private PaymentStateEnum mPaymentState = PaymentStateEnum.UNPAID;
   /**
    * Slot fields filled by setCrewData or the time-slot callback; mSelectedTime holds "start-end",
    * for example "09:00-09:15", and is split on "-" wherever it is used.
    */
   private String mSelectedTime = "";
   private String mSelectedDate = "";
   /**
    * Date sent to the EMR as appointmentDate and to the one-visit-per-day check, while
    * mSelectedDate is used to build the start and end times of the work activity.
    */
   private String mSelectedOriginalDate = "";
   /**
    * Visit length in minutes as a string, sent as the EMR duration; replaced by the crew's or the
    * slot dialog's value.
    */
   private String mDuration = "10";
   private LinearLayout mLayout;
   private Context mContext;
   /**
    * Form values keyed by internal field name, for example PICKLIST_10 for the visit type and
    * ServiceComments for the reason; createActivityMessage also writes the ServiceCall widget into
    * it.
    */
   private HashMap<String, FieldValue> mValueMap;
   private Business mBusiness;
   private Double mLabourRate;
   /**
    * Steers the submit button: 1 opens the slot dialog, any other value runs the per-day existence
    * check. Set only in setCrewData.
    */
   private int isAutoAssignable;
   /**
    * Auto-assign flag written into the activity message when a crew is present; set from the host
    * or the old activity, separately from isAutoAssignable.
    */
   private int mIsAutoAssignable;
   private TextView mServiceCrewTV;
   private View mServiceCrewLayout;
   private boolean isReschedule = false;
   /**
    * Set in submitOrder when the rescheduled crew's provider number differs from the old one; it
    * switches submitOrder to close-and-create and clears the activity number in the message.
    */
   private boolean isRescheduleOtherDoctor = false;
   private String mPromotionName = "";
   private Double mDiscountPercentage = 0.0;
   private double mBaseCost = 0.0;
   private double mFixedCost = 0.0;
   private double mCostPerKm = 0.0;
   private double mDistanceCost = 0.0;
   /**
    * -1 means no travel distance is known; createActivityMessage then leaves Distance and the
    * message's travel distance out.
    */
   private int mTravelDistance = -1;
   private int mTravelDuration = 1;
   /**
    * Request code given to the progress dialog in cancelOldAppointment.
    */
   private int REQUEST_CODE_DELETE = 1111;
   private String mVehicleModel;
   private ImageLoader mImageLoader;
   private LinearLayout mServiceTOSLayout;
   private TextView termsForBooking;
   // This is the callback activity
   private OrderPlacementFragListener mCallback;
   NetworkImageView photo;
   private View vCrewFormItem_layout;
   OauthApiRepository oauthApiRepository;
   /**
    * EMR appointment id of the visit being rescheduled, read from the EMRAppointmentID custom
    * field and sent to the delete API after the new activity is created.
    */
   private String mEmrAppointmentID;
   private View view;
   private TimeSlotDialog timeSlotDialog;

   String rescheduleAppointmentStart = null;
   String rescheduleAppointmentEnd = null;
   /**
    * Visit length code passed to the time-slot and crew dialogs; it stays 10 unless a config
    * duration code is parsed from the visit type.
    */
   int appointmentType = 10;
   /**
    * Visit type text that drives appointmentType, the crew filter by practice type and the receipt
    * email.
    */
   String visitType = "In-Person";
   /**
    * Currently chosen crew; setCrewData copies its slot, image, rating and provider fields into
    * this fragment.
    */
   PublicCrew mPublicCrew;



   /**
    * Contract the host activity must implement; onAttach throws if it does not. New bookings read
    * their whole state through it, and submitOrder hands the finished activity key back through
    * it.
    */
   public interface OrderPlacementFragListener {

      void setTitle(String title);

      void submitOrder(String activityNum, double cost, PaymentStateEnum paymentStateEnum);

      String getActivityNum();

      HashMap<String, FieldValue> getSavedValues();

      Customer getSignedInCustomer();

      PublicCrew getSelectedCrew();

      boolean isAutoSelectedCrew();

      Promotion getPromotion();

      List<AttachmentData> getAttachmentItems();

      double getBaseCost();

      double getFixedCost();

      double getCostPerKm();

      double getDistanceCost();

      int getTravelDistance();

      int getTravelDuration();

      void bookVisitScreen();
   }
   /**
    * The crew picked in SelectCrewDialog replaces the current one, and setCrewData refreshes the
    * slot fields and the crew view from it.
    */
   @Override
   public void onCrewDialogSelect(PublicCrew mPublicCrew) {

      this.mPublicCrew = mPublicCrew;
      setCrewData();
   }

   /**
    * Factory for a new booking; only the business and activity code names are stored, so onCreate
    * leaves isReschedule false.
    */
   public static ServiceCallPlacementFrag newInstance(String businessName,
                                                      String activityCodeName) {
      ServiceCallPlacementFrag fragment = new ServiceCallPlacementFrag();
      Bundle args = new Bundle();
      args.putString("BusinessName", businessName);
      args.putString("ActivityCodeName", activityCodeName);
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Factory for a reschedule; storing the activity number under FROM_RESCHEDULE makes onCreate
    * set isReschedule and makes onResume load that activity.
    */
   public static ServiceCallPlacementFrag newInstance(String businessName,
                                                      String activityCodeName,
                                                      String activityNum) {
      ServiceCallPlacementFrag fragment = new ServiceCallPlacementFrag();
      Bundle args = new Bundle();
      args.putString("BusinessName", businessName);
      args.putString("ActivityCodeName", activityCodeName);
      args.putString(FROM_RESCHEDULE, activityNum);
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Mandatory empty constructor for the fragment manager to instantiate the
    * fragment (e.g. upon screen orientation changes).
    */
   public ServiceCallPlacementFrag() {
   }

   /**
    * Caches the host as the callback and context and takes the shared Volley image loader used for
    * the crew photo; a host without OrderPlacementFragListener fails with a RuntimeException.
    */
   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      if (context instanceof OrderPlacementFragListener) {
         mCallback = (OrderPlacementFragListener) context;
         mContext = context;
         mImageLoader = VolleySingleton.getInstance().getImageLoader();
      } else {
         throw new RuntimeException(context.toString()
                                    + " must implement OrderPlacementFragListener");
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Each missing or unknown business or activity code logs and returns early, leaving
      // oauthApiRepository, mActivityCode or mCustomer unset; onCreateView relies on mBusiness
      // having been found here.
      if (getArguments() != null) {
         mBusinessName = getArguments().getString("BusinessName");
         mActivityCodeName = getArguments().getString("ActivityCodeName");
      }
      if (mBusinessName == null) {
         LogF.e(TAG, "Missing Business argument!");
         return;
      }
      mBusiness = BusinessLifecycle.getBusiness(getActivity(), mBusinessName);
      if (mBusiness == null) {
         LogF.e(TAG, "Business not found. Cannot create activities!");
         return;
      }
      if (mActivityCodeName == null) {
         LogF.e(TAG, "Missing ActivityCodeName argument!");
         return;
      }

      oauthApiRepository = new OauthApiRepository(requireActivity());
      mActivityCode = WorkActivityCodeLifecycle.getWorkActivityCode(getActivity(), mActivityCodeName);

      // getArguments() is non-null here because mBusinessName can only come from the arguments.
      if (getArguments().getString(FROM_RESCHEDULE) != null) {
         isReschedule = true;
      }
      if (mActivityCode == null) {
         LogF.e(TAG, "Cannot find work activity code [" + mActivityCodeName + "]. Cannot place order!");
         return;
      }

      LogF.e("test", "[" + mActivityCodeName + "] mActivityCode---   " + mActivityCode);

      // The signed-in customer supplies the EMR user id, email, address and names used by the
      // booking, receipt and message.
      mCustomer = mCallback.getSignedInCustomer();
   }

   @Override
   public View onCreateView(LayoutInflater inflater,
                            ViewGroup container,
                            Bundle savedInstanceState) {
      view = inflater.inflate(R.layout.service_call_placement_frag, container, false);
      view = inflater.inflate(R.layout.service_call_placement_frag, container, false);
      // Views are looked up once here and kept in fields, because setCrewData and the button
      // listener use them later.
      mServiceCrewTV = (TextView) view.findViewById(R.id.vAssignedCourierTV);
      mServiceCrewLayout = view.findViewById(R.id.vServiceCrewLayout);
      mServiceTOSLayout = (LinearLayout) view.findViewById(R.id.vServiceTOSLayout);
      termsForBooking = (TextView) view.findViewById(R.id.termsForBooking);
      photo = (NetworkImageView) view.findViewById(R.id.vCrewFormItem_Image);
      newProNo = mVehicleModel;
      mContext = getActivity();

      // Strata businesses get a different crew label and no terms-of-service block; the crew
      // dialog also hides cost and distance for them.
      if (mBusiness.getIsStrata()) {
         mServiceCrewTV.setText(R.string.ts_assigned_strata_agent);
         mServiceTOSLayout.setVisibility(View.GONE);
      }

      String termsData = ConfigManager.getInstance().getSystem(mContext).getFinalVisitBookingTerms();
      // The configured terms hold literal backslash-n pairs rather than newlines; splitting on
      // that two-character sequence turns text such as "First\nSecond" into two lines, each
      // followed by the platform line separator.
      String [] termArray = termsData.split("\\\\n");
      StringBuilder termsBuilder = new StringBuilder();
      for (String termData : termArray){
         termData = termData.replace("\\\\n","");
         termsBuilder.append(termData).append(System.lineSeparator());
      }

      termsForBooking.setText(termsBuilder.toString());

      mSubmitBtn = (Button) view.findViewById(R.id.btn_submit);
      if (mSubmitBtn == null) {
         LogF.e(TAG, "Failed to find pay by cash button!");
      } else {
         // Auto-assignable bookings go through openBookingDialog, which books straight from the
         // picked slot; the others first ask the EMR whether the patient already has a visit that
         // day.
         mSubmitBtn.setOnClickListener(v -> {
            if (isAutoAssignable == 1) {
                openBookingDialog();
            } else {
               isAppointmentExits();
            }
         });
      }

      return view;
   }

   /**
    * Coordinates come from the saved form values and fall back to the business location when
    * missing. The suggest request's outcome returns through OpsProgressionOK with
    * SUGGEST_CREWS_REQ, where the crew list is filtered.
    */
   private void requestBestCrews(Business business) {

      Log.e("getLatitude-->", business.getLatitude() + "");
      Log.e("getLongitude-->", business.getLongitude() + "");

      String latitude = ConfigManager.getSavedValue("Latitude", mCallback.getSavedValues());
      if (latitude == null) {
         latitude = business.getLatitude();
         LogF.e(TAG, "No user latitude found! Cannot proceed with finding best crews.");
      }
      String longitude = ConfigManager.getSavedValue("Longitude", mCallback.getSavedValues());
      if (longitude == null) {
         longitude = business.getLongitude();
         LogF.e(TAG, "No user latitude found! Cannot proceed with finding best crews.");
      }
      String message = new SuggestCrewsMessage()
              .build(null, mBusinessName, mActivityCodeName, latitude, longitude);
      int seqNum = RequestManager.suggestCrews(mContext, message);
      OpsProgressDialog progress = new OpsProgressDialog(getActivity(), this, SUGGEST_CREWS_REQ);
      progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progress.start(seqNum);
   }

   /**
    * The title is reset on every resume. A reschedule reloads the old activity and requests crews,
    * while a new booking copies the crew, costs, promotion and attachments from the host.
    */
   @Override
   public void onResume() {
      super.onResume();
      mCallback.setTitle("Your Healthcare Provider");
      if (isReschedule) {
         // We want to copy over the original information from the previous activity
         // for setting up the form, etc.
         mActivityNum = getArguments().getString(FROM_RESCHEDULE);
         mActivity = WorkActivityLifecycle.getWorkActivity(mContext, mActivityNum);

         if (mActivity != null) {

            // The old start and end are kept so the slot and crew dialogs can open at the old
            // appointment's date.
            rescheduleAppointmentStart =  mActivity.getEarliestStart();
            rescheduleAppointmentEnd =  mActivity.getLatestStart();

            mAttachmentItems = mActivity.getAttachmentsData();
            mPromotionName = mActivity.getPromotionName();
            mDiscountPercentage = mActivity.getPromotionDiscountPercentage();
            mActivityNum = mActivity.getActivityNum();

            if (mActivity.getCustomFields() != null) {
               if (mActivity.getCustomFields().get("EMRAppointmentID") != null) {
                  DataField dataField = mActivity.getCustomFields().get("EMRAppointmentID");
                  mEmrAppointmentID = dataField.getValue();
               }
               if (mActivity.getCustomFields().get("ServiceCall") != null) {
                  DataField widgetField = mActivity.getCustomFields().get("ServiceCall");
                  Hashtable<String, String> widgetData = widgetField.getKeyValues();
                  // Each cost is read from the old ServiceCall widget only when its key is
                  // present; a missing key keeps the 0.0 default. For example, BaseCost "40" sets
                  // mBaseCost to 40.0.
                  if (widgetData.get("BaseCost") != null) {
                     mBaseCost = Double.parseDouble(widgetData.get("BaseCost"));
                     Timber.i("mBaseCost " + mBaseCost);
                  }
                  if (widgetData.get("VisitCost") != null) {
                     mFixedCost = Double.parseDouble(widgetData.get("VisitCost"));
                     Timber.i("VisitCost " + mFixedCost);
                  }

                  if (widgetData.get("DistancePrice") != null) {
                     mCostPerKm = Double.parseDouble(widgetData.get("DistancePrice"));
                     Timber.i("mCostPerKm " + mCostPerKm);
                  }

                  if (widgetData.get("DistanceCost") != null) {
                     mDistanceCost = Double.parseDouble(widgetData.get("DistanceCost"));
                     Timber.i("mDistanceCost " + mDistanceCost);
                  }
               }

                // Any failure here, such as a non-numeric duration code, is logged, and visitType
                // and appointmentType keep the values they had. A config code "15" would make
                // appointmentType 15.
                try {

                    DataField visitTypeDf = mActivity.getCustomFields().get("VisitType");
                    if (visitTypeDf != null && visitTypeDf.getValue() != null) {
                        visitType = visitTypeDf.getValue();
                        ConfigSystem system = BaseApp.getConfigManager().getConfigSystem(mContext);
                        if (system != null)
                            if (visitTypeDf.getValue().equalsIgnoreCase("In-Person")) {
                                appointmentType = Integer.parseInt(system.getInPersonVisitDurationCode());
                            } else
                                appointmentType = Integer.parseInt(system.getVirtualVisitDurationCode());
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }

            mTravelDistance = mActivity.getTravelDistance();
            mTravelDuration = mActivity.getTravelDuration();
            mIsAutoAssignable = mActivity.getIsAutoAssignable();
            // Setup the activity code and widget setup
            mLayout = (LinearLayout) view.findViewById(R.id.vChooseItemsLayout);
            mLayout.removeAllViews();
            mValueMap = BaseApp.getConfigManager()
                               .doFormLayout(getActivity(),
                                             ConfigLayoutTypeEnum.ACTIVITY_CREATE,
                                             getFragmentManager(),
                                             mActivityCodeName,
                                             null,
                                             mCallback.getSavedValues(),
                                             mLayout, this, false);
            mLayout.setVisibility(View.GONE);
            // Find a new crew
            requestBestCrews(mBusiness);
         }
      } else {
         // Without saved values the new-booking setup stops here, leaving mValueMap null;
         // createActivityMessage later returns null for that case.
         if (mCallback.getSavedValues() == null) {
            LogF.e(TAG, "No SaveValues is null! Cannot display fields");
            return;
         }

         mValueMap = mCallback.getSavedValues();
         if (mCallback.getSelectedCrew() != null) {
            mPublicCrew = mCallback.getSelectedCrew();
            setCrewData();
         }
         try {
            // If building the attachment XML throws, mAttachmentItems keeps its previous value and
            // the booking continues.
            mAttachmentItems = AttachmentDataMessage.build(mCallback.getAttachmentItems());
         } catch (ParserConfigurationException e) {
            e.printStackTrace();
            LogF.e(TAG, "Failed to build attachment data! ", e);
         } catch (TransformerException e) {
            e.printStackTrace();
         }

         if (mCallback.getPromotion() != null) {
            mPromotionName = mCallback.getPromotion().getName();
            mDiscountPercentage = mCallback.getPromotion().getDiscountPercentage();
         }

         // The auto-assign flag is only taken from the host when a crew was chosen; otherwise
         // createActivityMessage falls back to the activity code's own flag.
         if (mPublicCrew != null) {
            if (mCallback.isAutoSelectedCrew()) {
               mIsAutoAssignable = 1;
            } else {
               mIsAutoAssignable = 0;
            }
         }
         mBaseCost = mCallback.getBaseCost();
         mFixedCost = mCallback.getFixedCost();
         mCostPerKm = mCallback.getCostPerKm();
         mDistanceCost = mCallback.getDistanceCost();
         mTravelDistance = mCallback.getTravelDistance();
         mTravelDuration = mCallback.getTravelDuration();

         try {

            // For a new booking the visit type comes from form field PICKLIST_10, while a
            // reschedule reads the VisitType custom field.
            FieldValue visitTypeDf = mValueMap.get("PICKLIST_10");
            if (visitTypeDf != null && visitTypeDf.getValue() != null) {
                visitType = visitTypeDf.getValue();
                ConfigSystem system = BaseApp.getConfigManager().getConfigSystem(mContext);
                if (system != null)
                    if (visitTypeDf.getValue().equalsIgnoreCase("In-Person")) {
                        appointmentType = Integer.parseInt(system.getInPersonVisitDurationCode());
                    } else
                        appointmentType = Integer.parseInt(system.getVirtualVisitDurationCode());
            }
        } catch (Exception e) {
            Timber.e(e);
        }

      }


   }

   /**
    * Copies the crew's selected slot, photo, rating and provider data into the fragment. It must
    * run before the submit button so that the slot fields and mVehicleModel are set.
    */
   private void setCrewData() {
      mSelectedDate = mPublicCrew.getmSelectedDate();
      mSelectedOriginalDate = mPublicCrew.getmSelectedOriginalDate();
      mSelectedTime = mPublicCrew.getmSelectedTime();
      mDuration = mPublicCrew.getmSelectedDuration();

      // The photo URL is the REST client's image base URL plus the crew's relative path; without a
      // path the default silhouette is shown and the URL is cleared.
      if (mPublicCrew.getImagePath() != null) {
         String imageAbsoluteUrl = RestClient.getInstance(mContext).getImageBaseUrl();
         photo.setImageUrl(imageAbsoluteUrl + mPublicCrew.getImagePath(), mImageLoader);
         photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
      } else {
         photo.setDefaultImageResId(R.drawable.ic_action_user_silhouette_holo_light);
         photo.setImageUrl(null, mImageLoader);
      }
      TextView mServiceCrewNameTV = (TextView) mServiceCrewLayout.findViewById(R.id.vCrewFormItem_Headline);
      mServiceCrewNameTV.setText(mPublicCrew.getName());

      RatingBar mServiceCrewRatingBar = (RatingBar) mServiceCrewLayout.findViewById(R.id.vCrewFormItem_RatingTV);
      if (mPublicCrew.getAverageRating() != null) {
         // The rating is converted through its string form into a float, so a value of 4.5 shows
         // four and a half stars and the text "4.5".
         mServiceCrewRatingBar.setRating(Float.parseFloat(String.valueOf(mPublicCrew.getAverageRating())));
      }
      TextView mServiceCrewRatingTV = (TextView) mServiceCrewLayout.findViewById(R.id.vTextCrewFormItem_RatingTV);
      if (mPublicCrew.getAverageRating() != null) {
         mServiceCrewRatingTV.setText(String.valueOf(mPublicCrew.getAverageRating()));
      } else {
         mServiceCrewRatingTV.setText((String) null);
      }
      mLabourRate = mPublicCrew.getLabourRate();
      mVehicleModel = mPublicCrew.getVehicleModel();

      // On reschedule the flag comes from the stored activity; otherwise it follows whether the
      // host picked the crew automatically, with 1 for auto and 0 for manual.
      if (isReschedule) {
         isAutoAssignable = mActivity.getIsAutoAssignable();
      } else {
         if (mCallback.isAutoSelectedCrew()) {
                isAutoAssignable = 1;
            } else {
                isAutoAssignable = 0;
            }
      }
   }
   /**
    * On reschedule, the slot search starts at the old appointment's date in yyyy-MM-dd. A parse
    * failure leaves startDate null. The first ";"-separated value of mVehicleModel must be
    * numeric, because it is converted with Double.valueOf.
    */
   private void openBookingDialog(){
       
       String startDate = null;
       if (isReschedule){

           try {
               startDate =  PrettyDate.toString(DateHelper.parseDateTime(mActivity.getEarliestStart()),"yyyy-MM-dd");
           } catch (Exception e) {
               Timber.e(e);
           }
       }
       // The crew name goes to the slot dialog as its display name when present.
       String vehicleModel = null;
       if (mPublicCrew != null && mPublicCrew.getName() != null){
         vehicleModel = mPublicCrew.getName();
       }
             // The slot dialog needs the customer's EMR user id and the first ";"-separated part
             // of mVehicleModel as a number. Its callback stores the four slot values in the
             // fields, closes the dialog and books straight away without the per-day existence
             // check.
             timeSlotDialog = new TimeSlotDialog(requireContext(), Double.valueOf(mVehicleModel.split(";")[0]),
                                                 mCustomer.getCustData().getEmrUserID(),startDate,(mSelectedDate, mSelectedTime, mDuration, mSelectedOriginalDate) -> {

                  this.mSelectedDate = mSelectedDate;
                  this.mSelectedTime = mSelectedTime;
                  this.mDuration = mDuration;
                  this.mSelectedOriginalDate = mSelectedOriginalDate;

                  timeSlotDialog.dismiss();

                    callCreateAppointmentApi();

             },oauthApiRepository,
                 appointmentType,
                vehicleModel,mPublicCrew,mActivityCodeName,visitType);

                timeSlotDialog.show();
   }
   /**
    * Runs before booking for crews that are not auto-assignable. It needs a selected date and time
    * and a non-empty EMR user id, and it stops with a toast when either is missing.
    */
   private void isAppointmentExits(){
       
       if (mSelectedDate != null &&
               mSelectedTime != null &&
               !mSelectedDate.equals("") &&
               !mSelectedDate.isEmpty() &&
               !mSelectedTime.equals("") &&
               !mSelectedTime.isEmpty()) {
       } else {
           Toast.makeText(mContext, "Please select appointment date and time", Toast.LENGTH_SHORT).show();
           return;
       }

       String demographicNo = mCustomer.getCustData().getEmrUserID();
       if (demographicNo == null || demographicNo.equals("")) {
           Toast.makeText(mContext, "please complete profile", Toast.LENGTH_SHORT).show();
           return;
       }


        // The EMR check is per calendar date, using mSelectedOriginalDate; only a "does not exist"
        // answer moves on to callCreateAppointmentApi.
        oauthApiRepository.isAppointmentExits(demographicNo, mSelectedOriginalDate, new OnResponseCallBack<AppointmentExistResponse>() {
           @Override
           public void onSuccess(AppointmentExistResponse response) {
               if (response.isAppointmentExists()){
                   String vehicleModel = null;
                   if (mPublicCrew != null && mPublicCrew.getName() != null) {
                       vehicleModel = mPublicCrew.getName();
                   }
                   // The message names the current crew when it has a name, and otherwise names
                   // the provider from the EMR response.
                   if(vehicleModel != null)
                       Toast.makeText(mContext,
                               "Unfortunately you can only have one visit in one calendar date. You have either completed\n" +
                                      "a visit with Doctor " + vehicleModel + " or you have an active booking. Please try booking for another\n" +
                                      "date.",
                               Toast.LENGTH_LONG).show();
                   else
                       Toast.makeText(mContext,
                               "Unfortunately you can only have one visit in one calendar date. You have either completed\n" +
                                       "a visit with Doctor " + response.getProviderName() + " or you have an active booking. Please try booking for another\n" +
                                       "date.",
                               Toast.LENGTH_LONG).show();

               }else{
                   callCreateAppointmentApi();
               }
           }

           @Override
           public void onFailure(String error) {
               Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
           }
       });
   }
    /**
     * Builds the EMR appointment request from the selected slot, crew, visit type and comments. On
     * success it passes the new appointment id to submitOrder.
     */
    private void callCreateAppointmentApi() {

        if (mSelectedDate != null &&
                mSelectedTime != null &&
                !mSelectedDate.equals("") &&
                !mSelectedDate.isEmpty() &&
                !mSelectedTime.equals("") &&
                !mSelectedTime.isEmpty()) {
        } else {
            Toast.makeText(mContext, "Please select appointment date and time", Toast.LENGTH_SHORT).show();
            return;
        }

        String demographicNo = mCustomer.getCustData().getEmrUserID();
        // Unlike the existence check, this step falls back to the number stored by GcmRegistration
        // when the customer has no EMR user id, and stops only if both are empty.
        if (demographicNo == null || demographicNo.equals("")) {

            demographicNo = GcmRegistration.getRMRId(getContext());

            if (demographicNo == null || demographicNo.equals("")) {
                Toast.makeText(mContext, "please complete profile", Toast.LENGTH_SHORT).show();
                return;
            }

        }

        newProNo = mVehicleModel;

        // The provider number is the part of the crew's vehicle model before the first ";". For
        // example, "123;abc" gives "123". A value of ";" alone splits into an empty array and is
        // kept whole, and a value without ";" leaves newProNo as mVehicleModel.
        String mobileNumber = mPublicCrew.getVehicleModel();

        if (mobileNumber.contains(";")) {

            String[] mobileNumberArr = mobileNumber.split(";");

            if (mobileNumberArr.length > 0) {
                newProNo = mobileNumberArr[0];
            } else {
                newProNo = mobileNumber;
            }
        }


        String doctorName = "";

        if (mPublicCrew != null && mPublicCrew.getName() != null) {
            doctorName = mPublicCrew.getName();
        }
        // Only the start of "start-end" is sent. It is read as UTC and converted to the device
        // zone; if that conversion throws, the raw text is sent.
        String [] selectedStartAndEndTime = mSelectedTime.split("-");

        String startTime = selectedStartAndEndTime[0];

        try {
            startTime = changeDateFormatToLocal(mSelectedDate, startTime);
        } catch (Exception e) {
           Timber.e(e);
        }

        // Stays "t" when PICKLIST_10 is missing or holds another value; otherwise the config code
        // for that visit type is used, or the listed fallback letter when config has none.
        String visitId = "t";

        try {

            ConfigSystem system = BaseApp.getConfigManager().getConfigSystem(mContext);

            FieldValue visitTypeDf = mValueMap.get("PICKLIST_10");
            if(visitTypeDf!=null && visitTypeDf.getValue()!=null){

                if(visitTypeDf.getValue().equalsIgnoreCase("In-Person")){
                    visitId = system!=null && system.getAppInPersonVisitColor()!=null ? system.getAppInPersonVisitColor() : "E";
                }else if(visitTypeDf.getValue().equalsIgnoreCase("Phone")){
                    visitId = system!=null && system.getAppPhoneVisitColor()!=null ? system.getAppPhoneVisitColor() : "T";
                }else if(visitTypeDf.getValue().equalsIgnoreCase("Zoom Video") || visitTypeDf.getValue().equalsIgnoreCase("Video")){
                    visitId = system!=null && system.getAppVideoVisitColor()!=null ?  system.getAppVideoVisitColor() : "P";
                }
            }
        }catch (Exception e){
            Timber.e(e);
        }

        // The visit reason is the ServiceComments form value, or empty when it is absent or any
        // lookup throws.
        String reason = "";
        try {
            if(mValueMap != null && mValueMap.containsKey("ServiceComments")){
                FieldValue serviceComments = mValueMap.get("ServiceComments");
                if(serviceComments!=null && serviceComments.getValue()!=null){
                    reason = serviceComments.getValue();
                }
            }
        }catch (Exception e){
            Timber.e(e);
        }

        JsonObject json = new JsonObject();
        json.addProperty("providerNo", newProNo);
        json.addProperty("appointmentDate", mSelectedOriginalDate);
        json.addProperty("startTime", startTime);
        json.addProperty("name", doctorName);
        json.addProperty("demographicNo", demographicNo);
        json.addProperty("notes", "");
        json.addProperty("reason", reason);
        // Location is the customer's address; several fields are sent as fixed empty values or a
        // fixed reasonCode of 1.
        json.addProperty("location", mCustomer.getAddress());
        json.addProperty("resources", "");
        json.addProperty("type", "");
        json.addProperty("status", visitId); // default codes [E: In-Person, P: Video, T: Phone]
        json.addProperty("urgency", "");
        json.addProperty("reasonCode", 1);
        json.addProperty("duration", mDuration);

        oauthApiRepository.callCreateAppointmentApi(json, new OnResponseCallBack<CreateAppointment>() {
            @Override
            public void onSuccess(CreateAppointment model) {

                // The EMR appointment id becomes the EMRAppointmentID custom field of the work
                // activity.
                submitOrder(model.getAppointment().getId());

            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

   /**
    * Chooses between creating a work activity, updating the old one, or closing the old one and
    * creating another. The message comes from createActivityMessage, and the progress dialog
    * reports back with CREATE_ACTIVITY_REQ.
    */
   private void submitOrder(int appointmentID) {

      if (isReschedule) {
         // if the crew is different, we need to cancel this activity and create a
         // new one for the new crew
         PublicCrew oldCrew = AllUserLifecycle.getPublicCrew(mContext, mActivity.getAssignedUser());
         oldVehicleModelNo = oldCrew;
         Timber.i("outside oldVehicleModelNo> %s", oldVehicleModelNo.getVehicleModel());
         Timber.i("outside newProNo>>> %s", newProNo);
         if (!oldCrew.getVehicleModel().equals(newProNo)) {
            Timber.i("inside");
            isRescheduleOtherDoctor = true;
         }
      }

      // A null message, which happens when mValueMap is null, stops the order with a toast before
      // any request is sent.
      String data = createActivityMessage(appointmentID);
      if (data == null) {
         Toast.makeText(getActivity(), "Internal error. Cannot place order", Toast.LENGTH_LONG).show();
         return;
      }

      LogF.d(TAG, "data = [" + data + "]");

      LogF.d(TAG, "Creating public work activity");
      int seqNum;

      if (isReschedule) {
         if (isRescheduleOtherDoctor) {
            // Close the old activity and create a new one for the new crew
            cancelOldAppointment(mActivityNum);
            seqNum = RequestManager.createPublicWorkActivity(getActivity(), data);
            OpsProgressDialog progress = new OpsProgressDialog(getActivity(), this, CREATE_ACTIVITY_REQ);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.start(seqNum);

         } else {
            // The same doctor keeps the activity number, so the old activity is updated with the
            // new slot instead.
            seqNum = RequestManager.updatePublicWorkActivity(getActivity(), mActivityNum, data);
            OpsProgressDialog progress = new OpsProgressDialog(getActivity(), this, CREATE_ACTIVITY_REQ);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.start(seqNum);
         }
      } else {
         seqNum = RequestManager.createPublicWorkActivity(getActivity(), data);
         OpsProgressDialog progress = new OpsProgressDialog(getActivity(), this, CREATE_ACTIVITY_REQ);
         progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         progress.start(seqNum);
      }
   }

   /**
    * Assembles the activity XML from the code's work steps, the slot, the crew, the costs, the
    * form values and the carried-over custom fields. It returns null only when mValueMap is null,
    * after most fields are already set.
    */
   private String createActivityMessage(int appointmentID) {

      List<WorkStep> steps = new ArrayList<>();
      int num = 0;
      // Go through the activity code steps

      for (String action : WorkActivityCodeLifecycle.getWorkActivityCodeActions(mContext, mActivityCodeName)) {
         // Actions that yield no step are skipped without taking an ordinal, so the ordinals stay
         // consecutive. For example, with actions A, B and C where B gives null, A gets 0 and C
         // gets 1.
         WorkStep step = WorkStepLifecycle.createStepFromAction(mContext, action);
         if (step == null)
            continue;
         step.setOrdinal(num);
         steps.add(step);
         num++;
      }

      WorkActivityMessage message = new WorkActivityMessage();
      message.setActivityStateName(WorkActivityStateEnum.PENDING.name());
      message.setActivityCodeName(mActivityCodeName);

      // Without a "-" in the selected time, or when parsing fails, both start and end stay empty
      // strings.
      String[] selectedStartAndEndTime = mSelectedTime.split("-");

      String startOfAppointment = "";
      String endOfAppointment = "";

      try {
         if (selectedStartAndEndTime.length > 1) {
            startOfAppointment = changeDateFormat(mSelectedDate, selectedStartAndEndTime[0]);
            endOfAppointment = changeDateFormat(mSelectedDate, selectedStartAndEndTime[1]);
         }
      } catch (ParseException e) {
         e.printStackTrace();
      }

      message.setEarliestStart(startOfAppointment);
      message.setLatestStart(endOfAppointment);
      if (isRescheduleOtherDoctor) {
         // In the case of reschedule to a new crew, we want to create a new activity number.
         message.setActivityNum("");
      } else if (isReschedule) {
         message.setActivityNum(mActivity.getActivityNum());
         Log.e("Id Number", mActivity.getActivityNum());
      } else {
         message.setActivityNum(mCallback.getActivityNum());
         Log.e("New Id Number", mCallback.getActivityNum());
      }

      message.setAttachmentsData(mAttachmentItems);
      message.setBusinessName(mBusinessName);
      if (mCustomer != null) {
         message.setCustomerNum(mCustomer.getCustomerNum());
      }
      // With a crew, the message carries that crew's user id and this booking's auto-assign flag;
      // without one, the activity code's default decides.
      if (mPublicCrew != null) {
         message.setIsAutoAssignable(mIsAutoAssignable);
         message.setAssignedUser(mPublicCrew.getUserID());
      } else {
         // No public crew was found so set it in ActivityCode AutoAssign
         message.setIsAutoAssignable(mActivityCode.getIsAutoAssignable());
      }
      message.setPaymentAmount(mTotalCost, mPaymentState);
      message.setPromotionName(mPromotionName);
      message.setPromotionDiscountPercentage(mDiscountPercentage);
      if (mValueMap == null) {
         return null;
      }

      // An IsEmergency value of "true", in any case, switches the priority to the business's
      // emergency priority when one is configured, and only logs a warning otherwise.
      if (mValueMap.containsKey("IsEmergency")) {
         FieldValue value = mValueMap.get("IsEmergency");
         LogF.d(TAG, "IsEmergency " + value.getValue());
         if (value.getValue() != null &&
             value.getValue().equalsIgnoreCase("true")) {
            Business business = BusinessLifecycle.getBusiness(mContext, mBusinessName);
            String emergencyName = PriorityLifecycle.getEmergencyPriorityNameInBusiness(mContext,
                                                                                        business.getBusinessNum());
            if (emergencyName != null) {
               LogF.d(TAG, "Emergency priority name is [" + emergencyName + "]");
               message.setPriorityName(emergencyName);
            } else {
               LogF.w(TAG,
                      "Configuration error: Missing emergency priority for business " +
                      mBusinessName);
            }
         }
      }

      HashMap<String, ConfigWidget> widgets = BaseApp.getConfigManager().getWidgets(mContext);
      if (widgets != null) {
         // The ServiceCall widget records the cost breakdown as strings. Distance is metres
         // divided by 1000, so 2500 becomes "2.5". TotalCost is base plus distance plus fixed
         // cost, so 40 + 5 + 10 gives "55.0".
         if (widgets.containsKey("ServiceCall")) {
            ConfigWidget widget = widgets.get("ServiceCall");
            FieldValue value = new FieldValue();
            value.setInternalName("ServiceCall");
            value.setExternalName(widget.getExternalName());
            value.setDataType(ConfigDataTypeEnum.WIDGET);
            value.setIsCustom(true);
            value.setIsMandatory(false);
            Hashtable<String, String> keyValues = new Hashtable<>();
            keyValues.put("BaseCost", String.valueOf(mBaseCost));
            keyValues.put("VisitCost", String.valueOf(mFixedCost));
            keyValues.put("DistancePrice", String.valueOf(mCostPerKm));
            if (mTravelDistance >= 0) {
                keyValues.put("Distance", String.valueOf((double)(mTravelDistance / 1000.0)));
            }
            keyValues.put("DistanceCost", String.valueOf(mDistanceCost));
            keyValues.put("TotalCost", String.valueOf(mBaseCost + mDistanceCost + mFixedCost));
            value.setKeyValues(keyValues);
            mValueMap.put("ServiceCall", value);
         }
      }
      // Travel distance and duration are only sent when they are not negative, so the -1 default
      // for distance leaves it out.
      if (mTravelDistance >= 0) {
         message.setTravelDistance(mTravelDistance);
      }
      if (mTravelDuration >= 0) {
         message.setTravelDuration(mTravelDuration);
      }

      // In the same-doctor branch the local mActivity counter moves and the message carries the
      // new count.
      if (isReschedule && !isRescheduleOtherDoctor) {
         // Same crew: bump the update counter of the existing activity
         mActivity.setUpdateCount(mActivity.getUpdateCount() + 1);
         // Because the local mActivity is changed here, each call on the same-doctor path raises
         // its count again.
         message.setUpdateCount(mActivity.getUpdateCount());

      } else {
         // Otherwise start the update counter at 0
         message.setUpdateCount(0);
      }
      message.setWorkSteps(steps);

      // Carry over the custom fields of the previous activity
      if ((isReschedule || isRescheduleOtherDoctor) &&
          mActivity.getCustomFields() != null) {
         HashMap<String, DataField> customFields = mActivity.getCustomFields();
         if (customFields != null) {
            // The two skipped keys are written fresh below: EMRAppointmentID from the new
            // appointment and ServiceCall through the value map.
            for (String key : customFields.keySet()) {
               if (!key.equalsIgnoreCase("ServiceCall") && !key.equalsIgnoreCase("EMRAppointmentID")) {
                  DataField field = customFields.get(key);
                  message.addCustomerField(field.getExternalName(), field.getValue());
               }
            }
         }
      }
      // Every message carries the new EMR appointment id and an IfSMSSent value of "No", whether
      // the booking is new or a reschedule.
      message.addCustomerField("EMRAppointmentID", "" + appointmentID);
      message.addCustomerField("IfSMSSent", "No");

      // The value map is added last and includes the ServiceCall widget value put into it above.
      message.addValueMap(mValueMap);

      // The device's push registration id goes into the activity so the customer can be notified
      // about it.
      String regId = FcmMessagingService.getRegistrationId(getActivity());
      message.setCustomerPushToken(regId);

      message.setCreatedBy(AppTypeEnum.DTA);

      return message.build();
   }

   /**
    * Parses "date time" in the device's default zone and prints it with a quoted Z suffix, so the
    * clock time is unchanged. For example, time 09:00 comes out as ...T09:00:00Z.
    */
   private String changeDateFormat(String datePart, String timePart) throws ParseException {

      String unformatedString = datePart + " " + timePart;

      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      Date date = simpleDateFormat.parse(unformatedString);

      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      dateFormat.setTimeZone(TimeZone.getDefault());
      return dateFormat.format(date);
   }


   /**
    * Reads the date and time as UTC and returns only the device-local clock time. For example,
    * 14:00 in a zone five hours behind UTC returns "09:00".
    */
   private String changeDateFormatToLocal(String datePart, String timePart) throws ParseException {

      String unformatedString = datePart + " " + timePart;

      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH);
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.ENGLISH);

      simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      Date date = simpleDateFormat.parse(unformatedString);

      sdf.setTimeZone(TimeZone.getDefault());


      return sdf.format(date);
   }

   /**
    * Same UTC-to-local conversion for email text, with date, 24-hour time and an AM/PM marker, so
    * 14:00 UTC in a UTC zone prints its time as "14:00 PM".
    */
   private String changeDateFormatForEmail(String datePart, String timePart) throws ParseException {

      String unformatedString = datePart + " " + timePart;

      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH);
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm a",Locale.ENGLISH);

      simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      Date date = simpleDateFormat.parse(unformatedString);

      sdf.setTimeZone(TimeZone.getDefault());


      return sdf.format(date);
   }

   @Override
   public void OpsProgressionOK(int requestCode, final String entityKey,
                                final String responseData) {

      // After the activity is created or updated: send the receipt and confirmation emails, delete
      // the old EMR appointment when rescheduling, then refresh the activity and report its key to
      // the host.
      if (requestCode == CREATE_ACTIVITY_REQ) {

         try {


            String startOfAppointment = "";
            String endOfAppointment = "";
            // The email times are built from the same "start-end" split as the activity message; a
            // parse failure leaves them empty but the emails are still sent.
            String[] selectedStartAndEndTime = mSelectedTime.split("-");
            try {
               if (selectedStartAndEndTime.length > 1) {
                  startOfAppointment = changeDateFormatForEmail(mSelectedDate, selectedStartAndEndTime[0]);
                  endOfAppointment = changeDateFormatForEmail(mSelectedDate, selectedStartAndEndTime[1]);

               }
            } catch (ParseException e) {
               e.printStackTrace();
            }



            String doctorName = "";

            if (mPublicCrew != null && mPublicCrew.getName() != null) {
               doctorName = mPublicCrew.getName();
            }

            // The new activity key is used as the visit ID in the receipt.
            sendBookVisitEmail(doctorName,
                entityKey,
                    mSelectedDate,
                    startOfAppointment,
                    endOfAppointment);

            String body = JavaMailAPI.getVisitEmail(doctorName,
                    entityKey,
                    mSelectedDate,
                    startOfAppointment,
                    endOfAppointment);

            //Creating SendMail object
            JavaMailAPI javaMailAPI;
            // The confirmation subject depends on whether this is a reschedule. Any failure while
            // building or sending the emails is logged and does not stop the steps that follow.
            if (isReschedule)
               javaMailAPI = new JavaMailAPI(getContext(), mCustomer.getEmail(), "Your visit is rescheduled successfully!", body);
            else
                javaMailAPI = new JavaMailAPI(getContext(), mCustomer.getEmail(), "Booked a visit successfully!", body);
            //Executing sendmail to send email
            javaMailAPI.execute();

         } catch (Exception e) {
            Timber.e(e);
         }

         // On reschedule, delete the old EMR appointment before finishing
         if (isReschedule) {


            // The old EMR appointment is deleted by the id read in onResume. The host is told
            // about the new activity only when the delete succeeds; a failure shows a toast and
            // the host is not called.
            JsonObject json = new JsonObject();
            json.addProperty("id", mEmrAppointmentID);


            oauthApiRepository.callDeleteAppointmentApi(json, new OnResponseCallBack<ResponseBody>() {
               @Override
               public void onSuccess(ResponseBody model) {

                  RequestManager.getPublicWorkActivity(getActivity(), entityKey);

                  mCallback.submitOrder(entityKey, mTotalCost, mPaymentState);

               }

               @Override
               public void onFailure(String error) {
                  Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
               }
            });

         } else {
            RequestManager.getPublicWorkActivity(getActivity(), entityKey);

            // Go back to the listener
            mCallback.submitOrder(entityKey, mTotalCost, mPaymentState);
         }

      } else if (requestCode == SUGGEST_CREWS_REQ) {
         LogF.d(TAG, "Suggest crews successful");
         // Only crews whose region number matches the signed-in customer's, ignoring case, are
         // kept, and crews whose vehicle make is "development" are dropped. A customer without a
         // region number leaves the list empty.
         String customerRegionNum = null;
         Customer customerObj = QuataVelApp.getSignedInCustomer();
         if (customerObj != null && QuataVelApp.getSignedInCustomer().getCustData() != null
                 && QuataVelApp.getSignedInCustomer().getCustData().getRegionNum() != null) {
            customerRegionNum = QuataVelApp.getSignedInCustomer().getCustData().getRegionNum();
         }
         Timber.i("customerRegionNum %s", customerRegionNum);
         PublicCrewParser parser = new PublicCrewParser();
         List<PublicCrew> crews = parser.parseList(responseData);
         // Filter out this list based on user's region num
         List<PublicCrew> cList = new ArrayList<>();
         if (customerRegionNum != null) {
            for (PublicCrew item : crews) {
               if (item.getRegionNum() != null) {
                  if (item.getRegionNum().equalsIgnoreCase(customerRegionNum)) {
                     if (item.getVehicleMake() != null) {
                        // Hide development doctors
                        if (!item.getVehicleMake().equalsIgnoreCase("development")) {
                        cList.add(item);
                        }
                     } else {
                        cList.add(item);
                     }
                  }
               }
            }
         }
         crews = cList;

         // If a remaining crew's name matches the customer's family doctor, and that doctor's
         // visit length for this activity code does not allow visits with others, the list is cut
         // down to that one crew.
         Customer signedInCustomerObj = QuataVelApp.getSignedInCustomer();
         if (signedInCustomerObj != null && signedInCustomerObj.getCustData().getFamilyDocName() != null) {
            String familyDocName = signedInCustomerObj.getCustData().getFamilyDocName();
            PublicCrew selectedObj = null;
            for(PublicCrew obj : crews){
               if(obj.getName().equalsIgnoreCase(familyDocName)){
                  selectedObj = obj;
                  break;
               }
            }

            if(selectedObj!=null){

               ConfigManager manager = ConfigManager.getInstance();
               ProvidersDetails details = manager.getProviderDetails(mContext,selectedObj.getVehicleModel());


               if(details!=null && details.getProviderVisitLengths()!=null){

                  // Offer only the family doctor if a matching visit length does not allow other doctors
                  for(ProviderVisitLengths obj : details.getProviderVisitLengths()){
                     if(obj!=null && obj.getVisitTypeName()!=null && obj.getVisitTypeName().equalsIgnoreCase(mActivityCodeName)
                             && !obj.isPatientToVisitOthers()){
                        crews = new ArrayList<>();
                        crews.add(selectedObj);
                        break;
                     }
                  }
               }
            }

         }

         // If the loop throws part way through, the exception is swallowed and crews keeps the
         // list from before this filter.
         List<PublicCrew> filteredCrewsListByVisitType = new ArrayList<>();

           // Filter out this list based on visit type tag.
           if (visitType != null) {
              try {
              for (PublicCrew item : crews) {
                 ConfigManager manager = ConfigManager.getInstance();
                 GPScheduleDetails providerGPScheduleDetails = manager.getGPScheduleDetails(mContext,item.getVehicleModel());
                if (providerGPScheduleDetails != null) {
                 // For In-Person, crews whose practice type is "V" are dropped. For Video, Zoom Video
                 // and Phone, crews whose practice type is "I" are dropped. Any other visitType value
                 // drops every crew that has schedule details.
                 if (visitType.equalsIgnoreCase("In-Person")) {
                    if (!providerGPScheduleDetails.getPracticeType().equalsIgnoreCase("V")) {
                       filteredCrewsListByVisitType.add(item);
                    }
                 }
                 if (visitType.equalsIgnoreCase("Video") || visitType.equalsIgnoreCase("Zoom Video")) {
                    if (!providerGPScheduleDetails.getPracticeType().equalsIgnoreCase("I")) {
                       filteredCrewsListByVisitType.add(item);
                    }
                 }
                 if (visitType.equalsIgnoreCase("Phone")) {
                    if (!providerGPScheduleDetails.getPracticeType().equalsIgnoreCase("I")) {
                       filteredCrewsListByVisitType.add(item);
                    }
                 }
                } else {
                    // No schedule details, keep the crew
                    filteredCrewsListByVisitType.add(item);
                }
              }
              crews = filteredCrewsListByVisitType;
           } catch (Exception e) {
           }
        }

         // This response only follows requestBestCrews, which runs on the reschedule path where
         // mActivity is loaded. An empty list shows a dialog, a flag of 0 opens the crew picker,
         // and any other flag takes the first crew.
         if (crews.size() == 0) {
            LogF.d(TAG, "No crews available");
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.ts_service_call_no_crews_found_title);
            builder.setMessage(R.string.ts_service_call_no_crews_found_for_reassignment);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
               }
            });
            AlertDialog alert = builder.create();
            alert.show();
         } else if (mActivity.getIsAutoAssignable() == 0) {
            // Manually choose the crew
            String startDate = null;
            if (isReschedule){

               try {
                  startDate =  PrettyDate.toString(DateHelper.parseDateTime(mActivity.getEarliestStart()),"yyyy-MM-dd");
               } catch (Exception e) {
                  Timber.e(e);
               }

            }

            // The picker opens at the old appointment's date. This fragment is its target and
            // implements SelectCrewDialogListener, so onCrewDialogSelect receives the chosen crew.
            SelectCrewDialog dialog = new SelectCrewDialog(startDate,appointmentType,mActivityCodeName,visitType);
            dialog.setTitle(mContext.getString(R.string.ts_service_call_select_crew));
            dialog.setPublicCrews(crews);
            dialog.setShowCostAndDistance(!mBusiness.getIsStrata());
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "select_crew_dialog");
         } else {
            // Set the first available crew into the view
            mPublicCrew = crews.get(0);
            // The first crew is taken in parser order after all filters, and its slot data fills
            // the fields through setCrewData.
            setCrewData();
         }


      } else if (requestCode == REQUEST_CODE_DELETE) {
         Toast.makeText(getActivity(), "DELETE DONE", Toast.LENGTH_SHORT).show();
          // Opens OrderConfirmAct with the current activity number and business name, then
          // finishes the host activity.
          Intent intent = new Intent(getContext(), OrderConfirmAct.class);
         intent.putExtra("ActivityNum", mActivityNum);
         intent.putExtra("BusinessName", mBusinessName);
         startActivity(intent);
         getActivity().finish();
      }
   }

   /**
    * Every return inside the try leaves the whole method, not just the check. Execution reaches
    * sendReceipt = true only when no return and no exception happened first.
    */
   private void sendBookVisitEmail(String doctorName, String visitId, String mSelectedDate, String startOfAppointment, String endOfAppointment) {

      // The receipt is only sent when the checks below pass without returning
      boolean sendReceipt = false;

      try {
         // Case by case: any business with PICKLIST_38 set to "No" returns; otherwise Doctor Notes
         // and Forms return; a missing PICKLIST_38 key sends for every business; an exception,
         // such as a null mValueMap, skips the receipt.
         if (mValueMap.containsKey("PICKLIST_38")) {

            FieldValue value = mValueMap.get("PICKLIST_38");
            if (value != null && value.getValue() != null && value.getValue().equalsIgnoreCase("No")) {

               if(mBusinessName!=null && mBusinessName.equalsIgnoreCase("Doctor Notes")){
                  return;
               }
               if(mBusinessName!=null && mBusinessName.equalsIgnoreCase("Forms")){
                  return;
               }
               return;

            }

            if(mBusinessName!=null && mBusinessName.equalsIgnoreCase("Doctor Notes")){
               return;
            }
            if(mBusinessName!=null && mBusinessName.equalsIgnoreCase("Forms")){
               return;
            }
         }
         sendReceipt = true;
      } catch(Exception e) {

      }

      if(sendReceipt){

         try {
            ConfigSystem system = BaseApp.getConfigManager().getConfigSystem(mContext);
            // A receipt needs a configured receipt address. The same subject and body go to that
            // address and to the customer, with Amount as the sum of base, distance and fixed
            // cost.
            if (system != null && system.getPatientReceiptEmail() != null) {

               String emailBody =  "Doctor: "+doctorName+"\n"
                       +"Visit ID: "+visitId+"\n"
                       +"Start Date: "+startOfAppointment+"\n"
                       +"End Date: "+endOfAppointment+"\n"
                       +"Patient First Name: "+mCustomer.getFirstName()+"\n"
                       +"Patient Last Name: "+mCustomer.getLastName()+"\n"
                       +"Patient PHN: "+mCustomer.getCustData().getPHNNumber()+"\n"
                       +"Patient Email: "+mCustomer.getEmail()+"\n"
                       +"Patient Phone: "+mCustomer.getPhone()+"\n"
                       +"Amount: "+(mBaseCost+mDistanceCost+mFixedCost)+"\n"
                       +"Visit Type: "+visitType+"\n";


               String subject = "RECEIPT: "+visitType+" "+mCustomer.getFirstName()+" "+mCustomer.getLastName();

               JavaMailAPI javaMailAPI = new JavaMailAPI(getContext(), system.getPatientReceiptEmail(), subject, emailBody);
               javaMailAPI.execute();

               JavaMailAPI patientMailAPI = new JavaMailAPI(getContext(), mCustomer.getEmail(), subject, emailBody);
               patientMailAPI.execute();

            }
         } catch (Exception e) {
         }

      }




   }

   /**
    * Closes the old activity on the server with a CLOSED state message sent for mActivityNum. Its
    * own listener updates the local copy on success and only logs on failure.
    */
   public void cancelOldAppointment(final String newEntityKey) {
      String data = null;
      try {
         data = WorkActivityStateMessage
                 .build(mActivity, WorkActivityStateEnum.CLOSED, null, "");
      } catch (ParserConfigurationException e) {
         LogF.e(TAG, "Failed to build WorkActivityStateMessage", e);
      } catch (TransformerException e) {
         LogF.e(TAG, "Failed to build WorkActivityStateMessage", e);
      }

      OpsProgressDialog.OpsProgressionListener listener = new OpsProgressDialog.OpsProgressionListener() {
         @Override
         public void OpsProgressionOK(int requestCode, String entityKey, String responseData) {
            LogF.d(TAG, "Cancel successful.");
            // The local copy is marked closed, its update count is raised and it is saved, then a
            // fresh copy of that activity number is requested.
            mActivity.setState(WorkActivityStateEnum.CLOSED);
            mActivity.setUpdateCount(mActivity.getUpdateCount() + 1);
            WorkActivityLifecycle.update(mContext, mActivity);

            RequestManager.getPublicWorkActivity(mContext, mActivityNum);

            // From now on track the new work activity instead of the closed one
            mActivityNum = newEntityKey;

            // The customer gets a cancellation email with the app name taken from resources.
            JavaMailAPI javaMailAPI = new JavaMailAPI(mContext, mCustomer.getEmail(), "Your visit is canceled successfully!", "Hello from " + mContext.getResources().getString(com.wang.avi.R.string.app_name) + "\nCongratulations! You've successfully canceled visit!\"");

            //Executing sendmail to send email
            javaMailAPI.execute();

         }

         @Override
         public void OpsProgressionError(int requestCode, int errorCode, String errorMsg, OpsProgressDialog.OpsErrorResultEnum errorResult) {
            LogF.d(TAG, "Cancel failed.");

         }
      };

      int seqNum = RequestManager.updatePublicWorkActivityState(mContext, mActivityNum, data);
      // This dialog reports to the inner listener, not to the fragment, so the fragment's
      // OpsProgressionOK is not called for the close request.
      OpsProgressDialog progress = new OpsProgressDialog(mContext, listener, REQUEST_CODE_DELETE);
      progress.start(seqNum);
   }

   @Override
   public void OpsProgressionError(int requestCode, int errorCode, String errorMsg,
                                   OpsProgressDialog.OpsErrorResultEnum errorResult) {

      // A 401 whose message is the SESSION_AUTH failure name returns without a dialog, since the
      // log says the operation will be retried.
      if (errorCode == 401 && errorMsg.equals(RestResponse.FailureReasonEnum.SESSION_AUTH.name())) {
         LogF.d(TAG, "Ignoring invalid session. This operation will be retried.");
         return;
      }
      // Only create failures are logged as errors; the failure dialog text is built for every
      // request code from the error code and message.
      if (requestCode == CREATE_ACTIVITY_REQ) {
         LogF.e(TAG, "Create failed. Code [" + errorCode + "] Message [" + errorMsg + "]");
      }
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.dialog_ops_progress_failed_title);
      builder.setCancelable(false);
      builder.setMessage(mContext.getResources().getString(R.string.dialog_ops_progress_failed_body,
                                                           errorCode, errorMsg));
      builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });
      android.app.AlertDialog alert = builder.create();
   }

   @Override
   public void onDetach() {
      super.onDetach();
      // The host reference is dropped on detach so the fragment no longer holds the activity.
      mCallback = null;
   }

   /**
    * Cancelling the picker keeps the current crew and slot unchanged.
    */
   @Override
   public void onCrewDialogCancel() {
   }

}
