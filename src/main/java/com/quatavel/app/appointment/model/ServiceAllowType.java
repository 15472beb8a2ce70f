/*
 * Names five possible outcomes of checking whether a service is allowed.
 */
package com.quatavel.app.appointment.model;

public enum ServiceAllowType {
    Success,
    Fail,
    ServiceAllowAfterXDays,
    ServiceNotAllowedNowMsg,
    NoApptForRequestedService
}
