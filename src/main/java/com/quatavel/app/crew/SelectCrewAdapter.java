/*
 * Binds each PublicCrew in the list to a row showing a photo, name, languages, rating and an
 * optional bio link. Tapping the row's appointment text opens a TimeSlotDialog whose callback
 * writes the picked date, time, duration and original date onto that same crew object, then
 * re-runs the row click. A row click passes the crew to the SelectCrewListener only when its
 * selected date and time are both non-empty; otherwise it shows a toast. bind stores each row's
 * position as the view tag, and onClick reads it back to find the crew in the list.
 */
package com.quatavel.app.crew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.appointment.DoctorBioDialog;
import com.quatavel.app.appointment.TimeSlotDialog;
import com.quatavel.app.customer.oauth.OauthApiRepository;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.gpvisitinfo.ProvidersDetails;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

/**
 * Adapter class for selecting crew
 */
public class SelectCrewAdapter extends RecyclerView.Adapter<SelectCrewAdapter.CrewHolder>  {

    /**
     * Callback interface for when a crew is selected
     */
    public interface SelectCrewListener {
        /**
         * Receives the crew from the adapter's list, which already carries a non-empty selected
         * date and time.
         */
        void onCrewSelect(PublicCrew crew);
    }


    private static final String TAG = SelectCrewAdapter.class.getName();

    /**
     * Kept in a field so the time-slot callback can dismiss the dialog it came from; each
     * appointment tap replaces it.
     */
    private TimeSlotDialog timeSlotDialog;
    private Context mContext;
    private SelectCrewListener mCallback;
    /**
     * Kept as the caller's list, not a copy, so the selections written here are visible on the
     * caller's PublicCrew objects; the tagged positions index into it.
     */
    private final List<PublicCrew> mItems;
    private ImageLoader mImageLoader;
    private boolean mShowCostAndDistance = true;
    /**
     * Read once at construction; its EMR user ID is passed to every time-slot dialog.
     */
    private Customer mCustomer;
    private String appointmentDate;
    OauthApiRepository oauthApiRepository;
    int appointmentType;
    String activityName;
    String visitType="In-Person";

    /**
     * Constructor
     *  @param context Activity context
     * @param callback Callback for when a crew is selected
     * @param items List of crew to choose from
     * @param showCostAndDistance - should cost and distance be displayed
     */
    public SelectCrewAdapter(Context context, SelectCrewListener callback, List<PublicCrew> items,
                             boolean showCostAndDistance,String appointmentDate,int appointmentType,String activityName,String vistType) {
        mContext = context;
        mCallback = callback;
        mItems = items;
        // One shared Volley image loader serves every row's photo.
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
        mShowCostAndDistance = showCostAndDistance;
        mCustomer = QuataVelApp.getSignedInCustomer();
        this.appointmentDate = appointmentDate;
        // One repository per adapter, handed to each time-slot dialog it opens.
        oauthApiRepository=new OauthApiRepository(mContext);
        this.appointmentType=appointmentType;
        this.activityName=activityName;
        this.visitType=vistType;
    }


    @Override
    public CrewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_crew_item, parent, false);
        return new CrewHolder(view);
    }


    @Override
    public void onBindViewHolder(final CrewHolder holder, int position) {
        // The position is passed so bind can store it as the click tag for both clickable views.
        holder.bind(mItems.get(position), position);
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }


    /**
     * View holder class
     */
    public class CrewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public NetworkImageView photo;
        public TextView headline;
        public RatingBar rating;
        public TextView labourRate;
        public TextView vehicleModel;
        public TextView languageTextView;
        public TextView distance;
        public TextView description,tvBio,tv_appointment;
        public LinearLayout ll_static_content;

        /**
         * Holder Constructor
         *
         * @param view Holder's view
         */
        public CrewHolder(View view) {
            super(view);
            mView = view;

            photo = (NetworkImageView) view.findViewById(R.id.vCrewFormItem_Image);
            headline = (TextView) view.findViewById(R.id.vCrewFormItem_Headline);
            rating = (RatingBar) view.findViewById(R.id.vCrewFormItem_RatingTV);
            languageTextView = (TextView) view.findViewById(R.id.languageTextView);
            vehicleModel = (TextView) view.findViewById(R.id.vCrewFormItem_LabourRateTV);
            description = (TextView) view.findViewById(R.id.vCrewFormItem_DescriptionTV);
            tvBio = (TextView) view.findViewById(R.id.tvBio);
            tv_appointment = (TextView) view.findViewById(R.id.tv_appointment);
            ll_static_content = view.findViewById(R.id.ll_static_content);

            // The row and the appointment text share this holder's onClick, which tells them apart
            // by view ID.
            mView.setOnClickListener(this);
            tv_appointment.setOnClickListener(this);
        }

        /**
         * Method to bind a PublicCrew item to the holder
         *
         * @param crew PublicCrew item to be bound to holder
         * @param i Index of crew item
         */
        public void bind(final PublicCrew crew, final int i) {
            // A remote photo is used only for a non-blank image path; the URL is the REST client's
            // image base URL with the path appended as is.
            if (crew.getImagePath() != null && !crew.getImagePath().trim().isEmpty()) {
                String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                photo.setImageUrl(baseUrl + crew.getImagePath(), mImageLoader);
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Without a photo, the placeholder depends on provider details looked up by the
                // vehicle model: the female drawable only when the gender equals "female" ignoring
                // case, and the male drawable for a missing model, missing details or any other
                // gender.
                if (crew.getVehicleModel()!=null) {
                    ProvidersDetails providerDetails = ConfigManager.getInstance().getProviderDetails(mContext,crew.getVehicleModel());
                    if(providerDetails!=null) {
                        if (providerDetails.getGender() != null && providerDetails.getGender().equalsIgnoreCase("female"))
                            photo.setDefaultImageResId(R.drawable.doctor_female);
                        else
                            photo.setDefaultImageResId(R.drawable.doctor_male);
                    }else{
                        photo.setDefaultImageResId(R.drawable.doctor_male);
                    }
                }else {
                    photo.setDefaultImageResId(R.drawable.doctor_male);
                }
                // A null URL makes NetworkImageView show the default image set above, which also
                // replaces a photo left on a recycled row.
                photo.setImageUrl(null, mImageLoader);
            }
            // The languages line is built from the crew's vehicle colour value.
            languageTextView.setText("Languages: " + crew.getVehicleColour());
            headline.setText(crew.getName());
            // The rating is converted through its string form; a crew with no rating shows 2.0
            // stars.
            if (crew.getAverageRating() != null) {
                rating.setRating(Float.parseFloat(String.valueOf(crew.getAverageRating())));
            } else {
                rating.setRating(2.0f);
            }
            if (mShowCostAndDistance) {
                crew.getTravelDistance().intValue();
                if (crew.getVehicleModel() != null && !crew.getVehicleModel().isEmpty()) {
                    vehicleModel.setVisibility(View.VISIBLE);
                    vehicleModel.setText(mContext.getString(R.string.format_labour_rate, Double.valueOf(crew.getVehicleModel())));
                } else {
                    vehicleModel.setVisibility(View.INVISIBLE);
                }
                vehicleModel.setVisibility(View.INVISIBLE);
            } else {
                vehicleModel.setVisibility(View.INVISIBLE);
            }
            // A non-null description, even an empty one, is shown through the bio dialog instead
            // of inline.
            if (crew.getDescription() != null) {
                description.setVisibility(View.GONE);
                tvBio.setVisibility(View.VISIBLE);
                tvBio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DoctorBioDialog(mContext,crew.getName(),crew.getDescription()).show();
                    }
                });
            } else {
                // Only the bio link is hidden here; the description view keeps whatever visibility
                // it already had.
                tvBio.setVisibility(View.GONE);
            }
            tv_appointment.setVisibility(View.VISIBLE);
            ll_static_content.setVisibility(View.VISIBLE);
            // Tags are reset on every bind because recycled holders move between positions;
            // onClick depends on these being current.
            mView.setTag(i);
            tv_appointment.setTag(i);
        }

        @Override
        public void onClick(View view) {
            // Any click not on the appointment text, including the re-entrant call with the row
            // view, takes the selection branch.
            if(view.getId()==R.id.tv_appointment){
                int position2 = (int) view.getTag();
                // The first value of the crew's vehicle model must parse as a number here.
                timeSlotDialog = new TimeSlotDialog(mContext, Double.valueOf(mItems.get(position2).getVehicleModel().split(";")[0]), mCustomer.getCustData().getEmrUserID(), appointmentDate
                        , (selectedDate, selectedTime, selectedDuration, selectedOriginalDate) -> {
                    // The picks are stored on the crew itself, so the later row click can check
                    // them and the listener receives them with the crew.
                    mItems.get(position2).setmSelectedDate(selectedDate);
                    mItems.get(position2).setmSelectedTime(selectedTime);
                    mItems.get(position2).setmSelectedDuration(selectedDuration);
                    mItems.get(position2).setmSelectedOriginalDate(selectedOriginalDate);
                    // The dialog is dismissed before re-entering onClick, so it is closed before
                    // the listener runs.
                    timeSlotDialog.dismiss();
                    // Re-entering with the row view goes to the selection branch, so a completed
                    // pick forwards the crew to the listener without a second tap.
                    onClick(mView);
                }, oauthApiRepository,appointmentType,mItems.get(position2).getName(),mItems.get(position2), activityName,visitType);
                timeSlotDialog.show();

                } else {
                    // The row view's tag was set in bind to this holder's position.
                    int position1 = (Integer) view.getTag();
                    // A null or empty date or time stops the selection with a toast, and the
                    // listener is not called.
                    if (mItems.get(position1).getmSelectedDate()==null||mItems.get(position1).getmSelectedTime()==null||
                            mItems.get(position1).getmSelectedDate().equals("")||mItems.get(position1).getmSelectedDate().isEmpty()||
                            mItems.get(position1).getmSelectedTime().equals("")||mItems.get(position1).getmSelectedTime().isEmpty()){
                        Toast.makeText(mContext,"Please select appointment date and time",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only with both date and time set, so the listener always receives a
                    // crew carrying its chosen slot.
                    mCallback.onCrewSelect(mItems.get(position1));
                }
            }

    }
}
