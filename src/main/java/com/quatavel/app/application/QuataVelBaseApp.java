/*
 * Base Application that sets up process-wide services in a fixed order: app type and logging, then
 * both databases, then the REST host and credentials, then local and network broadcast receivers,
 * the sound player and the Facebook SDK. It also holds static state read across the app: the REST
 * client, navigation handler, signed-in customer, certificate, sound player and GPS manager.
 * Incoming "Notification" broadcasts are parsed into NotificationTypeEnum and routed to
 * TrackableOrderManager, and meeting-start data is also posted as a sticky EventBus event.
 */
package com.quatavel.app.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.quatavel.app.feedback.FeedbackAct;
import com.quatavel.app.logic.GpsManager;
import com.quatavel.app.logic.TrackableOrderManager;
import com.quatavel.app.navigation.NavigationClassHandler;
import com.quatavel.app.orderdetails.OrderDetailsAct;
import com.quatavel.app.orderdetails.ZoomMeetingStartEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.NetworkChangeReceiver;
import com.velrerix.wfm.common.comms.RequestDBProvider;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.NotificationTypeEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.SoundPoolPlayer;

import java.io.BufferedInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.greenrobot.eventbus.EventBus;

public class QuataVelBaseApp extends BaseApp {
  private static final String TAG = "ServiceApp";

  private LocalBroadcastManager mLBM;
  private BroadcastReceiver mReceiver;
  private BroadcastReceiver mNetworkChangeReceiver;

  /**
   * Default prefix; a subclass replaces it through setLogPrefix before calling onCreate.
   */
  private String mLogPrefix = "tservicebase";

  private static RestClient mRestClient;

  /**
   * SharedPreferences file and keys shared by setSignedInCustomer and setHostConnection.
   */
  private static final String PREFS = "TetraPrefs";
  private static final String SERVER_CHOICE = "ServerChoice";
  private static final String SIGNED_IN_CUSTOMER_NUM = "SignedInCustomerNum";

  private static NavigationClassHandler mNavigationClassHandler;

  /**
   * Held only in memory; setSignedInCustomer persists just the customer number, so this static
   * starts as null in a new process.
   */
  private static Customer mSignedInCustomer;

  /**
   * Filled in by getCertificate; stays null while loading fails or while the override resource is
   * "true".
   */
  private static Certificate mCertificate;

  private static SoundPoolPlayer mSoundPoolPlayer;
  private static GpsManager mGpsManager;

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installed in attachBaseContext so classes in secondary dex files can load before onCreate
    // runs.
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    setAppType(AppTypeEnum.DTA);

    setVersion("2.20");

    LogF.initialize(getApplicationContext(), mLogPrefix);

    // We need the app type set before initializing the database code.
    AppDBProvider.initialize(AppTypeEnum.DTA);
    RequestDBProvider.initialize(AppTypeEnum.DTA);

    // Reads the saved server choice and configures RestClient before any receiver is registered.
    setHostConnection(getApplicationContext());

    mReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        LogF.d(TAG, "Received intent");
        String notificationTypeStr = intent.getStringExtra("NotificationType");
        String entityId = intent.getStringExtra("EntityID");
        // A missing ReasonCode extra is read as 0.
        int reasonCode = intent.getIntExtra("ReasonCode", 0);
        LogF.d(TAG,
            "NotificationType [" + notificationTypeStr + "] Entity ID [" + entityId + "], "
                + "Reason " + "Code [" + reasonCode + "]");

        NotificationTypeEnum notificationType;
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
        // when the NotificationType extra is absent, so senders must supply an exact enum constant
        // name.
        notificationType = NotificationTypeEnum.valueOf(notificationTypeStr);

        switch (notificationType) {
          case ZOOM_STARTED: {


            String mMsg = intent.getStringExtra("Message");
            String mMeetingNum = intent.getStringExtra("MeetingNum");
            String mMeetingPassword = intent.getStringExtra("MeetingPassword");


            ZoomMeetingStartEvent meetingStartEvent = new ZoomMeetingStartEvent(mMsg,mMeetingNum,mMeetingPassword);

            // post the event
            EventBus.getDefault().postSticky(meetingStartEvent);

            TrackableOrderManager.handleZoomNotification(getApplicationContext(), entityId,
                mMsg,mMeetingNum,mMeetingPassword);


            break;

          }

          // Stop notifications are received but trigger nothing.
          case ZOOM_STOPPED: {
            break;
          }



          // Every other type goes to TrackableOrderManager with its reason code; the meeting
          // extras are not read here.
          default:
            TrackableOrderManager.handleNotification(getApplicationContext(), entityId,
                notificationType, reasonCode);
            break;
        }
      }
    };

    mLBM = LocalBroadcastManager.getInstance(this);
    // Only local broadcasts sent inside the app process with exactly the action "Notification"
    // reach mReceiver.
    mLBM.registerReceiver(mReceiver, new IntentFilter("Notification"));

    mNetworkChangeReceiver = new NetworkChangeReceiver();
    // Connectivity changes go to NetworkChangeReceiver, which is registered on the application
    // object.
    registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    mSoundPoolPlayer = new SoundPoolPlayer(getApplicationContext());

    // Initialize fb sdk
    FacebookSdk.sdkInitialize(getApplicationContext());
    AppEventsLogger.activateApp(this);
  }

  /**
   * Takes effect only when called before onCreate, since onCreate consumes the prefix in
   * LogF.initialize.
   */
  protected void setLogPrefix(String prefix) {
    mLogPrefix = prefix;
  }

  public static Class<?> getOrderDetailsClass() {
    return OrderDetailsAct.class;
  }

  public static Class<?> getFeedbackClass() {
    return FeedbackAct.class;
  }

  protected void setNavigationHandler(NavigationClassHandler instance) {
    mNavigationClassHandler = instance;
  }

  /**
   * Returns null until a subclass has called setNavigationHandler.
   */
  public static NavigationClassHandler getNavigationHandler() {
    return mNavigationClassHandler;
  }

  @Override
  public Certificate getCertificate() {
    // Later calls return the stored certificate; only the first successful call loads it from
    // assets.
    if (mCertificate == null) {
      String overrideCertificate;
      overrideCertificate = getAppContext().getString(R.string.override_certificate);
      // When override_certificate equals "true" in any letter case, this returns null without
      // storing anything, so no certificate is used.
      if (overrideCertificate != null && overrideCertificate.equalsIgnoreCase("true")) {
        LogF.w(TAG, "Overriding certificate. This should only be " + "run at home.");
        return null;
      }

      synchronized (this) {

        try {
          CertificateFactory cf;
          cf = CertificateFactory.getInstance("X.509");
          String certificateName;
          certificateName = getAppContext().getString(R.string.ts_ssl_certificate_name);
          if (certificateName != null) {
            LogF.d(TAG, "Using certificate [" + certificateName + "]");
            // Parses the asset named by ts_ssl_certificate_name as an X.509 certificate; on any
            // exception mCertificate stays null and the next call tries again.
            mCertificate = cf.generateCertificate(
                new BufferedInputStream(
                    getApplicationContext().getAssets().open(certificateName)
                )
            );
          }
        } catch (Exception e) {
          LogF.e(TAG, "getTrustManagerFactory", e);
        }
      }
    }

    return mCertificate;
  }

  /**
   * Updates the in-memory customer and its stored number together; passing null signs out by
   * clearing both.
   */
  public static void setSignedInCustomer(final Context context, final Customer customer) {
    mSignedInCustomer = customer;
    SharedPreferences prefs;
    prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
    SharedPreferences.Editor editor;
    editor = prefs.edit();

    if (customer != null) {
      editor.putString(SIGNED_IN_CUSTOMER_NUM, customer.getCustomerNum());
    } else {
      editor.remove(SIGNED_IN_CUSTOMER_NUM);
    }

    // commit writes synchronously on the calling thread, so the preference is saved when this
    // method returns.
    editor.commit();
  }

  public static Customer getSignedInCustomer() {
    return mSignedInCustomer;
  }

  /**
   * Maps the stored SERVER_CHOICE to a host: 1 selects the test host, 2 the home host, and 0 (the
   * default when unset) or any other value the production host.
   */
  public static void setHostConnection(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    int serverChoice;
    serverChoice = prefs.getInt(SERVER_CHOICE, 0);

    mRestClient = RestClient.getInstance(context);
    switch (serverChoice) {
      case 1:
        mRestClient.setHost(context.getString(R.string.ts_test_host_name));
        LogF.i(TAG, "Using test server");
        break;
      case 2:
        mRestClient.setHost(context.getString(R.string.ts_home_host_name));
        LogF.i(TAG, "Using home server");
        break;
      default:
        mRestClient.setHost(context.getString(R.string.ts_host_name_live));
        LogF.i(TAG, "Using production server");
        break;
    }

    // After the host change, the previous session is cleared, the client is fetched again, and the
    // logon credentials from resources are stored and saved as the new session.
    RestClient.clearSession();
    mRestClient = RestClient.getInstance(context);
    mRestClient.setUserAndPassword(context.getString(R.string.ts_logon_id),
        context.getString(R.string.ts_logon_password));
    mRestClient.saveSession();
  }

  public static SoundPoolPlayer getSoundPoolPlayer() {
    return mSoundPoolPlayer;
  }

  /**
   * Each call fetches again from GpsManager.getInstance and overwrites the static field with the
   * result.
   */
  public static GpsManager getGpsManager(final Context context) {
    return mGpsManager = GpsManager.getInstance(context);
  }
}
