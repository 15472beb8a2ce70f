/*
 * Holds the string names for the data_version table, whose rows are named by pick list and data
 * type and carry published and updated columns.
 */
package com.velrerix.wfm.common.db;

public class DataVersionTable {
    public static final String TABLE="data_version";
    // data version fields
    public static final String PICK_LIST_NAME="PICK_LIST_NAME";
    /**
     * This value matches PickListTable.INTERNAL_NAME only after the PICK_LIST_ prefix is added.
     */
    public static final String PICK_LIST_INTERNAL_NAME="PICK_LIST_INTERNAL_NAME";
    public static final String DATA_TYPE_NAME="DATA_TYPE_NAME";
    public static final String PUBLISHED="PUBLISHED";
    public static final String UPDATED="UPDATED";
    public static final String DESCRIPTION="DESCRIPTION";
}
