/*
 * Fragment base class that gathers attachments from a camera or a file picker and passes each one
 * to the subclass as an AttachmentData through onAttachmentSave. One camera path uses RxPaparazzo
 * and handles its result inline. The other launches the system camera with a FileProvider URI kept
 * in mPhotoUri and receives the result in onActivityResult. The file path first checks
 * read-storage permission, may request it, continues from onRequestPermissionsResult into
 * startFileChooser, and gets the picked URI back in onActivityResult. Each entry point relies on
 * its request code to route the later callback back to the right branch.
 */
package com.velrerix.wfm.common.attachments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo;
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.AttachmentTypeEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.UriHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AttachmentsBaseFrag extends Fragment
{
    private static final String TAG = "AttachmentsBaseFrag";

    /**
     * The two permission codes and two activity codes must stay distinct, because the callbacks
     * tell the flows apart only by these numbers.
     */
    private final int MY_CAMERA_PERMISSION_REQ = 5;
    private final int MY_STORAGE_PERMISSION_REQ = 6;
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 7;
    private static final int PICK_FILE_REQUEST_CODE = 8;
    /**
     * Copied into the folder field of every attachment that this fragment builds.
     */
    private String mFolder;
    /**
     * Timestamp of the latest capture; it is set when a camera result arrives and cleared after
     * the system camera result is handled.
     */
    private String mPhotoDate;
    /**
     * Holds the output URI from launching the system camera until onActivityResult reads it, then
     * it is reset to null.
     */
    private Uri mPhotoUri;

    private void startFileChooser()
    {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
        }
        else
        {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            String[] types = {"image/*", "application/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        startActivityForResult(intent, PICK_FILE_REQUEST_CODE);
        //onAttachmentSave() is called at onActivityResult()
    }

    /**
     * Entry point for attaching a file, and the fragment must be attached because getActivity is
     * used. The fragment's own requestPermissions is called so the answer returns to this class's
     * onRequestPermissionsResult, which opens the chooser once permission is granted.
     */
    protected void onAttachmentsSelected()
    {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // The rationale path shows a dialog and requests the permission once it is dismissed with OK.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.require_storage_rationale_title);
                builder.setMessage(getResources().getString(R.string.require_storage_rationale_desc));
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogF.d(TAG, "Requesting for storage permission");
                                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, MY_STORAGE_PERMISSION_REQ);
                            }
                        });
                builder.create().show();
            } else {
                // we can request the permission.
                LogF.d(TAG, "Requesting for storage permission");
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, MY_STORAGE_PERMISSION_REQ);
            }
        }
        else
        {
            startFileChooser();
        }
    }

    /**
     * Check if external storage is available for read/write
     * @return true if is available
     */
    private boolean isExternalStorageWritable()
    {
        // Only MEDIA_MOUNTED counts, so read-only or removed storage gives false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }
        return false;
    }

    /**
     * Create file for photo image
     * @return file or null of failed
     * @throws IOException
     */
    private File createImageFile() throws IOException
    {
        if (!isExternalStorageWritable()) {
            LogF.d(TAG, "External storage is not available.");
            return null;
        }

        // The name is unique only to the second, and Locale.US keeps the digits ASCII whatever the
        // device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = timeStamp.concat(".JPG");
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Only a path is built here; no file is created on disk. The camera app writes to this
        // location through the URI.
        File image = new File(storageDir, imageFileName);
        return image;
    }

    /**
     * Launches the system camera so that it writes straight into a new file. The FileProvider
     * authority is chosen by app type and must match a provider declared by that app, or
     * getUriForFile throws. For an app type not listed, mPhotoUri keeps its previous value.
     */
    private void startCamera()
    {
        File photo;
        try
        {
            photo = createImageFile();
        }
        catch (IOException ex)
        {
            LogF.e(TAG, "Failed to create image file for photo", ex);
            return;
        }

        // Continue only if the File was successfully created
        if (photo != null)
        {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            switch (BaseApp.getAppTypeEnum()) {
                case TS:
                    mPhotoUri = FileProvider.getUriForFile(getContext(), "com.velrerix.wfm.tservice.fileprovider", photo);
                    break;
                case MA:
                    mPhotoUri = FileProvider.getUriForFile(getContext(), "com.velrerix.wfm.tfield.fileprovider", photo);
                    break;
                case DA:
                    mPhotoUri = FileProvider.getUriForFile(getContext(), "com.velrerix.wfm.tbase.fileprovider", photo);
                    break;
                case DTA:
                    mPhotoUri = FileProvider.getUriForFile(getContext(), "com.velrerix.medico.app.fileprovider", photo);
                    break;
                case DTP:
                    mPhotoUri = FileProvider.getUriForFile(getContext(), "com.quatavel.physician.fileprovider", photo);
                    break;
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            // The result comes back in onActivityResult under CAPTURE_IMAGE_REQUEST_CODE, which
            // reads mPhotoUri set just above.
            startActivityForResult(takePictureIntent, CAPTURE_IMAGE_REQUEST_CODE);
            //onAttachmentSave() is called at onActivityResult()
        }
    }

    /**
     * RxPaparazzo saves the photo in internal storage and does its work on the io scheduler, with
     * the result delivered on the main thread. A non-OK result returns silently. Unlike the system
     * camera path, the attachment's file path here is the file's absolute path and not a content
     * URI string.
     */
    protected void onCameraSelected()
    {
        // Camera is initiated via rx-paparazzo library

        RxPaparazzo.single(requireActivity())
                .useInternalStorage()
                .usingCamera()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                    if (response.resultCode() != Activity.RESULT_OK) {
                        return;
                    }

                    FileData data = response.data();
                    // The photo date is taken when the result arrives, not when the camera was
                    // opened.
                    mPhotoDate = DateHelper.formatDateTime(new Date());

                    if (data.getFile() == null) {
                        LogF.e(TAG, "Photo URI is not set!");
                    }
                    else {
                        LogF.d(TAG, "Photo file path [" + data.toString() + "], filename ["
                                + data.getFilename() + "]");
                        AttachmentData attachData = new AttachmentData();
                        attachData.setFileName(data.getFilename());
                        attachData.setFilePath(data.getFile().getAbsolutePath());
                        attachData.setFileDate(mPhotoDate);
                        attachData.setComments(null);
                        attachData.setFolder(mFolder);
                        attachData.setFileType(AttachmentTypeEnum.PHOTO);
                        onAttachmentSave(attachData);
                    }
                }, throwable -> LogF.e(TAG, "Camera capture failed", throwable));
    }

    /**
     * Subclasses store or show the attachment. It is called on the main thread and only after a
     * successful capture or pick; cancels and failures are just logged.
     */
    abstract protected void onAttachmentSave(AttachmentData attachData);

    /**
     * The camera branch reads grantResults[0] and grantResults[1], so the matching request must
     * ask for two permissions. The storage branch needs only the first. Any other request code is
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        LogF.d(TAG, "onRequestPermissionsResult");
        switch (requestCode)
        {
            case MY_CAMERA_PERMISSION_REQ:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    LogF.d(TAG, "Camera Permission granted");
                    startCamera();
                }
                else
                {
                    LogF.d(TAG, "Camera Permission denied");
                }
                break;
            }
            case MY_STORAGE_PERMISSION_REQ:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    LogF.d(TAG, "Storage Permission granted");
                    startFileChooser();
                }
                else
                {
                    LogF.d(TAG, "Storage Permission denied");
                }
                break;
            }
        }
    }

    /**
     * onActivityResult receives results from:
     * 1) Camera
     * 2) File Picker
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only one attachment is built per call, chosen by which request code came back.
        AttachmentData attachData = null;
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE)
        {
            //
            // Camera
            //

            if (resultCode == Activity.RESULT_OK)
            {
                // Image captured and saved to fileUri specified in the Intent
                LogF.d(TAG, "Image captured");
                mPhotoDate = DateHelper.formatDateTime(new Date());
                if (mPhotoUri == null) {
                    LogF.e(TAG, "Photo URI is not set!");
                }
                else {
                    String filename = UriHelper.getFilename(getContext(), mPhotoUri);
                    LogF.d(TAG, "Photo file path [" + mPhotoUri.toString() + "], filename ["
                            + filename + "]");
                    attachData = new AttachmentData();
                    attachData.setFileName(filename);
                    // Here the file path holds the content URI string, which readers of
                    // AttachmentData must resolve through a ContentResolver rather than as a file
                    // path.
                    attachData.setFilePath(mPhotoUri.toString());
                    attachData.setFileDate(mPhotoDate);
                    attachData.setComments(null);
                    attachData.setFolder(mFolder);
                    attachData.setFileType(AttachmentTypeEnum.PHOTO);
                    onAttachmentSave(attachData);
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                // User cancelled the image capture
                LogF.d(TAG, "User cancelled image capture");
            }
            else
            {
                // Image capture failed
                LogF.e(TAG, "Image capture failed. Result code = " + resultCode);
            }

            // Reset these
            mPhotoUri = null;
            // Cleared whatever the result, so a later capture never reuses an old URI or date.
            mPhotoDate = null;
        }
        else if (requestCode == PICK_FILE_REQUEST_CODE)
        {
            //
            // File Picker
            //

            if (resultCode == Activity.RESULT_OK)
            {
                // Handle picked file
                if (data != null)
                {
                    Uri uri = data.getData();
                    if (uri == null) {
                        LogF.e(TAG, "Cannot get path to attachment! Attachment cannot be attached.");
                    }
                    else
                    {
                        Context ctx = getContext();
                        if (ctx == null) {
                            LogF.e(TAG, "Context is null! Attachment cannot be attached.");
                        }
                        else {
                            // The uri holds the full path, so get the file name for display
                            String filename = UriHelper.getFilename(ctx, uri);
                            LogF.d(TAG, "Pick file path [" + uri.toString() + "], filename ["
                                    + filename + "]");
                            attachData = new AttachmentData();
                            // Only the picker path encodes the display name with
                            // UriHelper.getEncoded; both camera paths store it as returned.
                            attachData.setFileName(UriHelper.getEncoded(filename));
                            attachData.setFilePath(uri.toString());
                            // The file date records when the file was picked, not when it was last
                            // modified.
                            attachData.setFileDate(DateHelper.formatDateTime(new Date()));
                            attachData.setFileType(AttachmentTypeEnum.FILE);
                            attachData.setComments(null);
                            attachData.setFolder(mFolder);
                            onAttachmentSave(attachData);
                        }
                    }
                }
                else
                {
                    LogF.e(TAG, "No data found in intent. Cannot save attachment!");
                }
            }
            else
            {
                LogF.d(TAG, "No file to save.");
            }
        }
        else
        {
            LogF.d(TAG, "Unhandled request code: " + requestCode);
        }
    }

    public static Uri getImageContentUri(Context context, java.io.File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

}
