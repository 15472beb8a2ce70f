/*
 * Opens the support form from the home screen's drawer and checks that a ticket is sent with its
 * category, comments and the device position. It also checks that the category is required and
 * that an offline submit is refused and goes through once the network returns. The last test
 * covers rotation while the category list is open. The set-up places the device first so the
 * ticket can carry the position. Home.CommsResults then records each backend call's result key,
 * which leads to the stored ticket XML.
 */
package com.quatavel.app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.home.Home;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.PickItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

/** A support ticket, from the drawer. */
public class SupportTest extends AppTestCase {

    /**
     * The support form, replaced when the activity is recreated, and the recorder of backend call
     * results.
     */
    private SupportAct mForm;
    private Home.CommsResults mResults;

    @Before
    public void openSupportFromTheDrawer() throws Exception {
        Home.grantLocation();
        CardHomeAct home = Home.start(host);
        Home.locate(host, Home.LAT, Home.LON);
        // Picks Support from the home drawer, which puts SupportAct in front.
        Home.drawerSelect(host, home, R.id.card_home_nav_drawer, "Support");
        mForm = (SupportAct) host.current();
        mResults = new Home.CommsResults();
    }

    @Test
    public void aTicketIsSentWithItsCategoryAndThePosition() {
        fillTicket();

        Home.clickAndWait(host, mForm.findViewById(R.id.vSubmitFeedBackBtn));

        String ticket = BackendStub.activityXml(mResults.key("CREATE_PUBLIC_WORK_ACTIVITY"));
        assertTrue(ticket, ticket.contains("Findee Issue"));
        assertTrue(ticket, ticket.contains("App problem"));
        assertTrue(ticket, ticket.contains("The map stays empty"));
        // The ticket carries the latitude set in the set-up, as text.
        assertTrue(ticket, ticket.contains(String.valueOf(Home.LAT)));
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(mForm.isFinishing());
    }

    @Test
    public void theCategoryIsRequired() {
        field(R.id.vNameET).setText("Ada");
        field(R.id.vPhoneET).setText("604-555-0111");
        field(R.id.vCommentsET).setText("The map stays empty");

        // Name, phone and comments are filled but no category is chosen, so the error lands on the
        // category field and no call goes out.
        Home.click(host, mForm.findViewById(R.id.vSubmitFeedBackBtn));

        assertEquals("This field is required", field(R.id.vCategoryTV).getError().toString());
        assertNull(mResults.key("CREATE_PUBLIC_WORK_ACTIVITY"));
    }

    @Test
    public void offlineTheTicketIsRefusedWithAMessageAndGoesThroughWhenTheNetworkReturns() {
        fillTicket();
        // The network goes down before submit so the form's connectivity check refuses the ticket.
        network(false);

        Home.clickAndWait(host, mForm.findViewById(R.id.vSubmitFeedBackBtn));

        assertTrue(AppHost.texts(mForm).contains("No network connection"));
        // The alert is closed and the network restored, but the refused submit is not retried by
        // itself; no call has gone out yet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        network(true);
        assertNull(mResults.key("CREATE_PUBLIC_WORK_ACTIVITY"));

        // A second submit with the network back sends the ticket.
        Home.clickAndWait(host, mForm.findViewById(R.id.vSubmitFeedBackBtn));

        String ticket = BackendStub.activityXml(mResults.key("CREATE_PUBLIC_WORK_ACTIVITY"));
        assertTrue(ticket, ticket.contains("The map stays empty"));
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
    }

    /** The phone is turned while the category list is open; the form still takes a category. */
    @Test
    public void turningThePhoneWithTheCategoryListOpenKeepsTheFormWorking() {
        Home.click(host, field(R.id.vCategoryTV));
        // recreate destroys the form with the list dialog open and builds a new instance. Settling
        // returns that instance, and the field must be reassigned, since field reads go through
        // it.
        mForm.recreate();
        mForm = (SupportAct) host.settle(30000);

        // Filling the form after the rotation opens the category list again through
        // chooseCategory, so this proves the restored form can show and take a choice.
        fillTicket();
        Home.clickAndWait(host, mForm.findViewById(R.id.vSubmitFeedBackBtn));

        String ticket = BackendStub.activityXml(mResults.key("CREATE_PUBLIC_WORK_ACTIVITY"));
        assertTrue(ticket, ticket.contains("App problem"));
    }

    /** Name, phone, the category "App problem" and a comment, as a person fills the form in. */
    private void fillTicket() {
        field(R.id.vNameET).setText("Ada");
        field(R.id.vPhoneET).setText("604-555-0111");
        chooseCategory("App problem");
        field(R.id.vCommentsET).setText("The map stays empty");
    }

    /** The device's network goes down or comes back; the system tells the apps. */
    private void network(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        // The simulated active network is Wi-Fi, and its connected and state flags both follow the
        // argument.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        // The connectivity broadcast tells the app's receivers of the change, and settling lets
        // them run before the test goes on.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle(30000);
    }

    private void chooseCategory(String category) {
        Home.click(host, field(R.id.vCategoryTV));
        // The category list is a dialog fragment tagged pl_dialog; its AlertDialog list is
        // searched by each PickItem's name.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) mForm.getSupportFragmentManager()
                .findFragmentByTag("pl_dialog")).getDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (category.equals(((PickItem) dialog.getListView().getAdapter().getItem(i)).getName())) {
                // Clicking the matching row sets the choice. After settling, the category field
                // must show the chosen name, and the method returns; no match throws.
                shadowOf(dialog).clickOnItem(i);
                host.settle(5000);
                assertEquals(category, field(R.id.vCategoryTV).getText().toString());
                return;
            }
        }
        throw new AssertionError("No category " + category);
    }

    private EditText field(int id) {
        return mForm.findViewById(id);
    }
}
