/*
 * Holds the string names for the config table and its columns, keyed by app type and config state,
 * with a data column and an UPDATED column.
 */
package com.velrerix.wfm.common.db;

public class ConfigTable {
   public static final String TABLE="config";

   public static final String APP_TYPE_NAME="APP_TYPE_NAME";
   public static final String CONFIG_STATE_NAME="CONFIG_STATE_NAME";
   public static final String DESCRIPTION="DESCRIPTION";
   public static final String CONFIG_DATA="CONFIG_DATA";
   public static final String UPDATED="UPDATED";
}
