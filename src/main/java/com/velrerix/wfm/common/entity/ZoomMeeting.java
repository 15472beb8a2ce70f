/*
 * Describes a meeting tied to a work activity: its id, the activity number, the meeting number and
 * password, a start time kept as a plain string, and a two-value state. All fields are plain
 * get/set pairs with no validation.
 */
package com.velrerix.wfm.common.entity;

public class ZoomMeeting {
    private String meetingID;
    private String activityNum;
    private String meetingNum;
    private String meetingPassword;
    private String started;
    /**
     * Null until setMeetingStateEnum is called, so a new object reports neither STARTED nor
     * STOPPED.
     */
    private MeetingStateEnum meetingStateEnum;

    /**
     * Nested, so the state values are referred to as ZoomMeeting.MeetingStateEnum.
     */
    public enum MeetingStateEnum {
        STARTED,
        STOPPED
    }

    public String getMeetingID() {
        return meetingID;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    public String getActivityNum() {
        return activityNum;
    }

    public void setActivityNum(String activityNum) {
        this.activityNum = activityNum;
    }

    public String getMeetingNum() {
        return meetingNum;
    }

    public void setMeetingNum(String meetingNum) {
        this.meetingNum = meetingNum;
    }

    public String getMeetingPassword() {
        return meetingPassword;
    }

    public void setMeetingPassword(String meetingPassword) {
        this.meetingPassword = meetingPassword;
    }

    public String getStarted() {
        return started;
    }

    public void setStarted(String started) {
        this.started = started;
    }

    public MeetingStateEnum getMeetingStateEnum() {
        return meetingStateEnum;
    }

    public void setMeetingStateEnum(MeetingStateEnum meetingStateEnum) {
        this.meetingStateEnum = meetingStateEnum;
    }
}
