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

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.util.List;

/**
 * Takes a String value as input and then provides a set of possible address matches for that value
 */
public class AddressAdaptor extends ArrayAdapter<Address> implements Filterable {
    /**
     * Caps how many matches one geocoder lookup may return, and so how many rows the dropdown can
     * show.
     */
    private static final int MAX_RESULTS = 5; // Limit number of geocoder results
    private static final String TAG = "AddressAdaptor";

    private LayoutInflater mInflater;
    private Geocoder mGeocoder;
    /**
     * One builder shared by every instance and the static formatter. Each constructor replaces it,
     * and buildFormattedAddress clears it before use.
     */
    private static StringBuilder mSB;

    /**
     * getView inflates its own row layout, so layoutResourceId only reaches the superclass.
     */
    public AddressAdaptor(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        mInflater = LayoutInflater.from(context);
        mGeocoder = new Geocoder(context);
        mSB = new StringBuilder();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = null;

        // A recycled row is always the TextView inflated below, so the cast holds.
        if (convertView != null) {
            view = (TextView) convertView;
        } else {
            // Inflate a new layout in the ListView
            view = (TextView) mInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }

        view.setText(buildFormattedAddress(getItem(position)));

        return view;
    }


    /**
     * Work out and build a suitably formatted string from the address object
     *
     * @param address
     * @return a formatted String
     */
    public static String buildFormattedAddress(Address address) {
        // This is the highest line index, not a count: -1 means no lines, 0 means one line.
        final int lineCount = address.getMaxAddressLineIndex();
        // An address with no lines still gets a visible row instead of blank text.
        if (lineCount == -1) {
            return "?";
        }

        // Efficiently build up a string from the available address components
        mSB.setLength(0);
        if (lineCount == 0) {
            // Only one line so can just use that
            mSB.append(address.getAddressLine(0));
        } else {
            // Have to concatenate components and separate with a comma
            for (int i=0; i<=lineCount; i++) {
                if (i > 0) {
                    mSB.append(", ");
                }
                mSB.append(address.getAddressLine(i)) ;
            }
        }

        return mSB.toString();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                filterResults.values = null;
                filterResults.count = 0;

                // Without a geocoder backend the result stays empty with count 0, which
                // publishResults turns into an invalidated list.
                if (!Geocoder.isPresent()) {
                    LogF.w(TAG, "No geocoder service available");
                    return filterResults;
                }

                try {
                    // performFiltering runs on a worker thread, so the blocking geocoder call is
                    // kept off the UI thread. A null constraint gives an empty result.
                    if (constraint != null) {
                        List<Address> values = mGeocoder.getFromLocationName((String) constraint, MAX_RESULTS);

                        filterResults.values = values;
                        filterResults.count = values.size();
                    }

                } catch (IOException e) {
                    // getFromLocationName throws these if there was a backend or network problem
                    LogF.e(TAG, "Failed to geocode address [" + constraint.toString() + "]", e);
                }

                return filterResults;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Clear the stale results and update with the fresh ones
                clear();

                if (results == null) {
                    // This data previously retrieved is no longer valid based on criteria changing (e.g. NW -> N)
                    notifyDataSetInvalidated();
                    return;
                }

                if (results.values != null) {
                    List<Address> addresses = (List<Address>) results.values;
                    addAll(addresses);
                }

                // A count of 0 invalidates the data so the dropdown stops showing rows.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }


            // This is the text placed in the field when a row is picked. It uses the same format
            // as the row itself.
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Allow it to be sent out of this Filter object
                if (resultValue == null) {
                    return "";
                }

                return buildFormattedAddress((Address) resultValue);
            }
        };
    }

}
