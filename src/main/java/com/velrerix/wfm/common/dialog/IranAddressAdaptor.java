package com.velrerix.wfm.common.dialog;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.GeoHelper;

import java.io.IOException;
import java.util.List;

/**
 * Autocomplete adapter that turns typed text into geocoded Address rows. The search is limited to
 * a bounding box.
 */
public class IranAddressAdaptor extends ArrayAdapter<Address> implements Filterable
{
	private static final String TAG = "IranAddressAdaptor";
	
	/**
	 * This is converted to metres (25 becomes 25000.0) before it is passed to GeoHelper.toBounds.
	 */
	private static final int BOUNDING_RADIUS_KM = 25;
    /**
     * Upper limit on the number of results asked from the geocoder for each query.
     */
    private static final int MAX_RESULTS = 5;
	
	private LayoutInflater mInflater;
	private Geocoder mGeocoder;

    private Context     mContext;
    private LatLng      mCurrentLocation = null;
    private LatLngBounds mBounds;
    /**
     * Default box corners, used only when no current location is given. Otherwise the constructor
     * replaces them with the box around the location.
     */
    private double      mLowerLeftLat = 25.7;
    private double      mLowerLeftLong = 44.9;
    private double      mUpperRightLat = 39.9;
    private double      mUpperRightLong = 63.2;
    /**
     * Static, so one buffer is shared by every adapter and by the static buildFormattedAddress. An
     * adapter must have been constructed before that method is called, or the buffer is still
     * null.
     */
    private static StringBuilder mSB;


    public IranAddressAdaptor(Context context, int textViewResourceId, LatLng currentLocation)
	{
		super(context, textViewResourceId);
		mInflater = LayoutInflater.from(context);
		mGeocoder = new Geocoder(context);
		mSB = new StringBuilder();
        mContext = context;

        mCurrentLocation = currentLocation;

        // If we have a current location reference, restrict searches to a bounding box around the current location
        if (mCurrentLocation != null) {
            // With a current location the box is built around it. The same corners are used for
            // the geocoder query and for the check in publishResults.
            mBounds = GeoHelper.toBounds(mCurrentLocation, ((double)BOUNDING_RADIUS_KM*1000.0));

            mLowerLeftLat = mBounds.southwest.latitude;
            mLowerLeftLong = mBounds.southwest.longitude;
            mUpperRightLat = mBounds.northeast.latitude;
            mUpperRightLong = mBounds.northeast.longitude;
        } else {
            // Otherwise, use the national bounding box
            LatLng  sw = new LatLng(mLowerLeftLat, mLowerLeftLong);
            LatLng  ne = new LatLng(mUpperRightLat, mUpperRightLong);

            // The box is built from the default corner fields, so the query bounds and mBounds
            // stay identical.
            mBounds = new LatLngBounds(sw, ne);
        }
	}
	
	// If the view is reused, these fields don't need to be changed.
	// --> Use the view-holder pattern to maximize performance.
    static class ViewHolder
    {
        public TextView addressHeading;
        public TextView addressDistance;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById().
        ViewHolder holder;

        if (convertView == null) {
            // Inflate a new view and setup the view holder for future use.
			convertView = mInflater.inflate(R.layout.address_search_result, parent, false);
            holder = new ViewHolder();
			holder.addressHeading = (TextView) convertView.findViewById(R.id.vAddressHeading);
            holder.addressDistance = (TextView) convertView.findViewById(R.id.vAddressDistance);

			convertView.setTag(holder);
        } else {
            // View is being recycled, retrieve the view holder and reuse it without findViewById().
            holder = (ViewHolder) convertView.getTag();
        }

        // Update view properties accordingly.
        Address     curAddress = this.getItem(position);
        // The row heading uses the same text that convertResultToString puts into the field when
        // the row is picked.
        String      heading = buildFormattedAddress(mContext, curAddress);

        holder.addressHeading.setText(heading);

        // A distance is shown only when a current location was given.
        if ((mCurrentLocation != null) && (curAddress != null)) {
            try {
                // The value is divided by 1000 for the format_km string, for example 12500 becomes
                // 12.5.
                double  distance = GeoHelper.roughDistance(curAddress.getLatitude(), curAddress.getLongitude(), mCurrentLocation.latitude, mCurrentLocation.longitude) / 1000;

                holder.addressDistance.setText(mContext.getString(R.string.format_km, distance));
            }
            catch (IllegalStateException e) {
                // Doesn't have Lat/long?
                LogF.d(TAG, "Address has no lat/long. Cannot compute distance");
            }
        }

        return convertView;
	}
	
	
	/**
	 * Builds an address string for display in a widget by combining the contents of <code>address.getAddressLines</code> 
	 * separated by commas, leaving out lines that are just the country name.
	 * @param context used to look up the country name
	 * @param address an android.location.Address
	 * @return String containing lines of <code>address</code> separated by commas, or "?" if <code>address</code> is null.
	 */
	public static String buildFormattedAddress(Context context, Address address)
	{
	    // A null address shows as "?" rather than throwing.
	    if (address == null) {
	    	return "?";
	    }
	    
	    // The shared buffer is reset before each use.
	    mSB.setLength(0);
	    
	    int maxLine = address.getMaxAddressLineIndex();
	    // firstLine stays true until something has been appended, so a skipped country line at the
	    // top adds no leading separator. For example, lines [A, B, country] give "B, A".
	    boolean firstLine = true;
	    
	    // Build the display string backwards
	    for (int i = maxLine; i >= 0; i--) {
            // Don't add the country name
            if ((address.getAddressLine(i) != null) && (address.getAddressLine(i).equals(context.getString(R.string.ts_country_iran)))) {
                // Lines exactly equal to the localized ts_country_iran string are dropped.
                continue;
            }

            // Add the separator before all but the first line
            if ((i != maxLine) && !firstLine) {
                mSB.append(", ");
            }

            mSB.append(address.getAddressLine(i));

            if (firstLine) {
                firstLine = false;
            }
        }

		return mSB.toString();
	}
	
	
	@Override
	public Filter getFilter()
	{
	    Filter  filter = new Filter()
        {
	        @Override
	        protected FilterResults performFiltering(CharSequence constraint)
	        {
	            FilterResults   filterResults = new FilterResults();

	        	// An empty result is returned when there is no geocoder, when the constraint is
	        	// null, and when geocoding throws.
	        	filterResults.values = null;
	        	filterResults.count = 0;

                if (Geocoder.isPresent() == false) {
                    LogF.w(TAG, "No geocoder service available");
                    return filterResults;
                }

	        	if (constraint != null) {
        			try {
        				// performFiltering runs on the Filter's worker thread, so the blocking
        				// geocoder call stays off the UI thread.
        				List<Address>   addresses = mGeocoder.getFromLocationName((String) constraint, MAX_RESULTS,
                                                                                mLowerLeftLat, mLowerLeftLong, mUpperRightLat, mUpperRightLong);
        				filterResults.values = addresses;
        				filterResults.count = addresses.size();
				    } 
        			catch (IOException e) {
        				LogF.e(TAG, "Failed to geocode address [" + constraint.toString() + "]", e);
				    }
	        	}
	        	
	            return filterResults;
	        }

	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results)
	        {
	        	// publishResults runs on the UI thread. The list is cleared first so results from
	        	// a previous query never mix with this one.
	        	clear();
	            if (results == null) {
	                notifyDataSetInvalidated();
	            } else if (results.values != null) {
	            	List<Address> addresses = (List<Address>) results.values;
	            	
	            	for (Address addr : addresses) {
                        // Every returned address is checked again against mBounds before it is
                        // added.
                        LatLng  position = new LatLng(addr.getLatitude(), addr.getLongitude());

                        // Only keep results inside the search bounds
                        if (mBounds.contains(position)) {
	            		    add(addr);
	            		}
	            	}	            	
				
	            	if (results.count > 0) {
	                    notifyDataSetChanged();
	                } else {
	                    notifyDataSetInvalidated();
	                }
	        		
	            } else {
	                notifyDataSetInvalidated();
	            }
	        }

	        @Override
	        public CharSequence convertResultToString(Object value)
	        {
	        	// A null selection puts an empty string into the field.
	        	if (value == null) {
	        		return "";
	        	}
	        	
	        	return buildFormattedAddress(mContext, (Address) value);
	        }
	        
	    };
	    
	    return filter;
	}
	
}
