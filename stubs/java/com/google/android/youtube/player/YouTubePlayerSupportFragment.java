/*
 * Stand-in for the YouTube Android Player API, which Google distributed only as a jar download,
 * never on Maven Central (and whose fragment extends the old support-library Fragment). A plain
 * stand-in: an empty player view that reports a successful start and plays nothing. Own code,
 * written from the app's calls.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * A black, empty view. initialize reports success (posted on the main looper) with a player that
 * ignores what it is told.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    /**
     * The developer key is ignored and success is always reported; the library can call
     * onInitializationFailure, for example when the YouTube app is missing.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationSuccess(this, new SilentPlayer(), false));
    }

    private static final class SilentPlayer implements YouTubePlayer {
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void cueVideos(List<String> videoIds) {
        }
    }
}
