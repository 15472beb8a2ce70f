/*
 * Kinds of drawer entry; each entry's kind picks its icon and target activity.
 */
package com.quatavel.app.navigation;

public enum NavigationEnum
{
    USER_HEADING,
    NEW_ACCOUNT,
    SIGN_IN,
    MY_ACCOUNT,
    MY_ORDERS,
    SIGN_OUT,
    SUPPORT,
    INVITE,
    SETTINGS,
    ABOUT
}
