/*
 * Stand-in for the Zoom Meeting SDK for Android (us.zoom.sdk), which Zoom distributes as AARs
 * from its own site, not on Maven Central. A plain stand-in: no meeting is joined; the SDK
 * reports success and the meeting status to the app's listeners. Own code, from the app's calls.
 */
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** initialize always succeeds (posted on the main looper); until then there is no MeetingService. */
public class ZoomSDK {
    private static ZoomSDK sInstance;

    private MeetingService mMeetingService;

    private ZoomSDK() {
    }

    public static synchronized ZoomSDK getInstance() {
        if (sInstance == null) {
            sInstance = new ZoomSDK();
        }
        return sInstance;
    }

    /**
     * context and params are never read, so no key, secret or domain is checked, unlike the SDK.
     */
    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mMeetingService == null) {
                mMeetingService = new MeetingService();
            }
            listener.onZoomSDKInitializeResult(0, 0);
        });
    }

    public MeetingService getMeetingService() {
        return mMeetingService;
    }
}
