/*
 * Sends every message to android.util.Log and, once initialize has run, also hands it to a single
 * instance that owns a ring of MAX_FILES log files in the app cache directory. initialize creates
 * that instance. Its constructor restores the last file index from SharedPreferences and
 * immediately rotates into the next slot. flushAndRotateLogs flushes and closes the current
 * writers and then rotates again, so it must be called periodically. Most state is held in static
 * fields shared by all calls; the public entry points lock on the class, while rotateLog locks on
 * the instance.
 */
package com.velrerix.wfm.common.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velrerix.wfm.common.application.BaseApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Logging utility class which writes to the Android log and keeps a set of
 * rotating log files in the cache directory.
 */
public class LogF {
    private static final String TAG = "LogF";

    private static final String PREFS = "LogF";
    private static final int MAX_SIZE = 500000;
    /**
     * File slots are numbered 0 to MAX_FILES - 1 and reused in a cycle.
     */
    private static final int MAX_FILES = 3;

    private static String  mPrefix;

    private static LogF mInstance;
    /**
     * Volatile because the logging methods read it without a lock; before initialize finishes,
     * messages reach only Logcat.
     */
    private static volatile boolean mInitialized = false;

    private FileWriter          mFileWriter;
    private BufferedWriter      mBuf;

    private static SharedPreferences mSettings;

    private static String           mLogFileName[];
    /**
     * -1 means no slot has been used yet, so the first rotation increments it to slot 0.
     */
    private static int              mLogIndex = -1;
    private static String           mTimestampFormat = "MM-dd HH:mm:ss.SSSZ";
    private static final SimpleDateFormat mSDF = new SimpleDateFormat(mTimestampFormat, Locale.US);
    private static long             mTotalWritten = 0;
    private static volatile boolean mPaused = false;

    // Context to create files under.
    private Context                 mContext;

    /**
     * Constructor for logger.
     */
    private LogF(Context context, String logLabel) {
        mContext = context;
        mPrefix = logLabel;
        mLogFileName = new String[MAX_FILES];
        mSettings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Restoring the saved index makes a restart continue with the following slot; for example,
        // a stored 1 makes the constructor's rotation open slot 2.
        mLogIndex = mSettings.getInt("LogIndex", -1);
        appendToLog(context);
    }

    private synchronized void rotateLog() {
        if (mContext == null) {
            Log.w(TAG, "Context is null! Cannot initialize LogF.");
            return;
        }

        mPaused = true;

        // Wraparound: with MAX_FILES of 3, index 2 becomes 3 and is reset to 0.
        mLogIndex++;
        if (mLogIndex >= MAX_FILES)
            mLogIndex = 0;

        File cacheDir = mContext.getCacheDir();

        // Produces a path such as <cache>/X_1.log for prefix X and slot 1.
        mLogFileName[mLogIndex] = String.format(Locale.US, "%s/%s_%d.log", cacheDir.getPath(), mPrefix, mLogIndex);
        try {
            // Opening with append false truncates the slot, so the oldest file in the ring is
            // overwritten.
            mFileWriter = new FileWriter(mLogFileName[mLogIndex], false);
            mBuf = new BufferedWriter(mFileWriter);
        } catch (IOException ex) {
            android.util.Log.e(TAG, "Cannot create log file", ex);
            return;
        }
        // commit writes synchronously, so the new index is saved before the header line is logged.
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("LogIndex", mLogIndex);
        editor.commit();

        mTotalWritten = 0;
        mPaused = false;

        // During the constructor mInitialized is still false, so this header reaches only Logcat;
        // on later rotations it is also passed to the instance.
        i(TAG,  "*** " + BaseApp.getAppTypeName() + ", " + BaseApp.getVersion() + ", User " + BaseApp.getUserID() + " ***");
        Log.d(TAG, "Created new log [" + mLogFileName[mLogIndex] + "]");
    }//end rotateLog

    /**
     * Returns the shared array itself; slots not yet rotated into during this run still hold null.
     */
    public static String[] getLogFiles() {
        return mLogFileName;
    }

    private enum LogLevelEnum
    {
        INFO, DEBUG, ERROR, WARNING
    }

    private synchronized void log(LogLevelEnum inLogLevelEnum, String tag, String msg, Throwable tr) {
        // Writing to the log file is currently disabled.
    }

    /**
     * Must call this periodically to flush the logs to disk.
     *
     */
    public static synchronized void flushAndRotateLogs() {

        // Before initialize, mInstance may be null, so the method returns without doing anything.
        if (!mInitialized)
            return;

        android.util.Log.d(TAG, "Flushing and rotating logs. Total bytes written [" + mTotalWritten + "]");
        try {
            // The buffer is flushed before the underlying writer, then both are closed; an
            // IOException skips the remaining steps, but rotation still runs afterward.
            mInstance.mBuf.flush();
            mInstance.mFileWriter.flush();
            mInstance.mBuf.close();
            mInstance.mFileWriter.close();
        } catch (IOException ex) {
            android.util.Log.e(TAG, "Cannot flush to log file", ex);
        }
        mInstance.rotateLog();
    }


    /**
     * Intialize this for used with an application prefs context and a logging prefix to use.
     */
    public static synchronized void initialize(Context context, String logLabel) {
        // Later calls are ignored, so the context and label from the first call stay in effect.
        if (!mInitialized) {
            if (mInstance == null)
                mInstance = new LogF(context, logLabel);

            mInitialized = true;
        }
    }

    private void appendToLog(Context context) {
        // Disabled append. Create new file.
        rotateLog();
    }

    /**
     * Logcat is written first and unconditionally; the instance is used only after initialization.
     */
    public static void i(String tag, String msg) {

        Log.i(tag, msg);
        if (!mInitialized) {
            return;
        }

        // INFO messages always logged.
        mInstance.log(LogLevelEnum.INFO, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        // DEBUG messages are suppressed.
    }

    public static void e(String tag, String msg) {

        Log.e(tag, msg);
        if (!mInitialized) {
            return;
        }

        mInstance.log(LogLevelEnum.ERROR, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {

        Log.i(tag, msg, tr);

        if (!mInitialized) {
            return;
        }
        mInstance.log(LogLevelEnum.INFO, tag, msg, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        // DEBUG messages are suppressed.
    }

    public static void e(String tag, String msg, Throwable tr) {

        Log.e(tag, msg, tr);

        if (!mInitialized) {
            return;
        }
        mInstance.log(LogLevelEnum.ERROR, tag, msg, tr);
    }

    /**
     * With no message text, the fixed string "*WARNING*" is passed as the message.
     */
    public static void w(String tag, Throwable tr) {

        Log.w(tag, tr);
        if (!mInitialized) {
            return;
        }

        mInstance.log(LogLevelEnum.WARNING, tag, "*WARNING*", tr);
    }

    public static void w(String tag, String msg) {

        Log.w(tag, msg);
        if (!mInitialized) {
            return;
        }

        mInstance.log(LogLevelEnum.WARNING, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {

        Log.w(tag, msg, tr);
        if (!mInitialized) {
            return;
        }

        mInstance.log(LogLevelEnum.WARNING, tag, msg, tr);
    }

}
