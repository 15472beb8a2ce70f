/*
 * Shared steps for the home-screen tests, run under Robolectric: starting the app through AppHost,
 * preparing a signed-in customer, feeding a location fix, and reading or tapping business cards
 * and drawer rows. Each step that changes the app ends with AppHost.settle or an idle of the main
 * looper, so callers see the screen after the app has finished reacting. Card lookups scroll the
 * RecyclerView to each position and lay it out before reading, so cards off screen are read too.
 * CommsResults has to be constructed before the request whose result it should catch, because it
 * only hears broadcasts sent after it registers.
 */
package com.quatavel.app.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatavel.app.AppHost;
import com.quatavel.app.logic.GpsManager;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.CustomerMessage;
import com.velrerix.medico.app.R;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests of the home screen and the screens it leads to share: the start of the app up to
 * the home screen (the start-up download fills the local database from the stand-in), the
 * device's location, and the request queue's results.
 */
public final class Home {

    /** Near the stand-in's businesses in Vancouver: about 0.4 km from Pharmacy One, 0.9 km from Clinic One, 1.2 km from Courier One. */
    public static final double LAT = 49.2785;
    public static final double LON = -123.1100;

    /**
     * No instances; everything here is static.
     */
    private Home() {
    }

    /** The user allows location access when the app asks. */
    public static void grantLocation() {
        // Grants both coarse and fine location through the Robolectric application shadow, so
        // permission checks pass without any prompt being answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the app, agrees to the terms of use and returns the home screen. */
    public static CardHomeAct start(AppHost host) {
        // The cast throws ClassCastException if the screen reached after agreeing is not the card
        // home screen.
        return (CardHomeAct) host.launchAgreeing();
    }

    /**
     * A customer who signed in on an earlier run: the account exists at the back end (created
     * with the app's own request, as its sign-in does) and the app kept the customer's number,
     * which the next start restores.
     */
    public static void signedInEarlier(AppHost host, String firstName, String lastName, String email, String phone)
            throws Exception {
        // Builds the same customer message the sign-in sends: email, names, phone, and the active
        // flag.
        CustomerMessage message = new CustomerMessage();
        message.addBaselineField("Email", email);
        message.addBaselineField("FirstName", firstName);
        message.addBaselineField("LastName", lastName);
        message.setIsActive(true);
        message.addBaselineField("Phone", phone);
        // Created before the request on purpose: its constructor registers the receiver, and a
        // result broadcast before then would be missed, leaving key() null.
        CommsResults results = new CommsResults();
        RequestManager.createPublicCustomer(RuntimeEnvironment.getApplication(), message.build());
        // Gives the request queue up to 10 s to send the request and broadcast its result.
        host.settle(10000);
        // commit() writes synchronously, so the customer number is on disk before the next start
        // reads it. The value is the entity key of the last successful CREATE_PUBLIC_CUSTOMER.
        RuntimeEnvironment.getApplication().getSharedPreferences("TetraPrefs", Context.MODE_PRIVATE).edit()
                .putString("SignedInCustomerNum", results.key("CREATE_PUBLIC_CUSTOMER")).commit();
    }

    /** A fix from the location provider, delivered to the GpsManager the way the fused provider does. */
    public static void locate(AppHost host, double latitude, double longitude) {
        // The provider name matches what the fused provider reports. The fix goes straight to
        // GpsManager.onLocationChanged, skipping the platform location service.
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        GpsManager.getInstance(RuntimeEnvironment.getApplication()).onLocationChanged(location);
        // Lets the app redo its distance filtering and refresh the list for the new fix.
        host.settle(10000);
    }

    private static RecyclerView list(CardHomeAct home) {
        return home.findViewById(R.id.vBusinessListView);
    }

    /** The names of the listed businesses, in list order. */
    public static List<String> names(CardHomeAct home) {
        RecyclerView list = list(home);
        List<String> names = new ArrayList<>();
        // getItemCount covers every card, including those off screen; cardAt scrolls to each one
        // so it is bound before its headline is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) cardAt(list, i).findViewById(R.id.vCardHomeItem_Headline)).getText().toString());
        }
        return names;
    }

    /** The card of this business, scrolled into view. */
    public static View card(CardHomeAct home, String name) {
        RecyclerView list = list(home);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = cardAt(list, i);
            if (name.equals(((TextView) card.findViewById(R.id.vCardHomeItem_Headline)).getText().toString())) {
                return card;
            }
        }
        // The message lists the names that were found, so a failing test shows what the list held.
        throw new AssertionError("No card for " + name + " in " + names(home));
    }

    private static View cardAt(RecyclerView list, int position) {
        // Scrolling alone only schedules the move. The measure and layout, at the list's current
        // size, bind a view holder for the position, and idling the main looper runs whatever the
        // bind posted.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the view holder of the adapter position just laid out, not the view at that child
        // index, so the index counts from the top of the whole list.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows of the drawer as shown: the header's name, then the items' texts. */
    public static List<String> drawerItems(Activity activity, int drawerId) {
        ListView drawer = activity.findViewById(drawerId);
        List<String> items = new ArrayList<>();
        // Each row is built afresh by the adapter (no recycled view), so all rows are read,
        // including the header. The count includes the header row.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            items.add(rowText(drawer.getAdapter().getView(i, null, drawer)));
        }
        return items;
    }

    private static String rowText(View row) {
        // Only the header row holds vCustomerNameTV. Every other row must itself be a TextView, or
        // the cast throws ClassCastException.
        TextView name = row.findViewById(R.id.vCustomerNameTV);
        return (name != null ? name : (TextView) row).getText().toString();
    }

    /** Taps the row with this text; returns the intent it started (then the app settles). */
    public static Intent drawerSelect(AppHost host, Activity activity, int drawerId, String item) {
        ListView drawer = activity.findViewById(drawerId);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (item.equals(rowText(row))) {
                // The position and the id are both passed as i, so handlers that use either see
                // the same row.
                drawer.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                // peek leaves the intent in the queue, and it is taken before settling, so it is
                // the screen this tap started rather than one started later. It is null if the tap
                // started nothing.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                host.settle(30000);
                return started;
            }
        }
        throw new AssertionError("No drawer item " + item);
    }

    /** Clicks a view and lets the app settle. */
    public static Activity click(AppHost host, View view) {
        view.performClick();
        return host.settle(30000);
    }

    /**
     * Clicks a view, lets the app settle, then lets a second pass (the progress bar's result
     * waits a second before it is reported; the host's clock advances only when told) and
     * settles again.
     */
    public static Activity clickAndWait(AppHost host, View view) {
        click(host, view);
        // The main looper's clock is paused, so this advances it one second and runs the delayed
        // tasks due by then. The second settle then handles what they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return host.settle(30000);
    }

    /**
     * Clicks a view and returns the intent of the screen it starts, before that screen runs on
     * (and perhaps starts another); then lets the app settle.
     */
    public static Intent clickStarts(AppHost host, View view) {
        view.performClick();
        // Runs the click handling so startActivity has been called before the intent is peeked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        host.settle(30000);
        return started;
    }

    /** Records the results the request queue broadcasts: "Op EntityKey" of each success. */
    public static final class CommsResults extends BroadcastReceiver {
        /**
         * One entry per successful broadcast, in arrival order, formatted "Message EntityKey".
         * Failures are never added.
         */
        public final List<String> ok = new ArrayList<>();

        public CommsResults() {
            Context context = RuntimeEnvironment.getApplication();
            // Listens only for local broadcasts with action "CommsService". The receiver stays
            // registered for the rest of the run.
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("CommsService"));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the Success extra counts as a failure and is ignored.
            if (intent.getBooleanExtra("Success", false)) {
                ok.add(intent.getStringExtra("Message") + " " + intent.getStringExtra("EntityKey"));
            }
        }

        /** The entity key of the last success of this operation, or null. */
        public String key(String op) {
            String key = null;
            // Scans every entry and keeps the last match, so a repeated operation yields its
            // newest key. The trailing space keeps a longer operation name with the same prefix
            // from matching. For example, with op "CREATE_INVITE" (13 characters), the entry
            // "CREATE_INVITE 55" gives substring(14), which is "55".
            for (String entry : ok) {
                if (entry.startsWith(op + " ")) key = entry.substring(op.length() + 1);
            }
            return key;
        }
    }
}
