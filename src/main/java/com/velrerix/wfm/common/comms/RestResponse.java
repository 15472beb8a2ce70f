/*
 * Carries the result of one REST call: request ID, failure reason, response payload, HTTP code,
 * server error code and entity key. The failure reason is held as a String that normally holds a
 * FailureReasonEnum name. The no-argument constructor uses -1 for the request ID and HTTP code to
 * mean not yet set.
 */
package com.velrerix.wfm.common.comms;

public class RestResponse
{
  /**
   * Values are stored through name(), so a reason reads back as its plain text, such as "TIMEOUT".
   */
  public enum FailureReasonEnum
  {
    NONE,
    URL,
    TIMEOUT,
    CONNECT,
    SSL_PROTOCOL,
    SSL_CERT,
    SSL_HOSTNAME,
    SESSION_AUTH,
    NO_BACKEND_SERVER,
    NO_SESSION,
    OTHER
  }

  private int mRequestID;
  private String mFailureReason;
  private String mData;
  private int mHttpCode;
  /**
   * Neither constructor sets this, so it stays 0 until setErrorCode is called.
   */
  private int mErrorCode;
  private String mEntityKey;

  public RestResponse()
  {
    mRequestID = -1;
    mFailureReason = FailureReasonEnum.NONE.name();
    mData = null;
    mHttpCode = -1;
    mEntityKey = null;
  }

  /**
   * A null failureReason becomes NONE here, whereas setFailureReason turns null into OTHER.
   */
  public RestResponse(int requestID, String data, int httpCode, String failureReason)
  {
    mRequestID = requestID;
    if (failureReason != null)
    {
      mFailureReason = failureReason;
    }
    else
    {
      mFailureReason = FailureReasonEnum.NONE.name();
    }
    mData = data;
    mHttpCode = httpCode;
    mEntityKey = null;
  }

  public int getRequestID()
  {
    return mRequestID;
  }

  public String getFailureReason()
  {
    return mFailureReason;
  }

  public String getData()
  {
    return mData;
  }

  public int getHttpCode()
  {
    return mHttpCode;
  }

  public int getErrorCode()
  {
    return mErrorCode;
  }

  public String getEntityKey() { return mEntityKey; }

  public void setRequestID(int reqID)
  {
    mRequestID = reqID;
  }

  /**
   * A null argument is taken as an unknown failure: setFailureReason(null) leaves "OTHER", not
   * "NONE".
   */
  public void setFailureReason(String failureReason)
  {
    if (failureReason != null)
    {
      mFailureReason = failureReason;
    }
    else
    {
      mFailureReason = FailureReasonEnum.OTHER.name();
    }
  }

  public void setData(String data)
  {
    mData = data;
  }

  public void setHttpCode(int httpCode)
  {
    mHttpCode = httpCode;
  }

  public void setErrorCode(int errorCode)
  {
    mErrorCode = errorCode;
  }

  public void setEntityKey(String entityKey)
  {
    mEntityKey = entityKey;
  }

}
