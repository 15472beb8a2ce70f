/*
 * Holds one queued REST operation: its ID, its operation from CommsIntentService.CommsOpEnum, a
 * key, payload, file details, priority and query arguments, plus the outcome state of its HTTP
 * call (status code, retry count, failure reason, response object and last-update time). The two
 * shorter constructors always start the HTTP code and retry count at 0 and the failure reason at
 * null, while the full constructor takes all three as given. RestRequestTable names a column to
 * match each field here except the response object.
 */
package com.velrerix.wfm.common.comms;

import java.util.Date;

public class RestRequest
{
  /**
   * Boxed Integer, so an ID may be passed as null.
   */
  private Integer mID;
  private String mKey;
  private String mAux;
  private CommsIntentService.CommsOpEnum mOp;
  private String mData;
  private String mFilePath;
  private String mFileName;
  /**
   * Stays 0 when the two-argument constructor is used.
   */
  private int mPriority;
  private String mQueryArgs;
  /**
   * No constructor sets this, so it is null until setResponse is called.
   */
  private RestResponse mResponse;
  private int mHttpCode;
  private int mHttpRetryCount;
  private String mFailureReason;
  /**
   * No constructor sets this, so it is null until setLastUpdate is called.
   */
  private Date mLastUpdate;

  /**
   * Key, data, aux, file fields and query arguments stay null and priority stays 0; set the ones
   * needed through the setters.
   */
  public RestRequest(Integer ID, CommsIntentService.CommsOpEnum op)
  {
    mID = ID;
    mOp = op;
    mHttpCode = 0;
    mHttpRetryCount = 0;
    mFailureReason = null;
  }

  public RestRequest(Integer ID, CommsIntentService.CommsOpEnum op, String key, String data, int priority)
  {
    mID = ID;
    mOp = op;
    mKey = key;
    mData = data;
    mPriority = priority;
    mHttpCode = 0;
    mHttpRetryCount = 0;
    mFailureReason = null;
  }

  /**
   * Unlike the other constructors, this keeps the given HTTP code, retry count and failure reason
   * instead of resetting them to 0, 0 and null.
   */
  public RestRequest(Integer iD, CommsIntentService.CommsOpEnum op, String key, String data, int priority, int httpCode,
      int httpRetryCount, String failureReason)
  {
    mID = iD;
    mOp = op;
    mKey = key;
    mData = data;
    mPriority = priority;
    mHttpCode = httpCode;
    mHttpRetryCount = httpRetryCount;
    mFailureReason = failureReason;
  }

  public Integer getID()
  {
    return mID;
  }
  public String getKey()
  {
    return mKey;
  }

  public String getAux()
  {
    return mAux;
  }
  public CommsIntentService.CommsOpEnum getOp()
  {
    return mOp;
  }
  public String getData()
  {
    return mData;
  }
  public String getFilePath()
  {
    return mFilePath;
  }
  public String getFileName()
  {
    return mFileName;
  }
  public int getPriority()
  {
    return mPriority;
  }
  public String getQueryArgs()
  {
    return mQueryArgs;
  }
  public RestResponse getResponse()
  {
    return mResponse;
  }
  public int getHttpCode()
  {
    return mHttpCode;
  }
  public void setHttpCode(int httpCode)
  {
    mHttpCode = httpCode;
  }
  public int getHttpRetryCount()
  {
    return mHttpRetryCount;
  }
  public String getFailureReason()
  {
    return mFailureReason;
  }
  public void setFailureReason(String _failureReason)
  {
    mFailureReason = _failureReason;
  }

  public void setKey(String key)
  {
    mKey = key;
  }

  public void setAux(String aux)
  {
    mAux = aux;
  }

  public void setFilePath(String filePath)
  {
    mFilePath = filePath;
  }
  public void setFileName(String fileName)
  {
    mFileName = fileName;
  }
  /**
   * Plain replacement with no increment here, so the caller passes the new total, e.g. 3 after a
   * third failed attempt.
   */
  public void setHttpRetryCount(int httpRetryCount)
  {
    mHttpRetryCount = httpRetryCount;
  }

  public void setQueryArgs(String queryArgs)
  {
    mQueryArgs = queryArgs;
  }

  public void setResponse(RestResponse response)
  {
    mResponse = response;
  }

  public Date getLastUpdate()
  {
    return mLastUpdate;
  }

  public void setLastUpdate(Date lastUpdate)
  {
    mLastUpdate = lastUpdate;
  }

}
