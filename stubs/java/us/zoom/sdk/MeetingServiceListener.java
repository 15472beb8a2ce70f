/*
 * Stand-in for the Zoom Meeting SDK for Android (us.zoom.sdk), which Zoom distributes as AARs
 * from its own site, not on Maven Central. A plain stand-in: no meeting is joined; the SDK
 * reports success and the meeting status to the app's listeners. Own code, from the app's calls.
 */
package us.zoom.sdk;

/** One method, so the app can pass a lambda. */
public interface MeetingServiceListener {
    void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode);
}
