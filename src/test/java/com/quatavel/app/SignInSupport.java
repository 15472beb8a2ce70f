/*
 * Helpers that act as the person at the device in sign-in tests: they tap, type and pick on
 * screens, then call AppHost to settle, show a started activity, or go back with a finished
 * screen's result. Flows chain these steps in the order the app expects. For example,
 * signInByEmail taps Email, types the address, taps Next, types the password, signs in, then
 * returns both finished screens' results from the top down. A second group sends HTTP requests
 * straight to the back end and the EMR service to set up or read records, and reads XML answers
 * with between.
 */
package com.quatavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.signin.SignInOptionAct;
import com.velrerix.medico.app.R;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * What the sign-in tests share: the way to the home screen, the drawer, handing a finished
 * screen's result back to the screen that asked for it, and requests a test makes to the stand-in
 * back end itself (to set up an account or read what was stored).
 */
public final class SignInSupport {

    private SignInSupport() {
    }

    public static Activity settle(AppHost host) {
        // A fixed 30 s budget; a settle usually returns after 1.5 s of quiet.
        return host.settle(30000);
    }

    /** Settles again and again until the condition holds (answers from outside come on other threads). */
    public static Activity settleUntil(AppHost host, java.util.function.BooleanSupplier condition) {
        // end is fixed before the first settle, so the whole wait ends within about 31 s. A first
        // settle that uses all 30 s leaves no time for the loop.
        long end = System.currentTimeMillis() + 30000;
        settle(host);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The condition is checked between one-second settles, so it is seen within about a
            // second of becoming true.
            host.settle(1000);
        }
        // On timeout the top activity is returned whether or not the condition holds, so callers
        // check again.
        return host.current();
    }

    /** Shows the activity for this intent as AppHost does, without settling; returns it. */
    public static Activity show(AppHost host, Intent intent) {
        // Lets a test act on the new screen before its start-up work runs.
        host.show(intent);
        return host.current();
    }

    /** AppHost.start with the settle above. */
    public static Activity start(AppHost host, Intent intent) {
        host.show(intent);
        return settle(host);
    }

    /**
     * Starts the app as the launcher does, agrees to the terms on a first run, returns home. The
     * start's log-on runs in AsyncTasks, which the host's settle does not wait for; this waits.
     */
    public static Activity home(AppHost host) {
        // launch already settles once. The log-on continues off the main thread, so this then
        // waits further for either home or the terms, whichever the start reaches.
        host.launch();
        settleUntil(host, () -> host.current() instanceof CardHomeAct || terms(host.current()) != null);
        // The terms are looked up again on the final top activity; a start that went straight home
        // finds none.
        DialogFragment terms = terms(host.current());
        if (terms != null) {
            // Agree is found in the dialog's own view tree, because the dialog has its own window
            // apart from the activity's.
            terms.getDialog().findViewById(R.id.textAgree).performClick();
            settleUntil(host, () -> host.current() instanceof CardHomeAct);
        }
        Activity activity = host.current();
        if (!(activity instanceof CardHomeAct)) {
            // The error names the top activity and its visible texts, showing where start-up
            // stopped.
            throw new AssertionError("Not home: " + activity + " " + AppHost.texts(activity));
        }
        return activity;
    }

    private static DialogFragment terms(Activity activity) {
        // Same tag that AppHost.termsDialog looks for. A fragment without a showing dialog counts
        // as absent.
        DialogFragment terms = (DialogFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("UserAgreementDialogFrag");
        return terms != null && terms.getDialog() != null && terms.getDialog().isShowing() ? terms : null;
    }

    /**
     * On SignInOptionAct: Email, then the address and the password as a user types them. Each
     * screen's result goes back to the screen below it; returns the SignInOptionAct, finished.
     */
    public static Activity signInByEmail(AppHost host, Activity option, String email, String password) {
        tap(option, R.id.vEmailSignInBtn);
        // Each step settles before the next view is looked up, because each tap opens a new
        // screen. ask and signIn are the email screen and the password screen, in that order.
        Activity ask = settle(host);
        typeInLayout(ask, R.id.vEmailET, email);
        tap(ask, R.id.vNextBtn);
        Activity signIn = settle(host);
        typeInLayout(signIn, R.id.vPasswordET, password);
        tap(signIn, R.id.vSignInBtn);
        // After sign-in settles, the password screen must have finished; returnResult checks this
        // and that it is on top.
        settle(host);
        // Results go back from the top down: password screen to email screen, then email screen to
        // the option screen. In the other order the on-top check fails.
        returnResult(host, signIn);
        returnResult(host, ask);
        // Returned without settling again; the caller hands this screen's result back itself.
        return option;
    }

    /**
     * On the home screen: the drawer's Sign in, then Email with this address and password; the
     * sign-in screen's result goes back to the home screen. Returns the screen on top then.
     */
    public static Activity signInFromDrawer(AppHost host, Activity home, String email, String password) {
        // The row is matched by its displayed text, so a changed label fails the lookup instead of
        // tapping the wrong row.
        tapDrawer(home, "Sign in");
        Activity option = settle(host);
        if (!(option instanceof SignInOptionAct)) throw new AssertionError("Sign in opened " + option);
        // The finished option screen's result goes back to home, the last step of the chain.
        returnResult(host, signInByEmail(host, option, email, password));
        return settle(host);
    }

    /** On the account form: Locate opens the place picker, whose search screen (Places) comes up first (searchPlace). */
    public static void locate(AppHost host, Activity account, String place) {
        // isShown needs the button and all its ancestors visible, so the test fails early and
        // never clicks a hidden view.
        if (!account.findViewById(R.id.vAddressLocationBtn).isShown()) throw new AssertionError("Locate is not shown");
        tap(account, R.id.vAddressLocationBtn);
        // The picker's intent is taken straight from the list of started activities and shown,
        // without the package check settle applies.
        show(host, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Settling after show lets the picker bring up its search screen on top.
        searchPlace(host, settle(host), place);
    }

    /**
     * On the place picker's search screen (Places): the person types a place and taps Done, then
     * Select on the picker's map. Each screen that finishes brings back the one below with its result.
     */
    public static void searchPlace(AppHost host, Activity search, String place) {
        // The search screen's query field is reached by position, as the first child of the
        // content view, not by id.
        EditText query = (EditText) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        query.setText(place);
        // IME_ACTION_DONE submits the query as the keyboard's Done key does.
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waits until the search screen finishes; the answer it needs may arrive on another
        // thread.
        settleUntil(host, search::isFinishing);
        // back brings the picker's map back with the search result, and Select is tapped there.
        tap(host.back(), R.id.vSelectLocationBtn);
        settle(host);
        // The second back returns the picker's result to the account form, which ends on top.
        host.back();
    }

    /** Everything the account form requires but the email, as a person fills it in. */
    public static void fillAccount(AppHost host, Activity account, String phn) {
        type(account, R.id.vCustomerFirstNameTV, "Nora");
        type(account, R.id.vCustomerLastNameTV, "Hill");
        type(account, R.id.vCustomerPhoneTV, "604-555-0123");
        // The address comes from the place picker, not from typing, so the form's address fields
        // are set as the picker's result sets them.
        locate(host, account, "150 Main");
        type(account, R.id.vCustomerPHNTV, phn);
        type(account, R.id.vPostalCodeTv, "V5K 0A1");
        ((Spinner) account.findViewById(R.id.customerGenderSP)).setSelection(1);
        ((Spinner) account.findViewById(R.id.customerResidenceSP)).setSelection(1);
        // The date is entered through the picker dialog; its month argument is zero-based, as in
        // DatePicker.
        dateOfBirth(account, 1980, 4, 17);
    }

    private static void dateOfBirth(Activity account, int year, int month, int day) {
        tap(account, R.id.vCustomerDateBirthTV);
        // The tap's dialog is the latest one created; the cast fails if the tap opened anything
        // else.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button fires the date-set listener. Idling the main looper then runs
        // whatever it posted before the next field is used.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the EditText of a TextInputLayout. */
    public static void typeInLayout(Activity activity, int layoutId, String text) {
        ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    /** The error a TextInputLayout shows, or null. */
    public static String layoutError(Activity activity, int layoutId) {
        CharSequence e = ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(layoutId)).getError();
        // Null when the layout shows no error.
        return e == null ? null : e.toString();
    }

    /** A customer record as the back end keeps it; returns its number. */
    public static String createCustomer(String email, String firstName, String phone, String phn, String emrUserId) throws Exception {
        com.velrerix.wfm.common.comms.messages.CustomerMessage m = new com.velrerix.wfm.common.comms.messages.CustomerMessage();
        // Baseline fields carry the contact data, and customer fields carry the health number and
        // EMR user id. build() produces the XML that the overload below posts.
        m.addBaselineField("Email", email);
        m.addBaselineField("FirstName", firstName);
        m.addBaselineField("Phone", phone);
        m.setIsActive(true);
        m.addCustomerField("PHN", phn);
        m.addCustomerField("EmrUserID", emrUserId);
        return createCustomer(m.build());
    }

    /** Taps the drawer row with this text on the home screen. */
    public static void tapDrawer(Activity home, String text) {
        ListView list = home.findViewById(R.id.card_home_nav_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh through getView(i, null, list), not read from the screen, so
            // rows off screen are found too.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                // performItemClick fires the list's item click listener with the row's position
                // and id, as a real tap would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // The failure lists every row text, showing what the drawer did hold.
        throw new AssertionError("No drawer row " + text + " in " + drawerTexts(home));
    }

    /** The drawer's row texts. */
    public static java.util.List<String> drawerTexts(Activity home) {
        ListView list = home.findViewById(R.id.card_home_nav_drawer);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static java.util.List<String> texts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Unlike AppHost.texts, visibility is not checked here, so texts of hidden views in a row
        // count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    /**
     * The screen on top, started for a result, has finished: the screen that started it comes back
     * with the result, as Android brings it (AppHost.back). Returns the activity on top then.
     */
    public static Activity returnResult(AppHost host, Activity finished) {
        // Both checks fail early with the class name, before back would destroy the wrong activity
        // or pop screens in the wrong order.
        if (!finished.isFinishing()) throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        if (host.current() != finished) throw new AssertionError(finished.getClass().getSimpleName() + " is not on top");
        return host.back();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        // performClick runs the click listener at once; work it posts to the looper waits for a
        // settle.
        activity.findViewById(id).performClick();
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        // The latest toast shown in this test, even if it has left the screen.
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- requests a test makes to the stand-in back end

    /** The customer number the back end answers for an account with this email, or null. */
    public static String customerNumByEmail(String email) throws IOException {
        return customerNumBy("Email", email);
    }

    /** The customer number the back end answers for an account with this phone, or null. */
    public static String customerNumByPhone(String phone) throws IOException {
        return customerNumBy("Phone", phone);
    }

    private static String customerNumBy(String tag, String value) throws IOException {
        // VALIDATE asks whether an account with this value exists. An answer with ErrorCode NONE
        // carries the customer number in EntityKey; any other answer gives null.
        String xml = backend("POST", "/Ops/resources/public/account",
                "<CustomerAccount><Operation>VALIDATE</Operation><" + tag + ">" + value + "</" + tag + "></CustomerAccount>");
        return xml.contains("<ErrorCode>NONE</ErrorCode>") ? between(xml, "EntityKey") : null;
    }

    /** Creates a customer record as the back end stores it; returns its number. */
    public static String createCustomer(String customerXml) throws IOException {
        // null when the answer has no EntityKey, as in an error answer.
        return between(backend("POST", "/Ops/resources/public/customer", customerXml), "EntityKey");
    }

    /** The stored customer record (XML). */
    public static String customer(String num) throws IOException {
        // The raw XML is returned; tests read fields from it with between.
        return backend("GET", "/Ops/resources/public/customer/" + num, null);
    }

    /** The EMR stand-in's answer to a search by health number (JSON). */
    public static String emrSearchByHin(String hin) throws IOException {
        // The health number is placed as given into the JSON body's term.
        return request("POST", "https://api.emr.example/prod/demographics/search", "OAuth oauth_consumer_key=\"test\"",
                "application/json", "{\"type\":\"HIN\",\"term\":\"" + hin + "\"}");
    }

    /** Creates an EMR patient as the EMR stand-in stores it (JSON body); returns its answer. */
    public static String emrCreate(String json) throws IOException {
        return request("POST", "https://api.emr.example/prod/demographics", "OAuth oauth_consumer_key=\"test\"",
                "application/json", json);
    }

    public static String between(String xml, String tag) {
        // Only the first occurrence of each tag counts. For example, in <EntityKey>42</EntityKey>
        // a is 0 and b is 13, and substring(0 + 9 + 2, 13) gives 42.
        int a = xml.indexOf("<" + tag + ">");
        int b = xml.indexOf("</" + tag + ">");
        return a < 0 || b < 0 ? null : xml.substring(a + tag.length() + 2, b);
    }

    private static String backend(String method, String path, String body) throws IOException {
        // HTTP Basic credentials are the base64 of the user:password pair, and every back-end call
        // sends them.
        String basic = "Basic " + Base64.getEncoder().encodeToString("dta-service:dta-service-pass".getBytes(StandardCharsets.UTF_8));
        return request(method, "https://backend.test" + path, basic, "application/xml", body);
    }

    private static String request(String method, String url, String auth, String type, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", auth);
        // GET passes a null body, so no output stream or Content-Type is sent.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request. Codes 400 and up are read from the error stream, so
        // an error answer returns its body and does not throw.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // getErrorStream can be null when the answer has no body; the result is then an empty
        // string.
        if (in != null) {
            try (InputStream i = in) {
                i.transferTo(bo);
            }
        }
        // Decoded as UTF-8 whatever charset the answer declares.
        return bo.toString(StandardCharsets.UTF_8);
    }
}
