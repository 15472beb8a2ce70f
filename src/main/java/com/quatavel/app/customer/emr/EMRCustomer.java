/*
 * Carries a demographics search reply as Gson fills it from JSON: how many records matched and the
 * Content records returned, both read through plain getters.
 */
package com.quatavel.app.customer.emr;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the EMR "demographics/search" response: the number of matches and the matching
 * records. A key absent from the response leaves total at 0 and the list null.
 */
public class EMRCustomer {

    @SerializedName("total")
    private int total;

    @SerializedName("content")
    private List<Content> contentList;

    public int getTotal() {
        return total;
    }

    public List<Content> getContentList() {
        return contentList;
    }
}
