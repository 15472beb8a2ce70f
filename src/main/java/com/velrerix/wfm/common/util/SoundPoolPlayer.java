/*
 * Plays short notification sounds through one SoundPool, choosing the clip for an event category
 * from a user preference. The constructor loads five raw clips and maps each resource ID to its
 * pool sound ID. play(Context, category) reads the stored clip name, and play(SoundBiteEnum) maps
 * that name to a resource. play(int) looks up the pool ID, stops the last stream and starts the
 * new one, sharing the last stream ID with stop(). release() frees the pool and must be the final
 * call.
 */
package com.velrerix.wfm.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.util.HashMap;

public class SoundPoolPlayer {

    private static final String TAG = "SoundPoolPlayer";

    private SoundPool mPlayer;
    /**
     * Keyed by raw resource ID; the values are the sound IDs returned by SoundPool.load, stored
     * untyped and cast back to Integer on lookup.
     */
    private HashMap mSounds = new HashMap<>();
    /**
     * Stream ID of the most recent play; -1 means nothing has been started yet.
     */
    private volatile int streamID = -1;

    private static final String PREFS = "TetraPrefs";

    /**
     * Both preference values hold a SoundBiteEnum constant's name, which play(Context, category)
     * parses back with valueOf.
     */
    public static final String PREF_SOUND_NEW_ACTIVITY = "PrefNewActivitySound";  //Stored as SoundBiteEnum.name()
    public static final String PREF_SOUND_ACTIVITY_STATE_CHANGE = "PrefActivityStateChangeSound";  //Stored as SoundBiteEnum.name()


    public enum SoundCategoryEnum {NEW_ACTIVITY, ACTIVITY_STATE_CHANGE}
    public enum SoundBiteEnum {DEFAULT, DOUBLE_PING, DRUM_BREAK, FINDEE, SHORT_WHISTLE, SIREN_EMERGENCY, TAXI_TRAVEL_PICKUP, TAXI_START_PICKUP, TAXI_TRAVEL}


    public SoundPoolPlayer(Context context) {
        if (Build.VERSION.SDK_INT >= 21)
        {
            SoundPool.Builder builder= new SoundPool.Builder();
            // Caps simultaneous streams at four. Past that, SoundPool stops the lowest-priority
            // stream, and that is where the priorities chosen in play(int) take effect.
            builder.setMaxStreams(4);
            mPlayer = builder.build();
        }
        else
        {
            mPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0); // deprecated
        }

        // load returns an ID at once while decoding goes on in the background, so a play issued
        // right after construction may produce no sound. Only these five clips are loaded; DEFAULT
        // and the TAXI_* constants have no clip here.
        mSounds.put(R.raw.findee, mPlayer.load(context, R.raw.findee, 1));
        mSounds.put(R.raw.double_ping, mPlayer.load(context, R.raw.double_ping, 1));
        mSounds.put(R.raw.drum_break, mPlayer.load(context, R.raw.drum_break, 1));
        mSounds.put(R.raw.short_whistle, mPlayer.load(context, R.raw.short_whistle, 1));
        mSounds.put(R.raw.siren_emergency, mPlayer.load(context, R.raw.siren_emergency, 1));
    }


    public void play(Context context, SoundCategoryEnum soundCategory) {
        // FINDEE stays selected whenever the stored name does not parse as a constant.
        SoundBiteEnum selectedSoundBite = SoundBiteEnum.FINDEE;
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String soundBite = SoundBiteEnum.FINDEE.name();
        switch (soundCategory) {
            case NEW_ACTIVITY:
                // With nothing stored, a new activity plays the siren. A state change resolves to
                // DEFAULT, which play(SoundBiteEnum) only logs, without sounding anything.
                soundBite = sp.getString(PREF_SOUND_NEW_ACTIVITY, SoundBiteEnum.SIREN_EMERGENCY.name());
                break;
            case ACTIVITY_STATE_CHANGE:
                soundBite = sp.getString(PREF_SOUND_ACTIVITY_STATE_CHANGE, SoundBiteEnum.DEFAULT.name());
                break;
            default:
                LogF.e(TAG, "Unhandled sound category [" + soundCategory + "]");
                break;
        }
        try {
            // A stored name such as "BELL" that matches no constant throws here and leaves FINDEE
            // selected.
            selectedSoundBite = SoundBiteEnum.valueOf(soundBite);
        } catch (IllegalArgumentException e) {
            LogF.e(TAG, "Unknown sound bite [" + soundBite + "]. Using default.");

        }
        play(selectedSoundBite);
    }


    public void play(SoundBiteEnum soundBiteEnum) {
        switch (soundBiteEnum) {
            case DOUBLE_PING:
                play(R.raw.double_ping);
                break;
            case DRUM_BREAK:
                play(R.raw.drum_break);
                break;
            case FINDEE:
                play(R.raw.findee);
                break;
            case SHORT_WHISTLE:
                play(R.raw.short_whistle);
                break;
            case SIREN_EMERGENCY:
                play(R.raw.siren_emergency);
                break;
            // Reached for DEFAULT and the three TAXI_* constants; nothing plays.
            default:
                LogF.e(TAG, "Unhandled sound bite [" + soundBiteEnum.name() + "]");
        }

    }


    public void play(int soundId) {

        // Stopping the previous stream first means a new sound cuts off the one this player
        // started last, instead of overlapping it.
        if (streamID != -1) {
            mPlayer.stop(streamID);
        }
        if (mSounds.get(soundId) != null) {
            int _soundID = (Integer) mSounds.get(soundId);
            // Unknown sounds play at the lowest priority
            int priority = 0;

            // In either branch findee gets 0, drum_break and siren_emergency 1, short_whistle 2
            // and double_ping 3. Higher numbers survive when the four-stream cap forces SoundPool
            // to drop a stream.
            if (BaseApp.getAppTypeEnum() == AppTypeEnum.MA || BaseApp.getAppTypeEnum()== AppTypeEnum.DTP) {
                if (soundId == R.raw.findee) {
                    priority = 0;
                } else if (soundId == R.raw.short_whistle) {
                    priority = 2;
                } else if (soundId == R.raw.double_ping) {
                    priority = 3;
                } else if (soundId == R.raw.drum_break) {
                    priority = 1;
                } else if (soundId == R.raw.siren_emergency) {
                    priority = 1;
                }
            } else {
                if (soundId == R.raw.findee) {
                    priority = 0;
                } else if (soundId == R.raw.short_whistle) {
                    priority = 2;
                } else if (soundId == R.raw.double_ping) {
                    priority = 3;
                } else if (soundId == R.raw.drum_break) {
                    priority = 1;
                } else if (soundId == R.raw.siren_emergency) {
                    priority = 1;
                }
            }

            // Full left and right volume, no looping (0) and normal playback rate 1.0.
            streamID = mPlayer.play(_soundID, (float) 1.0, (float) 1.0, priority, 0, (float) 1.0);
        } else {
            LogF.e(TAG, "Cannot find sound bite");
        }
    }


    /**
     * Stops only the last started stream and leaves streamID unchanged.
     */
    public void stop() {
        if (streamID != -1) {
            mPlayer.stop(streamID);
        }
    }


    public void release() {
        // After this the pool is gone and mPlayer is null, so no play or stop call may follow.
        mPlayer.release();
        mPlayer = null;
    }
}
