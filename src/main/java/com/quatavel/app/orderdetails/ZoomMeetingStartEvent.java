/*
 * Carries a message, meeting number and meeting password, set by the constructor and read back
 * through plain getters.
 */
package com.quatavel.app.orderdetails;

public class ZoomMeetingStartEvent {

    /**
     * These fields are package-private and not final, so code in this package can change them
     * after construction.
     */
    String message;
    String meetingNum;
    String meetingPassword;

    public ZoomMeetingStartEvent(String message, String meetingNum, String meetingPassword) {
        this.message = message;
        this.meetingNum = meetingNum;
        this.meetingPassword = meetingPassword;
    }

    public String getMessage() {
        return message;
    }

    public String getMeetingNum() {
        return meetingNum;
    }

    public String getMeetingPassword() {
        return meetingPassword;
    }
}
