/*
 * Static helpers the order-flow tests use to drive the app as a user would. startUp accepts the
 * terms. signIn creates the customer through RequestManager, waits for its number with an
 * OpsProgressDialog and stores the signed-in Customer with QuataVelApp.setSignedInCustomer. order
 * and visitType open OrderAct, and pick, write, choose and tap work its forms. Nearly every helper
 * ends in rest, which alternates host.settle with moving the main looper's clock to the next
 * delayed task. signIn needs an activity in front, so startUp comes first, and the form helpers
 * need the OrderAct from order or visitType.
 */
package com.quatavel.app.orderflow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quatavel.app.AppHost;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.appointment.TimeSlotDialog;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.CustomerMessage;
import com.velrerix.wfm.common.entity.CustData;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Test support for the order flow: start-up as the user sees it, a customer the stand-in knows
 * signed in as the app's sign-in does (QuataVelApp.setSignedInCustomer), OrderAct started as a
 * home card starts it, and the user's taps on the order forms.
 */
public final class OrderFlow {

    /**
     * The business visitType opens; PHARMACY is the one ChooseItemsFragTest orders from.
     */
    public static final String CLINIC = "Clinic One";
    public static final String PHARMACY = "Pharmacy One";

    private OrderFlow() {
    }

    /** Start-up with its data download; the user agrees to the terms. Returns the home screen. */
    public static Activity startUp(AppHost host) {
        // termsDialog may give null when no terms dialog shows, and then the launched activity is
        // returned as it is.
        Activity activity = host.launch();
        Dialog terms = AppHost.termsDialog(activity);
        if (terms != null) {
            terms.findViewById(R.id.textAgree).performClick();
            // After agreeing, rest returns whatever activity is in front, which may differ from
            // the launched one.
            activity = rest(host);
        }
        return activity;
    }

    /**
     * Creates the customer on the stand-in through the app's request queue and signs it in.
     * The address and coordinates may be null (a customer who has not completed the account).
     */
    public static Customer signIn(AppHost host, String address, String latitude, String longitude, String emrUserId) throws Exception {
        CustomerMessage message = new CustomerMessage();
        message.addBaselineField("Email", "pat.lee@mail.example");
        message.addBaselineField("FirstName", "Pat");
        message.addBaselineField("LastName", "Lee");
        message.addBaselineField("Phone", "6045550199");
        // The address goes into the message only when given, so null creates a customer without
        // one.
        if (address != null) message.addBaselineField("Address", address);
        message.setIsActive(true);
        // The request id from the queue is handed to an OpsProgressDialog on host.current(), whose
        // OK callback receives the entity key as the new customer number.
        int id = RequestManager.createPublicCustomer(RuntimeEnvironment.getApplication(), message.build());
        final String[] num = new String[1];
        new OpsProgressDialog(host.current(), new OpsProgressDialog.OpsProgressionListener() {
            @Override
            public void OpsProgressionOK(int requestID, String entityKey, String data) {
                num[0] = entityKey;
            }

            @Override
            public void OpsProgressionError(int requestID, int code, String reason, OpsProgressDialog.OpsErrorResultEnum result) {
            }
        }, 1).start(id);
        // rest lets the request finish. If OK never ran, because of an error or because rest's
        // limits ran out, num[0] is null and the exception stops the test.
        rest(host);
        if (num[0] == null) throw new IllegalStateException("The stand-in did not create the customer");

        // The signed-in Customer is built here from the same values plus the returned number, not
        // read back from the backend.
        Customer customer = new Customer();
        customer.setCustomerNum(num[0]);
        customer.setEmail("pat.lee@mail.example");
        customer.setFirstName("Pat");
        customer.setLastName("Lee");
        customer.setPhone("6045550199");
        customer.setAddress(address);
        customer.setLatitude(latitude);
        customer.setLongitude(longitude);
        CustData data = new CustData();
        data.setRegionNum("1");
        data.setEmrUserID(emrUserId);
        data.setPHNNumber("9876543210");
        customer.setCustData(data);
        // The customer is set as the app's own sign-in sets it, so screens opened later see this
        // profile.
        QuataVelApp.setSignedInCustomer(RuntimeEnvironment.getApplication(), customer);
        return customer;
    }

    /** A customer with an address near the clinic and the pharmacy. */
    public static Customer signIn(AppHost host) throws Exception {
        // A full profile: address, both coordinates and EMR user id "7".
        return signIn(host, "500 Main Street, Vancouver, BC", "49.2800", "-123.1100", "7");
    }

    /** OrderAct as a home card starts it. */
    public static Activity order(AppHost host, String business, String model) {
        // BusinessName and BusinessModelEnum choose the business and its model. The activity
        // returned after rest is what callers cast to OrderAct.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAct.class);
        intent.putExtra("BusinessName", business);
        intent.putExtra("BusinessModelEnum", model);
        host.start(intent);
        return rest(host);
    }

    /** A visit business: the user taps the visit type in the grid. */
    public static OrderAct visit(AppHost host, String code) throws Exception {
        startUp(host);
        signIn(host);
        return visitType(host, code);
    }

    /** The signed-in customer opens the clinic and taps the visit type in the grid. */
    public static OrderAct visitType(AppHost host, String code) {
        OrderAct order = (OrderAct) order(host, CLINIC, "SERVICE");
        // Scans the grid's adapter for the WorkActivityCode named code and clicks the view the
        // adapter makes for that position, with the position also as the id. A name with no match
        // throws, so a wrong code fails loudly.
        GridView grid = order.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((WorkActivityCode) grid.getAdapter().getItem(i)).getName().equals(code)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                rest(host);
                return order;
            }
        }
        throw new IllegalArgumentException("No visit type " + code);
    }

    /** Fills the visit form: reason, visit type, not an emergency, for me, the PHN answer. */
    public static void fillVisit(AppHost host, Activity order, String hasPhn) {
        // The reason goes through the ServiceComments dialog, and the same text is also set
        // straight on vServiceCallCommentsET.
        write(host, order, "ServiceComments", "Sore throat for three days");
        ((EditText) order.findViewById(R.id.vServiceCallCommentsET)).setText("Sore throat for three days");
        // Pick lists are found by their view tags; only PICKLIST_38 takes the caller's answer.
        pick(host, order, "PICKLIST_10", "Video");
        pick(host, order, "PICKLIST_23", "No");
        pick(host, order, "PICKLIST_14", "No");
        pick(host, order, "PICKLIST_38", hasPhn);
    }

    /** Next on the visit form, with or without "Pick a provider for me". */
    public static void next(AppHost host, Activity order, boolean autoSelect) {
        ((RadioButton) order.findViewById(R.id.vAutoSelectCrewRB)).setChecked(autoSelect);
        // The radio button is set without a click, then Next is tapped and the app rests.
        tap(host, order.findViewById(R.id.btn_choose_items_next));
    }

    /** The order step on screen. */
    public static Fragment step(Activity order) {
        // The fragment in order_container is the step on screen; it is null if none is attached.
        return ((FragmentActivity) order).getSupportFragmentManager().findFragmentById(R.id.order_container);
    }

    /** Taps a pick list of the order form and picks the named item. */
    public static void pick(AppHost host, Activity order, String pickList, String item) {
        // The pick list is found by tag inside vChooseItemsLayout; rest lets its dialog appear
        // before choose reads it.
        order.findViewById(R.id.vChooseItemsLayout).findViewWithTag(pickList).performClick();
        rest(host);
        choose(host, item);
    }

    /** Taps a text field of the order form and writes the text in its dialog. */
    public static void write(AppHost host, Activity order, String field, String text) {
        order.findViewById(R.id.vChooseItemsLayout).findViewWithTag(field).performClick();
        rest(host);
        // The newest dialog is taken as the field's AlertDialog, and its dialog_field_value here
        // comes from the app's R.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_field_value)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rest(host);
    }

    /** Chooses the named item in the list dialog on top. */
    public static void choose(AppHost host, String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            // An entry matches by PickItem name or else by String.valueOf. The first match is
            // clicked; if none matches, it throws.
            String name = o instanceof PickItem ? ((PickItem) o).getName() : String.valueOf(o);
            if (item.equals(name)) {
                shadowOf(dialog).clickOnItem(i);
                rest(host);
                return;
            }
        }
        throw new IllegalArgumentException("No item " + item + " in the list");
    }

    /**
     * Lets the app rest as on a device, where time passes: the host's settle runs what is due,
     * then the main looper's clock moves on to the next delayed task (the app posts some with
     * postDelayed, e.g. 1 s), up to 10 s of looper time in all.
     */
    public static Activity rest(AppHost host) {
        long advanced = 0;
        // At most 50 rounds, so tasks that keep rescheduling themselves cannot loop forever.
        for (int round = 0; round < 50; round++) {
            host.settle(30000);
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            long next = looper.getNextScheduledTaskTime().toMillis();
            // A next task time of 0 means nothing is queued, so resting ends there.
            if (next == 0) break;
            // The wait is the time until that task, never negative. A task due in 1000 ms moves
            // the clock 1000 ms and adds that to advanced.
            long wait = Math.max(0, next - SystemClock.uptimeMillis());
            // The clock never moves more than 10,000 ms in all. With 9,500 ms already used, a task
            // 1,000 ms away ends the loop and stays queued.
            if (advanced + wait > 10000) break;
            looper.idleFor(Duration.ofMillis(wait));
            advanced += wait;
        }
        // Returns the activity in front after resting, which callers use when a step starts a new
        // screen.
        return host.current();
    }

    /** The view of a row of a list, laid out as on a screen. */
    public static View row(RecyclerView list, int position) {
        // Measures the list at exactly 1080 wide and at most 4000 high, then lays it out, so rows
        // exist. A row outside that layout has no view holder, and reading its itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The appointment slot dialog on screen, or null. */
    public static TimeSlotDialog slotDialog() {
        TimeSlotDialog dialog = null;
        // If several slot dialogs were shown, the last in the shown list wins.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof TimeSlotDialog) dialog = (TimeSlotDialog) shown;
        }
        return dialog;
    }

    /** Taps a view and lets the app rest. */
    public static void tap(AppHost host, View view) {
        view.performClick();
        rest(host);
    }
}
