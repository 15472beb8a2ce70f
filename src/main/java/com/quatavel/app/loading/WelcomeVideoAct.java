package com.quatavel.app.loading;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quatavel.app.SliderActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;

/**
 * An Activity to play the Findee Welcome video
 */
public class WelcomeVideoAct extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {
    private static final String TAG = WelcomeVideoAct.class.getName();

    // UI Constants
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    // User preferences
    private static final String PREFS = "TetraPrefs";
    /**
     * The key that onFinishVideo sets to true in the "TetraPrefs" file. Renaming it means flags
     * already stored under the old name are no longer read.
     */
    private static final String WELCOME_VIDEO_WATCHED = "FindeeWelcomeVideoWatched";

    // Instance data
    private boolean mShowActiveOrders = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_video_act);

        // Set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getVideoTitle());
        setSupportActionBar(toolbar);
        setTitle(getVideoTitle());

        // Initialize the video
        YouTubePlayerSupportFragment pf = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
        // Initialization is asynchronous. The outcome arrives later in onInitializationSuccess or
        // onInitializationFailure on this activity.
        pf.initialize(getAPIKey(), this);

        // Setup the buttons
        ((Button) findViewById(R.id.skipBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping takes the same path as finishing, so a skipped video is also recorded
                // as watched.
                onFinishVideo();
            }
        });

        // See if the caller sent instructions on where to go after the video is done
        Intent intent = getIntent();
        // Defaults to false when the caller sends no extra. The value is passed on unchanged,
        // under the same key, to SliderActivity in onFinishVideo.
        mShowActiveOrders = intent.getBooleanExtra("ShowActiveOrder", false);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        LogF.d(TAG, "YouTube initialized successfully");

        // When the player restores its own state, for example after a rotation, cueing again would
        // reset it. Style and cue are applied only on a fresh initialization.
        if (!wasRestored) {
            // Use the minimal player controls
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);

            // Cue the video
            ArrayList<String> videos = new ArrayList<>();
            videos.add(getVideoID());
            // Cueing loads the video without starting playback, so the user has to press play.
            player.cueVideos(videos);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        LogF.e(TAG, "Failed to initialize YouTubePlayer. Result: " + errorReason.name());

        // If there's a user recoverable error, put up a dialog and try again.
        if (errorReason.isUserRecoverableError()) {
            // The dialog's outcome returns through onActivityResult with RECOVERY_DIALOG_REQUEST,
            // which starts initialization again.
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(getString(R.string.error_you_tube_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the recovery dialog, try to initialize the youtube fragment again
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            YouTubePlayerSupportFragment youTubePlayerFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
            youTubePlayerFragment.initialize(getAPIKey(), this);
        }
    }

    /**
     * Get the Google API key
     *
     * @return Key
     */
    protected String getAPIKey() {
        return this.getString(R.string.dta_youtube_api_key);
    }

    /**
     * Get the video title
     *
     * @return Title
     */
    protected String getVideoTitle() {
        return this.getString(R.string.dialog_you_tube_findee_title);
    }

    /**
     * Get the Video ID
     *
     * @return Video ID
     */
    protected String getVideoID() {
        return BaseApp.getConfigManager().getConfigSystem(this).getFindeeWelcomeVideoID();
    }

    /**
     * Callback when the  video is done.
     * Save info in shared preferences that this video was viewed,
     * then start the main part of the app
     */
    protected void onFinishVideo() {
        // Save the "video watched" in shared preferences
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(WELCOME_VIDEO_WATCHED, true);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next activity already reads true.
        editor.apply();

        // Go to the main part of the app
        Intent intent = new Intent(WelcomeVideoAct.this, SliderActivity.class);
        intent.putExtra("ShowActiveOrder", mShowActiveOrders);
        // If SliderActivity is already in the task, the activities above it are removed instead of
        // a second copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Finish this activity
        finish();
    }

}
