/*
 * Fills the navigation drawer's ListView with one row per NavigationItem. Most rows are plain text
 * with an icon; at position 0, while a customer is signed in, the row is a header showing that
 * customer's name, photo and points. getItemViewType picks the row kind, and getViewTypeCount lets
 * the ListView keep a separate recycle pool for each kind. getView inflates a view with a matching
 * holder only when none is recycled, then refreshes its contents. Row text and type come from
 * mItems, but the row count comes from ArrayAdapter's own copy, so updateItems must be used to
 * change both together.
 */
package com.quatavel.app.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quatavel.app.application.QuataVelApp;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdaptor extends ArrayAdapter<NavigationItem>
{
	final private static String TAG = "NavigationAdaptor";

    /**
     * Read by position in getView, so it must hold the same items, in the same order, as the
     * superclass copy that sets the row count.
     */
    private List<NavigationItem> mItems;
    private final Context mContext;
    /**
     * Volley image loader from the shared singleton, used to fetch the header's customer photo.
     */
    private ImageLoader mImageLoader;

    /**
     * Row kinds returned by getItemViewType; ListView requires them to stay within 0 to
     * getViewTypeCount() - 1.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM = 1;

    /**
     * Holder for an item row, whose inflated layout root is itself the TextView.
     */
    static class ViewHolder
	{
        public TextView tv;
    }

    /**
     * Holder for the header row's name, points and photo views, looked up once when the header is
     * inflated.
     */
    static class ViewUserHolder
    {
	    private TextView name;
	    private TextView points;
	    private NetworkImageView photo;
    }


	public NavigationAdaptor (Context context, List<NavigationItem> items)
	{
		// The superclass counts its own copy, so its clear() does not empty the caller's list.
		super(context, R.layout.nav_drawer_item, new ArrayList<>(items));
		mContext = context;
		mItems = items;
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
    }


    /**
     * Swaps the list that getView reads types and text from, and refills the superclass's copy,
     * which ArrayAdapter counts, with the same items (this notifies the ListView).
     */
    public void updateItems (List<NavigationItem> items)
    {
        mItems = items;
        clear();
        addAll(items);
    }


	@Override
    public View getView (int position, View convertView, ViewGroup parent)
	{
        int type = getItemViewType(position);

		// Inflate only when nothing is recycled; the ListView hands back a view of the same type,
		// so the tag cast below matches the holder stored here.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (type)
            {
                // Any type other than TYPE_HEADER is built as an item row.
                default:
                case TYPE_ITEM:
                    // Create new view for nav item.
                    convertView = inflater.inflate(R.layout.nav_drawer_item, parent, false);
                    ViewHolder viewHolder = new ViewHolder();
                    // The item layout's root is used directly as the TextView, so this cast fails
                    // if that layout ever gets a wrapping view.
                    viewHolder.tv = (TextView)convertView;
                    convertView.setTag(viewHolder);
                    break;
                case TYPE_HEADER:
                    // Create new view for user header.
	                convertView = inflater.inflate(R.layout.nav_drawer_user_header, parent, false);
	                ViewUserHolder viewUserHolder = new ViewUserHolder();
	                viewUserHolder.name = convertView.findViewById(R.id.vCustomerNameTV);
	                viewUserHolder.points = convertView.findViewById(R.id.vCustomerPointsTV);
	                viewUserHolder.photo = convertView.findViewById(R.id.vCustomerPhotoIV);
	                convertView.setTag(viewUserHolder);
                    break;
            }
		}

        // Update view contents.

		switch (type)
        {
            default:
            case TYPE_ITEM:
	            ViewHolder holder = (ViewHolder)convertView.getTag();

                // See if we have a drawable on the right of the text.
                boolean isSelected = (holder.tv.getCompoundDrawables()[2] != null);

	            // The launcher icon is the fallback for types with no case below, such as
	            // USER_HEADING when position 0 is drawn as a plain row because no customer is
	            // signed in.
	            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.mipmap.ic_launcher, mContext.getTheme());
                NavigationEnum navEnum = mItems.get(position).getType();
                switch (navEnum)
                {
                    case NEW_ACCOUNT:
	                    drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_action_star_10_black, mContext.getTheme());
                        break;
                    case SIGN_IN:
	                    drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_action_import_black, mContext.getTheme());
                        break;
                    case MY_ACCOUNT:
	                    drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_action_user_black, mContext.getTheme());
                        break;
                    case MY_ORDERS:
	                    drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_action_document_black, mContext.getTheme());
                        break;
                    case SIGN_OUT:
                        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_action_exit_black, mContext.getTheme());
                        break;
                    case SUPPORT:
                        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_action_help_black, mContext.getTheme());
                        break;
                    case INVITE:
                        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_action_share_black, mContext.getTheme());
                        break;
                    case SETTINGS:
	                    drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_action_gear_black, mContext.getTheme());
                        break;
                    case ABOUT:
	                    drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_action_info_black, mContext.getTheme());
                        break;
                }

                // Index 2 of getCompoundDrawables is the right-hand drawable; a recycled row
                // already showing an icon there gets the new icon on the right, and every other
                // row gets it on the left.
                if (isSelected)
                {
                    // Keep drawable on right.
                    holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
                else
                {
                    holder.tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
				holder.tv.setText(mItems.get(position).getText());
                break;

            case TYPE_HEADER:
	            // The header shows the signed-in customer from the app, not the item's own text.
	            ViewUserHolder holder2 = (ViewUserHolder)convertView.getTag();
                Customer customer = QuataVelApp.getSignedInCustomer();
                // The customer is read again here, so it can be null even though getItemViewType
                // chose the header; the row is then blanked and shows the default user icon.
                if (customer == null)
                {
                    LogF.w(TAG, "Cannot find customer record! Is customer signed in?");
                    holder2.name.setText(null);
                    holder2.points.setText(null);
	                // A null URL together with a default resource makes NetworkImageView show that
	                // default image.
	                holder2.photo.setDefaultImageResId(R.drawable.ic_action_user_black);
                    holder2.photo.setImageUrl(null, mImageLoader);
                }
                else
                {
                    // The name is "First Last" when both parts exist and the first name alone when
                    // only it exists; if the first name is null the TextView keeps its previous
                    // text.
                    if ((customer.getFirstName() != null) && (customer.getLastName() != null))
                    {
                        holder2.name.setText(customer.getFirstName() + ' ' + customer.getLastName());
                    }
                    else if (customer.getFirstName() != null)
                    {
                        holder2.name.setText(customer.getFirstName());
                    }
                    if (customer.getImagePath() != null)
                    {
                        holder2.photo.setImageUrl(customer.getImagePath(), mImageLoader);
                        holder2.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    else
                    {
	                    holder2.photo.setDefaultImageResId(R.drawable.ic_action_user_black);
                        holder2.photo.setImageUrl(null, mImageLoader);
                    }
	                // The points balance is formatted into the ts_points_balance string resource.
	                holder2.points.setText(mContext.getString(R.string.ts_points_balance, customer.getPointsBalance()));
                }
                break;
        }

        return convertView;
	}


    @Override
    public int getItemViewType (int position)
    {
        // The header appears only at position 0 and only while a customer is signed in; otherwise
        // position 0 is an ordinary item row.
        if ((position == 0) && (QuataVelApp.getSignedInCustomer() != null))
        {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }


    @Override
    public int getViewTypeCount ()
    {
        // TYPE_HEADER and TYPE_ITEM, whatever the size of the list.
        return 2;
    }
}
