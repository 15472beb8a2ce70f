/*
 * Holds settings for a loading dialog: whether to show it, plus style, title and body text. The
 * fields have no initializers, so a new instance has the flag false and all three strings null
 * until the setters run.
 */
package com.velrerix.wfm.common.entity;

public class ClientXml {

    /**
     * Read through getShowLoadingDialog rather than an is-prefixed accessor.
     */
    private boolean showLoadingDialog;
    private String loadingDialogStyle;
    private String loadingDialogTitle;
    private String loadingDialogBody;

    public boolean getShowLoadingDialog() {
        return showLoadingDialog;
    }

    public void setShowLoadingDialog(boolean showLoadingDialog) {
        this.showLoadingDialog = showLoadingDialog;
    }

    public String getLoadingDialogStyle() {
        return loadingDialogStyle;
    }

    public void setLoadingDialogStyle(String loadingDialogStyle) {
        this.loadingDialogStyle = loadingDialogStyle;
    }

    public String getLoadingDialogTitle() {
        return loadingDialogTitle;
    }

    public void setLoadingDialogTitle(String loadingDialogTitle) {
        this.loadingDialogTitle = loadingDialogTitle;
    }

    public String getLoadingDialogBody() {
        return loadingDialogBody;
    }

    public void setLoadingDialogBody(String loadingDialogBody) {
        this.loadingDialogBody = loadingDialogBody;
    }
}
