/*
 * Static helpers over Android's Uri and ContentResolver: one percent-encodes a value, the other
 * finds a file name for a URI.
 */
package com.velrerix.wfm.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * Helpers for the URIs the app builds and receives: encoding values for request paths and queries,
 * and finding the file name behind a picked or captured file's URI.
 */
public class UriHelper {

    /**
     * Percent-encodes a value for use as one path segment or one query value. Spaces become %20
     * and non-ASCII characters their UTF-8 escapes; letters, digits and "_-!.~'()*" are kept.
     * A null value gives null.
     */
    public static String getEncoded(String value) {
        return Uri.encode(value);
    }

    /**
     * Returns the display name of the file behind the URI. A content URI is asked for its
     * OpenableColumns.DISPLAY_NAME, since a document URI need not contain the file name. When that
     * gives nothing, or for any other scheme, the last path segment is returned. A null URI gives
     * null.
     */
    public static String getFilename(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String filename = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // The query asks only for DISPLAY_NAME; a provider may return a null cursor, which
            // leaves filename null.
            Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks
                    // the column; a null name in the row falls through to the path segment.
                    filename = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // Closed in finally, so the cursor is released even when reading it throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (filename == null) {
            // Example: a file-scheme URI whose path ends in /docs/report.pdf gives report.pdf; a
            // URI with no path segments gives null.
            filename = uri.getLastPathSegment();
        }

        return filename;
    }
}
