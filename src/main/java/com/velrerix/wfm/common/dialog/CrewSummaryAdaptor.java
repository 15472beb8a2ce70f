/*
 * Binds a list of Crew entries to summary rows in a list view. getView inflates a row only when no
 * recycled view is supplied, and stores its child views in a ViewHolder kept as the view tag. On
 * every call it refills the photo, a state icon, the row background and six text slots. The photo
 * URL is built from the server image base URL and the crew's image path. The names and formatted
 * values for the text slots come from the application's config manager for the crew summary
 * layout. One image loader, fetched in the constructor, serves every row.
 */
package com.velrerix.wfm.common.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.config.ConfigLayoutTypeEnum;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.CrewStateEnum;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

public class CrewSummaryAdaptor extends ArrayAdapter<Crew> {
	private final Context mContext;
	/**
	 * This is the same list handed to the superclass, and getView reads each row from it by
	 * position, so it must remain the list the adapter was built with.
	 */
	private final List<Crew> mItems;
	/**
	 * The shared image loader from the Volley singleton is passed to every NetworkImageView, so
	 * all photo requests go through one loader and its cache.
	 */
	private ImageLoader mImageLoader;
	private boolean mShowDivider;

	public CrewSummaryAdaptor(Context context, List<Crew> caseList) {
		super(context, R.layout.crew_summary_item, caseList);
		this.mContext = context;
		this.mItems = caseList;
		mImageLoader = VolleySingleton.getInstance().getImageLoader();
		mShowDivider = true;  //Ensure the divider is showing by default.
	}
	
	/**
	 * The flag is read only when a row is first inflated, so set it before the list is shown; rows
	 * already created keep the divider state they were built with.
	 */
	public void setShowDivider(boolean showDivider) {
		mShowDivider = showDivider;
	}

	/**
	 * Holds the child views of one inflated row so that a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		public NetworkImageView photo;
		public TextView headline;
		public TextView line1;
		public TextView line2;
		public TextView line3;
		public TextView line4;
		public TextView line5;
		public ImageView stateicon;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// reuse views
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// hold pointers to every item for performance
			convertView = inflater.inflate(R.layout.crew_summary_item, null,
					true);
			holder = new ViewHolder();
			holder.photo = (NetworkImageView) convertView
					.findViewById(R.id.vCrewSummaryItem_Image);
			holder.headline = (TextView) convertView
					.findViewById(R.id.vCrewSummaryItem_Headline);
			holder.line1 = (TextView) convertView
					.findViewById(R.id.vCrewSummaryItem_Line1);
			holder.line2 = (TextView) convertView
					.findViewById(R.id.vCrewSummaryItem_Line2);
			holder.line3 = (TextView) convertView
					.findViewById(R.id.vCrewSummaryItem_Line3);
			holder.line4 = (TextView) convertView
					.findViewById(R.id.vCrewSummaryItem_Line4);
			holder.line5 = (TextView) convertView
					.findViewById(R.id.vCrewSummaryItem_Line5);
			holder.stateicon = (ImageView) convertView
					.findViewById(R.id.vCrewSummaryItem_StateIcon);
			
			final View vDivider = (View) convertView
					.findViewById(R.id.vCrewSummaryItem_Divider);
			// Visibility is applied here only, at inflation time, and never on the reuse path.
			if (mShowDivider)
				vDivider.setVisibility(View.VISIBLE);
			else
				vDivider.setVisibility(View.GONE);
			
			// associate holder with view
			convertView.setTag(holder);
		} else { // view already defined, retrieve view holder
			holder = (ViewHolder) convertView.getTag();
		}

		// If the Crew has an ImagePath then it exists on the server so go
		// ahead and attempt to
		// load the image into the Image View
		if (mItems.get(position).getImagePath() != null) {

			// The final URL is the base string and the image path joined with no separator added.
			String imageurl = RestClient.getInstance(mContext)
					.getImageBaseUrl();
			holder.photo.setImageUrl(
					imageurl + mItems.get(position).getImagePath(),
					mImageLoader);
			holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			holder.photo
					.setDefaultImageResId(R.drawable.ic_action_user_silhouette_holo_light);
			// A null URL makes the NetworkImageView drop any request left over from a recycled row
			// and show the default image set just above, which is why the default must be set
			// first.
			holder.photo.setImageUrl(null, mImageLoader);

		}

		// This cast requires the row layout's root to be a RelativeLayout; any other root throws
		// ClassCastException.
		RelativeLayout rl = (RelativeLayout) convertView;
		// The background is reset before the state switch so a recycled row does not keep the
		// colour of its previous crew. AVAILABLE and unmatched states leave this default in place.
		rl.setBackgroundResource(R.color.textbackground);

		// update state icon
		CrewStateEnum stateEnum = mItems.get(position).getStateEnum();
		// NONE and UNAVAILABLE share the cancel icon but get light gray and gray backgrounds.
		// TRAVEL and WORKING both use light green, and EMERGENCY uses light red.
		switch (stateEnum) {
		case NONE:
			holder.stateicon
					.setImageResource(R.drawable.ic_action_cancel_holo_light);
			rl.setBackgroundResource(R.color.light_gray);
			break;
		case AVAILABLE:
			holder.stateicon.setImageResource(R.drawable.ic_action_user_holo_light);
			break;
		case TRAVEL:
			holder.stateicon.setImageResource(R.drawable.ic_action_car_holo_light);
			rl.setBackgroundResource(R.color.light_green);
			break;
		case WORKING:
			holder.stateicon
					.setImageResource(R.drawable.ic_action_process_start_holo_light);
			rl.setBackgroundResource(R.color.light_green);
			break;
		case UNAVAILABLE:
			holder.stateicon
					.setImageResource(R.drawable.ic_action_cancel_holo_light);
			rl.setBackgroundResource(R.color.gray);
			break;
		case EMERGENCY:
			holder.stateicon
					.setImageResource(R.drawable.ic_action_warning_holo_dark);
			rl.setBackgroundResource(R.color.light_red);
			break;
		default:
			holder.stateicon
					.setImageResource(R.drawable.ic_launcher_tetra);
			}
		
		// Slot 0 fills the headline and slots 1 to 5 fill line1 to line5. Each slot gets the
		// field's internal name and this crew's formatted value from the config manager, and
		// formatSummaryField renders them into the TextView. Every slot is refilled on each call,
		// which overwrites any text left by a recycled row.
		final String displayHeadlineKey = BaseApp.getConfigManager().getCrewFieldInternalName(mContext, ConfigLayoutTypeEnum.CREW_SUMMARY, 0);
		final String displayHeadlineValue = BaseApp.getConfigManager().getFormattedFieldValue(mContext, ConfigLayoutTypeEnum.CREW_SUMMARY, mItems.get(position), 0);
		BaseApp.getConfigManager().formatSummaryField(mContext, holder.headline, displayHeadlineKey, displayHeadlineValue);
		
		final String displayFieldKey1 = BaseApp.getConfigManager().getCrewFieldInternalName(mContext, ConfigLayoutTypeEnum.CREW_SUMMARY, 1);
		final String displayFieldValue1 = BaseApp.getConfigManager().getFormattedFieldValue(mContext, ConfigLayoutTypeEnum.CREW_SUMMARY, mItems.get(position), 1);
		BaseApp.getConfigManager().formatSummaryField(mContext, holder.line1, displayFieldKey1, displayFieldValue1);		
		
		final String displayFieldKey2 = BaseApp.getConfigManager().getCrewFieldInternalName(mContext, ConfigLayoutTypeEnum.CREW_SUMMARY, 2);
		final String displayFieldValue2 = BaseApp.getConfigManager().getFormattedFieldValue(mContext, ConfigLayoutTypeEnum.CREW_SUMMARY, mItems.get(position), 2);
		BaseApp.getConfigManager().formatSummaryField(mContext, holder.line2, displayFieldKey2, displayFieldValue2);
		
		final String displayFieldKey3 = BaseApp.getConfigManager().getCrewFieldInternalName(mContext, ConfigLayoutTypeEnum.CREW_SUMMARY, 3);
		final String displayFieldValue3 = BaseApp.getConfigManager().getFormattedFieldValue(mContext, ConfigLayoutTypeEnum.CREW_SUMMARY, mItems.get(position), 3);
		BaseApp.getConfigManager().formatSummaryField(mContext, holder.line3, displayFieldKey3, displayFieldValue3);
		
		final String displayFieldKey4 = BaseApp.getConfigManager().getCrewFieldInternalName(mContext, ConfigLayoutTypeEnum.CREW_SUMMARY, 4);
		final String displayFieldValue4 = BaseApp.getConfigManager().getFormattedFieldValue(mContext, ConfigLayoutTypeEnum.CREW_SUMMARY, mItems.get(position), 4);
		BaseApp.getConfigManager().formatSummaryField(mContext, holder.line4, displayFieldKey4, displayFieldValue4);
		
		final String displayFieldKey5 = BaseApp.getConfigManager().getCrewFieldInternalName(mContext, ConfigLayoutTypeEnum.CREW_SUMMARY, 5);
		final String displayFieldValue5 = BaseApp.getConfigManager().getFormattedFieldValue(mContext, ConfigLayoutTypeEnum.CREW_SUMMARY, mItems.get(position), 5);
		BaseApp.getConfigManager().formatSummaryField(mContext, holder.line5, displayFieldKey5, displayFieldValue5);
		
		// Returns the recycled or newly inflated row, now holding the data for this position.
		return convertView;
	}
}
