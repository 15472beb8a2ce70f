/*
 * Stand-in for the Places SDK for Android (com.google.android.libraries.places), which Maven
 * Central does not serve (Google's own repository only). A plain stand-in: the autocomplete
 * screen asks Google's map host (the back-end stand-in here) for the typed text and hands back the
 * first place found, or the typed text when none is. Own code, written from the app's calls.
 */
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
