/*
 * Shared string keys, such as the email extra AskEmailAct passes to SignInAct.
 */
package com.quatavel.app.signin;

public class Const {

    public static final String EMAIL_ID = "email";
    public static final String ID_TOKEN = "IdToken";
    public static final String CUSTOMER = "customer";
    public static final String STRIPE_ID = "stripe_id";
    public static final String METHOD = "method";
}
