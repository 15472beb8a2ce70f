/*
 * Receives SignUpDialog's account creation outcome; true means success.
 */
package com.quatavel.app.signin;

public interface SignUpCallBack {
    public void onSignUp(boolean status);
}
