/*
 * Integer error codes, grouped by their leading digits into ranges: workflow, activity, LDAP,
 * security and user management, inventory and promotions, and customers, users and crews. NONE, at
 * zero, means no error. Every value is distinct, and a new code must avoid numbers already taken,
 * because some ranges share a hundred.
 */
package com.velrerix.wfm.common.comms;

/**
 * Error codes. We map these from the server to handle specific scenarios in the client.
 */
public class ErrorCode {
    /**
     * Zero is outside every range below, so it cannot clash with a real code.
     */
    public static final int NONE = 0;

    // Range 10xx -- Business Logic and Workflow
    public static final int OPTIMISTIC_LOCK                     = 1001;
    /**
     * The 10xx range starts at 1001 and runs to 1004.
     */
    public static final int ENTITY_ALREADY_EXISTS               = 1002;
    public static final int FOREIGN_KEY_VIOLATION               = 1003;
    public static final int ENTITY_NOT_FOUND                    = 1004;

    // Range 11xx -- WFM activity
    public static final int INVALID_DATETIME_FORMAT             = 1100;
    /**
     * The 11xx range starts at 1100 and runs without gaps to 1112.
     */
    public static final int INVALID_DURATION                    = 1101;
    public static final int LATEST_START_BEFORE_EARLIEST_START  = 1102;
    public static final int COMPLETE_BY_BEFORE_LATEST_START     = 1103;
    public static final int ASSIGNMENT_FAILED_SKILL_MISMATCH    = 1104;
    public static final int ASSIGNMENT_FAILED_BUSINESS_MISMATCH = 1105;
    public static final int ACTIVITY_NOT_ASSIGNED_TO_CREW       = 1106;
    public static final int ORDER_NOT_ASSIGNED_TO_CREW          = 1107;
    public static final int NO_CREW_SUGGESTED                   = 1108;
    public static final int MISSING_REQUIRED_BUSINESS           = 1109;
    public static final int MISSING_REQUIRED_ACTIVITY_CODE      = 1110;
    public static final int CREW_HAS_OUTSTANDING_ASSIGNMENT     = 1111;
    public static final int ACTIVITY_CLOSED_NO_CREWS_AVAILABLE  = 1112;
    
    // Range 13xx -- LDAP
    public static final int LDAP_PASSWORD_POLICY_VIOLATION      = 1300;
    /**
     * The LDAP codes are 1300 to 1303, and no 12xx codes are defined here.
     */
    public static final int LDAP_PASSWORD_TOO_SHORT             = 1301;
    public static final int LDAP_ACCOUNT_LOCKED                 = 1302;
    public static final int LDAP_PASSWORD_REUSE                 = 1303;

    // Range 14xx -- Security
    public static final int EMAIL_ALREADY_EXISTS                = 1400;
    /**
     * Security codes in the 14xx hundred take 1400 to 1405 and 1413 to 1418.
     */
    public static final int INVALID_USER_PASSWORD               = 1401;
    public static final int PASSWORD_RECOVERY_IN_PROGRESS       = 1402;
    public static final int PASSWORD_RECOVERY_TOKEN_NOT_FOUND   = 1403;
    public static final int PASSWORD_RECOVERY_TOKEN_EXPIRED     = 1404;
    public static final int NO_PASSWORD_SET                     = 1405;
    /**
     * Jumps from 1405 to 1413 because 1410 to 1412 belong to the user management codes below, and
     * 1406 to 1409 are free.
     */
    public static final int ACCOUNT_DEACTIVATED                 = 1413;
    public static final int USER_NOT_AUTHORIZED                 = 1414;
    public static final int USER_BUSINESS_IS_NOT_ACTIVE        = 1415;
    public static final int MAX_USERS_FOR_BUSINESS              = 1416;
    public static final int USER_NOT_AUTHORIZED_TO_USE_APP      = 1417;
    /**
     * At 1418, this is the highest code in the 14xx hundred.
     */
    public static final int APP_ALREADY_IN_USE                  = 1418;


    // Range 14xx -- User Management
    public static final int USER_ID_IN_USE                      = 1411;
    /**
     * The user management codes are 1410, 1411 and 1412, listed out of numeric order.
     */
    public static final int INVALID_USER                        = 1410;
    public static final int PHONE_ALREADY_EXISTS                = 1412;


    // Range 15xx -- Inventory
    public static final int INSUFFICIENT_STOCK                  = 1500;
    /**
     * The inventory codes are 1500 to 1502, and the promotions code takes 1503 in the same
     * hundred, so a new inventory code must start at 1504 or above.
     */
    public static final int OUT_OF_STOCK                        = 1501;
    public static final int NO_SUCH_ITEM                        = 1502;

    // Range 15xx -- Promotions
    public static final int PROMOTION_NOT_FOUND                 = 1503;

    // Range 16xx -- Customers, Users, Crews
    public static final int DELETE_USER_WITH_WORK                 = 1600;
}
