package com.quatavel.app.delivery;

/**
 * Where the delivery order is picked up from.
 */
public enum PickupLocationEnum {
    /**
     * Constants are stored by name in the fragment arguments, so renaming one breaks restoring
     * them.
     */
    MY_LOCATION,
    OTHER_LOCATION
}
