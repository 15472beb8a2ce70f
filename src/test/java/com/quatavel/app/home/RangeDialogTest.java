/*
 * Drives the home screen's filter dialog: it opens the dialog from the toolbar, sets a radius,
 * ticks categories in the pick list, confirms, and checks which cards the list keeps or whether
 * the empty state shows. Each test starts from a home screen listing all three businesses near
 * Home.LAT/LON. The dialogs are found by their fragment tags ("range_dialog", then "plm_dialog"
 * for categories). The pick list has to be idled open before its rows are ticked, and idled again
 * after confirming before the range dialog shows the choice.
 */
package com.quatavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The filter of the home screen: radius and categories. */
public class RangeDialogTest extends AppTestCase {

    /**
     * The home screen reached in setup; each test works on this one instance.
     */
    private CardHomeAct mHome;

    /** The device has a fix near the stand-in's businesses; the user agrees and allows location. */
    @Before
    public void homeWithBusinessesListed() throws Exception {
        // Set before start so the app's first fix is already near the businesses.
        AppHost.setDeviceLocation(Home.LAT, Home.LON);
        Home.start(host);
        // Answers the location prompt, then returns the screen that is current afterwards.
        mHome = (CardHomeAct) host.allowRequestedPermissions();
    }

    @Test
    public void theChosenRadiusAndCategoryFilterTheList() {
        // Expected in name order, not distance order: Pharmacy One is nearest yet last.
        assertEquals(List.of("Clinic One", "Courier One", "Pharmacy One"), Home.names(mHome));
        AlertDialog range = openFilter();
        assertEquals(List.of("Small", "Medium", "Large", "Extra large", "No limit"), List.of(
                text(range, R.id.vSmallRadiusTV), text(range, R.id.vMediumRadiusTV), text(range, R.id.vLargeRadiusTV),
                text(range, R.id.vXLargeRadiusTV), text(range, R.id.vNoLimitTV)));
        range.findViewById(R.id.vSmallRadiusTV).performClick();
        // Clicking a box toggles it, so this ticks Pharmacy once.
        pickCategories(range, "Pharmacy");
        assertEquals("Pharmacy", text(range, R.id.vCategoryTV));
        Home.click(host, range.getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(List.of("Pharmacy One"), Home.names(mHome));

        range = openFilter();
        range.findViewById(R.id.vNoLimitTV).performClick();
        // The expected list still includes Pharmacy One, so the Pharmacy tick from the first pick
        // carries over. Ticking Pharmacy again here would untick it.
        pickCategories(range, "Clinic", "Courier");
        Home.click(host, range.getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(List.of("Clinic One", "Courier One", "Pharmacy One"), Home.names(mHome));
    }

    /** Toronto is thousands of km from the stand-in's businesses: only "no limit" reaches them. */
    @Test
    public void noLimitListsBusinessesAtAnyDistance() {
        AlertDialog range = openFilter();
        range.findViewById(R.id.vNoLimitTV).performClick();
        // Confirmed without settling; locate below settles, so the filter and the new fix are
        // applied together.
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Home.locate(host, 43.6532, -79.3832);

        assertEquals(List.of("Clinic One", "Courier One", "Pharmacy One"), Home.names(mHome));
        // With no category ever picked, the stored categories stay null, meaning no category
        // filter.
        assertNull(RangeDialogFrag.getSearchCategories(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aCategoryWithNothingNearShowsTheEmptyStateAgain() {
        AlertDialog range = openFilter();
        range.findViewById(R.id.vCategoryTV).performClick();
        // Runs the click so the pick list fragment exists before dialog() looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog categories = dialog("plm_dialog");
        check(categories, "Courier");
        categories.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Victoria: the courier is about 95 km away, beyond the default 15 km
        Home.locate(host, 48.4284, -123.3656);

        assertEquals(View.VISIBLE, mHome.findViewById(R.id.vNoBusinessLayout).getVisibility());
        // With no business in range, the list-and-map layout is hidden and the empty-state layout
        // is shown instead.
        assertEquals(View.GONE, mHome.findViewById(R.id.vBusinessListMapLayout).getVisibility());
    }

    /** Taps the filter action on the home screen's toolbar. */
    private AlertDialog openFilter() {
        ArrayList<View> action = new ArrayList<>();
        // The filter action is found by its title text within the toolbar. get(0) throws if no
        // view shows that title.
        mHome.findViewById(R.id.card_home_toolbar).findViewsWithText(action,
                mHome.getString(R.string.ts_dialog_filter_title), View.FIND_VIEWS_WITH_TEXT);
        Home.click(host, action.get(0));
        return dialog("range_dialog");
    }

    /** Opens the category pick list of the filter, ticks these items and confirms. */
    private void pickCategories(AlertDialog range, String... items) {
        range.findViewById(R.id.vCategoryTV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog categories = dialog("plm_dialog");
        for (String item : items) {
            check(categories, item);
        }
        categories.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed choice reach the range dialog, so its category text is up to date
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private AlertDialog dialog(String tag) {
        // Throws NullPointerException if no fragment has this tag, for example when the dialog has
        // not been shown yet.
        return (AlertDialog) ((DialogFragment) mHome.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Ticks the box of this item in a multi-choice pick list. */
    private static void check(AlertDialog dialog, String item) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built afresh from the adapter. Only the first row whose name matches is
            // clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (item.equals(((TextView) row.findViewById(R.id.vPickItemName)).getText().toString())) {
                row.findViewById(R.id.vPickItemCheckBox).performClick();
                return;
            }
        }
        throw new AssertionError("No item " + item);
    }
}
