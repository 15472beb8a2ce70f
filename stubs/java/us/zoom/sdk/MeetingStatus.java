/*
 * Stand-in for the Zoom Meeting SDK for Android (us.zoom.sdk), which Zoom distributes as AARs
 * from its own site, not on Maven Central. A plain stand-in: no meeting is joined; the SDK
 * reports success and the meeting status to the app's listeners. Own code, from the app's calls.
 */
package us.zoom.sdk;

/**
 * The SDK enum also has states such as MEETING_STATUS_DISCONNECTING.
 */
public enum MeetingStatus {
    MEETING_STATUS_IDLE,
    MEETING_STATUS_CONNECTING,
    MEETING_STATUS_INMEETING,
    MEETING_STATUS_FAILED
}
