/*
 * Notification kinds. As with any enum, reordering these constants changes their ordinal values.
 */
package com.velrerix.wfm.common.entity;

public enum NotificationTypeEnum {
	READY, TRAVEL_PICKUP, START_PICKUP, TRAVEL, START, COMPLETED, CLOSED, PAYMENT_REQUIRED, PAYMENT_COMPLETED, CREDIT_PAYMENT, ACTIVITY_ASSIGNED, ACTIVITY_UPDATED, ACTIVITY_UNASSIGNED, ORDER_ASSIGNED, ORDER_UPDATED, ORDER_UNASSIGNED, ZOOM_STARTED, ZOOM_STOPPED;
}
