/*
 * Builds a search filter dialog where the user picks a search radius on a five-step seek bar and a
 * multi-select set of categories, then saves both to shared preferences and reports them to a
 * listener. The static getters read the same preference keys, so other code can get the saved
 * radius as a distance, kilometres, a display string or an enum without opening the dialog. The
 * radius is kept as the int seek bar position 0 to 4, and each getter decodes that int through its
 * own switch. Categories are saved as pick item names. When any category pick item has a non-empty
 * aux1, the picker shows aux1 values instead, and the helpers convert between the two in each
 * direction.
 */
package com.quatavel.app.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.dialog.PickListMultiDialogFrag;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as both the filter dialog and the listener for the category picker it opens; the picker's
 * result comes back through onPLMultiDialogOK.
 */
public class RangeDialogFrag extends DialogFragment implements PickListMultiDialogFrag.PLMultiDialogListener {


    /**
     * Radius values share one unit; getSearchRadiusKm divides them by 1000, so 5000.0 becomes 5.0
     * km.
     */
    public static final double SMALL_RADIUS = 5000.0;
    public static final double MEDIUM_RADIUS = 15000.0;
    public static final double LARGE_RADIUS = 50000.0;
    public static final double XLARGE_RADIUS = 100000.0;
    /**
     * The sentinel -1 passes through every conversion unchanged, including the kilometre one, so
     * callers must test for it before treating the radius as a distance.
     */
    public static final double NO_LIMIT = -1;


    /**
     * Declaration order matches the stored ints 0 to 4 that getSearchRadiusEnum decodes.
     */
    public enum SearchRadiusEnum { SMALL, MEDIUM, LARGE, XLARGE, NOLIMIT };

    public interface RangeDialogFragListener {
        /**
         * The radius is one of the constants above, and specialties is the list of stored category
         * names, which may be null when nothing was chosen.
         */
        void onRangeDialogOK(double radius, List<String> specialties);
    }

    /**
     * Static, so it is shared by every instance and reset each time any instance attaches.
     */
    private static RangeDialogFragListener mListener;

    private static final String TAG = "RangeDialogFrag";
    /**
     * All reads and the write in the OK handler use this file with the keys "SearchRadius" and
     * "SearchCategories".
     */
    private static final String PREFS = "TetraPrefs";

    private SeekBar mRadiusSB;

    private TextView mCategoryTV;
    private List<String> mCategoryItems;
    private List<String> mSelectedCategories;

    private Context mContext;

    // When compatibility mode is set, it assumes the display string is different from
    // the key that is stored. This is different from regular selections and more common.
    // It is assumed only when aux1 of PickItem is set.
    private List<PickItem> mCategoryPickItems;
    /**
     * Set in onCreateDialog when any category pick item has a non-empty aux1, and read by the
     * picker setup and by the picker callback.
     */
    private boolean mCompatibleMode = false;


    /**
     * Resolves the listener by trying the target fragment first and the hosting activity second,
     * so the dialog can serve either one; a host that does not implement the interface fails here
     * with a clearer message.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
             mListener = (RangeDialogFragListener) getTargetFragment();
            if (mListener == null) {
                mListener = (RangeDialogFragListener) getActivity();
            }
        }
        catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement RangeDialogFragListener");
        }

        mContext = context;
    }

    /**
     * Returns null when no category set has been saved, which callers treat as no filter; a saved
     * empty set gives an empty list, and the order of the list is not defined because it comes
     * from a set.
     */
    public static List<String> getSearchCategories(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS, 0);
        Set<String> prefs = settings.getStringSet("SearchCategories", null);
        if (prefs != null) {
            List<String> list = new ArrayList<>(prefs);
            return list;
        }

        // No categories selected
        return null;
    }

    /**
     * Decodes the stored seek bar position into a radius constant; a missing key gives 1, so the
     * default is the medium radius, and an unknown int also falls back to medium. Example: a
     * stored 3 returns 100000.0.
     */
    public static double getSearchRadius(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS, 0);
        int searchRadius = settings.getInt("SearchRadius", 1); // Default = Medium

        double mapSearchRadius;
        switch (searchRadius) {
            case 0:
                mapSearchRadius = SMALL_RADIUS;
                break;
            case 1:
                mapSearchRadius = MEDIUM_RADIUS;
                break;
            case 2:
                mapSearchRadius = LARGE_RADIUS;
                break;
            case 3:
                mapSearchRadius = XLARGE_RADIUS;
                break;
            case 4:
                mapSearchRadius = NO_LIMIT;
                break;
            default:
                mapSearchRadius = MEDIUM_RADIUS;
                break;
        }

        return mapSearchRadius;
    }

    /**
     * Same decoding as getSearchRadius but divided by 1000, e.g. a stored 2 gives 50000.0 / 1000 =
     * 50.0; the no-limit case returns -1 unscaled.
     */
    public static double getSearchRadiusKm(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS, 0);
        int searchRadius = settings.getInt("SearchRadius", 1); // Default = Medium

        double searchRadiusKm;
        switch (searchRadius) {
            case 0:
                searchRadiusKm = SMALL_RADIUS / 1000;
                break;
            case 1:
                searchRadiusKm = MEDIUM_RADIUS / 1000;
                break;
            case 2:
                searchRadiusKm = LARGE_RADIUS / 1000;
                break;
            case 3:
                searchRadiusKm = XLARGE_RADIUS / 1000;
                break;
            case 4:
                // No Limit
                searchRadiusKm = NO_LIMIT;
                break;
            default:
                searchRadiusKm = MEDIUM_RADIUS;
                break;
        }

        return searchRadiusKm;
    }

    /**
     * Returns the localized label for the stored position, with medium for a missing or unknown
     * value.
     */
    public static String getSearchRadiusString(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS, 0);
        int searchRadius = settings.getInt("SearchRadius", 1); // Default = Medium

        String mapSearchRadius;
        switch (searchRadius) {
            case 0:
                mapSearchRadius = context.getString(R.string.ts_radius_small);
                break;
            case 1:
                mapSearchRadius = context.getString(R.string.ts_radius_medium);
                break;
            case 2:
                mapSearchRadius = context.getString(R.string.ts_radius_large);
                break;
            case 3:
                mapSearchRadius = context.getString(R.string.ts_radius_xlarge);
                break;
            case 4:
                // No Limit
                mapSearchRadius = context.getString(R.string.ts_radius_nolimit);
                break;
            default:
                mapSearchRadius = context.getString(R.string.ts_radius_medium);
                break;
        }

        return mapSearchRadius;
    }

    /**
     * Maps the stored position to the enum, with MEDIUM for a missing or unknown value.
     */
    public static SearchRadiusEnum getSearchRadiusEnum(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS, 0);
        int searchRadius = settings.getInt("SearchRadius", 1); // Default = Medium

        SearchRadiusEnum searchRadiusEnum;
        switch (searchRadius) {
            case 0:
                searchRadiusEnum = SearchRadiusEnum.SMALL;
                break;
            case 1:
                searchRadiusEnum = SearchRadiusEnum.MEDIUM;
                break;
            case 2:
                searchRadiusEnum = SearchRadiusEnum.LARGE;
                break;
            case 3:
                searchRadiusEnum = SearchRadiusEnum.XLARGE;
                break;
            case 4:
                // No Limit
                searchRadiusEnum = SearchRadiusEnum.NOLIMIT;
                break;
            default:
                searchRadiusEnum = SearchRadiusEnum.MEDIUM;
                break;
        }

        return searchRadiusEnum;
    }

    /**
     * Builds the list the picker shows in compatibility mode, taking pick items in their order and
     * leaving out any item with a null or empty aux1.
     */
    private List<String> getCategoryItemsCompatibility() {

        List<String> compatCategories = new ArrayList<>();
        for (PickItem pickItem : mCategoryPickItems) {
            // Add aux1 values, if available
            if (pickItem.getAux1() != null && !pickItem.getAux1().isEmpty()) {
                compatCategories.add(pickItem.getAux1());
            }
        }

        return compatCategories;
    }

    /**
     * Converts stored category names into their aux1 values so the picker can pre-check them. Each
     * name is matched against every item, so duplicate names among the items add more than one
     * entry. Example: names [A, B] where B has a null aux1 gives one entry, and the count mismatch
     * 2 versus 1 is logged. Both null inputs return null rather than an empty list.
     */
    private static List<String> getNameToAuxCompatibility(List<PickItem> pickItems, List<String> names) {

        List<String> compatCategories = new ArrayList<>();
        if (pickItems == null || pickItems.isEmpty()) {
            LogF.e(TAG, "Category pick items is null or empty!");
            return null;
        }

        if (names == null) {
            LogF.d(TAG, "No selection found");
            return null;
        }

        for (String name : names) {

            for (PickItem pickItem : pickItems) {
                if (pickItem.getName().equals(name)) {
                    // Add aux1, if available
                    if (pickItem.getAux1() != null) {
                        compatCategories.add(pickItem.getAux1());
                    }
                    else {
                        LogF.e(TAG, "Pick item name [" + pickItem.getName() +"] does not have aux1 field set!");
                    }
                }
            }
        }

        if (names.size() != compatCategories.size()) {
            LogF.e(TAG, "getNameToAuxCompatibility: Mapping unsuccessful. Expected # categories: " + names.size() + ", Actual # categories: " + compatCategories.size());
        }

        return compatCategories;
    }

    // Similar to getNameToAuxCompatibility only converts aux1 to name (They are reversed)
    private static List<String> getAuxToNameCompatibility(List<PickItem> pickItems, List<String> aux1s) {

        // This is the inverse of the name to aux1 mapping and is used on the picker's result, so
        // stored preferences keep names. A null item list returns null, while an empty one returns
        // an empty list and logs a mismatch.
        List<String> compatCategories = new ArrayList<>();
        if (pickItems == null) {
            LogF.e(TAG, "Category pick items is null!");
            return null;
        }

        if (aux1s == null) {
            LogF.d(TAG, "No selection found");
            return null;
        }

        for (String aux1 : aux1s) {

            for (PickItem pickItem : pickItems) {
                if (pickItem.getAux1() != null && pickItem.getAux1().equals(aux1)) {
                    compatCategories.add(pickItem.getName());
                }

            }
        }

        if (aux1s.size() != compatCategories.size()) {
            LogF.e(TAG, "getAuxToNameCompatibility: Mapping unsuccessful. Expected # categories: " + aux1s.size() + ", Actual # categories: " + compatCategories.size());
        }

        return compatCategories;
    }

    /**
     * Loads the category pick items and chooses the mode before building any views, because the
     * click handler and the initial label text both depend on mCompatibleMode.
     */
    public Dialog onCreateDialog(Bundle bundle) {

        // --------------------------------
        // Pick Items
        // --------------------------------
        mCategoryPickItems = PickListLifecycle.getPickListItems(mContext, "Category");

        // One item with a non-empty aux1 switches the whole list to compatibility mode.
        for (PickItem pickItem : mCategoryPickItems) {
            // Use compatibility mode if any item has aux1 set
            if (pickItem.getAux1() != null && !pickItem.getAux1().isEmpty()) {
                mCompatibleMode = true;
                break;
            }
        }

        if (mCompatibleMode) {
            LogF.d(TAG, "Using compatible category mode");
        }
        else {
            LogF.d(TAG, "Using normal category mode");
        }

        // --------------------------------

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_range, null); // Null parent view because goes in dialog.
        builder.setView(view);

        // Set dialog title
        builder.setTitle(R.string.ts_dialog_filter_title);

        mRadiusSB = view.findViewById(R.id.vRangeSeekBar);
        // Five positions, 0 to 4, match the stored ints and the switch cases used throughout.
        mRadiusSB.setMax(4);
        // Make individual radius values clickable
        TextView smallRadius = view.findViewById(R.id.vSmallRadiusTV);
        // Each label sets the bar directly to its own position, so clicking one is the same as
        // dragging the bar there.
        smallRadius.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mRadiusSB.setProgress(0);
            }
        });

        TextView mediumRadius = view.findViewById(R.id.vMediumRadiusTV);
        mediumRadius.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mRadiusSB.setProgress(1);
            }
        });

        TextView largeRadius = view.findViewById(R.id.vLargeRadiusTV);
        largeRadius.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mRadiusSB.setProgress(2);
            }
        });

        TextView xlargeRadius = view.findViewById(R.id.vXLargeRadiusTV);
        xlargeRadius.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mRadiusSB.setProgress(3);
            }
        });

        TextView noLimit = view.findViewById(R.id.vNoLimitTV);
        noLimit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mRadiusSB.setProgress(4);
            }
        });

        // Restore preferences
        SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
        int radius = settings.getInt("SearchRadius",1); // Default = Medium
        // The stored int is used directly as the bar position, which keeps the bar and the static
        // getters in step.
        mRadiusSB.setProgress(radius);

        Set<String> prefs = settings.getStringSet("SearchCategories", null);
        if (prefs != null) {
            // mSelectedCategories stays null when nothing is saved, and that null is shown below
            // as the all-categories label.
            mSelectedCategories = new ArrayList<>(prefs);
        }

        mCategoryTV = view.findViewById(R.id.vCategoryTV);
        mCategoryTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PickListMultiDialogFrag pickListMultiDialogFrag = new PickListMultiDialogFrag();
                pickListMultiDialogFrag.setTargetFragment(RangeDialogFrag.this,0); // So can reference caller on callback.
                pickListMultiDialogFrag.setTitle(getString(R.string.field_category));
                // The picker hands this TextView back in its callback, which is how
                // onPLMultiDialogOK knows the result belongs to the category field.
                pickListMultiDialogFrag.setTextView(mCategoryTV);

                if (mCompatibleMode) {
                    // In compatibility mode the picker lists aux1 values, so the current selection
                    // is translated from names to aux1 values as well, letting its checks match
                    // the shown items.
                    pickListMultiDialogFrag.setListAndSelectionValues(getCategoryItemsCompatibility(), getNameToAuxCompatibility(mCategoryPickItems, mSelectedCategories));
                }
                else {
                    // In normal mode the category names are fetched again on each click and the
                    // stored names are used as the selection without change.
                    mCategoryItems = PickListLifecycle.getPickItemsName(getActivity(), "Category");
                    pickListMultiDialogFrag.setListAndSelectionValues(mCategoryItems, mSelectedCategories);
                }
                pickListMultiDialogFrag.show(getFragmentManager(), "plm_dialog");
            }
        });

        if (mSelectedCategories != null && mSelectedCategories.size() > 0) {

            if (mCompatibleMode) {
                // Display aux1 values instead of stored names
                List<String> names = getNameToAuxCompatibility(mCategoryPickItems, mSelectedCategories);
                // names actually holds aux1 values here, so the label shows the same strings the
                // picker displays.
                mCategoryTV.setText(ConfigManager.formatValues(names));
            }
            else {
                mCategoryTV.setText(ConfigManager.formatValues(mSelectedCategories));
            }
        }
        else {
            mCategoryTV.setText(R.string.filter_selection_all);
        }

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The bar position is the same int that is stored and that the static getters
                // decode.
                int radius = mRadiusSB.getProgress();

                Set<String> selectedCategoryItems = null;
                if (mSelectedCategories != null) {
                    // The list is copied into a set for storage, so duplicates and order are lost.
                    // Passing null to putStringSet removes the key, so a later getSearchCategories
                    // returns null.
                    selectedCategoryItems = new HashSet<>(mSelectedCategories);
                }

                SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("SearchRadius", radius);
                editor.putStringSet("SearchCategories", selectedCategoryItems);
                // commit writes synchronously, so the preferences are on disk before the listener
                // is notified below.
                editor.commit();

                // The default case only runs if the position falls outside 0 to 4, which setMax(4)
                // prevents.
                switch (radius) {
                    case 0:
                        mListener.onRangeDialogOK(SMALL_RADIUS, mSelectedCategories);
                        break;
                    case 1:
                        mListener.onRangeDialogOK(MEDIUM_RADIUS, mSelectedCategories);
                        break;
                    case 2:
                        mListener.onRangeDialogOK(LARGE_RADIUS, mSelectedCategories);
                        break;
                    case 3:
                        mListener.onRangeDialogOK(XLARGE_RADIUS, mSelectedCategories);
                        break;
                    case 4:
                        // No Limit
                        mListener.onRangeDialogOK(NO_LIMIT, mSelectedCategories);
                        break;
                    default:
                        mListener.onRangeDialogOK(SMALL_RADIUS, mSelectedCategories);
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Closes the dialog without saving, so the stored preferences and the listener are
                // left unchanged.
                getDialog().cancel();
            }
        });

        return(builder.create());
    }

    /**
     * Receives the multi-select picker's result. The reference check ensures only results for the
     * category field are applied.
     */
    @Override
    public void onPLMultiDialogOK(String s, TextView textView, List<String> selectedList) {

        // Multi-select pick list
        if (textView == mCategoryTV) {
            if (mCompatibleMode) {
                // The picker returned aux1 values, and converting them back to names keeps the
                // stored selection in name form. Example: picking aux1 "X" whose item is named "A"
                // stores "A" but shows "X".
                mSelectedCategories = getAuxToNameCompatibility(mCategoryPickItems, selectedList);
            }
            else {
                mSelectedCategories = selectedList;
            }

            // The label uses the picker's own strings, so in compatibility mode it shows aux1
            // values; an empty or null result shows the all-categories label.
            if (selectedList != null && selectedList.size() > 0) {
                mCategoryTV.setText(ConfigManager.formatValues(selectedList));
            }
            else {
                mCategoryTV.setText(R.string.filter_selection_all);
            }
        }
    }
}
