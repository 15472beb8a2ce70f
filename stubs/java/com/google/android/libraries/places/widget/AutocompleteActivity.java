/*
 * Stand-in for the Places SDK for Android (com.google.android.libraries.places), which Maven
 * Central does not serve (Google's own repository only). A plain stand-in: the autocomplete
 * screen asks Google's map host (the back-end stand-in here) for the typed text and hands back the
 * first place found, or the typed text when none is. Own code, written from the app's calls.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One text field. The keyboard's Done searches the place (off the main thread, as the SDK does) and
 * returns RESULT_OK with the first place found, or with a place named and addressed by the typed
 * text (no position) when none is found; RESULT_ERROR when nothing was typed. Back returns
 * RESULT_CANCELED. To be started it must be declared in the manifest (the real SDK's manifest
 * declares it).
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
            // The text is trimmed, so input of only spaces counts as nothing typed and gives
            // RESULT_ERROR with no search.
            String text = query.getText().toString().trim();
            if (text.isEmpty()) {
                Intent data = new Intent();
                data.putExtra(Autocomplete.EXTRA_STATUS, new Status(CommonStatusCodes.ERROR, "No place entered"));
                setResult(RESULT_ERROR, data);
                finish();
            } else {
                // Unlike the SDK screen, this shows no suggestion list; the one search runs when
                // Done is pressed, and the screen stays open until it returns.
                new Thread(() -> {
                    Place place = search(text);
                    runOnUiThread(() -> {
                        setResult(RESULT_OK, newResultIntent(place));
                        finish();
                    });
                }).start();
            }
            return true;
        });
        setContentView(query);
    }

    /** The first place Google's place search finds for the text, else the text with no position. */
    private static Place search(String text) {
        try {
            URL url = new URL("https://maps.googleapis.com/maps/api/place/findplacefromtext/json?inputtype=textquery"
                    + "&fields=name,formatted_address,geometry&input=" + URLEncoder.encode(text, "UTF-8"));
            try (InputStream in = url.openStream()) {
                JSONArray candidates = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("candidates");
                if (candidates.length() > 0) {
                    JSONObject first = candidates.getJSONObject(0);
                    JSONObject location = first.getJSONObject("geometry").getJSONObject("location");
                    // A first candidate that lacks a name, an address or a geometry throws
                    // JSONException, and so it also ends in the typed-text place with no position.
                    return new Place(first.getString("name"), first.getString("formatted_address"),
                            new LatLng(location.getDouble("lat"), location.getDouble("lng")));
                }
            }
        } catch (IOException | JSONException e) {
            // no answer: the typed text, as no place was found
        }
        return new Place(text, text, null);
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
