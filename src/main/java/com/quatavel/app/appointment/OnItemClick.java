/*
 * Internal tap callback from a child row, carrying its layout position.
 */
package com.quatavel.app.appointment;

interface OnItemClick {
    void onItemClick(int position);
}
