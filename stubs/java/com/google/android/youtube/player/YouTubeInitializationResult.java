/*
 * Stand-in for the YouTube Android Player API, which Google distributed only as a jar download,
 * never on Maven Central (and whose fragment extends the old support-library Fragment). A plain
 * stand-in: an empty player view that reports a successful start and plays nothing. Own code,
 * written from the app's calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Why the player did not start. The stand-in always starts, so only tests see these. */
public enum YouTubeInitializationResult {
    SUCCESS, INTERNAL_ERROR, SERVICE_MISSING;

    /** Only a missing YouTube app is something the user can fix. */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /**
     * Here a plain message with an OK button; the library's dialog offers to resolve a recoverable
     * error.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("YouTube player: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
