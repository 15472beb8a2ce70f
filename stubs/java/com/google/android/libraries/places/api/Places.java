/*
 * Stand-in for the Places SDK for Android (com.google.android.libraries.places), which Maven
 * Central does not serve (Google's own repository only). A plain stand-in: the autocomplete
 * screen asks Google's map host (the back-end stand-in here) for the typed text and hands back the
 * first place found, or the typed text when none is. Own code, written from the app's calls.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {
    private static boolean sInitialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey, Locale locale) {
        // The context, key and locale are ignored; nothing is set up beyond the flag.
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
