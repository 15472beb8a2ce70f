/*
 * Exercises the patient profile form end to end under Robolectric. The form is reached three ways:
 * signing in from the drawer with a Firebase account that has no customer record, opening an email
 * sign-in link on the home screen, and tapping the signed-in name in an existing customer's
 * drawer. Each test fills fields through SignInSupport, taps save and lets the host run. It then
 * checks field errors, toasts and dialogs, the signed-in customer, the EMR and back-end records,
 * and the mail BackendStub recorded. mailTo polls the recorded mail rather than reading it once.
 */
package com.quatavel.app.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.SignInSupport;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.home.Home;
import com.velrerix.medico.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendStub;

/** Registering or editing the patient profile (CustomerAccountAct with CustomerAccountFrag). */
public class CustomerAccountActTest extends AppTestCase {


    /** A person whose Firebase account the back end does not know signs in from the drawer; BaseAct opens the form. */
    private Activity openNewAccountFor(String email) {
        AppHost.setDeviceLocation(Home.LAT, Home.LON);
        Activity home = SignInSupport.home(host);
        // CardHomeAct asks for location permission in onCreate when it is not granted, and this
        // call answers that pending request. The location set just before is what the home screen
        // gets once tracking starts in onResume.
        host.allowRequestedPermissions();
        // The Firebase account exists, but no customer is created on the back end for this email,
        // so the sign-in ends on the profile form, which is the activity this helper returns.
        FirebaseAuth.getInstance().addUser(email, "secret1");
        return SignInSupport.signInFromDrawer(host, home, email, "secret1");
    }

    /**
     * Taps save and settles with no end condition. The tests use it where the form's own checks
     * refuse the save, so there is no server reply to wait for.
     */
    private void save(Activity account) {
        SignInSupport.tap(account, R.id.btn_customer_save);
        SignInSupport.settle(host);
    }

    /** Save, then wait for the EMR and back-end answers until this holds. */
    private void save(Activity account, BooleanSupplier until) {
        // The condition is the end state each test expects from the save: a signed-in customer,
        // the save button shown again, a toast, or the screen finishing.
        SignInSupport.tap(account, R.id.btn_customer_save);
        SignInSupport.settleUntil(host, until);
    }

    /**
     * Reads the message set with setError on the view, which is null when the field has no error.
     */
    private static CharSequence error(Activity account, int id) {
        return ((TextView) account.findViewById(id)).getError();
    }

    /**
     * Each save is refused at one field, and fixing that field moves the error on to the next one.
     * The order is first name, last name, email format, phone, address, health number, postal
     * code, gender, province of residence, then birth date. The birth date is left empty, so the
     * save button stays shown and nobody is signed in.
     */
    @Test
    public void theFormIsCheckedFieldByFieldInOrder() {
        Activity account = openNewAccountFor("nora@example.com");
        String required = account.getString(R.string.ts_required_field);

        save(account);
        assertEquals(required, error(account, R.id.vCustomerFirstNameTV));
        // Besides the field error, a toast says the form has errors.
        assertEquals(account.getString(R.string.ts_form_has_errors), SignInSupport.toast());
        SignInSupport.type(account, R.id.vCustomerFirstNameTV, "Nora");
        save(account);
        assertEquals(required, error(account, R.id.vCustomerLastNameTV));
        SignInSupport.type(account, R.id.vCustomerLastNameTV, "Hill");
        // An email with no domain suffix gets the invalid-email message, not the required-field
        // one.
        SignInSupport.type(account, R.id.vCustomerEmailTV, "nora@example");
        save(account);
        assertEquals(account.getString(R.string.ts_invalid_email), error(account, R.id.vCustomerEmailTV));
        SignInSupport.type(account, R.id.vCustomerEmailTV, "nora@example.com");
        save(account);
        assertEquals(required, error(account, R.id.vCustomerPhoneTV));
        SignInSupport.type(account, R.id.vCustomerPhoneTV, "604-555-0123");
        save(account);
        // The address is checked on its location button, and its error uses required_field rather
        // than the ts_required_field string the text fields use.
        assertEquals(account.getString(R.string.required_field), error(account, R.id.vAddressLocationBtn));
        SignInSupport.locate(host, account, "150 Main");
        save(account);
        assertEquals(required, error(account, R.id.vCustomerPHNTV));
        SignInSupport.type(account, R.id.vCustomerPHNTV, "9876543210");
        save(account);
        assertEquals(required, error(account, R.id.vPostalCodeTv));
        SignInSupport.type(account, R.id.vPostalCodeTv, "V5K 0A1");
        save(account);
        Spinner gender = account.findViewById(R.id.customerGenderSP);
        // The spinners show their error as the text of the selected view while the starting
        // selection is kept, and choosing position 1 passes the check.
        assertEquals(account.getString(R.string.select_gender_error), ((TextView) gender.getSelectedView()).getText().toString());
        gender.setSelection(1);
        save(account);
        Spinner residence = account.findViewById(R.id.customerResidenceSP);
        assertEquals(account.getString(R.string.select_residence_error), ((TextView) residence.getSelectedView()).getText().toString());
        residence.setSelection(1);
        save(account);
        assertEquals(required, error(account, R.id.vCustomerDateBirthTV));
        assertEquals(View.VISIBLE, account.findViewById(R.id.btn_customer_save).getVisibility());
        assertNull(QuataVelApp.getSignedInCustomer());
    }

    /**
     * A complete form saved by a new user does several things. It creates the EMR patient, creates
     * a back-end customer linked to that patient, and signs the customer in. It also mails the
     * clinic's intake address and shows a welcome dialog with three choices.
     */
    @Test
    public void aNewPatientIsCreatedInTheEmrAndTheBackEnd() throws Exception {
        Activity account = openNewAccountFor("nora@example.com");
        SignInSupport.fillAccount(host, account, "9876543210");

        save(account, () -> QuataVelApp.getSignedInCustomer() != null);

        String emr = SignInSupport.emrSearchByHin("9876543210");
        // The EMR search by health number finds exactly one patient.
        assertTrue(emr, emr.startsWith("{\"total\":1,"));
        String num = SignInSupport.customerNumByEmail("nora@example.com");
        assertNotNull(num);
        String record = SignInSupport.customer(num);
        assertTrue(record, record.contains("<FirstName>Nora</FirstName>"));
        // Pulls the digits after "demographicNo": out of the EMR JSON, with (?s) letting .* cross
        // line breaks. For a reply such as {"total":1,"patients":[{"demographicNo":42}]} the
        // result is "42". If the key is missing, replaceAll returns the whole reply unchanged and
        // the next check fails.
        String patient = emr.replaceAll("(?s).*\"demographicNo\":(\\d+).*", "$1");
        // In the back-end record the EmrUserID element sits inside escaped text, so its value lies
        // between &gt; and &lt;. That value must equal the EMR patient number.
        assertTrue(record, record.contains("EmrUserID&gt;" + patient + "&lt;"));
        assertEquals(num, QuataVelApp.getSignedInCustomer().getCustomerNum());
        assertTrue(mailTo("intake@clinic-one.example").contains("Subject: New user created successfully."));
        // The welcome dialog is the latest one shown, checked by its description and its three
        // button labels.
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Welcome to the clinic.", "Call the clinic", "Fill in the new patient form", "Not now"),
                Arrays.asList(text(welcome, R.id.tvDescription), text(welcome, R.id.btnCallClinic),
                        text(welcome, R.id.btnSubmitNewPatientForm), text(welcome, R.id.btnAbort)));
    }

    @Test
    public void theNewPatientsEmrRecordGetsTheProvinceOfResidenceAndTheBirthDate() throws Exception {
        Activity account = openNewAccountFor("nora@example.com");
        SignInSupport.fillAccount(host, account, "9876543210");
        // The province is read back from the spinner after fillAccount, so the check holds
        // whichever entry the helper picked.
        String province = String.valueOf(((Spinner) account.findViewById(R.id.customerResidenceSP)).getSelectedItem());

        save(account, () -> QuataVelApp.getSignedInCustomer() != null);

        String emr = SignInSupport.emrSearchByHin("9876543210");
        assertTrue(emr, emr.contains("\"province\":\"" + province + "\""));
        // The birth date reaches the EMR as 1980-05-17 in its formattedDOB field.
        assertTrue(emr, emr.contains("\"formattedDOB\":\"1980-05-17\""));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void whenTheEmrCannotRegisterThePatientSaveIsOfferedAgain() throws Exception {
        Activity account = openNewAccountFor("nora@example.com");
        SignInSupport.fillAccount(host, account, "9876543210");
        // The EMR create is made to fail only after the form is filled, so only the save meets the
        // failure.
        BackendStub.setEmrCreateDown(true);

        save(account, () -> account.findViewById(R.id.btn_customer_save).getVisibility() == View.VISIBLE);

        // The save button is back and the progress bar hidden, so the user can try again, and no
        // customer is signed in.
        assertEquals(View.VISIBLE, account.findViewById(R.id.btn_customer_save).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.progressBar).getVisibility());
        assertNull(QuataVelApp.getSignedInCustomer());
    }

    @Test
    public void aKnownHealthNumberWithAnExistingEmailIsRefused() throws Exception {
        Activity account = openNewAccountFor("nora@example.com");
        // The health number exists in the EMR and the email exists on the back end before the new
        // user saves.
        SignInSupport.emrCreate("{\"firstName\":\"Nora\",\"lastName\":\"Hill\",\"hin\":\"9876543210\"}");
        SignInSupport.createCustomer("nora@example.com", "Nora", "604-555-0123", "9876543210", null);
        SignInSupport.fillAccount(host, account, "9876543210");

        save(account, () -> ShadowToast.showedToast("An account with this email already exists."));

        assertEquals("An account with this email already exists.", SignInSupport.toast());
        assertNull(QuataVelApp.getSignedInCustomer());
        assertTrue(!account.isFinishing());
    }

    @Test
    public void anExistingCustomerSavesChangesToTheBackEnd() throws Exception {
        FirebaseAuth.getInstance().addUser("ann@example.com", "secret1");
        // Every field the form validates is set here, so the edit passes the checks with only the
        // last name changed.
        com.velrerix.wfm.common.comms.messages.CustomerMessage m = new com.velrerix.wfm.common.comms.messages.CustomerMessage();
        m.addBaselineField("Email", "ann@example.com");
        m.addBaselineField("FirstName", "Ann");
        m.addBaselineField("LastName", "Lee");
        m.addBaselineField("Phone", "604-555-0101");
        m.addBaselineField("Address", "1 Elm Street, Vancouver");
        m.setIsActive(true);
        m.addCustomerField("PHN", "9876543210");
        m.addCustomerField("EmrUserID", "5001");
        m.addCustomerField("postal", "V5K 0A1");
        m.addCustomerField("Gender", "Female");
        m.addCustomerField("ProvinceOfResidence", "British Columbia");
        m.addCustomerField("DateOfBirth", "1980-05-17");
        String num = SignInSupport.createCustomer(m.build());
        Activity home = SignInSupport.home(host);
        SignInSupport.signInFromDrawer(host, home, "ann@example.com", "secret1");
        // A new home screen is started after the sign-in. Its drawer has an entry with the
        // customer's first and last name, and that entry opens the form.
        home = SignInSupport.start(host, new Intent(home, CardHomeAct.class));
        SignInSupport.tapDrawer(home, "Ann Lee");
        Activity account = SignInSupport.settle(host);
        assertTrue(account instanceof CustomerAccountAct);

        SignInSupport.type(account, R.id.vCustomerLastNameTV, "Lee-Park");
        // Saving an existing customer finishes the form, so isFinishing is the end condition.
        save(account, account::isFinishing);

        String record = SignInSupport.customer(num);
        assertTrue(record, record.contains("<LastName>Lee-Park</LastName>"));
        assertTrue(record, record.contains("<UpdateCount>2</UpdateCount>"));
        assertTrue(account.isFinishing());
        // The form hands RESULT_OK with a "registered" extra set to true back to the screen that
        // started it.
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertTrue(shadowOf(account).getResultIntent().getBooleanExtra("registered", false));
    }

    @Test
    public void theEmailLinkOpensSignUpWithAPassword() throws Exception {
        SignInSupport.home(host);
        // The link carries the email parameter directly and has no continueUrl. CardHomeAct
        // therefore reads the address from the link itself and passes it to BaseAct.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://signin-app.example?email=link@example.com"));
        link.setClass(RuntimeEnvironment.getApplication(), CardHomeAct.class);
        SignInSupport.start(host, link);
        // BaseAct has moved on to the form, prefilled with the link's email and showing the
        // password fields that a link sign-up needs.
        Activity account = host.current();
        assertTrue(account instanceof CustomerAccountAct);
        assertEquals("link@example.com", ((TextView) account.findViewById(R.id.vCustomerEmailTV)).getText().toString());
        assertEquals(View.VISIBLE, account.findViewById(R.id.vPasswordLayout).getVisibility());
        SignInSupport.fillAccount(host, account, "1234567890");

        // A five-character password fails the length check, a seven-character one passes, and the
        // confirmation must match it.
        SignInSupport.type(account, R.id.vCustomerPasswordET, "12345");
        save(account);
        assertEquals(account.getString(R.string.password_length_is_not_valid), error(account, R.id.vCustomerPasswordET));
        SignInSupport.type(account, R.id.vCustomerPasswordET, "secret1");
        SignInSupport.type(account, R.id.vCustomerPasswordConfirmET, "secret2");
        save(account);
        assertEquals(account.getString(R.string.ts_mismatching_password), error(account, R.id.vCustomerPasswordConfirmET));
        SignInSupport.type(account, R.id.vCustomerPasswordConfirmET, "secret1");
        save(account, () -> QuataVelApp.getSignedInCustomer() != null);

        // Signing out and back in with the email and password shows that the save created a
        // Firebase password account for the linked address.
        FirebaseAuth.getInstance().signOut();
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("link@example.com", "secret1").isSuccessful());
        assertTrue(mailTo("link@example.com").contains("Subject: Signup Successful"));
        assertNotNull(SignInSupport.customerNumByEmail("link@example.com"));
    }

    /**
     * A signed-in user who opens a sign-in link stays on the home screen and is asked to sign out
     * first. Confirming signs out, shows the Signed out toast and leaves the home screen on top.
     */
    @Test
    public void theEmailLinkWhileSignedInAsksToSignOutFirst() throws Exception {
        FirebaseAuth.getInstance().addUser("ann@example.com", "secret1");
        SignInSupport.createCustomer("ann@example.com", "Ann", "604-555-0101", "9876543210", "5001");
        Activity home = SignInSupport.home(host);
        SignInSupport.signInFromDrawer(host, home, "ann@example.com", "secret1");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://signin-app.example?email=link@example.com"));
        link.setClass(RuntimeEnvironment.getApplication(), CardHomeAct.class);
        Activity linked = SignInSupport.start(host, link);
        assertTrue(linked instanceof CardHomeAct);
        assertTrue(AppHost.texts(linked).contains("You've already login, please sign out to continue with verification link."));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignInSupport.settle(host);

        assertNull(QuataVelApp.getSignedInCustomer());
        assertEquals("Signed out", SignInSupport.toast());
        assertTrue(host.current() instanceof CardHomeAct);
    }

    /** The data of the first mail the stand-in's mail server got for this address. */
    private static String mailTo(String address) throws InterruptedException {
        // Checks up to 200 times, 50 ms apart (about 10 seconds in all), and returns the data of
        // the first recorded mail whose recipient contains the address. The match is by substring,
        // so an address inside a list of recipients also counts.
        for (int i = 0; i < 200; i++) {
            List<Map<String, String>> mails = BackendStub.mails();
            for (Map<String, String> mail : mails) {
                if (mail.get("to").contains(address)) return mail.get("data");
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No mail to " + address);
    }
}

