/*
 * Answers whether the device has a usable network and an enabled location provider. It can also
 * prompt the user to open location settings when the app's system config turns that check on.
 * hasNetworkConnection counts a connected network that is still verifying a poor link as no
 * network. checkLocationServicesEnabled reads the ConfigSystem flag, falling back to a default
 * ConfigSystem when none is stored. It then calls hasLocationServicesEnabled and, if both
 * providers are off, shows a blocking dialog and returns false.
 */
package com.velrerix.wfm.common.comms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.logging.LogF;

public class NetworkUtil
{
    private final static String TAG = "NetworkUtil";

    // Return true if a network connection is detected
    public static boolean hasNetworkConnection(Context context)
    {
        boolean haveNetwork = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, and the method then
        // returns false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if(networkInfo != null && networkInfo.isConnected())
        {
            // A link in VERIFYING_POOR_LINK state is logged and reported as unavailable, even
            // though isConnected is true.
            if ( networkInfo.getDetailedState() == NetworkInfo.DetailedState.VERIFYING_POOR_LINK ) {

                // Poor link detected. Warn?
                LogF.w(TAG, "Poor network connection detected");
            } else {

                haveNetwork = true;
            }
        }

        return haveNetwork;
    }


    // Return true if location services are enabled
    public static boolean hasLocationServicesEnabled(Context context)
    {
        LocationManager locMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        // Either provider is enough. The method returns false only when network and GPS providers
        // are both disabled.
        if ( !locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {

            LogF.w(TAG, "hasLocationServicesEnabled: Neither Network nor GPS provider are enabled.");
            return false;
        }

        LogF.d(TAG, "hasLocationServicesEnabled: Found either Network or GPS provider enabled.");
        return true;
    }


    /**
     * ctx must be able to host an AlertDialog, since one is built and shown on it. Returns true
     * when the config check is off or a provider is enabled.
     */
    public static boolean checkLocationServicesEnabled( final Context ctx )  {

        ConfigSystem sys = BaseApp.getConfigManager().getSystem(ctx);

        if ( sys == null ) {
            LogF.e(TAG, "Cannot get ConfigSystem record! Using defaults.");
            sys = new ConfigSystem();
        }

        if ( sys.getEnableLocationServicesCheck() && !NetworkUtil.hasLocationServicesEnabled(ctx) ) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

            builder.setTitle(R.string.dialog_location_service_title);
            builder.setMessage(R.string.dialog_location_service_body);

            builder.setPositiveButton(R.string.btn_open_location_settings, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even if ctx is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }
            });

            // With no negative button and cancel disabled, opening settings is the only way to
            // dismiss the dialog.
            builder.setCancelable(false);
            builder.show();

            // show does not wait for the user, so false comes back at once while the dialog is
            // still on screen.
            return false;
        }

        return true;
    }
}
