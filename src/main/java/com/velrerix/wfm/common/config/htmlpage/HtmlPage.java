/*
 * Holds the Android HTML page list that HtmlPageParser attaches when an Android tag closes.
 */
package com.velrerix.wfm.common.config.htmlpage;

import java.util.List;

public class HtmlPage {

    private List<AndroidHtmlPage> androidHtmlPageList;

    public List<AndroidHtmlPage> getAndroidHtmlPageList() {
        return androidHtmlPageList;
    }

    public void setAndroidHtmlPageList(List<AndroidHtmlPage> androidHtmlPageList) {
        this.androidHtmlPageList = androidHtmlPageList;
    }
}
