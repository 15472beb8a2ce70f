/*
 * Mutable reminder record filled by setters, tying a template and a customer to a message and to a
 * time held as separate text parts. Nothing checks the parts against each other, so a day part of
 * 31 in a 30-day month is stored as given. Building a date from the parts falls to callers.
 */
package com.velrerix.wfm.common.entity;

/**
 * Holds one reminder. The time is kept as five text parts (year, month, day of month, hour and
 * minute), as in the reminder table; a part left null is unset.
 */
public class Reminder {

    /**
     * Null until set; nothing here checks that it is unique.
     */
    private String reminderNum;
    private String templateNum;
    private String customerNum;
    private String message;
    private String year;
    private String month;
    private String dayOfMonth;
    /**
     * Hour and minute are separate strings, so 09:05 may be held as "09" and "05" or as "9" and
     * "5", depending on what was set.
     */
    private String hour;
    private String minute;
    /**
     * Kept as set; nothing here increments it.
     */
    private int updateCount;

    public String getReminderNum() {
        return reminderNum;
    }

    public void setReminderNum(String reminderNum) {
        this.reminderNum = reminderNum;
    }

    public String getTemplateNum() {
        return templateNum;
    }

    public void setTemplateNum(String templateNum) {
        this.templateNum = templateNum;
    }

    public String getCustomerNum() {
        return customerNum;
    }

    public void setCustomerNum(String customerNum) {
        this.customerNum = customerNum;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(String dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    /**
     * 0 for a new reminder; otherwise whatever setUpdateCount last stored.
     */
    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }
}
