/*
 * Callback contract for item clicks and deletions by integer id.
 */
package com.quatavel.app.interfaces;

public interface OnItemClickListner {
    void onClick(String idx, String value);
    void onDeleteClick(int id);
}
