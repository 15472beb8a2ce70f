package com.velrerix.wfm.common.entity;

import java.util.Comparator;

public class BusinessSortByOrder implements Comparator<Business> {

    /*
    * Used for sorting businesses by their order count, lower order count first.
    * */
    @Override
    public int compare(Business b1, Business b2) {
        // Counts 3 and 7 give -4, so the business with 3 sorts first.
        return b1.getOrderCount() - b2.getOrderCount();
    }
}
