/*
 * Lets the user view, add, annotate and delete the attachments of one folder, kept as a list of
 * AttachmentData parsed from the "AttachmentsData" argument string. A photo from the camera or a
 * document from the system picker is passed to RequestManager.uploadAttachment, and an
 * OpsProgressDialog waits on the returned request id. Its OK or QUEUED callback then adds the
 * pending attachment to the list. mCurrentAttachment carries that one pending attachment from
 * onActivityResult to those callbacks, and mPhotoUri carries the camera output location from
 * startCamera to the camera result. After every change the whole list is rebuilt into a message
 * and handed to the host activity, both through the listener and as the activity result.
 */
package com.velrerix.wfm.common.attachments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.ListFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.AttachmentDataMessage;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.AttachmentTypeEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.AttachmentDataParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.UriHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * The host activity must implement AttachmentsSummaryEditorFragListener, which onAttach enforces.
 * The other three interfaces bring back row actions (comment, delete), the comment dialog's text,
 * and the upload outcome.
 */
public class AttachmentsSummaryEditorFrag extends ListFragment
    implements AttachmentsSummaryEditorAdaptor.AttachmentsSummaryAdaptorListener,
               MultiLineTextDialogFrag.MLTDialogListener,
               OpsProgressDialog.OpsProgressionListener {

    private final String TAG = "AttachmentsSummaryEditorFrag";
    /**
     * The two request codes let onActivityResult tell a camera result from a file-picker result;
     * any other code is only logged.
     */
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int PICK_FILE_REQUEST_CODE = 101;
    /**
     * Set in onAttach and receives every rebuilt result from setActivityReturnResult.
     */
    private AttachmentsSummaryEditorFragListener mCallback;
    /**
     * Backs the list view through the adaptor; each add, remove or edit here is followed by
     * notifyDataSetChanged so the rows redraw.
     */
    private List<AttachmentData> mItems;
    private AttachmentsSummaryEditorAdaptor mAttachmentsSummaryAdaptor;

    /**
     * Set in startCamera as the camera's output location and read back in onActivityResult. It is
     * saved in onSaveInstanceState and cleared after every camera result.
     */
    private Uri mPhotoUri;
    private String mPhotoDate;
    /**
     * Holds the single attachment whose upload is in progress. It is built in onActivityResult and
     * added to mItems, or dropped, by the progress callbacks, which always reset it to null.
     */
    private AttachmentData mCurrentAttachment = null;

    /**
     * Taken from the "Folder" argument; stamped on each new attachment, passed to each upload and
     * returned with the result.
     */
    private String mFolder;

    /**
     * The permission codes route onRequestPermissionsResult back to the camera or the file picker.
     * UPLOAD_REQ tags the progress dialog so its callbacks know an upload finished.
     */
    private final int MY_CAMERA_PERMISSION = 102;
    private final int MY_STORAGE_PERMISSION = 103;
    private final int UPLOAD_REQ = 104;

    public AttachmentsSummaryEditorFrag() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast fails when the host does not implement the listener; it is rethrown with a
            // message naming the host.
            mCallback = (AttachmentsSummaryEditorFragListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement AttachmentsSummaryEditorFragListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the camera output URI so a capture result that arrives after the fragment
            // was recreated still finds its file.
            mPhotoUri = savedInstanceState.getParcelable("PhotoUri");
        }

        // Parse the input params passed in
        Bundle b = getArguments();
        // The arguments bundle is read without a null check, so the fragment must be created with
        // arguments.
        String dataString = b.getString("AttachmentsData");
        mItems = null;
        if (dataString != null) {
            AttachmentDataParser parser = new AttachmentDataParser();
            // When the argument is absent, the else branch starts an empty list so that later adds
            // and removes still work.
            mItems = parser.parse(dataString);
            LogF.d(TAG, "Found " + mItems.size() + " attachments");

            // Check for any queued requests
            for (AttachmentData data : mItems) {
                // A request id of -1 means no upload was ever tied to the item. A queued item
                // whose request RequestManager no longer holds is treated as uploaded and
                // unqueued; the result is not rebuilt here, only on the next change.
                if (data.getRequestID() != -1 && data.isQueued()) {
                    boolean hasrequest = RequestManager.hasRequest(getActivity(), data.getRequestID());
                    if (!hasrequest) {
                        data.setQueued(false);
                        LogF.d(TAG, "Attachment upload completed for request ["+data.getRequestID()+"]");
                    } else {
                        LogF.d(TAG, "Attachment upload is still incomplete for request [" + data.getRequestID() + "]");
                    }
                }
            }
        } else {
            mItems = new ArrayList<>();
            LogF.d(TAG, "Found no attachments");
        }
        mFolder = b.getString("Folder");
        // A missing folder is only logged; the fragment continues with a null folder, which is
        // then stored on new attachments and sent with uploads.
        if (mFolder == null)
            LogF.e(TAG, "Missing Folder name in intent!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.attachments_summary_frag, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState){
        // The adaptor is built here, after onCreate has filled mItems, and the options menu
        // supplies the camera and add-attachment actions.
        super.onActivityCreated(savedInstanceState);

        // We have menu items
        setHasOptionsMenu(true);
        // Set up the list
        mAttachmentsSummaryAdaptor = new AttachmentsSummaryEditorAdaptor(getActivity(), this, mItems);
        setListAdapter(mAttachmentsSummaryAdaptor);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output URI across recreation while the camera app is in front.
        outState.putParcelable("PhotoUri", mPhotoUri);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AttachmentData item = (AttachmentData) getListView().getItemAtPosition(position);

        // Only photos with a path open a viewer; every other type only logs a warning.
        if (item.getFilePath() != null && item.getFileType() == AttachmentTypeEnum.PHOTO) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(item.getFilePath());
            Uri fileuri = Uri.parse(item.getFilePath());
            // Stored paths may already be URI strings, such as the content URIs this code saves
            // for new photos, or plain file paths. A path like /dir/a.jpg has no scheme and
            // becomes a file URI, while a content URI is kept as it is.
            if (fileuri.getScheme() == null) {
                fileuri = Uri.fromFile(file);
            }
            intent.setDataAndType(fileuri, "image/*");
            // Lets the viewing app read a content URI it could not open on its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else { // DO nothing...
            LogF.w(TAG, "Unhandled type [" + item.getFileType().name() + "]");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.attachments_summary_frag, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Only MEDIA_MOUNTED counts as writable, so a read-only mount or missing storage gives false.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when storage is unavailable. Otherwise it returns a File named after the
     * current time in the yyyyMMdd_HHmmss.JPG pattern, inside the app's external pictures
     * directory. The file itself is not created here; the camera app writes it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        if (!isExternalStorageWritable())  {
            LogF.d(TAG,"External storage is not available.");
            return null;
        }
        String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()).concat(".JPG");
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, imageFileName);
        return image;
    }

    /**
     * Does nothing when no image file could be prepared. Otherwise it launches the camera with its
     * output pointed at a FileProvider URI for that file.
     */
    private void startCamera() {
        //this will create a new image file
        File photoFile;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            LogF.e(TAG, "Failed to create image file for photo", e);
            return;
        }

        if (photoFile != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file provider authority depends on which app this is running in
            switch(BaseApp.getAppTypeEnum()) {
                case DA:
                    mPhotoUri = FileProvider.getUriForFile(getContext(), "com.velrerix.wfm.tbase.fileprovider", photoFile);
                    break;
                case MA:
                    mPhotoUri = FileProvider.getUriForFile(getContext(), "com.velrerix.wfm.tfield.fileprovider", photoFile);
                    break;
                case TS:
                    mPhotoUri = FileProvider.getUriForFile(getContext(), "com.velrerix.wfm.tservice.fileprovider", photoFile);
                    break;
                case DTA:
                    mPhotoUri = FileProvider.getUriForFile(getContext(), "com.quatavel.app.fileprovider", photoFile);
                    break;
                case DTP:
                    mPhotoUri = FileProvider.getUriForFile(getContext(), "com.velrerix.medico.gp.fileprovider", photoFile);
                    break;
                default:
                    break;
            }
            // With EXTRA_OUTPUT the camera writes the full image to mPhotoUri, so onActivityResult
            // reads that URI and ignores the returned intent.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            startActivityForResult(cameraIntent, CAPTURE_IMAGE_REQUEST_CODE);
        }
    }

    private void startFileChooser() {
        if (Build.VERSION.SDK_INT < 19) {
            Intent chooseFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFileIntent.setType("*/*");
            startActivityForResult(chooseFileIntent, PICK_FILE_REQUEST_CODE);
        } else {
            Intent chooseFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            chooseFileIntent.setType("*/*");
            chooseFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(chooseFileIntent, PICK_FILE_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                LogF.d(TAG, "Image captured");
                // mPhotoUri is written to instance state, so it survives recreation of the
                // fragment while the camera is open.
                mPhotoDate = DateHelper.formatDateTime(new Date());

                // This early return skips the reset below, so mPhotoDate keeps its value.
                if (mPhotoUri == null) {
                    LogF.e(TAG, "Photo URI is not set!");
                    return;
                }

                // retrieve the image
                String photo_filepath = mPhotoUri.toString();
                String photo_filename = UriHelper.getFilename(getContext(), mPhotoUri);
                LogF.d(TAG, "Photo file path [" + photo_filepath + "], filename ["+photo_filename+"]");

                mCurrentAttachment = new AttachmentData();
                mCurrentAttachment.setFileName(photo_filename);
                mCurrentAttachment.setFilePath(photo_filepath);
                mCurrentAttachment.setFileDate(mPhotoDate);
                mCurrentAttachment.setComments(null);
                mCurrentAttachment.setFolder(mFolder);
                mCurrentAttachment.setFileType(AttachmentTypeEnum.PHOTO);
                // Marked queued until OpsProgressionOK confirms the upload.
                mCurrentAttachment.setQueued(true);

                // save photo
                int request_id = RequestManager.uploadAttachment(getActivity(), mFolder, photo_filepath, photo_filename);

                mCurrentAttachment.setRequestID(request_id);
                // Wait for request
                OpsProgressDialog opsProgress = new OpsProgressDialog(getActivity(), this, UPLOAD_REQ);
                opsProgress.setProgressStyle(0);
                opsProgress.setAllowQueueing(true);
                opsProgress.start(request_id);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                LogF.d(TAG, "User cancelled image capture");
            } else {
                LogF.e(TAG, "Image capture failed. Result code = " + resultCode);
            }
            // Cleared after every camera outcome so a later result cannot reuse an old URI or
            // date.
            mPhotoUri = null;
            mPhotoDate = null;
        }
        // if the result is for picking a file
        else if (requestCode == PICK_FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        LogF.e(TAG, "Cannot get path to attachment! Attachment cannot be attached.");
                    } else {
                        // The context is needed to resolve the file name through UriHelper;
                        // without it the picked file is dropped.
                        if (getContext() == null) {
                            LogF.e(TAG, "Context is null! Attachment cannot be attached.");
                        } else {
                            String basename = UriHelper.getFilename(getContext(), uri);
                            LogF.d(TAG, "Pick file path [" + uri.toString() + "], filename ["+basename+"]");

                            mCurrentAttachment = new AttachmentData();
                            // The stored name is the encoded form of basename, while the upload
                            // below gets the raw basename. Comment and delete lookups match on
                            // this stored name.
                            mCurrentAttachment.setFileName(UriHelper.getEncoded(basename));
                            mCurrentAttachment.setFilePath(uri.toString()); // TODO: Do we need to make a local copy?
                            mCurrentAttachment.setFileDate(DateHelper.formatDateTime(new Date()));
                            mCurrentAttachment.setFileType(AttachmentTypeEnum.FILE);
                            mCurrentAttachment.setComments(null);
                            mCurrentAttachment.setFolder(mFolder);
                            mCurrentAttachment.setQueued(true);
                            // save file
                            int request_id = RequestManager.uploadAttachment(getActivity(), mFolder, uri.toString(), basename);

                            mCurrentAttachment.setRequestID(request_id);

                            // Wait for request
                            OpsProgressDialog opsProgress = new OpsProgressDialog(getActivity(), this, UPLOAD_REQ);
                            opsProgress.setProgressStyle(0);
                            opsProgress.setAllowQueueing(true);
                            opsProgress.start(request_id);
                        }
                    }
                } else {
                    LogF.e(TAG, "No data found in intent. Cannot save attachment!");
                }
            } else {
                LogF.d(TAG, "No file to save.");
            }
        } else {
            LogF.d(TAG, "Unhandled request code: " + requestCode);
        }
    }

    /**
     * Set the result of this activity
     */

    private void setActivityReturnResult() {
        // We have a valid return result to send back
        Intent returnIntent = new Intent();
        // Rebuilds the whole list into one message under the same "AttachmentsData" and "Folder"
        // keys that onCreate reads. It is called after every change, so the activity result always
        // matches the list, even when the user leaves through the home button.
        if (mItems != null) {
            try {
                // Rebuild attachment data message
                String data = AttachmentDataMessage.build(mItems);
                returnIntent.putExtra("AttachmentsData", data);
                returnIntent.putExtra("Folder", mFolder);

                // Inform the activity that we return this result
                mCallback.setAttachmentDataResult(Activity.RESULT_OK, returnIntent);
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
            } catch (ParserConfigurationException ex) {
                // The two catch blocks are identical: a message that cannot be built sends
                // RESULT_CANCELED with an intent carrying no extras to both the activity and the
                // listener.
                LogF.e(TAG, "Failed to build AttachmentData message. No attachments returned.", ex);
                // No result so return a negative result
                getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
                mCallback.setAttachmentDataResult(Activity.RESULT_CANCELED, returnIntent);
            } catch (TransformerException ex) {
                LogF.e(TAG, "Failed to build AttachmentData message. No attachments returned.", ex);
                // No result so return a negative result
                getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
                mCallback.setAttachmentDataResult(Activity.RESULT_CANCELED, returnIntent);
            }
        }
    }

    /* Action bar handling */

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every item, known or not, is reported as handled by returning true. Home finishes the
        // activity, and the result was already set by earlier changes.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().finish();
        } else if (id == R.id.action_camera) {
            LogF.d(TAG, "Touched camera");
            // The camera needs both CAMERA and READ_EXTERNAL_STORAGE; if either is missing, both
            // are requested together.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startCamera();
                // Permission has already been granted
            } else {
                // Permission is not granted
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The rationale dialog requests permissions only from its OK button;
                    // dismissing it requests nothing.
                    builder.setTitle(R.string.require_camera_rationale_title);
                    String message = getResources().getString(R.string.require_camera_rationale_desc);
                    builder.setMessage(message);

                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String[] flags ={Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

                            // The fragment's own requestPermissions is used, so the answer comes
                            // back to this fragment's onRequestPermissionsResult.
                            requestPermissions(flags, MY_CAMERA_PERMISSION);
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    LogF.d(TAG, "Requesting for permission");
                    // No explanation needed, we can request the permission.
                    String[] flags ={ Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

                    requestPermissions(flags, MY_CAMERA_PERMISSION);
                    // The callback method gets the result of the request.
                }
            }
        } else if (id == R.id.action_add_attachment) {
            LogF.d(TAG, "Touched add attachment");
            // Picking a file needs only READ_EXTERNAL_STORAGE, requested under
            // MY_STORAGE_PERMISSION.
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startFileChooser();
            } else {
                // Permission is not granted
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.require_storage_rationale_title);
                    String message = getResources().getString(R.string.require_storage_rationale_desc);
                    builder.setMessage(message);

                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String[] flags = {Manifest.permission.READ_EXTERNAL_STORAGE};

                            requestPermissions(flags, MY_STORAGE_PERMISSION);
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // No explanation needed, we can request the permission.
                    LogF.d(TAG, "Requesting for storage permission");
                    String[] flags = {Manifest.permission.READ_EXTERNAL_STORAGE};

                    requestPermissions(flags, MY_STORAGE_PERMISSION);
                    // The callback method gets the result of the request.
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        LogF.d(TAG, "onRequestPermissionsResult");
        // Results arrive in the order of the requested array: for the camera, index 0 is CAMERA
        // and index 1 is READ_EXTERNAL_STORAGE. A cancelled request gives an empty array, which
        // counts as denied.
        switch (requestCode) {
            case MY_CAMERA_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, take the photo
                    LogF.d(TAG, "Camera Permission granted");
                    // Retries the action the user first chose once both grants are present.
                    startCamera();
                } else {
                    LogF.d(TAG, "Camera Permission denied");
                }
                return;
            }
            case MY_STORAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, pick the file
                    LogF.d(TAG, "Storage Permission granted");
                    // Opens the picker the user asked for once storage access is granted.
                    startFileChooser();
                } else {
                    LogF.d(TAG, "Storage Permission denied");
                }
                return;
            }
        }
    }

    /* Attachment menu logic */

    private int getAttachmentDataPosition(final String filename) {
        // Linear search that returns the index of the first item whose file name equals the given
        // one, or -1 when none matches. With duplicate names only the first is ever found.
        for (int i=0; i<mItems.size(); ++i) {
            AttachmentData data = mItems.get(i);
            if (data.getFileName() != null && data.getFileName().equals(filename)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This overload and the cancel handler are left empty; comment text arrives through the
     * (action, id, content) overload below.
     */
    @Override
    public void onMLTDialogOK(String s, TextView textView, String s1) {

    }

    @Override
    public void onMLTDialogCancel() {

    }

    @Override
    public void onMLTDialogOK(String action, String id, String content) {

        // "Comments" is the action set by addAttachmentComment, and id is the file name it passed
        // as the dialog's ID.
        if (action.equals("Comments")) {
            // Checkout filename
            int index = getAttachmentDataPosition(id);
            AttachmentData data = mItems.get(index);
            data.setComments(content);
            // Update the result
            setActivityReturnResult();
            mAttachmentsSummaryAdaptor.notifyDataSetChanged();
        }
    }

    @Override
    public void addAttachmentComment(final String fn) {
        // Start dialog to edit comments
        int index = getAttachmentDataPosition(fn);
        if (index < 0) {
            LogF.e(TAG, "Unable to find AttachmentData for filename [" + fn + "]");
            return;
        }

        MultiLineTextDialogFrag dlgFrag = new MultiLineTextDialogFrag();
        // Making this fragment the target routes the dialog's OK back to onMLTDialogOK here.
        dlgFrag.setTargetFragment(this, 0);

        String fieldName = getResources().getString(R.string.dialog_comments_title);

        dlgFrag.setFieldName(fieldName);
        dlgFrag.setAction("Comments");
        // Unique ID to identify the attachment
        dlgFrag.setID(fn);
        AttachmentData data = mItems.get(index);
        // The dialog opens with the current comment, which may be null for a new attachment.
        dlgFrag.setFieldValue(data.getComments());

        dlgFrag.setHint(getResources().getString(R.string.dialog_comments_hint));
        dlgFrag.show(getFragmentManager(), "mlt_dialog");
    }

    // Delete attachment link to image
    @Override
    public void deleteAttachment(final String fn) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Deletion needs confirmation. The index is looked up when OK is pressed, so it matches
        // the list as it stands at that moment.
        builder.setMessage(R.string.dialog_delete_attachment).setTitle(R.string.dialog_confirm_title);

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Checkout filename
                int index = getAttachmentDataPosition(fn);
                if (index < 0) {
                    LogF.e(TAG, "Cannot find attachment [" + fn + "] to delete in attachment data!");
                    return;
                }

                // Remove attachment data for the item
                mItems.remove(index);
                // Update the result
                setActivityReturnResult();
                // The list item is removed and the result rebuilt; nothing here deletes the file
                // or any uploaded copy.
                mAttachmentsSummaryAdaptor.notifyDataSetChanged();
            }
        });

        // Cancel only closes the dialog.
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /* Upload progress dialog interface */

    @Override
    public void OpsProgressionOK(int req_type, String messageType, String message) {
        // Only upload requests are handled. The pending attachment is added, marked as no longer
        // queued, announced by a toast and written into the result.
        if (req_type == UPLOAD_REQ) {
            if (mCurrentAttachment != null) {

                mItems.add(mCurrentAttachment);
                mCurrentAttachment.setQueued(false);
                mAttachmentsSummaryAdaptor.notifyDataSetChanged();

                Toast.makeText(getActivity(), R.string.attachment_uploaded, Toast.LENGTH_SHORT).show();
                // Update the result
                setActivityReturnResult();
            }
            // Reset on every outcome so the next capture or pick starts with no pending
            // attachment.
            mCurrentAttachment = null;
        }
    }

    @Override
    public void OpsProgressionError(int req_type, int error, String message, OpsProgressDialog.OpsErrorResultEnum errorResult) {
        // For an HTTP error the failure is only logged, and the reset at the end drops the pending
        // attachment without adding it to the list.
        if (errorResult == OpsProgressDialog.OpsErrorResultEnum.HTTP_CODE) {
            if (req_type == 100) {
                LogF.e(TAG, "Failed to upload photo! Code " + error + " Message " + message);
            } else if (req_type == 101) {
                LogF.e(TAG, "Failed to upload file! Code " + error + " Message " + message);

            }
        } else if (errorResult == OpsProgressDialog.OpsErrorResultEnum.QUEUED) {
            // A queued upload is still listed, with its queued flag set. A later onCreate clears
            // the flag once RequestManager no longer holds the request.
            if (mCurrentAttachment != null) {

                mCurrentAttachment.setQueued(true);
                mItems.add(mCurrentAttachment);
                mAttachmentsSummaryAdaptor.notifyDataSetChanged();

                Toast.makeText(getActivity(), R.string.attachment_queued, Toast.LENGTH_LONG).show();
                // Update the result
                setActivityReturnResult();
            }
        }
        mCurrentAttachment = null;
    }

    /* Container activity must implement this interface */

    public interface AttachmentsSummaryEditorFragListener {
        /**
         * Receives RESULT_OK or RESULT_CANCELED. On success the intent carries "AttachmentsData"
         * and "Folder"; on failure it carries no extras.
         */
        void setAttachmentDataResult(int resultCode, Intent data);
    }
}
