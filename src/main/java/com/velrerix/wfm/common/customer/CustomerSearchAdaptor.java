package com.velrerix.wfm.common.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The CustomerSearchAdaptor is an adaptor that filters customers by name
 * or phone for auto-complete searching.
 */
public class CustomerSearchAdaptor extends ArrayAdapter<Customer>  implements Filterable
{
    private static final String TAG = "CustomerSearchAdaptor";
    private LayoutInflater mInflater;

    /**
     * We need to track the list of items and do filtering against the full list.
     * This arraylist of customer entities gives us that and is the thing that is filtered
     * on intially. We do this because the adaptor's list can be cleared out at some point
     * in the filtering and we need full list access.
     */
    private ArrayList<Customer> mCustomers;
    private int viewResourceId;

    /**
     * The adaptor works on its own copy of items, so clear() and addAll() in publishResults change
     * only the suggestions, never the caller's list. mCustomers is a separate copy that filtering
     * reads from.
     */
    public CustomerSearchAdaptor(Context context, int viewResourceid, ArrayList<Customer> items)
    {
        super(context, viewResourceid, new ArrayList<>(items));
        this.mInflater = LayoutInflater.from(context);
        mCustomers = new ArrayList<>(items.size());
        mCustomers.addAll(items);
        viewResourceId = viewResourceid;

    }

    /**
     * The given list is used as the filter source itself, not as a copy.
     */
    public void setList(ArrayList<Customer> list){
        mCustomers = list;
    }

    static class ViewHolder {
        public TextView headline;
        public TextView line1;
        public TextView line2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // check if the view already exists
        // if so, no need to inflate and findViewById again!
        if (convertView == null) {

            // Inflate the view since it does not exist
            convertView = mInflater.inflate(viewResourceId, parent, false);

            // Initialize and create the holder item
            holder = new ViewHolder();
            holder.headline = (TextView) convertView.findViewById(R.id.vSearchResult_Headline);
            holder.line1 = (TextView) convertView.findViewById(R.id.vSearchResult_Line1);
            holder.line2 = (TextView) convertView.findViewById(R.id.vSearchResult_Line2);

            // Store the holder with the view.
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        Customer item = getItem(position);

        if(item != null) {
            StringBuilder fullNameBuilder = new StringBuilder();

            // Builds "First Last", e.g. "Ann" and "Lee" give "Ann Lee". With only a first name, a
            // trailing space is left.
            if(item.getFirstName() != null) {
                fullNameBuilder.append(item.getFirstName());
                fullNameBuilder.append(' ');
            }
            if(item.getLastName() != null)fullNameBuilder.append(item.getLastName());

            String fullName = fullNameBuilder.toString();
            holder.headline.setText(fullName);
            holder.line1.setText(item.getAddress());
            holder.line2.setText(item.getPhone());
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private Filter mFilter = new Filter() {

        /**
         * Override and provide a more detailed String representation of a customer
         * with its name and phone
         * @param resultValue
         * @return
         */
        @Override
        public String convertResultToString(Object resultValue) {

            // This is the text placed in the search field when a suggestion is picked. For
            // example, "Ann", "Lee" and "0123" give "Ann Lee 0123".
            if(resultValue == null)return "";
            Customer customer = (Customer)resultValue;
            String toString = "";
            StringBuilder builder = new StringBuilder();;
            if(customer.getFirstName() != null){
                builder.append(customer.getFirstName());
                builder.append(' ');
            }
            if(customer.getLastName() != null){
                builder.append(customer.getLastName());
            }
            if(customer.getPhone() != null){
                builder.append(' ');
                builder.append(customer.getPhone());
            }
            toString = builder.toString();
            return toString;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Filter runs this method on a worker thread, so mCustomers is read off the UI thread.
            LogF.d(TAG, "performFiltering: # customers = " + mCustomers.size() +
                    " search value " + constraint);

            FilterResults filterResults = new FilterResults();
            // A null constraint leaves a count of 0 and null values. publishResults then restores
            // the full list.
            filterResults.values = null;
            filterResults.count = 0;
            if (constraint != null) {

                ArrayList<Customer> suggestions = new ArrayList<Customer>();
                // Match the search text literally anywhere in the field
                final String filterPattern = ".*" + Pattern.quote(constraint.toString()) + ".*";

                for (Customer customer : mCustomers) {
                    // Set only by a first-name match, and then the last-name and phone checks are
                    // skipped for this customer.
                    boolean matchedName = false;

                    if(customer.getFirstName() != null) {
                        if (customer.getFirstName().matches(filterPattern)) {
                            suggestions.add(customer);
                            matchedName = true;
                        }
                    }

                    if(customer.getLastName() != null) {
                        if ((customer.getLastName() != null) && (matchedName == false)){
                            if (customer.getLastName().matches(filterPattern)) {
                                suggestions.add(customer);
                            }
                        }
                    }

                    if(customer.getPhone() != null) {
                        if ((customer.getPhone() != null) && (matchedName == false)) {
                            if (customer.getPhone().matches(filterPattern)) {
                                suggestions.add(customer);
                            }
                        }
                    }
                }

                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }

            LogF.d(TAG, "Found " + filterResults.count + " suggestions ");
            return filterResults;
        }

        /**
         * publishResults(): Set the list of suggested values as the default list for the adaptor. If
         * none, then empty the list.
         *
         * @param charSequence The search string.
         * @param results The list of values that provide as suggestions
         */
        @Override
        protected void publishResults(CharSequence charSequence,
                FilterResults results)
        {
            // Clearing first means a search with no matches leaves the list empty, while a null
            // search string refills it with every customer.
            clear();

            if(charSequence == null){
                // Search string null, add the default items base customer list
                addAll(mCustomers);
            }
            else if((results == null) || (results.count == 0) || (results.values == null)){
                // no results or count 0, leave the list empty
            }
            else
            {
                // The values object is always the ArrayList built in performFiltering.
                ArrayList<Customer> list = (ArrayList<Customer>) results.values;
                addAll(list);
            }
            // Notifies the view once, after both the clear and the refill.
            notifyDataSetChanged();
        }
    };

}
