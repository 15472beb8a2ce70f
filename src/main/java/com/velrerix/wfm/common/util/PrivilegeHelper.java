/*
 * Checks whether a user's privilege list contains one of the named privilege strings. Each method
 * returns false for a null list, and matching is exact and case-sensitive through List.contains.
 */
package com.velrerix.wfm.common.util;

import java.util.List;

public class PrivilegeHelper {

    public static final String ACCESS_DATA_EDITOR = "DataEditor";
    public static final String EDIT_ACTIVITY = "EditActivity";
    public static final String EDIT_CUSTOMER = "EditCustomer";

    public static boolean hasAccessDataEditor(List<String> privileges) {
        if (privileges == null) return false;
        return privileges.contains(ACCESS_DATA_EDITOR);
    }

    public static boolean hasEditActivity(List<String> privileges) {
        if (privileges == null) return false;
        return privileges.contains(EDIT_ACTIVITY);
    }

    public static boolean hasEditCustomer(List<String> privileges) {
        if (privileges == null) return false;
        return privileges.contains(EDIT_CUSTOMER);
    }

}
