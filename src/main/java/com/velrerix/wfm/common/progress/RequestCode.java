package com.velrerix.wfm.common.progress;

/**
 * These are the possible request codes that callers can use when sending a message to the
 * {@link com.velrerix.wfm.common.comms.RequestManager}.
 * If an error with a specific response has to be handled differently, use the specific response code
 * when that error message is returned.
 */
@SuppressWarnings("unused")
public class RequestCode {

    /**
     * Request code for use if you don't plan on handling any responses individually.
     */
    public static final int DEFAULT = 0;

    /**
     * Request code corresponding to a create operation.
     */
    public static final int CREATE  = 10;

    /**
     * Request code corresponding to a delete operation.
     */
    public static final int DELETE  = 20;

    /**
     * Request code corresponding to a save operation. This is usually for a PUT, POST, or PATCH operation.
     */
    public static final int SAVE    = 90;

    /**
     * Request code corresponding to a logoff operation.
     */
    public static final int LOGOFF = 50;

    /**
     * Request code for Send logs.
     */
    public static final int SEND_LOGS = 100;

    /**
     * Request code for password change.
     */
    public static final int PASSWORD_CHANGE = 60;
}
