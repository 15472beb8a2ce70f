package com.quatavel.app.orderflow.listener;

/**
 * Fragments implementing this interface can define if there are unsaved changes or not
 */
public interface OnBackPressed {
    /**
     * Return true while the fragment holds changes that leaving now would discard.
     */
    boolean hasUnsavedChanges();
}
