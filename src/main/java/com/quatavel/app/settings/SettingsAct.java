/*
 * Shows the settings screen inside BaseAct's drawer layout and opens the private preference file
 * named by PREFS.
 */
package com.quatavel.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.quatavel.app.base.BaseAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.logging.LogF;

public class SettingsAct extends BaseAct {

    public static final String PREF_LANGUAGE = "PrefLanguage";
    private static final String TAG = "SettingsAct";
    private static final String PREFS = "TetraPrefs";

    private Context mContext; // themed context of the action bar

    private SharedPreferences mSettings;

    private TextView mNewActivitySoundTV;
    private TextView mNewActivitySoundDescTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseAct receives the title and the ids of the layout, toolbar, drawer layout and
        // navigation drawer.
        super.onCreate(savedInstanceState, getResources().getString(R.string.navigation_settings), R.layout.settings_act, R.id.act_settings_toolbar, R.id.act_settings_drawer_layout, R.id.act_settings_nav_drawer);

        // Without an action bar there is no themed context to read, so the screen logs and closes
        // before getThemedContext would be called on null.
        if (getSupportActionBar() == null) {
            LogF.e(TAG, "Cannot getSupportActionBar()!");
            finish();
            return;
        }

        mContext = getSupportActionBar().getThemedContext();

        mSettings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }


}
