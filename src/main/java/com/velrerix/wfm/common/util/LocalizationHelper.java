/*
 * Turns communication failures and server error codes into localized user text, and formats
 * currency, durations and distances with string resources. getRestResponseMessage matches
 * failure-reason strings against the names in RestResponse.FailureReasonEnum and a few known
 * server messages. getErrorMessage maps ErrorCode constants to resource strings. For stock errors
 * it first resolves an item name through PickListLifecycle. When nothing matches, both fall back
 * to the text they were given.
 */
package com.velrerix.wfm.common.util;

import android.content.Context;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.ErrorCode;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.logging.LogF;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class LocalizationHelper {
    private final static String TAG = "LocalizationHelper";

    // Error messages returned by the server
    private static final String MAX_USERS_FOR_BUSINESS = "Maximum number of signed in users reached for business";
    private static final String USER_BUSINESS_IS_NOT_ACTIVE = "User business is not active";
    private static final String USER_IS_NOT_ACTIVE = "User is not active";
    private static final String APPLICATION_IN_USE = "Application already in use";
    private static final String APPLICATION_NOT_AUTHORIZED = "User not authorized to use this application";

    /**
     * Compares with case-sensitive equals, so a reason must match an enum name or a server text
     * exactly. A null reason gives "?", and any unmatched reason is returned unchanged.
     */
    public static String getRestResponseMessage(Context context, String failureReason) {
        // Known failure reasons are replaced by localized messages

        String message = "?";
        if (failureReason == null) {
            message = "?";
        } else {
            if (failureReason.equals(RestResponse.FailureReasonEnum.URL.name())) {
                message = context.getString(R.string.comm_failed_url);
            } else if (failureReason.equals(RestResponse.FailureReasonEnum.CONNECT.name())) {
                message = context.getString(R.string.comm_failed_connection);
            } else if (failureReason.equals(RestResponse.FailureReasonEnum.TIMEOUT.name())) {
                message = context.getString(R.string.comm_failed_timeout);
            } else if (failureReason.equals(RestResponse.FailureReasonEnum.SSL_CERT.name())) {
                message = context.getString(R.string.comm_failed_ssl_cert_trust);
            } else if (failureReason.equals(RestResponse.FailureReasonEnum.SSL_HOSTNAME.name())) {
                message = context.getString(R.string.comm_failed_ssl_hostname);
            } else if (failureReason.equals(RestResponse.FailureReasonEnum.SSL_PROTOCOL.name())) {
                message = context.getString(R.string.comm_failed_ssl_protocol);
            } else if (failureReason.equals(RestResponse.FailureReasonEnum.NO_SESSION.name())) {
                message = context.getString(R.string.comm_failed_no_session);
            } else if (failureReason.equals(USER_IS_NOT_ACTIVE)) {
                message = context.getString(R.string.error_code_1413);
            } else if (failureReason.equals(USER_BUSINESS_IS_NOT_ACTIVE)) {
                message = context.getString(R.string.error_code_1415);
            } else if (failureReason.equals(MAX_USERS_FOR_BUSINESS)) {
                message = context.getString(R.string.error_code_1416);
            } else {
                // Unknown reason: use the message as received
                message = failureReason;
            }
        }

        return message;
    }

    /**
     * With no message or detail, an unknown code gives "Missing string for error code N", and the
     * stock codes have no detail to format.
     */
    public static String getErrorMessage(Context context, int errorCode) {
        return getErrorMessage(context, errorCode, null, null);
    }

    /**
     * Returns null only for a null context. Each known code overwrites the message argument with
     * its localized resource, so the caller's text is used only in the default case.
     */
    public static String getErrorMessage(Context context, int errorCode, String message, String errorDetail) {
        if (context == null) {
            LogF.e(TAG, "getErrorMessage: Context is null!");
            return null;
        }

        switch (errorCode) {

            case ErrorCode.DELETE_USER_WITH_WORK:
                message = context.getString(R.string.error_code_1600);
                break;

            case ErrorCode.OPTIMISTIC_LOCK:
                message = context.getString(R.string.error_code_1001);
                break;
            case ErrorCode.ENTITY_ALREADY_EXISTS:
                message = context.getString(R.string.error_code_1002);
                break;
            case ErrorCode.FOREIGN_KEY_VIOLATION:
                message = context.getString(R.string.error_code_1003);
                break;
            case ErrorCode.ENTITY_NOT_FOUND:
                message = context.getString(R.string.error_code_1004);
                break;

            case ErrorCode.LATEST_START_BEFORE_EARLIEST_START:
                message = context.getString(R.string.error_code_1102);
                break;
            case ErrorCode.COMPLETE_BY_BEFORE_LATEST_START:
                message = context.getString(R.string.error_code_1103);
                break;
            case ErrorCode.ASSIGNMENT_FAILED_SKILL_MISMATCH:
                message = context.getString(R.string.error_code_1104);
                break;
            case ErrorCode.ASSIGNMENT_FAILED_BUSINESS_MISMATCH:
                message = context.getString(R.string.error_code_1105);
                break;

            case ErrorCode.ACTIVITY_NOT_ASSIGNED_TO_CREW:
                message = context.getString(R.string.error_code_1106);
                break;

            case ErrorCode.ORDER_NOT_ASSIGNED_TO_CREW:
                message = context.getString(R.string.error_code_1107);
                break;

            case ErrorCode.NO_CREW_SUGGESTED:
                message = context.getString(R.string.error_code_1108);
                break;

            case ErrorCode.CREW_HAS_OUTSTANDING_ASSIGNMENT:
                // This code's wording depends on the running app type: TS and DTA get a
                // driver-availability text, all others the generic one.
                if (BaseApp.getAppTypeEnum() == AppTypeEnum.TS || BaseApp.getAppTypeEnum() == AppTypeEnum.DTA) {
                    message = context.getString(R.string.ts_taxi_driver_no_longer_available);
                } else {
                    message = context.getString(R.string.error_code_1111);
                }
                break;

            case ErrorCode.LDAP_PASSWORD_POLICY_VIOLATION:
                message = context.getString(R.string.error_code_1300);
                break;

            case ErrorCode.LDAP_PASSWORD_TOO_SHORT:
                message = context.getString(R.string.error_code_1301);
                break;

            case ErrorCode.LDAP_ACCOUNT_LOCKED:
                message = context.getString(R.string.error_code_1302);
                break;

            case ErrorCode.LDAP_PASSWORD_REUSE:
                message = context.getString(R.string.error_code_1303);
                break;

            case ErrorCode.EMAIL_ALREADY_EXISTS:
                message = context.getString(R.string.error_code_1400);
                break;
            case ErrorCode.INVALID_USER_PASSWORD:
                message = context.getString(R.string.error_code_1401);
                break;
            case ErrorCode.PASSWORD_RECOVERY_IN_PROGRESS:
                message = context.getString(R.string.error_code_1402);
                break;
            case ErrorCode.PASSWORD_RECOVERY_TOKEN_NOT_FOUND:
                message = context.getString(R.string.error_code_1403);
                break;
            case ErrorCode.PASSWORD_RECOVERY_TOKEN_EXPIRED:
                message = context.getString(R.string.error_code_1404);
                break;
            case ErrorCode.NO_PASSWORD_SET:
                message = context.getString(R.string.error_code_1405);
                break;

            case ErrorCode.INVALID_USER:
                message = context.getString(R.string.error_code_1410);
                break;

            case ErrorCode.USER_ID_IN_USE:
                message = context.getString(R.string.error_code_1411);
                break;

            case ErrorCode.PHONE_ALREADY_EXISTS:
                message = context.getString(R.string.error_code_1412);
                break;

            case ErrorCode.ACCOUNT_DEACTIVATED:
                message = context.getString(R.string.error_code_1413);
                break;

            case ErrorCode.USER_NOT_AUTHORIZED:
                message = context.getString(R.string.error_code_1414);
                break;

            case ErrorCode.USER_BUSINESS_IS_NOT_ACTIVE:
                message = context.getString(R.string.error_code_1415);
                break;

            case ErrorCode.MAX_USERS_FOR_BUSINESS:
                message = context.getString(R.string.error_code_1416);
                break;

            case ErrorCode.USER_NOT_AUTHORIZED_TO_USE_APP:
                message = context.getString(R.string.error_code_1417);
                break;

            case ErrorCode.APP_ALREADY_IN_USE:
                message = context.getString(R.string.error_code_1418);
                break;

            // Pick item name used when known, otherwise the raw detail value
            case ErrorCode.INSUFFICIENT_STOCK:
            {
                // The detail is treated as an item number. When the lookup returns null, the raw
                // detail goes into the format string instead.
                String s = PickListLifecycle.getPickItemNameByNum(context, errorDetail);
                if (s == null) {
                    s = errorDetail;
                }
                message = context.getString(R.string.error_code_1500, s);
            }
            break;

            case ErrorCode.OUT_OF_STOCK:
            {
                String s = PickListLifecycle.getPickItemNameByNum(context, errorDetail);
                if (s == null) {
                    s = errorDetail;
                }
                message = context.getString(R.string.error_code_1501, s);
            }
            break;

            case ErrorCode.NO_SUCH_ITEM:
            {
                String s = PickListLifecycle.getPickItemNameByNum(context, errorDetail);
                if (s == null) {
                    s = errorDetail;
                }
                message = context.getString(R.string.error_code_1502, s);
            }
            break;

            case ErrorCode.PROMOTION_NOT_FOUND:
            {
                // This code does no name lookup; the detail goes into the format string as
                // received.
                String s = errorDetail;
                message = context.getString(R.string.error_code_1503, s);
            }
            break;

            default:
                LogF.w(TAG, "Missing string definition for error code " + errorCode);
                // A supplied message of 100 or more characters is cut to its first 99. For
                // example, a 150-character message becomes 99 characters, while a 99-character one
                // is kept whole.
                if (message != null) {
                    // Send only first 99 characters of message, in case a huge message is
                    // displayed to the user.
                    if (message.length() >= 100) {
                        message = message.substring(0, 99);
                    }
                } else {
                    message = "Missing string for error code " + String.valueOf(errorCode);
                }
                break;
        }

        return message;
    }

    public static String formatCurrency(Context context, double value) {
        // A string resource acts as a flag: only the text "true", in any letter case, turns on two
        // decimal places.
        String cents = context.getString(R.string.format_currency_with_cents);

        // Cents are only shown when configured
        DecimalFormat formatter;
        // The ¤ sign in the patterns is replaced by the currency symbol of the configured locale,
        // taken from these symbols.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(context.getResources().getConfiguration().locale);

        if (cents != null && cents.equalsIgnoreCase("true")) {
            formatter = new DecimalFormat("¤######0.00", symbols);
        } else {
            // With no fraction digits, DecimalFormat rounds half-even, so 12.5 becomes 12 and 13.5
            // becomes 14. The cents pattern instead gives 12.50.
            formatter = new DecimalFormat("¤##########", symbols);
        }

        return formatter.format(value);
    }

    /**
     * Returns null for a null value, or for text that does not parse as a double; the parse
     * failure is logged.
     */
    public static String formatCurrency(Context context, String value) {
        String formatted;
        if (value == null) {
            formatted = null;
        } else {
            try {
                formatted = formatCurrency(context, Double.valueOf(value));
            } catch (NumberFormatException e) {
                LogF.e(TAG, "Invalid double [" + value + "]");
                formatted = null;
            }
        }

        return formatted;
    }

    /**
     * Builds hour and minute phrases from the singular or plural resources. For example, 125
     * minutes gives 2 hours and 5 minutes, 60 gives the one-hour phrase alone, and 0 gives the
     * plural minutes phrase with 0. A negative input is only logged; the arithmetic still runs on
     * it.
     */
    public static String formatDuration(Context context, int minutes) {
        if (minutes < 0) {
            LogF.e(TAG, "Invalid minutes. Must be positive number");
        }

        // Hours
        int hours = Math.round((float) Math.floor(minutes / 60));

        // Remainder is minutes
        minutes = minutes % 60;

        String formatted;

        if (hours == 0) {
            if (minutes == 1) {
                formatted = context.getString(R.string.format_minute, minutes);
            } else {
                formatted = context.getString(R.string.format_minutes, minutes);
            }
        } else {
            StringBuilder sb = new StringBuilder();
            if (hours == 1) {
                sb.append(context.getString(R.string.format_hour, hours));
            } else {
                sb.append(context.getString(R.string.format_hours, hours));
            }

            // A zero minute remainder adds nothing after the hours, so no trailing space appears.
            if (minutes == 1) {
                sb.append(" ");
                sb.append(context.getString(R.string.format_minute, minutes));
            } else if (minutes > 1) {
                sb.append(" ");
                sb.append(context.getString(R.string.format_minutes, minutes));
            }

            formatted = sb.toString();
        }

        return formatted;
    }

    public static String formatKm(Context context, int meters) {
        // Converts to kilometres as a double before formatting, so 1500 becomes 1.5.
        return context.getString(R.string.format_km, ((double) meters / 1000));
    }

    public static String formatPickupDistanceTime(Context context, int meters, int seconds) {
        // Integer division drops partial minutes, so 119 seconds shows as 1 minute; the distance
        // is passed in kilometres.
        int minutes = seconds / 60;
        return context.getString(R.string.format_pickup_distance_time, (double) meters / 1000, minutes);
    }

}
