/*
 * Stand-in for the Zoom Meeting SDK for Android (us.zoom.sdk), which Zoom distributes as AARs
 * from its own site, not on Maven Central. A plain stand-in: no meeting is joined; the SDK
 * reports success and the meeting status to the app's listeners. Own code, from the app's calls.
 */
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Joining opens no meeting: it returns MEETING_ERROR_SUCCESS and then (posted on the main looper)
 * tells the listeners the meeting is connecting and then in progress. It keeps the parameters of
 * the meetings joined, for tests.
 */
public class MeetingService {
    private final List<MeetingServiceListener> mListeners = new ArrayList<>();
    private final List<JoinMeetingParams> mJoined = new ArrayList<>();

    MeetingService() {
    }

    /**
     * The SDK also has removeListener; here a listener, once added, stays registered.
     */
    public void addListener(MeetingServiceListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * context and options are never read, and params is stored without any check of meetingNo or
     * password.
     */
    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        mJoined.add(params);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> notifyStatus(MeetingStatus.MEETING_STATUS_CONNECTING));
        handler.post(() -> notifyStatus(MeetingStatus.MEETING_STATUS_INMEETING));
        return MeetingError.MEETING_ERROR_SUCCESS;
    }

    /** Not in the SDK: the meetings joined through this service so far, oldest first. */
    public List<JoinMeetingParams> getJoinedMeetings() {
        return new ArrayList<>(mJoined);
    }

    private void notifyStatus(MeetingStatus status) {
        for (MeetingServiceListener listener : new ArrayList<>(mListeners)) {
            listener.onMeetingStatusChanged(status, MeetingError.MEETING_ERROR_SUCCESS, 0);
        }
    }
}
