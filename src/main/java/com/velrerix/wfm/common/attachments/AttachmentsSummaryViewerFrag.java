/*
 * Shows a list of attachments passed in as a string under the "AttachmentsData" argument. onCreate
 * parses that string into mItems, and onActivityCreated wraps the list in
 * AttachmentsSummaryViewerAdaptor. Tapping a row that has both a folder and a file name queues a
 * download of the same URL the adaptor uses. The download goes through the system DownloadManager
 * with an Authorization header, so the file lands where another app can open it. The action bar's
 * Up/Home item closes the host activity.
 */
package com.velrerix.wfm.common.attachments;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.AttachmentDataParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of attachments
 */

public class AttachmentsSummaryViewerFrag extends ListFragment {

    public final static int MEDIA_TYPE_IMAGE = 1;
    public final static int MEDIA_TYPE_VIDEO = 2;

    private final String TAG = "AttachmentsSummaryViewerFrag";

    private AttachmentsSummaryViewerAdaptor mAttachmentsSummaryNetworkAdaptor;
    /**
     * Looked up again on each click, so no value is held between clicks.
     */
    private DownloadManager mDownloadManager;
    private List<AttachmentData> mItems;

    public AttachmentsSummaryViewerFrag() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle; without one, getArguments()
        // returns null and this line throws.
        String attachmentsListTempStr = getArguments().getString("AttachmentsData");
        mItems = null;

        if (attachmentsListTempStr != null) {
            AttachmentDataParser parser = new AttachmentDataParser();
            mItems = parser.parse(attachmentsListTempStr);
            LogF.d(TAG, "Found " + mItems.size() + " attachments");
        } else {
            // A missing argument gives an empty list, so the adaptor is never handed null in this
            // case.
            mItems = new ArrayList<>();
            LogF.d(TAG, "Found no attachments");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.attachments_summary_frag, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onOptionsItemSelected receives the Up/Home item.
        setHasOptionsMenu(true);
        // getActivity() serves as the adaptor's Context, and the activity is attached by this
        // callback.
        mAttachmentsSummaryNetworkAdaptor =
                new AttachmentsSummaryViewerAdaptor(getActivity(), mItems);
        setListAdapter(mAttachmentsSummaryNetworkAdaptor);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Retrieve data for clicked row
        AttachmentData clickedItem = (AttachmentData) getListView().getItemAtPosition(position);
        // The download URL is built from folder and file name, so a row missing either one only
        // logs a warning.
        if (clickedItem.getFolder() != null && clickedItem.getFileName() != null) {
            /*
             * Ask the DownloadManager to download the file, so that it can be viewed
             * using a separate viewer app.
             */
            LogF.d(TAG, "Clicked on " + clickedItem.getFolder() + ", filename " + clickedItem.getFileName());
            mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            String downloadUrl = RestClient.getInstance(getActivity()).formatAttachmentDownloadURL(
                    clickedItem.getFolder(), clickedItem.getFileName());
            LogF.d(TAG, "Download URL [" + downloadUrl + "]");
            Uri downloadUri = Uri.parse(downloadUrl);

            //Setting the request information to download the file
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Either Wi-Fi or mobile data may carry the download, but roaming is refused on the
            // next line.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(clickedItem.getFileName());
            request.setDescription(downloadUrl);
            // The system notification appears while the file downloads and stays after it
            // finishes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Add HTTP headers to the request.
            String authHeader = RestClient.getInstance(getActivity()).getBasicAuthentication();
            // DownloadManager makes its own HTTP request, so the credentials RestClient supplies
            // are added here as a header.
            request.addRequestHeader("Authorization", authHeader);

            // Start the file download
            long enqueueID = mDownloadManager.enqueue(request);
            // The returned id is only logged, and no completion broadcast is tracked here.
            LogF.d(TAG, "enqueueID: " + enqueueID);

        } else {
            LogF.w(TAG, "Unhandled type");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Closing the activity takes the user back to the screen that opened it.
                getActivity().finish();
                return true;

            default:
                break;
        }
        // Returning true for every item marks it consumed, including items that are not handled
        // above.
        return true;
    }

    /**
     * Left empty, so the fragment adds no menu items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

}
