package com.quatavel.app;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the sign-in tests: each starts signed out with no Firebase users, and leaves no signed-in
 * user or customer behind for the tests after it (see SignInSupport.freshProcess).
 */
public abstract class SignInTestCase extends AppTestCase {

    @Before
    public void signedOut() throws Exception {
        SignInSupport.freshProcess();
    }

    @After
    public void leaveSignedOut() throws Exception {
        SignInSupport.freshProcess();
    }
}
