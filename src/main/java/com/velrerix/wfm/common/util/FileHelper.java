/*
 * Deletes and writes files in the app's private file storage. saveFile checks its inputs, cuts the
 * text into pieces of at most MAX_CHUNK_SIZE characters with splitString, then writes each piece's
 * bytes in order to one stream. It returns true only when the open, every write and the close all
 * succeed.
 */
package com.velrerix.wfm.common.util;

import android.content.Context;

import com.velrerix.wfm.common.logging.LogF;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {
    private final static String TAG = "FileHelper";

    // Data is written to the file in chunks of at most this many characters
    private static final int MAX_CHUNK_SIZE = 250000;

    /**
     * A null name is logged and returns false without touching storage. Otherwise the result is
     * whatever Context.deleteFile reports, which is false when no file was removed.
     */
    public static boolean deleteFile(Context context, String filename) {
        boolean deleted = false;
        if (filename == null) {
            LogF.e(TAG, "Filename is null!");
        } else {
            deleted = context.deleteFile(filename);
        }

        return deleted;
    }

    public static boolean saveFile(Context context, String filename, String fileData) {
        LogF.d(TAG, "saveFile");

        boolean saved = false;
        if (filename == null) {
            LogF.e(TAG, "Filename is null!");
        } else if (fileData == null) {
            LogF.e(TAG, "Data to save is null!");
        } else {
            // The chunk count is rounded up. For 600000 characters: 600000 / 250000 = 2.4, rounded
            // up to 3 chunks of 250000, 250000 and 100000. Empty data gives 0 chunks, which
            // splitString rejects, so nothing is opened or written and false is returned.
            int chunks = (int) Math.ceil(fileData.length() / (double) MAX_CHUNK_SIZE);
            String[] messages = splitString(fileData, chunks);

            if (messages == null) {
                LogF.e(TAG, "Failed to chunk string. File not saved.");
            } else {
                FileOutputStream bw;
                try {
                    // MODE_PRIVATE replaces any existing file of the same name rather than
                    // appending to it.
                    bw = context.openFileOutput(filename, Context.MODE_PRIVATE);
                } catch (FileNotFoundException e) {
                    LogF.e(TAG, "FileNotFoundException: Failed to open file!", e);
                    return false;
                }

                try {
                    for (int i = 0; i < chunks; i++) {
                        bw.write(messages[i].getBytes());
                    }

                    saved = true;
                } catch (IOException e) {
                    LogF.e(TAG, "IOException: Failed to write to file!", e);

                    try {
                        bw.close();
                    } catch (IOException e1) {
                        LogF.e(TAG, "IOException: Failed to close file!", e);
                    }
                    return false;
                }

                // A failure on the final close still turns the result into false, even after every
                // write succeeded.
                try {
                    bw.close();
                } catch (IOException e) {
                    LogF.e(TAG, "IOException: Failed to close file!", e);
                    saved = false;
                }
            }
        }
        return saved;
    }

    /**
     * Fills exactly splitSize segments, each at most MAX_CHUNK_SIZE characters, keeping the offset
     * and the remaining length in step. When splitSize is larger than needed, the extra segments
     * are empty strings. The caller must pass at least the rounded-up chunk count, or the tail of
     * the string is left out.
     */
    private static String[] splitString(String s, int splitSize) {
        if (s == null) {
            LogF.e(TAG, "splitString: String is null");
            return null;
        }

        if (splitSize < 1) {
            LogF.e(TAG, "splitString: Invalid chunk: " + String.valueOf(splitSize));
            return null;
        }

        int numberOfSegments = splitSize;
        String[] segmentedString = new String[numberOfSegments];
        int offset = 0;
        int segmentLength = s.length();

        for (int i = 0; i < numberOfSegments; i++) {
            if (segmentLength <= MAX_CHUNK_SIZE) {
                segmentedString[i] = s.substring(offset, (offset + segmentLength));
            } else {
                segmentedString[i] = s.substring(offset, (offset + MAX_CHUNK_SIZE));
            }
            offset += segmentedString[i].length();
            segmentLength = segmentLength - segmentedString[i].length();
        }

        return segmentedString;
    }
}
