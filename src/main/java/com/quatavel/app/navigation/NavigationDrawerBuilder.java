/*
 * Builds the ordered list of drawer entries for the current sign-in state, with every entry
 * enabled. Signed in gives seven entries: a USER_HEADING with the customer's first name at index
 * 0, then orders, invite, support, settings, about and sign out. Signed out gives four: sign in,
 * support, settings and about. Index 0 matters because NavigationAdaptor draws a header there
 * whenever a customer is signed in.
 */
package com.quatavel.app.navigation;

import android.content.Context;

import com.quatavel.app.application.QuataVelApp;
import com.velrerix.medico.app.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerBuilder {
    private static final String TAG = "NavigationDrawerBuilder";

    public static List<NavigationItem> getNavItemsForActivity (Context context, boolean signedIn) {
        List<NavigationItem> items = new ArrayList<>();

        // Create header for signed in customer.
        NavigationItem navItem;

        // signedIn must be true only when getSignedInCustomer returns a customer, since its first
        // name is read without a null check.
        if (signedIn) {
            String name = QuataVelApp.getSignedInCustomer().getFirstName();
            navItem = new NavigationItem(NavigationEnum.USER_HEADING, name, true);
            items.add(navItem);

            String text = context.getString(R.string.ts_navigation_my_orders);
            navItem = new NavigationItem(NavigationEnum.MY_ORDERS, text, true);
            items.add(navItem);

            text = context.getString(R.string.ts_navigation_invite);
            navItem = new NavigationItem(NavigationEnum.INVITE, text, true);
            items.add(navItem);
        } else {
            String text = context.getString(R.string.ts_navigation_signin);
            navItem = new NavigationItem(NavigationEnum.SIGN_IN, text, true);
            items.add(navItem);
        }

        String text = context.getString(R.string.navigation_support);
        navItem = new NavigationItem(NavigationEnum.SUPPORT, text, true);
        items.add(navItem);

        text = context.getString(R.string.navigation_settings);
        navItem = new NavigationItem(NavigationEnum.SETTINGS, text, true);
        items.add(navItem);

        text = context.getString(R.string.ts_navigation_about);
        navItem = new NavigationItem(NavigationEnum.ABOUT, text, true);
        items.add(navItem);

        if (signedIn) {
            text = context.getString(R.string.ts_navigation_signout);
            navItem = new NavigationItem(NavigationEnum.SIGN_OUT, text, true);
            items.add(navItem);
        }

        return items;
    }
}
