/*
 * Application entry point that prepares the base app around its onCreate. It sets the log prefix
 * and a static context first, then lets the base class set up logging, databases, receivers and
 * networking. Afterwards it installs the navigation handler and the default font. Finally it asks
 * Google Play services to update the security provider and builds a TLSv1.2 SSLContext, logging
 * any failure instead of stopping startup.
 */
package com.quatavel.app.application;

import android.content.Context;

import com.quatavel.app.navigation.ServiceNavigationClassHandler;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velrerix.medico.app.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import timber.log.Timber;

public class QuataVelApp extends QuataVelBaseApp {

    private static final String TAG = "QuataVelApp";
    FirebaseAnalytics mFirebaseAnalytics;
    public static Context mContext;

    @Override
    public void onCreate() {
        // Must run before super.onCreate, because the base onCreate passes mLogPrefix to
        // LogF.initialize.
        setLogPrefix("quatavel");
        // Static handle to the application, assigned before super.onCreate runs.
        mContext = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        super.onCreate();
        setVersion("2.20");
        setNavigationHandler(new ServiceNavigationClassHandler());
        // ViewPump with the Calligraphy interceptor applies this default font to inflated views
        // that set no fontPath attribute.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder().setDefaultFontPath("fonts/gill_sans_medium.otf")
                        .setFontAttrId(R.attr.fontPath).build())).build());

        try {
            // Updates the security provider through Google Play services; if it is missing or
            // needs repair, the exception is logged and the TLS setup below is skipped.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            // Null arguments select the default key managers, trust managers and random source.
            sslContext.init(null, null, null);
            SSLEngine engine = sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
                | NoSuchAlgorithmException | KeyManagementException e) {
            Timber.e(e);
        }
    }

}
