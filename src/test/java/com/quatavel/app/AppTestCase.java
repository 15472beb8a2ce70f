/*
 * Gives every Robolectric test a fresh back end and a new AppHost before it runs, and tears both
 * down afterward.
 */
package com.quatavel.app;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendStub;

/**
 * Base of the app's tests: each test runs against a fresh stand-in back end (stubs/server) and
 * drives the app through an {@link AppHost}, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected AppHost host;

    @Before
    public void startBackendAndHost() throws Exception {
        BackendStub.start();
        host = new AppHost();
    }

    @After
    public void stopBackend() {
        BackendStub.stop();
        // Runs after every test, passed or failed, so the next test's AppHost finds cleared
        // singletons.
        AppHost.endProcess();
    }
}
