/*
 * Shows the suggested crews for one business and activity code and hands the user's pick back to
 * the host activity. The arguments from newInstance are read in onCreate, and the list and adapter
 * are built in onCreateView. onActivityCreated then sends a suggest-crews request, using the
 * latitude and longitude the host saved, and starts a progress spinner for it. When the spinner
 * reports success, OpsProgressionOK parses the reply and narrows it by the customer's region, a
 * possible family doctor and the visit type. It then refills the shared mItems list, or, if
 * nothing is left, shows a dialog that leaves the screen.
 */
package com.quatavel.app.crew;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatavel.app.application.QuataVelApp;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.SuggestCrewsMessage;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.gpvisitinfo.GPScheduleDetails;
import com.velrerix.wfm.common.gpvisitinfo.ProviderVisitLengths;
import com.velrerix.wfm.common.gpvisitinfo.ProvidersDetails;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.PublicCrewParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class SelectCrewFrag extends Fragment implements SelectCrewAdapter.SelectCrewListener, OpsProgressDialog.OpsProgressionListener
{
    private static final String TAG = SelectCrewFrag.class.getName();


    /**
     * The host activity must implement this, or onAttach throws. onSelectedCrew receives the
     * tapped crew, selectedCrewSelect is called once the view is built, and getSavedValues
     * supplies the Latitude and Longitude used for the request.
     */
    public interface SelectCrewFragListener
    {
        void onSelectedCrew(PublicCrew crew, boolean crewAutoSelected);
        void selectedCrewSelect();
        void setTitle(String title);
        HashMap<String, FieldValue> getSavedValues();
    }

    private RecyclerView mRecyclerView;
    private SelectCrewAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so results are copied into it in place rather
     * than replacing the reference.
     */
    private List<PublicCrew> mItems;
    private SelectCrewFragListener mCallback;
    private String mBusinessName = null;
    private String mActivityCodeName = null;
    private Context mContext;
    private Business mBusiness;
    private BusinessModelEnum mBusinessModel;
    private boolean mAutoSelect = false;
    /**
     * These defaults apply only when the fragment has no arguments. Otherwise onCreate replaces
     * them, the appointment type becoming 0 if its key is missing and the visit type falling back
     * to In-Person.
     */
    int appointmentType = 10;
    String visitType = "In-Person";


    /**
     * Packs the parameters into the argument Bundle so they are restored when the framework
     * recreates the fragment. A null vType is left out, and onCreate then uses In-Person.
     */
    public static SelectCrewFrag newInstance(String businessName, String activityCodeName, int aptType, String vType)
    {

        SelectCrewFrag frag = new SelectCrewFrag();

        //
        // Supply parameters as an arguments Bundle
        //
        Bundle args = new Bundle();
        args.putString("BusinessName", businessName);
        args.putString("ActivityCodeName", activityCodeName);
        args.putInt("AppointmentType", aptType);

        if (vType != null)
            args.putString("VisitType", vType);

        frag.setArguments(args);

        return frag;

    }

    /**
     * An empty public constructor lets the framework recreate the fragment; parameters go through
     * newInstance instead.
     */
    public SelectCrewFrag()
    {
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Set global reference to the parent activity
        if (! (context instanceof SelectCrewFragListener))
        {
            throw new RuntimeException(context.toString() + " must implement SelectCrewFragListener");
        }

        // Set here because onAttach runs before onCreate, which needs mContext to look up the
        // business.
        mCallback = (SelectCrewFragListener)context;
        mContext = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get incoming parameters
        if (getArguments() != null)
        {
            mBusinessName = getArguments().getString("BusinessName");
            mActivityCodeName = getArguments().getString("ActivityCodeName");
            mAutoSelect = getArguments().getBoolean("AutoSelect");
            appointmentType = getArguments().getInt("AppointmentType");

            // Get hold of the visit type details
            visitType = getArguments().getString("VisitType","In-Person");
        }

        // Check for errors
        if (mBusinessName == null)
        {
            LogF.e(TAG, "Missing Business argument!");
            return;
        }

        // A business name is required, since onCreateView and the title helpers read the mBusiness
        // and mBusinessModel set here.
        mBusiness = BusinessLifecycle.getBusiness(mContext, mBusinessName);

        mBusinessModel = mBusiness.getBusinessModelEnum();

        if (mActivityCodeName == null)
        {
            // A missing activity code is only logged; setup continues, and the null name is passed
            // on to the adapter and the request.
            LogF.e(TAG, "Missing ActivityCodeName argument!");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.select_crew_frag, container, false);

        // Created empty here and filled only when the suggest-crews reply arrives.
        mItems = new ArrayList<>();

        mRecyclerView = view.findViewById(R.id.vCrewListRV);

        // Set the layout
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Set up the adapter
        boolean compactAdapter = (! mBusiness.getIsStrata());
        // Non-strata businesses get compactAdapter set to true. The appointment type, activity
        // code and visit type are passed on as read in onCreate.
        mAdapter = new SelectCrewAdapter(mContext, this, mItems, compactAdapter, null,appointmentType,mActivityCodeName,visitType);
        mRecyclerView.setAdapter(mAdapter);

        //
        // Now that the view is created set the title
        //
        mCallback.setTitle(getTitle());

        //
        // Tell the parent we are done
        //
        mCallback.selectedCrewSelect();

        return view;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The request is sent only after the view exists, because the reply handler writes into
        // mItems and mAdapter.
        super.onActivityCreated(savedInstanceState);

        //
        // Fetch the crews' data
        //
        getSuggestCrew();

    }

    /**
     * Reads the location from the host's saved values and sends one suggest-crews request. If
     * either coordinate is missing, it logs and returns, so no request or spinner starts and the
     * list stays empty.
     */
    void getSuggestCrew()
    {
        //
        // Get the user's location
        //
        String latitude = ConfigManager.getSavedValue("Latitude", mCallback.getSavedValues());
        if (latitude == null)
        {
            LogF.e(TAG, "No user latitude found! Cannot proceed with finding best crews.");
            return;
        }

        String longitude = ConfigManager.getSavedValue("Longitude", mCallback.getSavedValues());
        if (longitude == null)
        {
            LogF.e(TAG, "No user latitude found! Cannot proceed with finding best crews.");
            return;
        }

        //
        // Ask for suggested crews
        //
        String message = new SuggestCrewsMessage().build(null, mBusinessName, mActivityCodeName, latitude, longitude);
        int reqID = RequestManager.suggestCrews(mContext, message);

        //
        // Queue a progress spinner
        //
        OpsProgressDialog dialog = new OpsProgressDialog(getActivity(), this, SUGGEST_CREWS_REQ);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // RequestManager's id goes to start, while SUGGEST_CREWS_REQ goes to the dialog
        // constructor. OpsProgressionOK acts only on a reqID equal to that constant.
        dialog.start(reqID);
    }


    @Override
    public void onCrewSelect(PublicCrew crew)
    {
        // Taps from the adapter are reported as a manual choice, so crewAutoSelected is false.
        mCallback.onSelectedCrew(crew, false);

    }


    @Override
    public void OpsProgressionError(int reqID, int errorCode, String result, OpsProgressDialog.OpsErrorResultEnum opsResult)
    {
    }

    /**
     * Tag given to the progress dialog; OpsProgressionOK ignores any other reqID.
     */
    private static final int SUGGEST_CREWS_REQ  = 101;

    @Override
    public void OpsProgressionOK(int reqID, String cmd, String result)
    {
        if (reqID == SUGGEST_CREWS_REQ)
        {
            LogF.d(TAG, "Suggest crews successful");




            // The customer's region number drives the first filter. It stays null if there is no
            // signed-in customer, no customer data or no region.
            Customer customer = QuataVelApp.getSignedInCustomer();

            String customerRegionNum = null;
            if (customer != null && QuataVelApp.getSignedInCustomer().getCustData() != null && QuataVelApp.getSignedInCustomer().getCustData().getRegionNum() != null)
            {
                customerRegionNum = QuataVelApp.getSignedInCustomer().getCustData().getRegionNum();
            }

            Timber.i("customerRegionNum %s",customerRegionNum);

            PublicCrewParser parser = new PublicCrewParser();

            List<PublicCrew> items = parser.parseList(result);

            List<PublicCrew> modifiedItems = new ArrayList<PublicCrew>();

            // Only crews whose region matches the customer's, ignoring case, are copied. When
            // customerRegionNum is null nothing is copied, and every later step works on an empty
            // list.
            if (customerRegionNum != null)
            {
                for (PublicCrew crew : items)
                {
                    if (crew.getRegionNum() != null && crew.getRegionNum().equalsIgnoreCase(customerRegionNum))
                    {
                        if (crew.getVehicleMake() != null)
                        {
                            // A matching crew whose vehicle make is development in any case, such
                            // as Development, is dropped; a null make is kept.
                            if (crew.getVehicleMake().equalsIgnoreCase("development"))
                                continue;
                            else
                                modifiedItems.add(crew);
                        }
                        else
                        {
                            modifiedItems.add(crew);
                        }
                    }
                }
            }



            // Second pass: a crew whose name equals the customer's family doctor name, ignoring
            // case, may become the only choice.
            customer = QuataVelApp.getSignedInCustomer();
            if (customer != null && customer.getCustData() != null && customer.getCustData().getFamilyDocName() != null)
            {
                //Are we selecting a family due and he can help with the current request?


                PublicCrew specialPrivateDoc = null;

                // Takes the first crew whose name matches and stops looking.
                for (PublicCrew thisCrew : modifiedItems)
                {
                    if (thisCrew.getName().equalsIgnoreCase(customer.getCustData().getFamilyDocName()))
                    {
                        specialPrivateDoc = thisCrew;
                        break;
                    }
                }

                if (specialPrivateDoc != null)
                {
                    // Provider details are looked up by the crew's vehicle model. The visit length
                    // whose name matches the activity code decides the outcome.
                    ProvidersDetails providerDet = ConfigManager.getInstance().getProviderDetails(mContext,specialPrivateDoc.getVehicleModel());

                    if (providerDet != null && providerDet.getProviderVisitLengths() != null)
                    {
                        for (ProviderVisitLengths visitLen : providerDet.getProviderVisitLengths())
                        {
                            if (visitLen != null && visitLen.getVisitTypeName() != null)
                            {
                                if (visitLen.getVisitTypeName().equalsIgnoreCase(mActivityCodeName))
                                {
                                    //If this private doc does not like to visit others
                                    //then stop further processing
                                    if (!visitLen.isPatientToVisitOthers())
                                    {
                                        // When that entry says the patient is not to visit others,
                                        // the list shrinks to just the family doctor; otherwise it
                                        // is left as it is. Example: crews A and B plus family
                                        // doctor C, with a matching entry whose flag is false,
                                        // leave only C.
                                        modifiedItems.clear();
                                        modifiedItems.add(specialPrivateDoc);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // In-Person drops crews whose practice type is "V"; Video, Zoom Video and Phone drop
            // those with "I". Crews with no schedule details are kept. Any other visit type adds
            // nothing, which empties the list.
            List<PublicCrew> modListPracticeTypeFiltered = new ArrayList<>();

            //
            // Filter out crews based on practice type
            //
            if (visitType != null)
            {
                try
                {
                    ConfigManager configInstance = ConfigManager.getInstance();

                    for (PublicCrew crew : modifiedItems)
                    {
                        GPScheduleDetails details = configInstance.getGPScheduleDetails(mContext, crew.getVehicleModel());

                        if (details != null)
                        {
                            //
                            // Filter in-person gps who have in-person visits
                            //
                            if (visitType.equalsIgnoreCase("In-Person") && !details.getPracticeType().equalsIgnoreCase("V"))
                            {
                                modListPracticeTypeFiltered.add(crew);
                            }

                            //
                            // Filter Video GP's who have Video visits
                            //
                            if ((visitType.equalsIgnoreCase("Video") || visitType.equalsIgnoreCase("Zoom Video")) && !details.getPracticeType().equalsIgnoreCase("I"))
                            {
                                modListPracticeTypeFiltered.add(crew);
                            }


                            //
                            // Filter Phone GP's who have Phone visits
                            //
                            if (visitType.equalsIgnoreCase("Phone") && !details.getPracticeType().equalsIgnoreCase("I"))
                            {
                                modListPracticeTypeFiltered.add(crew);
                            }
                        }
                        else
                        {
                            //
                            // Do not exclude if we do not have details about the crew
                            //
                            modListPracticeTypeFiltered.add(crew);
                        }

                    }


                    // Reached only if the loop finishes without an exception; otherwise
                    // modifiedItems keeps the result of the region and family doctor steps.
                    modifiedItems = modListPracticeTypeFiltered;
                }
                catch (Exception e)
                {

                }


            }



            // Refills the list in place because the adapter holds this same object;
            // notifyDataSetChanged then redraws it.
            mItems.clear();
            mItems.addAll(modifiedItems);
            mAdapter.notifyDataSetChanged();


            // Notify the user that there is no crews
            if (modifiedItems.isEmpty())
            {
                LogF.d(TAG, "No crews available");

                // Closing the dialog goes back to the previous screen
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getNoCrewTitle());
                builder.setMessage(getNoCrewDescription());
                // Not cancelable by back press or an outside touch, so OK is the only way to
                // dismiss it.
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.btn_ok, (dialog, id) -> {
                    dialog.cancel();
                    // The fragment may be detached by the time OK is tapped, so the back stack is
                    // popped only while getActivity is non-null.
                    if (getActivity() != null)
                        getActivity().getSupportFragmentManager().popBackStack();
                });

                AlertDialog alert = builder.create();
                alert.show();
            }

            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * PACKAGE businesses get the delivery wording, and every other model falls through to the
     * service-call string. The two no-crew helpers below follow the same rule.
     */
    private String getTitle()
    {
        switch (mBusinessModel)
        {
            case PACKAGE:
                return mContext.getString(R.string.ts_delivery_select_crew);
        }
        // Service call type is the default
        return mContext.getString(R.string.ts_service_call_select_crew);
    }


    private String getNoCrewTitle()
    {
        switch (mBusinessModel)
        {
            case PACKAGE:
                return mContext.getString(R.string.ts_delivery_no_crews_found_title);
        }
        // Service call type is the default
        return mContext.getString(R.string.ts_service_call_no_crews_found_title);
    }


    private String getNoCrewDescription()
    {
        switch (mBusinessModel)
        {
            case PACKAGE:
                return mContext.getString(R.string.ts_delivery_no_crews_found_for_reassignment);
        }
        // Service call type is the default
        return mContext.getString(R.string.ts_service_call_no_crews_found_for_reassignment);
    }



}
