/*
 * Shows a one-column card list of businesses near the user's last known location, or an
 * empty-state panel with a filter button and a support-email button when none are found. The host
 * activity must implement CardHomeFragListener, which supplies the location, the permission state
 * and the range dialog. On each resume, and on each location update the host forwards,
 * getBusinessesNearUser queries BusinessLifecycle with the saved radius and categories, and
 * refresh pushes the result into the adapter. Card taps come back through the
 * CardHomeAdaptorListener methods as positions into mItems. Each tap opens an activity chosen by
 * the business's model and passes the business name as an extra.
 */
package com.quatavel.app.home;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.delivery.DeliveryAct;
import com.quatavel.app.delivery.DeliveryCrewMapAct;
import com.quatavel.app.orderflow.OrderAct;
import com.quatavel.app.orderflow.OrderHomeAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

public class CardHomeFrag extends Fragment implements CardHomeAdaptor.CardHomeAdaptorListener {

    private static final String TAG = "CardHomeFrag";

    private static final int MY_LOCATION_REQUEST = 100;

    /**
     * Intent extra keys under which the business name and the name of the business model's enum
     * constant are sent to the activities started below.
     */
    private static final String BUSINESS_PARAM = "BusinessName";
    private static final String BUSINESS_MODEL_PARAM = "BusinessModelEnum";
    private static final String USER_LATITUDE_PARAM = "UserLatitude";
    private static final String USER_LONGITUDE_PARAM = "UserLongitude";

    /**
     * Application context taken in onCreate and used for the preference lookups, the business
     * query, the layout manager, the adapter and the intents.
     */
    private Context mContext;
    private LinearLayout mBusinessLayout;
    private LinearLayout mEmptyLayout;
    private Button mChangeFilterTV;
    private Button mEmailSupportBtn;
    private RecyclerView mListView;
    private CardHomeAdaptor mHomeAdaptor;
    /**
     * Businesses currently shown; the positions passed to the adapter callbacks index into this
     * list, so it is replaced together with every refresh.
     */
    private List<Business> mItems;


    // Location stuff
    private Location mLastLocation = null;
    private boolean isChecked;

    /**
     * Returns an empty list when no location is known yet, otherwise the nearby-business query for
     * that location. A radius of zero or less is sent as -1, so a saved 0 km becomes -1 while 5 km
     * goes through as 5. The featured category is the first entry of the signed-in customer's
     * business list, or null when there is no customer or the list is null or empty.
     */
    private List<Business> getBusinessesNearUser() {
        List<Business> businesses = new ArrayList<>();

        // Try to get user's last location
        if (mLastLocation != null) {

            // Get the distance range from our saved preferences
            double distanceInKm = RangeDialogFrag.getSearchRadius(mContext);
            List<String> categories = RangeDialogFrag.getSearchCategories(mContext);

            // Get signed in customer
            Customer signedCustomer = QuataVelApp.getSignedInCustomer();
            String featuredAppCategory = null;
            if(signedCustomer != null && signedCustomer.getBusinessList() != null && !signedCustomer.getBusinessList().isEmpty()) {
                featuredAppCategory = signedCustomer.getBusinessList().get(0);
            }
            // Get businesses within distance range & by category and featured app category
            if (distanceInKm > 0) {
                businesses = BusinessLifecycle.getBusinessesNearby(mContext,
                        mLastLocation.getLatitude(), mLastLocation.getLongitude(), distanceInKm, categories,featuredAppCategory);
            }
            else {
                businesses = BusinessLifecycle.getBusinessesNearby(mContext,
                        mLastLocation.getLatitude(), mLastLocation.getLongitude(), -1, categories,featuredAppCategory);
            }
        }
        return businesses;
    }

    /**
     * Callbacks the host activity must provide; onAttach rejects any context that does not
     * implement them.
     */
    public interface CardHomeFragListener {
        // Location callbacks
        Location getLastLocation();
        boolean hasLocationPermission();

        // Show range dialog
        void showRangeDialog();
    }
    /**
     * Host activity cast from the attaching context in onAttach, so it is set for every later
     * lifecycle method.
     */
    private CardHomeFragListener mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        if (context instanceof CardHomeFragListener) {
            mCallback = (CardHomeFragListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement CardHomeFragListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment has an options menu
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The application context outlives the activity, so keeping it in a field does not hold on
        // to the activity after it is destroyed.
        mContext = this.getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // Map & layout
        View view = layoutInflater.inflate(R.layout.card_home_frag, viewGroup, false);
        // Both panels and both buttons come from card_home_frag; refresh later toggles the two
        // panels so that exactly one is visible.
        mBusinessLayout = (LinearLayout) view.findViewById(R.id.vBusinessListMapLayout);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.vNoBusinessLayout);
        mChangeFilterTV = (Button) view.findViewById(R.id.vChangeFilterBtn);
        mEmailSupportBtn = (Button) view.findViewById(R.id.vEmailSupportBtn);

        // Rebuild range button listener
        mChangeFilterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the host to show the range dialog; the list is not reloaded here but
                // re-queried on the next resume or location update.
                mCallback.showRangeDialog();
            }
        });

        // Touch email address
        mEmailSupportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogF.d(TAG, "Touched Email");
                // The button's own text is used as the address, so its label must be a plain email
                // address; the subject is the no-businesses-found string.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + mEmailSupportBtn.getText().toString()));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ts_no_businesses_found));

                // resolveActivity returns null when no installed app handles mailto, and the tap
                // is then ignored instead of startActivity throwing ActivityNotFoundException.
                if (emailIntent.resolveActivity(mContext.getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
            }
        });

        // Initially show the list layout and hide the empty layout
        mBusinessLayout.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);

        // Set up list
        mListView = (RecyclerView) view.findViewById(R.id.vBusinessListView);
        // A span count of 1 gives a single-column list.
        GridLayoutManager lLayout = new GridLayoutManager(mContext, 1);
        mListView.setLayoutManager(lLayout);
        mItems = new ArrayList<>();
        // The adapter starts with this empty list; refresh later hands it new lists through
        // setItems.
        mHomeAdaptor = new CardHomeAdaptor(mContext, this, (ArrayList<Business>) mItems);
        mListView.setAdapter(mHomeAdaptor);

        return view;
    }

    // Shows the given businesses, or the empty layout when there are none
    public void refresh(List<Business> items) {

        // Check if we found businesses
        if (items == null || items.isEmpty()) {
            // A null list and an empty list are both treated as no results; the adapter still
            // receives the same value below.
            mBusinessLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        else {
            mBusinessLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }

        // Uses the views and adapter created in onCreateView, so it must only run once the view
        // exists.
        mHomeAdaptor.setItems(items);
        mHomeAdaptor.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        LogF.d(TAG, "onResume");
        super.onResume();
        // Without permission no query is made and the fragment keeps whatever it last showed.
        if (! mCallback.hasLocationPermission()) {
            LogF.d(TAG, "No location permission obtained.");
            return;
        }

        // Get user's last location
        mLastLocation = mCallback.getLastLocation();

        // Refresh
        mItems = getBusinessesNearUser();
        // When the host has no location, getBusinessesNearUser yields an empty list and refresh
        // shows the empty panel.
        refresh(mItems);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Location callback
    public void onUserLocationChanged(Location location) {
        // Null updates are ignored, keeping the previous location and list.
        if (location != null) {
            LogF.d(TAG, "onLocationChanged: " + location.getLatitude() + ", " +
                    location.getLongitude());
            mLastLocation = location;
            mItems = getBusinessesNearUser();
            refresh(mItems);
        }
    }

    @Override
    public void onPrimaryActionSelect(int position) {
        // A position at or past the end of mItems, such as one from an adapter holding an older
        // list, is only logged.
        if (position >= mItems.size()) {
            LogF.e(TAG, "onPrimaryActionSelect: postion >= mItems.size!");
            return;
        }
        Business business = mItems.get(position);
        if (business.getBusinessModelEnum()==null) {
            LogF.e(TAG, "Missing Business Model for business [" + business.getName() + "]. Cannot show order form.");
            return;
        }

        // PACKAGE opens DeliveryAct with just the name; ORDER, RESTAURANT, SERVICE, HOTEL and
        // DEFAULT open OrderAct with the name and the model's enum name, so SERVICE sends
        // "SERVICE"; any other model, such as TAXI, is only logged.
        switch (business.getBusinessModelEnum()) {
            case PACKAGE: {
                Intent intent = new Intent(mContext, DeliveryAct.class);
                intent.putExtra(BUSINESS_PARAM, mItems.get(position).getName());
                startActivity(intent);
                LogF.e(TAG, "PACKAGE");
                break;
            }
            case ORDER:
            // Same flow as RESTAURANT
            case RESTAURANT:
            case SERVICE:
            case HOTEL:
            case DEFAULT: {
                LogF.e("test","BUSINESS_PARAM---"+mItems.get(position).getName());
                LogF.e("test","BUSINESS_MODEL_PARAM--"+business.getBusinessModelEnum().name());
                LogF.e("test","--"+business.getBusinessModelEnum());
                final Intent intent = new Intent(mContext, OrderAct.class);
                intent.putExtra(BUSINESS_PARAM, mItems.get(position).getName());
                intent.putExtra(BUSINESS_MODEL_PARAM, business.getBusinessModelEnum().name());
                startActivity(intent);
                LogF.e(TAG, "RESTAURANT");
                break;
            }
            default:
                LogF.e(TAG, "Unhandled business model enum [" + business.getBusinessModelEnum().name() + "]");
        }
    }

    @Override
    public void onInfoSelect(int position) {
        Business business = mItems.get(position);
        if (business.getBusinessModelEnum()==null) {
            LogF.e(TAG, "Missing Business Model for business [" + business.getName() + "]. Cannot show business home.");
            return;
        }
        // PACKAGE, TAXI, SERVICE and ORDER open OrderHomeAct with only the business name; every
        // other model, including RESTAURANT, is logged and ignored.
        switch(business.getBusinessModelEnum()) {
            case PACKAGE:
            case TAXI:
            case SERVICE:
            case ORDER: {
                final Intent intent = new Intent(mContext, OrderHomeAct.class);
                intent.putExtra(BUSINESS_PARAM, mItems.get(position).getName());
                startActivity(intent);
                break;
            }
            default:
                LogF.e(TAG, "Unhandled business model enum [" + business.getBusinessModelEnum().name() + "]");
        }
    }

    @Override
    public void onSecondaryActionSelect(int position) {
        Business business = mItems.get(position);
        if (business.getBusinessModelEnum()==null) {
            LogF.e(TAG, "Missing Business Model for business [" + business.getName() + "]. Cannot show crew map.");
            return;
        }
        // Only PACKAGE and TAXI open the crew map; other models are logged.
        switch(business.getBusinessModelEnum()) {
            case PACKAGE:
            case TAXI:
                Intent intent = new Intent(mContext, DeliveryCrewMapAct.class);
                intent.putExtra(BUSINESS_PARAM, mItems.get(position).getName());
                startActivity(intent);
                break;
            default:
                LogF.e(TAG, "Unhandled business model enum [" + business.getBusinessModelEnum().name() + "]");
        }

    }
}
