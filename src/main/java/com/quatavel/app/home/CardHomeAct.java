package com.quatavel.app.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.base.BaseAct;
import com.quatavel.app.invite.InviteRegisterDialogFrag;
import com.quatavel.app.logic.GpsManager;
import com.quatavel.app.navigation.NavigationEnum;
import com.quatavel.app.web.WebPageAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.GcmRegistration;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.logging.LogF;

import java.util.List;

/**
 * Home screen: the business cards and the business map near the user, with the navigation drawer.
 * It supplies both fragments with the location from GpsManager and shows the range dialog for
 * them. Extras: "ShowActiveOrder" opens the visit in progress, unless "ShowHome" asks to stay
 * here; "NewAccount" opens registration. An email sign-in link in the intent data goes to
 * BaseAct, and a forced sign-off pushed by the server signs the user out.
 */
public class CardHomeAct extends BaseAct implements CardHomeFrag.CardHomeFragListener,
        CardMapFrag.CardMapFragListener, RangeDialogFrag.RangeDialogFragListener,
        InviteRegisterDialogFrag.InviteRegisterDialogListener, GpsManager.GpsListener {

    private static final String TAG = "CardHomeAct";

    private static final int MY_LOCATION_REQUEST = 100;

    private Context mContext;
    private GpsManager mGpsManager;
    private CardHomeFrag mCardHomeFrag;
    private CardMapFrag mCardMapFrag;
    private AppCompatImageView helpImage;

    /**
     * Receives the library's "Event" broadcasts. Only the SIGN_OFF push is handled here.
     */
    private final BroadcastReceiver mEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventName = intent.getStringExtra("EventName");
            if (RequestManager.PushCategoryEnum.SIGN_OFF.name().equals(eventName)) {
                LogF.d(TAG, "Force sign off: " + intent.getStringExtra("Message"));
                doForceSignOff();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = getApplicationContext();

        // Created before the layout attaches the fragments, so this screen gets the location
        // callbacks. A recreated screen replaces the earlier one as GpsManager's listener.
        mGpsManager = GpsManager.getInstance(mContext, this);

        Intent intent = getIntent();

        // The email sign-in link carries the address in its "email" parameter, either directly or
        // inside the Firebase "continueUrl".
        String emailLink = null;
        Uri link = intent.getData();
        if (link != null) {
            String continueUrl = link.getQueryParameter("continueUrl");
            if (continueUrl != null) {
                link = Uri.parse(continueUrl);
            }
            emailLink = link.getQueryParameter("email");
        }

        super.onCreate(savedInstanceState, getResources().getString(R.string.app_name),
                R.layout.card_home_act, R.id.card_home_toolbar,
                R.id.card_home_drawer_layout, R.id.card_home_nav_drawer, emailLink);

        mCardHomeFrag = (CardHomeFrag) getSupportFragmentManager().findFragmentById(R.id.vCardHomeFrag);
        mCardMapFrag = (CardMapFrag) getSupportFragmentManager().findFragmentById(R.id.vCardMapFrag);

        // The help page follows the drawer: the home page while closed, the main menu while open.
        helpImage = findViewById(R.id.helpImage);
        helpImage.setOnClickListener(v -> startActivity(WebPageAct.getIntent(this, homeWebPageType)));

        // Ask for location permission. Tracking starts in onResume once it is granted.
        if (!hasLocationPermission()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.ts_require_location_rationale_title);
                builder.setMessage(getResources().getString(R.string.ts_require_location_rationale_desc));
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestLocationPermission();
                    }
                });
                builder.create().show();
            } else {
                requestLocationPermission();
            }
        }

        // Registered for the life of the home screen, which stays below the other screens, so a
        // sign-off pushed while another screen is open is handled too.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mEventReceiver, new IntentFilter("Event"));

        // The extras act once, not again when the screen is recreated.
        if (savedInstanceState != null) {
            return;
        }

        if (intent.getBooleanExtra("NewAccount", false)) {
            launchNewAccount();
        }

        // "ShowHome" comes from screens that send the user back here, so the visit in progress is
        // not opened again over the home screen.
        if (intent.getBooleanExtra("ShowActiveOrder", false) && !intent.getBooleanExtra("ShowHome", false)) {
            showActiveOrder();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasLocationPermission()) {
            // The activity lets GpsManager show the location settings dialog when needed.
            mGpsManager.setActivity(this);
            mGpsManager.startGpsTracking();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mGpsManager.stopGpsTracking();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mEventReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.card_home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            showRangeDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestLocationPermission() {
        LogF.d(TAG, "Requesting for permission");
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, MY_LOCATION_REQUEST);
    }

    /**
     * Opens the details of a visit under way, if the local database holds one. The states are the
     * ones the library counts as an active activity.
     */
    private void showActiveOrder() {
        String activityNum = WorkActivityLifecycle.getWorkActivityNum(mContext,
                "ACTIVITY_STATE IN (?,?,?,?)",
                new String[]{
                        String.valueOf(WorkActivityStateEnum.TRAVEL.ordinal()),
                        String.valueOf(WorkActivityStateEnum.START.ordinal()),
                        String.valueOf(WorkActivityStateEnum.TRAVEL_PICKUP.ordinal()),
                        String.valueOf(WorkActivityStateEnum.START_PICKUP.ordinal())},
                null);

        if (activityNum == null) {
            LogF.d(TAG, "No active order");
            return;
        }

        LogF.d(TAG, "Showing active order [" + activityNum + "]");
        Intent intent = new Intent(mContext, QuataVelApp.getOrderDetailsClass());
        intent.putExtra("ActivityNum", activityNum);
        startActivity(intent);
    }

    /**
     * Same steps as a sign-out from the drawer, started by the server instead of the user.
     */
    private void doForceSignOff() {
        AuthUI.getInstance()
                .signOut(mContext)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    public void onComplete(@NonNull Task<Void> task) {
                        QuataVelApp.setSignedInCustomer(mContext, null);
                        WorkActivityLifecycle.deleteAll(mContext);
                        GcmRegistration.storeSignIn(mContext, false);

                        Toast.makeText(mContext, R.string.ts_signed_out, Toast.LENGTH_SHORT).show();

                        Class<?> target = QuataVelApp.getNavigationHandler().getClassForNavigationItem(NavigationEnum.SIGN_OUT);
                        if (target == null) {
                            LogF.e(TAG, "No class found for navigation item SIGN_OUT");
                            return;
                        }

                        Intent intent = new Intent(QuataVelApp.getAppContext(), target);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("NewAccount", false);
                        startActivity(intent);
                    }
                });
    }

    // *************************************************************************
    // * CardHomeFragListener, CardMapFragListener
    // *************************************************************************

    @Override
    public Location getLastLocation() {
        return mGpsManager.getCurrentLocation();
    }

    @Override
    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void showRangeDialog() {
        RangeDialogFrag rangeDialogFrag = new RangeDialogFrag();
        rangeDialogFrag.show(getSupportFragmentManager(), "range_dialog");
    }

    // *************************************************************************
    // * RangeDialogFragListener
    // *************************************************************************

    /**
     * The dialog has already saved the radius and categories, which both fragments read when they
     * search again.
     */
    @Override
    public void onRangeDialogOK(double radius, List<String> specialties) {
        Location location = getLastLocation();
        mCardHomeFrag.onUserLocationChanged(location);
        mCardMapFrag.onUserLocationChanged(location);
    }

    // *************************************************************************
    // * InviteRegisterDialogListener
    // *************************************************************************

    @Override
    public void onInviteRegisterOK() {
        launchNewAccount();
    }

    // *************************************************************************
    // * GpsListener
    // *************************************************************************

    @Override
    public void onLocationChanged(Location location) {
        mCardHomeFrag.onUserLocationChanged(location);
        mCardMapFrag.onUserLocationChanged(location);
    }
}
