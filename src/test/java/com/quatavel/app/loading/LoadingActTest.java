/*
 * Drives the start screen under Robolectric from launch to the screen it hands over to. The
 * agreement flag and the stored policy and terms revisions live in the TetraPrefs shared
 * preferences, which the tests preset or read back. Server behaviour is set through BackendStub
 * config values before launch. Dialogs are found through the fragment manager or by their visible
 * text, and the result of host.settle is taken as the activity now on top.
 */
package com.quatavel.app.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.SliderActivity;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.signin.PrivacyPolicyActivity;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendStub;

/**
 * The start (LoadingAct): version check, configuration and reference data from the stand-in, then
 * the update, privacy and terms notices, the agreement on a first run, and the way on to the welcome
 * video, the slides or the home screen.
 */
public class LoadingActTest extends AppTestCase {

    /** Downtown Vancouver, near the stand-in's businesses. */
    private static final double LATITUDE = 49.2820;
    private static final double LONGITUDE = -123.1180;

    /**
     * Opens the same preferences file and mode the start screen reads and writes, so values set
     * here are seen at launch and the app's writes can be checked.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TetraPrefs", Context.MODE_PRIVATE);
    }

    /** A user who agreed to revision 1 of the policy and the terms on an earlier start. */
    private static void agreedEarlier() {
        // commit writes at once rather than in the background, so the values are in place before
        // the next launch reads them. Revision 1 is also what a first agreement stores, as the
        // first test checks.
        prefs().edit().putBoolean("UserAgreement", true).putInt("privacy_number", 1).putInt("user_agreement_number", 1).commit();
    }

    /**
     * Returns null when no UserAgreementDialogFrag is added, so callers can tell an absent dialog
     * from a hidden one.
     */
    private static Dialog agreementDialog(Activity activity) {
        DialogFragment terms = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("UserAgreementDialogFrag");
        return terms == null ? null : terms.getDialog();
    }

    /** Taps the view on the latest dialog that shows this text. */
    private static void tapOnDialog(String text) {
        // Searches the latest dialog's whole view tree, so a label inside a custom layout is found
        // as well as a standard button. The assertion message names the text that was missing.
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on the dialog", view);
        view.performClick();
    }

    private static View find(View view, String text) {
        // Searches depth-first and returns the first TextView in child order whose text equals the
        // string. contentEquals compares characters, so styled text still matches, and buttons
        // match by their labels because Button extends TextView.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The names on the home screen's business cards, top to bottom (also those scrolled off). */
    @SuppressWarnings("unchecked")
    private static List<String> listedBusinesses(Activity home) {
        // Binds each adapter position into a new view holder instead of reading the laid-out
        // children, so cards outside the visible area are counted too.
        RecyclerView list = home.findViewById(R.id.vBusinessListView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> cards = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cards.getItemCount(); i++) {
            RecyclerView.ViewHolder card = cards.createViewHolder(list, cards.getItemViewType(i));
            cards.bindViewHolder(card, i);
            names.add(((TextView) card.itemView.findViewById(R.id.vCardHomeItem_Headline)).getText().toString());
        }
        return names;
    }

    @Test
    public void firstStartAgreeingLandsOnHomeListingTheBusinessesNearby() {
        AppHost.setDeviceLocation(LATITUDE, LONGITUDE);
        Activity activity = host.launch();
        Dialog terms = agreementDialog(activity);
        assertTrue("the terms of use are shown on a first start", terms != null && terms.isShowing());

        terms.findViewById(R.id.textAgree).performClick();
        activity = host.settle(30000);
        assertTrue(activity instanceof CardHomeAct);
        // Granting the permission CardHomeAct requested lets it start tracking, after which the
        // list fills.
        activity = host.allowRequestedPermissions();

        // the reference data the stand-in served is stored, and the businesses shown on Vmedico are listed
        List<Business> stored = BusinessLifecycle.getBusinessesNearby(activity, LATITUDE, LONGITUDE, -1, null, null);
        // All three businesses served are stored, and all three appear on the cards.
        assertEquals(3, stored.size());
        assertEquals(Arrays.asList("Clinic One", "Courier One", "Pharmacy One"), listedBusinesses(activity));
        assertTrue(prefs().getBoolean("UserAgreement", false));
        // Agreeing saves the flag and revision 1 of both the privacy policy and the terms.
        assertEquals(1, prefs().getInt("privacy_number", 0));
        assertEquals(1, prefs().getInt("user_agreement_number", 0));
    }

    @Test
    public void theTermsFillTheScreen() {
        Dialog terms = agreementDialog(host.launch());

        // The terms dialog's window is stretched to the full width and height.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, terms.getWindow().getAttributes().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, terms.getWindow().getAttributes().height);
    }

    @Test
    public void cancellingTheTermsClosesTheApp() {
        Activity activity = host.launch();
        agreementDialog(activity).findViewById(R.id.textCancel).performClick();
        host.settle(30000);

        // Cancelling finishes LoadingAct without moving on, and the agreement flag stays unset.
        assertTrue(activity.isFinishing());
        assertTrue(host.current() instanceof LoadingAct);
        assertFalse(prefs().getBoolean("UserAgreement", false));
    }

    @Test
    public void laterStartGoesStraightToHome() {
        agreedEarlier();
        Activity activity = host.launch();

        // With the stored revisions already agreed, no dialog stops the start and the first
        // activity is the home screen.
        assertTrue(activity instanceof CardHomeAct);
    }

    @Test
    public void newerVersionOnTheServerSendsTheUserToTheStore() {
        agreedEarlier();
        // The version the server reports here makes the start show the New Version notice. Its Ok
        // starts a store page for the app's package and finishes the start screen.
        BackendStub.setConfigValue("NewAndroidVersion", "1024");
        Activity activity = host.launch();
        assertTrue(AppHost.texts(activity).contains("New Version"));

        tapOnDialog("Ok");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getData().toString().endsWith("details?id=com.velrerix.medico.app"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changedPrivacyPolicyIsToldOnceAndStoresTheNewRevision() {
        host.launchAgreeing();
        BackendStub.setConfigValue("PrivacyPolicyChanged", "2");
        Activity activity = host.launch();
        assertTrue(AppHost.texts(activity).contains("We have changes the privacy policy"));

        tapOnDialog("Read Privacy Policy");
        // Reading stores revision 2 before the policy screen is started. peek leaves that started
        // intent in the queue.
        assertEquals(2, prefs().getInt("privacy_number", 0));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void changedTermsAreToldAndReadingThemAsksForAgreementAgain() {
        host.launchAgreeing();
        BackendStub.setConfigValue("UserAgreementChanged", "2");
        Activity activity = host.launch();
        assertTrue(AppHost.texts(activity).contains("We have changes the terms of use"));

        tapOnDialog("Read Terms Of Use");
        host.settle(30000);
        // Reading the changed terms stores revision 2 and shows the agreement dialog again on the
        // same screen.
        assertEquals(2, prefs().getInt("user_agreement_number", 0));
        Dialog terms = agreementDialog(activity);
        assertTrue(terms != null && terms.isShowing());
    }

    @Test
    public void okOnTheChangedTermsGoesOnToHome() {
        host.launchAgreeing();
        BackendStub.setConfigValue("UserAgreementChanged", "2");
        host.launch();

        tapOnDialog("Ok");
        Activity activity = host.settle(30000);
        // Ok also stores revision 2, but goes straight on to the home screen.
        assertEquals(2, prefs().getInt("user_agreement_number", 0));
        assertTrue(activity instanceof CardHomeAct);
    }

    @Test
    public void welcomeVideoThenSlidesThenHome() {
        // With welcome videos enabled, a first start goes to the video after agreeing, then to the
        // slides on skip, then home on done.
        BackendStub.setConfigValue("EnableWelcomeVideos", "true");
        Activity activity = host.launch();
        agreementDialog(activity).findViewById(R.id.textAgree).performClick();
        activity = host.settle(30000);
        assertTrue(activity instanceof WelcomeVideoAct);
        assertEquals("M7lc1UVf-VE", ((WelcomeVideoAct) activity).getVideoID());

        activity.findViewById(R.id.skipBtn).performClick();
        activity = host.settle(30000);
        assertTrue(activity instanceof SliderActivity);
        assertEquals(activity.getString(R.string.image_description_1), ((TextView) activity.findViewById(R.id.tv_description)).getText().toString());
        // Skipping marks the video as watched.
        assertTrue(prefs().getBoolean("FindeeWelcomeVideoWatched", false));

        activity.findViewById(R.id.btn_done).performClick();
        activity = host.settle(30000);
        assertTrue(activity instanceof CardHomeAct);
        // Home is started with ShowHome, which keeps CardHomeAct from opening a visit in progress
        // even when ShowActiveOrder is set.
        assertTrue(activity.getIntent().getBooleanExtra("ShowHome", false));
    }
}
