/*
 * Builds the About dialog, which shows the config version and a license viewer and hides a
 * developer panel for choosing the backend server. A tap counter on the software version view
 * toggles that panel and stores the result under TestMode in the shared TetraPrefs preferences.
 * onCreateDialog reads that value back to set the panel's initial visibility. When the user checks
 * a server radio button, the dialog asks for confirmation, stores the choice as ServerChoice,
 * clears the signed-in customer, database and REST session, and relaunches the app in a fresh
 * process.
 */
package com.quatavel.app.about;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quatavel.app.application.QuataVelApp;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.config.ConfigVersion;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DatabaseHelper;

public class AboutDialogFrag extends DialogFragment {

    private static final String TAG = "AboutDialogFrag";

    /**
     * Holds the hosting activity taken at dialog creation. The listeners below use it for
     * preferences, nested dialogs and the relaunch intent.
     */
    private Context mContext;
    private TextView mConfigVersionTV;
    private Button mViewLicenseBtn;
    private TextView mSoftwareVersionTV;
    private LinearLayout mServerChoiceLayout;
    private RadioButton mProductionServerRB;
    private RadioButton mTestServerRB;
    private RadioButton mHomeServerRB;
    /**
     * The most recently shown server-switch confirmation, kept so the About dialog's OK button can
     * dismiss it.
     */
    private AlertDialog mServerDialog;
    /**
     * Mirrors the TestMode preference. It is loaded in onCreateDialog and flipped by the eighth
     * tap on the version view.
     */
    private boolean mTestMode = false;
    /**
     * Taps on the version view since the last toggle. It is reset to 0 when the toggle fires.
     */
    private int mClickCount = 0;

    /**
     * Preference keys. TetraPrefs is the same file SliderActivity writes its welcome flag to.
     */
    private static final String PREFS = "TetraPrefs";
    private static final String TEST_MODE = "TestMode";
    private static final String SERVER_CHOICE = "ServerChoice";


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Final because the license button's listener reuses this inflater to inflate the license
        // layout.
        final LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Null root because AlertDialog supplies the parent when setView attaches the view.
        final View view = inflater.inflate(R.layout.dialog_about, null);
        builder.setTitle(R.string.app_name_tservice);

        builder.setView(view);

        // Server Choice LL
        mServerChoiceLayout = view.findViewById(R.id.vServerChoiceLayout);
        final SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key reads as false, so the server panel starts hidden until the tap sequence
        // turns test mode on.
        mTestMode = sp.getBoolean(TEST_MODE, false);
        if (mTestMode) {
            LogF.d(TAG, "Showing server choice layout");
            mServerChoiceLayout.setVisibility(View.VISIBLE);
        } else {
            LogF.d(TAG, "Hiding server choice layout");
            mServerChoiceLayout.setVisibility(View.GONE);
        }

        // Server Choice Radio Buttons

        mProductionServerRB = view.findViewById(R.id.vSelectedProductionServerRB);
        mTestServerRB = view.findViewById(R.id.vSelectedTestServerRB);
        mHomeServerRB = view.findViewById(R.id.vSelectedHomeServerRB);
        // First time default is production
        int serverChoice = sp.getInt(SERVER_CHOICE, 0);
        // The checked state is restored before any listener is attached, so restoring the saved
        // choice never opens a restart prompt. A stored value outside 0 to 2 leaves every button
        // unchecked.
        switch (serverChoice) {
            // 0 production, 1 test, 2 home
            case 0:
                mProductionServerRB.setChecked(true);
                break;
            case 1:
                mTestServerRB.setChecked(true);
                break;
            case 2:
                mHomeServerRB.setChecked(true);
                break;
        }
        // Only a change to checked opens a prompt. The dialog is not cancelable and offers only
        // OK, so once it is shown the switch and restart go ahead.
        mProductionServerRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Switching to Production Server");
                    builder.setMessage("Findee needs to restart for connection changes to take effect");
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt(SERVER_CHOICE, 0); // 0 for production, 1 for test
                            // commit writes synchronously, so the new choice is on disk before
                            // killProcess below ends the process. An asynchronous apply might not
                            // finish in time.
                            editor.commit();
                            // Signing out, deleting the database and clearing the session drop
                            // data tied to the previous server before the relaunch.
                            QuataVelApp.setSignedInCustomer(mContext, null);
                            DatabaseHelper.deleteDatabase(mContext);
                            RestClient.clearSession();
                            // getActivity returns null once the fragment is detached, so the
                            // finish call is guarded. The relaunch uses mContext instead.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                            // The launch intent followed by killProcess gives a cold start, so
                            // everything cached in memory for the previous server is discarded and
                            // the stored choice is read again on startup.
                            Intent restartIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName() );
                            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(restartIntent);
                            Process.killProcess(Process.myPid());
                        }
                    });
                    mServerDialog = builder.create();
                    mServerDialog.show();
                }
            }
        });
        // Same confirm, clear and relaunch flow as the production button, but it stores 1.
        mTestServerRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Switching to Test Server");
                    builder.setMessage("Findee needs to restart for connection changes to take effect");
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt(SERVER_CHOICE, 1); // 0 for production, 1 for test
                            editor.commit();
                            QuataVelApp.setSignedInCustomer(mContext, null);
                            DatabaseHelper.deleteDatabase(mContext);
                            RestClient.clearSession();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                            Intent restartIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName() );
                            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(restartIntent);
                            Process.killProcess(Process.myPid());
                        }
                    });
                    mServerDialog = builder.create();
                    mServerDialog.show();
                }
            }
        });
        // Same confirm, clear and relaunch flow again, storing 2.
        mHomeServerRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Switching to Home Server");
                    builder.setMessage("Please restart Findee for changes to take effect.");
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt(SERVER_CHOICE, 2); // 0 for production, 1 for test, 2 for home
                            editor.commit();
                            QuataVelApp.setSignedInCustomer(mContext, null);
                            DatabaseHelper.deleteDatabase(mContext);
                            RestClient.clearSession();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                            Intent restartIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName() );
                            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(restartIntent);
                            Process.killProcess(Process.myPid());
                        }
                    });
                    mServerDialog = builder.create();
                    mServerDialog.show();
                }
            }
        });


        mSoftwareVersionTV = view.findViewById(R.id.vSoftwareVersionTV);
        // Cleared here. The view serves as the tap target for toggling test mode.
        mSoftwareVersionTV.setText("");
        mSoftwareVersionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: taps 1 to 5 show nothing, taps 6 and 7 show the hint toast, and tap 8
                // flips test mode, saves it and resets the count, so another eight taps are needed
                // to flip it back.
                mClickCount++;
                LogF.d(TAG, "Click count " + mClickCount);
                if (mClickCount >= 6 && mClickCount < 8) {
                    Toast.makeText(getActivity(), "Almost there!", Toast.LENGTH_SHORT).show();
                } else if (mClickCount >= 8) {
                    if (mTestMode) {
                        LogF.d(TAG, "Hiding server choice layout");
                        mServerChoiceLayout.setVisibility(View.GONE);
                        mTestMode = false;
                    } else {
                        LogF.d(TAG, "Showing server choice layout");
                        mServerChoiceLayout.setVisibility(View.VISIBLE);
                        mTestMode = true;
                    }
                    SharedPreferences sp = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(TEST_MODE, mTestMode);
                    // commit keeps the stored flag in step with the panel's visibility, so the
                    // next time the dialog opens it shows the same state.
                    editor.commit();
                    mClickCount = 0;
                }
            }
        });



        mConfigVersionTV = view.findViewById(R.id.vConfigVersionTV);
        // Read from the app-wide config manager each time the dialog is built.
        ConfigVersion v = BaseApp.getConfigManager().getVersion(getActivity());
        String s = v.getVersionNum();
        mConfigVersionTV.setText(s);

        mViewLicenseBtn = view.findViewById(R.id.vViewLicenseBtn);
        mViewLicenseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap builds a new license dialog whose OK button only closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                builder.setView(inflater.inflate(R.layout.dialog_license, null))
                        // Add action buttons
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Closes any server confirmation still held before the About dialog itself is
                // dismissed.
                if (mServerDialog != null) {
                    mServerDialog.dismiss();
                }
                dialog.dismiss();
            }
        });

        return builder.create();
    }


}
