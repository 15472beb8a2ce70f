/*
 * Stand-in for the Places SDK for Android (com.google.android.libraries.places), which Maven
 * Central does not serve (Google's own repository only). A plain stand-in: the autocomplete
 * screen hands back, as the place, whatever the user typed. Own code, written from the app's calls.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

/**
 * One text field. The keyboard's Done returns RESULT_OK with a place named and addressed by the
 * typed text (no position), or RESULT_ERROR when nothing was typed. Back returns RESULT_CANCELED.
 * To be started it must be declared in the manifest (the real SDK's manifest declares it).
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText query = new EditText(this);
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_DONE);
        query.setOnEditorActionListener((v, actionId, event) -> {
            String text = query.getText().toString().trim();
            if (text.isEmpty()) {
                Intent data = new Intent();
                data.putExtra(Autocomplete.EXTRA_STATUS, new Status(CommonStatusCodes.ERROR, "No place entered"));
                setResult(RESULT_ERROR, data);
            } else {
                setResult(RESULT_OK, newResultIntent(new Place(text, text, null)));
            }
            finish();
            return true;
        });
        setContentView(query);
    }

    /** Stand-in only (no real Places API): the result Intent that carries this place. */
    public static Intent newResultIntent(Place place) {
        Intent data = new Intent();
        data.putExtra(Autocomplete.EXTRA_NAME, place.getName());
        data.putExtra(Autocomplete.EXTRA_ADDRESS, place.getAddress());
        if (place.getLatLng() != null) {
            data.putExtra(Autocomplete.EXTRA_LAT, place.getLatLng().latitude);
            data.putExtra(Autocomplete.EXTRA_LNG, place.getLatLng().longitude);
        }
        return data;
    }
}
