package com.velrerix.wfm.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;

/**
 * Takes a String value as input and then provides a set of possible matching businesses based on name or phone
 */
public class BusinessSearchAdaptor extends ArrayAdapter<Business> implements Filterable {
    private static final String TAG = "BusinessSearchAdaptor";

    static class ViewHolder {
        public TextView headline;
        public TextView line1;
        public TextView line2;
    }

    private ArrayList<Business> mBusinesses;
    private int viewResourceId;
    private LayoutInflater mInflater;

    /**
     * @param context a valid Android context. Need this so the LayoutInflater can create the row view
     * @param textViewResourceId layout used for each result row
     * @param businesses the initial set of businesses that will be filtered
     */
    public BusinessSearchAdaptor(Context context, int textViewResourceId, ArrayList<Business> businesses) {
        // The superclass gets its own copy as its backing list, so clear() and addAll() in
        // publishResults change only the suggestions, never the caller's list.
        super(context, textViewResourceId, new ArrayList<Business>(businesses));
        mInflater = LayoutInflater.from(context);
        mBusinesses = new ArrayList<Business>(businesses.size());
        // A private copy of the initial set, so every search runs against all businesses even
        // after the shown list was cleared.
        mBusinesses.addAll(businesses);
        viewResourceId = textViewResourceId;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder saves repeated findViewById calls on recycled rows.
        if (convertView == null) {
            // New view
            convertView = mInflater.inflate(viewResourceId, parent, false);
            holder = new ViewHolder();
            holder.headline = (TextView) convertView.findViewById(R.id.vSearchResult_Headline);
            holder.line1 = (TextView) convertView.findViewById(R.id.vSearchResult_Line1);
            holder.line2 = (TextView) convertView.findViewById(R.id.vSearchResult_Line2);
            convertView.setTag(holder);
        } else {
            // Reuse convertView instead of inflating a new layout
            holder = (ViewHolder) convertView.getTag();
        }

        Business business = getItem(position);
        // A null item leaves a recycled row showing its previous text.
        if (business != null) {
            holder.headline.setText(business.getName());
            holder.line1.setText(business.getAddress());
            holder.line2.setText(business.getPhone());
        }

        return convertView;
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }


    private Filter mFilter = new Filter() {

        @Override
        public String convertResultToString(Object resultValue) {
            // Allow it to be sent out of this Filter object
            if (resultValue == null) {
                return "";
            }

            // Name, then a space and the phone if present. For example "Bakery" with "12345" gives
            // "Bakery 12345", and with no phone just "Bakery".
            Business business = (Business) resultValue;
            StringBuilder sb = new StringBuilder();
            sb.append(business.getName());
            if (business.getPhone() != null) {
                sb.append(' ').append(business.getPhone());
            }
            return sb.toString();
        }


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // performFiltering runs on a worker thread, while publishResults runs on the UI
            // thread.
            LogF.d(TAG, "performFiltering: # businesses = " + mBusinesses.size() + " search value " + constraint);
            FilterResults filterResults = new FilterResults();
            filterResults.values = null;
            filterResults.count = 0;

            if (constraint != null) {
                ArrayList<Business> foundItems = new ArrayList<Business>();
                for (Business item : mBusinesses) {
                    boolean isFound = false;
                    // Search for string ANYWHERE within name
                    if (item.getName() != null && item.getName().contains(constraint.toString())) {
                        foundItems.add(item);
                        isFound = true;
                    }
                    // Also search for string ANYWHERE in phone if still not found
                    if (item.getPhone() != null && !isFound && item.getPhone().contains(constraint.toString())) {
                        foundItems.add(item);
                    }
                }

                filterResults.values = foundItems;
                filterResults.count = foundItems.size();
            }


            LogF.d(TAG, "Found " + filterResults.count + " suggestions ");
            return filterResults;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clear the stale results and update with the fresh ones
            clear();
            // A null constraint restores the full copied set instead of filtering.
            if (constraint == null) {
                addAll(mBusinesses);
            } else if (results == null || results.count == 0 || results.values == null) {
                // No businesses match the constraint, so the list stays empty
            } else {
                ArrayList<Business> newItems = (ArrayList<Business>) results.values;
                addAll(newItems);
            }

            // Notified even when empty, so the dropdown drops rows that no longer match.
            notifyDataSetChanged();
        }
    };
}
