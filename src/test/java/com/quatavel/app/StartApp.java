/*
 * Runs the app from launch to the screen it finally rests on, against BackendStub. Along the way
 * it steps through whichever first-start prompts appear and prints each screen it passes. The back
 * end starts first and is stopped in the finally block, so a failed launch never leaves it
 * running. The device location is set before launch, so a location request from the home screen
 * can already find a fix.
 */
package com.quatavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;


import com.velrerix.medico.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.backend.BackendStub;

/**
 * The start: `mvn -B test -Dtest=StartApp`. Starts the stand-in back end, then the app in
 * Robolectric as Android would (the Application of the manifest, then its launcher activity), runs
 * start-up until it rests on a screen, prints that screen's activity and texts and saves a
 * picture of it as target/start.png. On a first start the app asks the user to agree to the terms
 * of use; the person at the device taps Agree. The device has a location fix downtown, near the
 * stand-in's businesses, and the person allows the home screen to use it when asked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Where the device is: downtown Vancouver, where the stand-in's businesses are. */
    static final double DEVICE_LATITUDE = 49.2820;
    static final double DEVICE_LONGITUDE = -123.1180;

    @Test
    public void start() throws Exception {
        BackendStub.start();
        try {
            AppHost host = new AppHost();
            AppHost.setDeviceLocation(DEVICE_LATITUDE, DEVICE_LONGITUDE);
            Activity activity = host.launch();
            // A null dialog means no terms prompt is showing, and the Agree step is skipped.
            Dialog terms = AppHost.termsDialog(activity);
            if (terms != null) {
                print(activity);
                System.out.println("-- the user taps Agree");
                terms.findViewById(R.id.textAgree).performClick();
                // Agreeing sets more start-up work going, so the activity reference is replaced by
                // whatever screen is in front once settling ends.
                activity = host.settle(30000);
            }
            // A non-null last requested permission means the screen in front asked for runtime
            // permissions and is waiting for an answer.
            if (shadowOf(activity).getLastRequestedPermission() != null) {
                print(activity);
                System.out.println("-- the user allows " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
                // The grant goes through the host, which returns the screen in front afterwards;
                // that screen is the one printed and pictured.
                activity = host.allowRequestedPermissions();
            }
            print(activity);
            // The picture is written relative to the working directory, which is the project root
            // under the Maven run.
            File picture = AppHost.screenshot(activity, new File("target/start.png"));
            System.out.println("picture: " + picture.getAbsolutePath());
        } finally {
            BackendStub.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        for (String text : AppHost.texts(activity)) System.out.println("   " + text);
    }
}
