/*
 * Stand-in for the YouTube Android Player API, which Google distributed only as a jar download,
 * never on Maven Central (and whose fragment extends the old support-library Fragment). A plain
 * stand-in: an empty player view that reports a successful start and plays nothing. Own code,
 * written from the app's calls.
 */
package com.google.android.youtube.player;

import java.util.List;

public interface YouTubePlayer {
    void setPlayerStyle(PlayerStyle style);

    void cueVideos(List<String> videoIds);

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
