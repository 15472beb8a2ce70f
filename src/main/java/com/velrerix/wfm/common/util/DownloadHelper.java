/*
 * Reports the outcome of one system DownloadManager download to the user. It queries the download
 * by id, reads its status and reason columns from the first row, and acts only on the successful
 * and failed states. Success is logged and shown as a short toast. For a failure, the reason code
 * is mapped to a localized message and wrapped in a general failure text, which is logged as an
 * error and toasted.
 */
package com.velrerix.wfm.common.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;

public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    /**
     * Must be given a context that can show toasts and look up string resources. If the query
     * returns no row, or the status is neither successful nor failed (for example pending, running
     * or paused), nothing is logged or shown.
     */
    public static void processDownloadResult( Context context, long id) {
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(id);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(q);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int statusCode = cursor.getInt(columnIndex);

            // Get download failure reason
            int columnReasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            // The reason is read for every row but used only on the failure branch below. For a
            // failed download it holds either one of the ERROR_* constants or an HTTP status code.
            int reason = cursor.getInt(columnReasonIndex);

            if (statusCode == DownloadManager.STATUS_SUCCESSFUL) {
                LogF.d(TAG, "Download successful");
                Toast.makeText(context, R.string.download_complete,
                        Toast.LENGTH_SHORT).show();
            } else if (statusCode == DownloadManager.STATUS_FAILED) {
                context.getString(R.string.not_set);

                String failureMessage;
                switch (reason) {
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        failureMessage = context.getString(R.string.download_failed_error_cannot_resume);
                        break;
                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        failureMessage = context.getString(R.string.download_failed_error_device_not_found);
                        break;
                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        failureMessage = context.getString(R.string.download_failed_error_file_already_exists);
                        break;
                    case DownloadManager.ERROR_FILE_ERROR:
                        failureMessage = context.getString(R.string.download_failed_error_file_error);
                        break;
                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        failureMessage = context.getString(R.string.download_failed_error_http_data_error);
                        break;
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        failureMessage = context.getString(R.string.download_failed_error_insufficient_space);
                        break;
                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        failureMessage = context.getString(R.string.download_failed_error_too_many_redirects);
                        break;
                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        failureMessage = context.getString(R.string.download_failed_error_unhandled_http_code);
                        break;
                    case DownloadManager.ERROR_UNKNOWN:
                        failureMessage = context.getString(R.string.download_failed_error_unknown);
                        break;

                    // A reason that is not an ERROR_* constant is an HTTP status code, so 401 and
                    // 404 each get their own localized text.
                    case 401: // HTTP_UNAUTHORIZED
                        failureMessage = context.getString(R.string.download_failed_error_authentication_failure);
                        break;

                    case 404: // HTTP NOT FOUND
                        failureMessage = context.getString(R.string.download_failed_error_file_not_found);
                        break;

                    // Any other code is shown as its bare number: a reason of 500 becomes "500"
                    // inside the download_failed text.
                    default:
                        failureMessage = String.valueOf(reason);
                        break;
                }

                // Puts the specific reason into the general download_failed format string, so the
                // logged error and the toast carry the same text.
                failureMessage = context.getString(R.string.download_failed, failureMessage);
                LogF.e(TAG, failureMessage);
                Toast.makeText(context, failureMessage, Toast.LENGTH_SHORT).show();

            }
        }
    }
}
