/*
 * Plain holder filled by setters without checks, so an empty or malformed address is kept as
 * given, and matching a page to a screen by name is left to callers.
 */
package com.velrerix.wfm.common.config.htmlpage;

/**
 * One Page of the Android section: the screen it belongs to and the address of its HTML page.
 * Both stay null until the parser sets them.
 */
public class AndroidHtmlPage {

    private String screenName;
    private String htmlPage;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getHtmlPage() {
        return htmlPage;
    }

    public void setHtmlPage(String htmlPage) {
        this.htmlPage = htmlPage;
    }
}
