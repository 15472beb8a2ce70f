package com.velrerix.wfm.common.attachments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.AttachmentTypeEnum;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

//===========================================================================================================
/** Displays a summary of attached files with options to comment on or delete each one **/
//===========================================================================================================

public class AttachmentsSummaryEditorAdaptor extends ArrayAdapter<AttachmentData> {

	private final Context mContext;
	private final List<AttachmentData> mItems;
	private ImageLoader mImageLoader;
	private AttachmentsSummaryAdaptorListener mCallback;						// backwards call hooked to fragment calling this adaptor
	
	//---------------------------------------------------------------------------------------------------------------
	// interface to redirect a widget event to the fragment or activity using this adaptor
	//---------------------------------------------------------------------------------------------------------------	
	
	public interface AttachmentsSummaryAdaptorListener {
		/**
		 * fileName is the item's getFileName value, which can be null.
		 */
		public void deleteAttachment( String fileName );					// delete attachment
		public void addAttachmentComment( String fileName );				// edit attached file comments 
	}

	//---------------------------------------------------------------------------------------------------------------
	// cache fields in a ViewHolder to make recycling quick in the listview getView method
	//---------------------------------------------------------------------------------------------------------------
	
	static class ViewHolder {
		public NetworkImageView thumbnail;
		public ProgressBar progressBar;
		public TextView heading;
		public TextView line1;
		public TextView line2;
		public ImageView comment;
		public ImageView delete;
	}

	//---------------------------------------------------------------------------------------------------------------
	/** Constructor
	 */
	//---------------------------------------------------------------------------------------------------------------

	public AttachmentsSummaryEditorAdaptor( Context context, AttachmentsSummaryAdaptorListener callback, List<AttachmentData> objects) {	
		
		super( context, R.layout.attachments_summary_item, objects );
		this.mContext = context;
		// This is the same list handed to the superclass, so positions here match the adapter's
		// count.
		this.mItems = objects;
		this.mCallback = callback;
		this.mImageLoader = VolleySingleton.getInstance().getImageLoader();
		
	}

	//---------------------------------------------------------------------------------------------------------------
	/** Overridden super method used by ListView
	 **/
	//---------------------------------------------------------------------------------------------------------------

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if( rowView == null ) {
			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			// Inflating with the parent but without attaching lets the row use the ListView's
			// layout params. ListView adds the row itself, and attaching it here would throw.
			rowView = inflater.inflate( R.layout.attachments_summary_item, parent, false);

			// configure view holder for best performance
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.thumbnail = (NetworkImageView) rowView.findViewById( R.id.vAttachmentsSummaryItem_Photo );
			viewHolder.progressBar = ( ProgressBar ) rowView.findViewById( R.id.vAttachmentsSummaryItem_PB );
			viewHolder.heading = (TextView) rowView.findViewById( R.id.vAttachmentsSummaryItem_Heading );
			viewHolder.line1 = (TextView) rowView.findViewById( R.id.vAttachmentsSummaryItem_Line1 );
			viewHolder.line2 = (TextView) rowView.findViewById( R.id.vAttachmentsSummaryItem_Line2 );
			viewHolder.comment = (ImageView) rowView.findViewById(R.id. vAttachmentsAddComment );
			viewHolder.delete = (ImageView) rowView.findViewById( R.id.vAttachmentsDelete );
			rowView.setTag( viewHolder );

		}

		// Every row this adapter inflates gets a ViewHolder tag, so a recycled convertView always
		// carries one.
		ViewHolder holder = ( ViewHolder ) rowView.getTag();

		// indicate download / queued / wip with progress bar
		if( mItems.get( position ).isQueued() ) {	
			holder.progressBar.setVisibility( View.VISIBLE );
		
		} else {
			// Rows are recycled, so every field must be set on every call. Otherwise a row keeps
			// the spinner, text or image of the item it showed before.
			holder.progressBar.setVisibility( View.GONE );
		}
		
		// build list item display
	
		if ( mItems.get( position ).getFileType() == AttachmentTypeEnum.PHOTO ) {
			
			// use volley to load image - allows smooth scrolling with just placeholder image for images not already in cache
			String strUrl = RestClient.getInstance( mContext ).formatAttachmentDownloadURL( mItems.get( position ).getFolder(), mItems.get( position ).getFileName() );
			holder.thumbnail.setImageUrl( strUrl, mImageLoader );		
			// A zero default clears the document icon that a recycled row may still hold from a
			// non-photo item. The row then shows no placeholder until Volley delivers the image.
			holder.thumbnail.setDefaultImageResId( 0 );
			holder.thumbnail.setScaleType( ImageView.ScaleType.CENTER_CROP );
			
		 } else {
			 // Non-photo items show a fixed document icon, centred without scaling.
			 holder.thumbnail.setDefaultImageResId( R.drawable.ic_action_document_holo_light );			
			 holder.thumbnail.setImageUrl( null, mImageLoader );
			 holder.thumbnail.setScaleType( ImageView.ScaleType.CENTER );		
	 
		}
		
		if( mItems.get( position).getFileName() != null ) {
			holder.heading.setText( mItems.get( position ).getFileName() );
		} else {
			// Setting null clears the text left over from a recycled row.
			holder.heading.setText( null );
		}
		
		if( mItems.get( position ).getFileDate() != null ) {
			// Only a non-null date is formatted. A missing date leaves the line blank.
			String str = DateHelper.localDateTime( mItems.get( position ).getFileDate() );
			holder.line1.setText( str );
		} else {		
			holder.line1.setText( null );
		}
		
		if( mItems.get( position ).getComments() != null ) {
			holder.line2.setText( mItems.get( position ).getComments() );
		} else {
			holder.line2.setText( null );
		}
		

		// if clicked comment, tell fragment to add comment to attachment
		holder.comment.setTag( mItems.get( position ).getFileName() );
		// The file name is kept in the view's tag and read at click time. A recycled row therefore
		// reports the item it shows now, not the one it was built for.
		holder.comment.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View view ) {
				
				String strFileName  = (String) view.getTag();							// get associated filename
				// mCallback is called without a null check, so the constructor must be given a
				// listener.
				mCallback.addAttachmentComment( strFileName );							// call back to calling fragment
	
			}
		});

		// if clicked delete, tell fragment to remove the attachment
		holder.delete.setTag( mItems.get( position ).getFileName() );
		holder.delete.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View view ) {
				
				String strFileName  = ( String ) view.getTag();							// get associated filename
				mCallback.deleteAttachment( strFileName );								// call back to calling fragment

			}
		});

		return rowView;
		
	}
}
