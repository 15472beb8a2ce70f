/*
 * Replaces, through Robolectric shadows, the parts of Play services location that need the Play
 * services app. The client builder gives LocationServices' connection a local Client that reports
 * binding and connection on its looper. ShadowFusedLocationApi answers last-location and update
 * requests from the platform LocationManager's passive provider, ShadowSettingsApi always reports
 * success, and ShadowGeocoder asks an HTTP geocode endpoint. A location given to
 * ShadowLocationManager thus reaches the app's LocationListener on the main looper. newProcess
 * clears GpsManager's statics and the static listener map, so no client, location or registration
 * from an earlier test survives.
 */
package com.quatavel.app;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import com.quatavel.app.logic.GpsManager;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The part of Google Play services the host lacks. On a device, the Play services app serves
 * LocationServices (play-services-location 21.0.1) to the app's GoogleApiClient, and its fused
 * provider passes on the fixes the device's location providers get. Robolectric has no Play services
 * app, so the client fails to connect and the app never learns where it is. These shadows, listed in
 * robolectric.properties, serve the same API from the platform LocationManager: a test (or StartApp)
 * gives the device a fix through Robolectric's ShadowLocationManager, as a device has one. The shadowed
 * classes are the library's own implementations of LocationServices.API, FusedLocationApi and
 * SettingsApi (see LocationServices' static initializer); no app code is involved. The platform
 * Geocoder, which Play services serves on a device, asks Google's map host (the stand-in here).
 */
public final class PlayServicesLocation {

    /**
     * No instances: everything here is static, or a shadow class that Robolectric creates.
     */
    private PlayServicesLocation() {
    }

    /**
     * On a device each start of the app is a new process, with GpsManager's singleton, its client
     * and its last fix not yet made; Robolectric runs every test in the same JVM, so each test
     * starts them anew here (AppHost calls this), together with the updates registered here.
     */
    public static void newProcess() {
        try {
            // These four GpsManager statics are object references reset to null. The next two are
            // booleans, which set(null, null) cannot reset because a primitive field rejects null,
            // hence setBoolean.
            for (String name : new String[]{"mInstance", "mApiClient", "mCurrentLocation", "mLocationRequest"}) {
                Field field = GpsManager.class.getDeclaredField(name);
                field.setAccessible(true);
                // Static field, so the target is null. getDeclaredField throws when a name does
                // not match, which fails the test.
                field.set(null, null);
            }
            for (String name : new String[]{"mIsInitialized", "mIsListening"}) {
                Field field = GpsManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.setBoolean(null, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Drops earlier tests' registrations, so the map holds only this test's listeners.
        ShadowFusedLocationApi.sListeners.clear();
    }

    private static LocationManager locationManager() {
        // Looked up on each call and never kept, since each test has its own Application and so
        // its own LocationManager.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds the clients of the APIs a GoogleApiClient is given: LocationServices.API's builder
     * (zzbm, whose own buildClient is synthetic, so not shadowable) gets a client that connects once
     * the app connects; any other API's builder builds its own.
     */
    @Implements(value = Api.AbstractClientBuilder.class, isInAndroidSdk = false)
    public static class ShadowClientBuilder {

        @RealObject
        private Api.AbstractClientBuilder<?, ?> mRealBuilder;

        @Implementation
        public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
            // The builder is recognized by its runtime class name. A match gets the local Client,
            // which needs only the looper and callbacks; settings, options and the failure
            // listener go unused, so this connection never reports failure.
            if (mRealBuilder.getClass().getName().equals("com.google.android.gms.internal.location.zzbm")) {
                return new Client(looper, callbacks);
            }
            // Any other API goes to the library's own buildClient. @Direct calls the original
            // method body and skips this shadow, which would otherwise call itself again without
            // end.
            return reflector(ClientBuilderReflector.class, mRealBuilder)
                    .buildClient(context, looper, settings, options, callbacks, failedListener);
        }
    }

    /**
     * Reflector interface that lets the shadow reach the real builder's unshadowed buildClient.
     */
    @ForType(Api.AbstractClientBuilder.class)
    interface ClientBuilderReflector {

        @Direct
        Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener);
    }

    /** LocationServices.FusedLocationApi: the device's last fix and its new ones. */
    @Implements(className = "com.google.android.gms.internal.location.zzau", isInAndroidSdk = false)
    public static class ShadowFusedLocationApi {

        /**
         * Maps each Play services listener to the platform listener made for it, so
         * removeLocationUpdates can unregister that same object; a newly made lambda would never
         * match. The map is static, so it outlives any one shadow instance.
         */
        private static final Map<LocationListener, android.location.LocationListener> sListeners = new HashMap<>();

        @Implementation
        public Location getLastLocation(GoogleApiClient client) {
            // Answers from the passive provider, so the last location comes from whichever
            // provider got one, such as the GPS reading from setDeviceLocation.
            return locationManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }

        @Implementation
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                LocationListener listener) {
            // A method reference adapts the platform callback to the Play services one. The
            // request's interval and priority are not passed on, so every reading is forwarded
            // with 0 ms and 0 m minimums.
            android.location.LocationListener platform = listener::onLocationChanged;
            sListeners.put(listener, platform);
            // Readings are delivered on the main looper, so they reach the app only when that
            // looper runs, as in AppHost.settle.
            locationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, platform, Looper.getMainLooper());
            // An already completed result, so callbacks set on it run without waiting for a
            // service.
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            // Removing keeps the map and the LocationManager in step. An unknown listener changes
            // nothing and is still answered with success.
            android.location.LocationListener platform = sListeners.remove(listener);
            if (platform != null) locationManager().removeUpdates(platform);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    /** LocationServices.SettingsApi: the device's location settings satisfy the request. */
    @Implements(className = "com.google.android.gms.internal.location.zzcc", isInAndroidSdk = false)
    public static class ShadowSettingsApi {

        @Implementation
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                LocationSettingsRequest request) {
            // No LocationSettingsStates are given: callers get only the status, and a SUCCESS
            // status carries no resolution to start.
            return PendingResults.immediatePendingResult(new LocationSettingsResult(Status.RESULT_SUCCESS, null));
        }
    }

    /**
     * The platform's Geocoder, which Play services serves on a device by asking Google's map host
     * (the back-end stand-in here): the address found at a point. The rest is as Robolectric's own
     * shadow of it has it (present).
     */
    @Implements(Geocoder.class)
    public static class ShadowGeocoder {

        @Implementation
        protected static boolean isPresent() {
            // Returning true makes Geocoder.isPresent() checks allow geocoding.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            List<Address> out = new ArrayList<>();
            // The coordinates are appended in Java's default double format; for example, 49.28 and
            // -123.12 become latlng=49.28,-123.12. A connection or HTTP failure surfaces as
            // IOException, as a real Geocoder failure does.
            try (InputStream in = new URL("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude).openStream()) {
                // The whole body is read as UTF-8 before parsing. A body without a results array
                // throws JSONException, which is rethrown below as IOException.
                JSONArray results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
                // maxResults caps the list: three results with maxResults 1 give one Address, and
                // no results give an empty list, never null.
                for (int i = 0; i < results.length() && i < maxResults; i++) {
                    // "150 Main Street, Vancouver, BC": the street address, then the city
                    String line = results.getJSONObject(i).getString("formatted_address");
                    Address address = new Address(Locale.getDefault());
                    address.setAddressLine(0, line);
                    address.setFeatureName(line.split(", ")[0]);
                    address.setLocality(line.split(", ")[1]);
                    out.add(address);
                }
            } catch (JSONException e) {
                // Wrapping keeps to getFromLocation's declared IOException, so callers handle a
                // bad answer as they would a network failure.
                throw new IOException(e);
            }
            return out;
        }
    }

    /** The connection to the location service: bound at once, as with Play services present. */
    private static final class Client implements Api.Client {

        /**
         * Every callback goes through this handler on the looper buildClient was given, so none
         * runs inside the caller's own stack.
         */
        private final Handler mHandler;
        private final GoogleApiClient.ConnectionCallbacks mCallbacks;
        /**
         * Only getRemoteService sets this; both forms of disconnect clear it.
         */
        private boolean mConnected;

        Client(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            mHandler = new Handler(looper);
            mCallbacks = callbacks;
        }

        /** The binding and the connection are reported on the client's looper, as Play services' answers are. */
        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            // Only the binding is reported here; the connection itself is reported later, by
            // getRemoteService.
            mHandler.post(() -> callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS)));
        }

        @Override
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
            // Set before posting, so isConnected is already true when onConnected runs. The null
            // Bundle carries no connection hint.
            mConnected = true;
            mHandler.post(() -> mCallbacks.onConnected(null));
        }

        @Override
        public void disconnect() {
            mConnected = false;
        }

        @Override
        public void disconnect(String reason) {
            mConnected = false;
        }

        @Override
        public boolean isConnected() {
            return mConnected;
        }

        @Override
        public boolean isConnecting() {
            // Never in between: the client is either connected or not.
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            // No Play services availability check applies, and getMinApkVersion of 0 asks for no
            // minimum version.
            return false;
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Intent getSignInIntent() {
            // No sign-in intent or broker binder exists, since nothing is actually bound.
            return null;
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public String getEndpointPackageName() {
            // Reports the Play services package as the endpoint, as a client bound to it would.
            return "com.google.android.gms";
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            // No scopes are needed for this connection.
            return Collections.emptySet();
        }

        /**
         * Nothing to dump: the client keeps no state beyond mConnected.
         */
        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        /**
         * No sign-out handling, since requiresSignIn and providesSignIn are both false.
         */
        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        }

        @Override
        public Feature[] getAvailableFeatures() {
            // Empty feature arrays, so no feature checks are asked for or offered.
            return new Feature[0];
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
    }
}
