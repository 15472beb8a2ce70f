/*
 * Attachment kinds held by AttachmentData.getFileType: photo, video or file.
 */
package com.velrerix.wfm.common.entity;

public enum AttachmentTypeEnum {
    PHOTO,
    VIDEO,
    FILE
}
