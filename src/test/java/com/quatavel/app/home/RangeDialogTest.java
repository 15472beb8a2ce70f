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

import com.quatavel.app.AppTestCase;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The filter of the home screen: radius and categories (job 8). */
public class RangeDialogTest extends AppTestCase {

    private CardHomeAct mHome;

    @Before
    public void homeBeforeTheFirstFix() throws Exception {
        Home.grantLocation();
        mHome = Home.start(host);
    }

    @Test
    public void theChosenRadiusAndCategoryFilterTheList() {
        AlertDialog range = openFilter();
        range.findViewById(R.id.vSmallRadiusTV).performClick();

        range.findViewById(R.id.vCategoryTV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog categories = dialog("plm_dialog");
        check(categories, "Pharmacy");
        categories.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pharmacy", ((TextView) range.findViewById(R.id.vCategoryTV)).getText().toString());

        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.locate(host, Home.LAT, Home.LON);

        assertEquals(List.of("Pharmacy One"), Home.names(mHome));
        assertEquals(RangeDialogFrag.SMALL_RADIUS, RangeDialogFrag.getSearchRadius(RuntimeEnvironment.getApplication()), 0);
        assertEquals(List.of("Pharmacy"), RangeDialogFrag.getSearchCategories(RuntimeEnvironment.getApplication()));
    }

    /** Toronto is thousands of km from the stand-in's businesses: only "no limit" reaches them. */
    @Test
    public void noLimitListsBusinessesAtAnyDistance() {
        AlertDialog range = openFilter();
        range.findViewById(R.id.vNoLimitTV).performClick();
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Home.locate(host, 43.6532, -79.3832);

        assertEquals(List.of("Clinic One", "Courier One", "Pharmacy One"), Home.names(mHome));
        assertNull(RangeDialogFrag.getSearchCategories(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aCategoryWithNothingNearShowsTheEmptyStateAgain() {
        AlertDialog range = openFilter();
        range.findViewById(R.id.vCategoryTV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog categories = dialog("plm_dialog");
        check(categories, "Courier");
        categories.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Victoria: the courier is about 95 km away, beyond the default 15 km
        Home.locate(host, 48.4284, -123.3656);

        assertEquals(View.VISIBLE, mHome.findViewById(R.id.vNoBusinessLayout).getVisibility());
        assertEquals(View.GONE, mHome.findViewById(R.id.vBusinessListMapLayout).getVisibility());
    }

    private AlertDialog openFilter() {
        Home.click(host, mHome.findViewById(R.id.vChangeFilterBtn));
        return dialog("range_dialog");
    }

    private AlertDialog dialog(String tag) {
        return (AlertDialog) ((DialogFragment) mHome.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Ticks the box of this item in a multi-choice pick list. */
    private static void check(AlertDialog dialog, String item) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (item.equals(((TextView) row.findViewById(R.id.vPickItemName)).getText().toString())) {
                row.findViewById(R.id.vPickItemCheckBox).performClick();
                return;
            }
        }
        throw new AssertionError("No item " + item);
    }
}
