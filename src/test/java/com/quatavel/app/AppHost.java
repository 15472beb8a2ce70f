/*
 * Drives the app inside Robolectric much as the Android system would for a test. The constructor
 * resets per-process static state and creates the manifest's content providers. Then launch or
 * start shows an activity, and settle keeps pumping the main looper, JobHost's pending work and
 * activities the app started, until things go quiet. The host keeps one ActivityController on top
 * in mController and a stack of stopped ones in mBelow: show pushes the old top, and back pops it
 * again and delivers the finished activity's result. endProcess must run after every test so the
 * next AppHost starts from cleared singletons.
 */
package com.quatavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.quatavel.app.application.QuataVelApp;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.JobHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The host's part of running the app in Robolectric, as Android would: it starts activities that
 * the app starts, runs the main looper, the background threads' results and the request queue's
 * jobs, until nothing more happens, and brings back the screen below one that finished (back). No
 * app logic lives here.
 */
public final class AppHost {

    /**
     * How long settle must see no work before it stops. With the 20 ms sleep per round, about 75
     * quiet rounds in a row end a settle before its timeout.
     */
    private static final long QUIET_MS = 1500;

    /**
     * Controller of the activity on top, and null until the first show, when current() returns
     * null too. Every lifecycle call here goes through it, so replacing it without driving the old
     * one to stopped or destroyed would leave two resumed activities.
     */
    private ActivityController<? extends Activity> mController;
    // the screens below the one on top, nearest first
    private final Deque<ActivityController<? extends Activity>> mBelow = new ArrayDeque<>();

    /**
     * Android creates the content providers of the manifest when the process starts (Firebase
     * starts itself from one); Robolectric creates them only when first used.
     */
    @SuppressWarnings("unchecked")
    public AppHost() {
        // The per-process resets come first, before the Application's providers or any screen can
        // reach JobHost, Retrofit or GpsManager in this shared JVM.
        JobHost.newProcess();
        // This must run before any app code first loads retrofit2.Platform. A class is initialized
        // only once in its loader, so the platform chosen then holds for every later use.
        retrofitOnMainThread();
        // a new process holds no signed-in customer in memory
        QuataVelApp.setSignedInCustomer(RuntimeEnvironment.getApplication(), null);
        // Clears GpsManager's statics and the fused-API listener map; see
        // PlayServicesLocation.newProcess.
        PlayServicesLocation.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        try {
            // GET_PROVIDERS fills info.providers with the manifest's provider entries, so each
            // provider can be created with its own ProviderInfo and the authority the manifest
            // gives it.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                // Class.forName resolves the provider's fully qualified class name. create
                // attaches the ProviderInfo and calls onCreate, as process start does on a device.
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // A package or provider class that cannot be found means the test environment is
            // broken, so the test fails at construction and not later.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The process ends with the test. LocalBroadcastManager keeps the first Application it saw, and
     * the next test's Application registers its receivers in Application.onCreate, before a test
     * can act: so it is forgotten when a test ends.
     */
    public static void endProcess() {
        // Both singletons are private statics with no reset method, so reflection clears them.
        // Setting a static field takes null as the target object.
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            // With mInstance null, the next getInstance call builds a new manager around the
            // Application it is given.
            instance.set(null, null);
            // the sign-in stand-in's users and signed-in user live in its static instance
            Field auth = FirebaseAuth.class.getDeclaredField("sInstance");
            auth.setAccessible(true);
            // The next test's first FirebaseAuth lookup then starts from no instance at all.
            auth.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A field lookup that fails would otherwise let state leak between tests unseen;
            // failing here makes it visible.
            throw new IllegalStateException(e);
        }
    }

    /**
     * On a device Retrofit delivers its callbacks on the main thread; it picks that platform when
     * java.vm.name says Dalvik, so that is what it is told while it loads.
     */
    private static void retrofitOnMainThread() {
        // The real value is kept so it can be put back; other code that reads java.vm.name must
        // not see Dalvik once this method returns.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // initialize=true makes Platform's static initializer run now, while the property
            // reads Dalvik. Loading without initializing would put the check off until a later
            // use, after the property is restored.
            Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored in finally, so the property is put back even when loading throws.
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts the launcher activity of the manifest. */
    public Activity launch() {
        // The launcher intent is the one the manifest marks MAIN/LAUNCHER. start then shows it and
        // settles.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launch);
    }

    /**
     * Starts the app from its launcher; on a first start the person at the device taps Agree on the
     * terms of use. Returns the screen start-up rests on.
     */
    public Activity launchAgreeing() {
        Activity activity = launch();
        Dialog terms = termsDialog(activity);
        // When no terms dialog is showing, as on a start after earlier agreement, the launched
        // screen is returned as it is.
        if (terms != null) {
            terms.findViewById(R.id.textAgree).performClick();
            // Tapping Agree can finish or start screens, so the settled top activity replaces the
            // launched one.
            activity = settle(30000);
        }
        return activity;
    }

    /** The terms of use that start-up shows on a first start, or null. */
    public static Dialog termsDialog(Activity activity) {
        // Only a FragmentActivity has the support fragment manager that holds the terms fragment,
        // so any other activity has no terms.
        if (!(activity instanceof FragmentActivity)) return null;
        DialogFragment terms = (DialogFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("UserAgreementDialogFrag");
        // A fragment found by its tag may still have no dialog, or one that was dismissed. Each of
        // those cases counts as no terms showing.
        if (terms == null || terms.getDialog() == null || !terms.getDialog().isShowing()) return null;
        return terms.getDialog();
    }

    /** Starts an activity for this intent and runs until the app rests. */
    public Activity start(Intent intent) {
        show(intent);
        // show only sets the activity up; settling lets its start-up work, queued jobs and
        // follow-on activities run.
        return settle(30000);
    }

    /**
     * The device's location providers have a fix here (as a device outdoors has one); Play
     * services' fused provider passes it on to the app (see PlayServicesLocation).
     */
    public static void setDeviceLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // A fixed 10 m accuracy. The reading is stamped with the current wall-clock and
        // elapsed-realtime times so it reads as fresh.
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the reading to ShadowLocationManager. It becomes the last known
        // location and reaches the listeners registered for it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * The user taps Allow in the system's permission dialog over the activity on top: the
     * permissions it asked for are granted, and it gets the answer and resumes as the dialog
     * closes. Returns the activity on top once the app rests.
     */
    public Activity allowRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        // Only the last request is answered. With no request, nothing is granted and the top
        // activity is returned unchanged.
        if (request == null) return current();
        // Granting at application level makes later permission checks succeed too, not only this
        // callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The activity is paused while the dialog covers it. onRequestPermissionsResult then
        // arrives while paused and resume follows, so code that acts in onResume already sees the
        // grant.
        mController.pause();
        int[] results = new int[request.requestedPermissions.length];
        // One result per requested permission, all PERMISSION_GRANTED; for example, two
        // permissions asked give an array of two GRANTED entries.
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        mController.resume();
        return settle(30000);
    }

    /** The activity on top. */
    public Activity current() {
        // Null before any activity has been shown.
        return mController == null ? null : mController.get();
    }

    /**
     * Runs the looper, the queued jobs and the started activities until nothing happened for a
     * while or the time is up; returns the activity on top.
     */
    public Activity settle(long timeoutMs) {
        // Two clocks: end bounds the whole settle, and quietSince marks the last time any work was
        // seen.
        long end = System.currentTimeMillis() + timeoutMs;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            // idle runs everything now due on the main looper, including results that background
            // threads posted back to it.
            shadowOf(Looper.getMainLooper()).idle();
            // A true return from runPendingWork counts as activity, so queued request jobs keep
            // the settle going.
            if (JobHost.runPendingWork(RuntimeEnvironment.getApplication())) busy = true;
            // getNextStartedActivity takes the intent off Robolectric's list. Intents with no
            // component, or for another package, are dropped here because nothing here can show
            // them.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                show(next);
                busy = true;
            }
            // Any work this round, or a looper still not idle, restarts the quiet period.
            if (busy || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > QUIET_MS) {
                // Example: with a 30000 ms timeout and the last work seen at time t, the loop ends
                // at about t + 1500 ms, or at the timeout if work keeps coming.
                break;
            }
            try {
                // Sleeping lets other threads post results, which the next round picks up.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the settle early, and the top activity is returned as it
                // stands.
                break;
            }
        }
        return current();
    }

    /** Shows the activity for this intent, as the system does when the app starts it. */
    @SuppressWarnings("unchecked")
    public void show(Intent intent) {
        Class<? extends Activity> cls;
        try {
            // The component's class is loaded by name. setup then takes it through create, start,
            // postCreate, resume and visible, with this intent as its getIntent().
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The old top is paused and stopped only after the new one is fully set up.
        ActivityController<? extends Activity> previous = mController;
        mController = Robolectric.buildActivity(cls, intent).setup();
        if (previous != null) {
            // A finishing activity is destroyed, since back can never bring it again. Any other is
            // stopped and pushed, nearest first, for back to restart.
            if (previous.get().isFinishing()) previous.pause().stop().destroy();
            else mBelow.push(previous.pause().stop());
        }
    }

    /**
     * The screen on top started for a result has finished: the screen below comes back as Android
     * brings it (restart, its result, resume with onPostResume). Returns the activity on top once
     * the app rests.
     */
    public Activity back() {
        // The finished activity is kept so its intent and result can be read after it is
        // destroyed.
        Activity finished = current();
        mController.pause().stop().destroy();
        // pop throws when nothing is below, so back needs a screen that was started over another.
        // restart runs onRestart and onStart.
        mController = mBelow.pop().restart();
        // receiveResult finds the request code the finished activity's intent was started with,
        // and calls onActivityResult. It runs after onStart and before onResume.
        shadowOf(current()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Ends with onResume and then onPostResume.
        mController.resume().postResume();
        return settle(30000);
    }

    /** The texts of the views on screen, and of a dialog on top. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        // The window's views come first, then a dialog's, so a showing dialog's texts end the
        // list.
        collect(activity.getWindow().getDecorView(), out);
        // getLatestDialog is the last dialog created anywhere, so it is included only while it is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, so recursion stops there. Views that
        // are visible but clipped or off screen are still collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Empty texts are skipped. EditTexts and Buttons are TextViews too, so typed input and
            // button labels appear, in depth-first order.
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Saves a picture of the activity's window as a PNG. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has 0 width or height, which createBitmap rejects. The 1-pixel
        // minimum still produces a file.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates absent parent folders. Its false result for folders that already exist is
        // ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
