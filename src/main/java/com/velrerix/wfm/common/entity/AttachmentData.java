/*
 * Describes one attachment: its file name, path, date and comments as text, its type and folder,
 * plus a request id and a queued flag. Every field is a plain value set and read through its own
 * accessor, with no checks or conversions.
 */
package com.velrerix.wfm.common.entity;

public class AttachmentData {

    private String filename;
    private String filepath;
    private String filedate;
    private String comments;
    /**
     * Starts at -1, and queued at false, until setRequestID and setQueued change them; any id a
     * caller assigns replaces the -1.
     */
    private int requestID = -1;
    private boolean queued = false;
    private AttachmentTypeEnum filetype;
    private String folder;

    public String getFileName() {
        return filename;
    }

    public String getFilePath() {
        return filepath;
    }

    public String getFileDate() {
        return filedate;
    }

    public String getComments() {
        return comments;
    }

    public AttachmentTypeEnum getFileType() {
        return filetype;
    }

    public String getFolder() {
        return folder;
    }

    public int getRequestID() {
        return requestID;
    }

    public boolean isQueued() {
        return queued;
    }

    public void setFileName(String filename) {
        this.filename = filename;
    }

    public void setFilePath(String filepath) {
        this.filepath = filepath;
    }

    public void setFileDate(String filedate) {
        this.filedate = filedate;
    }

    public void setFileType(AttachmentTypeEnum filetype) {
        this.filetype = filetype;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    public void setQueued(boolean queued) { this.queued = queued; }

}
