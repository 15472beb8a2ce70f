/*
 * Column-name constants for the "rest_request" table, one per persisted RestRequest field.
 */
package com.velrerix.wfm.common.comms;

public class RestRequestTable
{
  public final static String TABLE = "rest_request";

  public final static String ID = "_id";
  public final static String KEY = "key";
  public final static String AUX = "aux";
  public final static String OP = "op";
  public final static String DATA = "data";
  public final static String FILEPATH = "filepath";
  public final static String FILENAME = "filename";
  public final static String PRIORITY = "priority";
  public final static String QUERY_ARGS = "query_args";
  public final static String HTTP_CODE = "http_code";
  public final static String HTTP_RETRY_COUNT = "http_retry_count";
  public final static String FAILURE_REASON = "failure_reason";
  /**
   * The column names here only agree with the rest of the code if they are kept in step with it.
   */
  public final static String LAST_UPDATE = "last_update";

}
