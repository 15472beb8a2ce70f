/*
 * Shows a grid of work activity codes for one business, read through the app's content provider,
 * and reports a tapped code to the host activity. The business name travels in the argument bundle
 * built by newInstance and is read back in onCreate. onCreateView binds an empty list to the grid
 * adapter and restarts the loader, and onLoadFinished refills that same list from the cursor. The
 * host must implement ChooseActivityFragListener, which onAttach checks; it gets the page title on
 * each resume and the chosen code's name on each tap.
 */
package com.quatavel.app.orderflow;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.workactivitycode.WorkActivityCodeGridAdaptor;

import java.util.ArrayList;
import java.util.List;

public class ChooseActivityFrag
    extends Fragment
    implements LoaderManager.LoaderCallbacks<Cursor>
{
    private final static String TAG = "ChooseActivityFrag";

    /**
     * Loader id; onLoadFinished ignores results from any loader with another id.
     */
    private static final int LIST_LOADER = 1;

    private LayoutInflater  mInflater;
    private Context         mContext;

    /**
     * Bundle key shared by newInstance and onCreate, so both must use this constant.
     */
    private static final String BUSINESS_PARAM = "BusinessName";

    private String mBusinessName;
    private WorkActivityCodeGridAdaptor mAdaptor;
    /**
     * Backing list the adapter is built over; it is refilled in place on each load rather than
     * replaced, so the adapter keeps seeing it.
     */
    private List<WorkActivityCode> mItems;
    private ChooseActivityFragListener mCallback;
    private GridView mGridView;

    public interface ChooseActivityFragListener
    {
        void setTitle(String title);
        void chosenActivityCode(String activityCodeName);
    }

    /**
     * Passes the business name through arguments rather than a constructor, because Android
     * restores arguments when it recreates the fragment.
     */
    public static ChooseActivityFrag newInstance(String businessName)
    {
        ChooseActivityFrag fragment = new ChooseActivityFrag();

        Bundle args = new Bundle();
        args.putString(BUSINESS_PARAM, businessName);

        fragment.setArguments(args);

        return (fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LogF.d(TAG, "onCreate");

        if (getArguments() != null)
        {
            mBusinessName = getArguments().getString(BUSINESS_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContext = getActivity().getApplicationContext();
        mInflater = inflater;

        View rootView = inflater.inflate(R.layout.choose_activity_frag, container, false);

        mItems = new ArrayList<WorkActivityCode>();

        mAdaptor = new WorkActivityCodeGridAdaptor(getActivity(), mItems);

        mGridView = (GridView) rootView.findViewById(R.id.gridView);
        mGridView.setAdapter(mAdaptor);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The position indexes the adapter built over mItems, so the item comes from the
                // last load, in NAME DESC order.
                WorkActivityCode wac = (WorkActivityCode) mAdaptor.getItem(position);
                String name = wac.getName();
                LogF.d(TAG, "Touched " + name);

                mCallback.chosenActivityCode(name);
            }
        });

        // restartLoader discards any earlier loader with this id and queries again, so each new
        // view gets fresh rows.
        getLoaderManager().restartLoader(LIST_LOADER, null, this);

        return (rootView);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Fails at attach time if the host lacks the listener, because later code calls mCallback
        // without a null check.
        if (context instanceof ChooseActivityFragListener == false)
        {
            throw (new RuntimeException(context.toString() + " must implement ChooseActivityFragListener"));
        }

        mCallback = (ChooseActivityFragListener)context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        LogF.d(TAG, "Dana: onDetach");

        // Dropped so the fragment keeps no reference to the activity it has left.
        mCallback = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        LogF.d(TAG, "Dana: onResume");

        mCallback.setTitle(getActivity().getString(R.string.ts_title_choose_activity_code));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Uri uri = AppDBProvider.getWorkActivityCodesUri();
        String[] projection = null;
        // The business name is bound as a selection argument, not pasted into the SQL, and only
        // rows flagged SHOW_ON_VMEDICO = 1 match.
        String selectionClause = "BUSINESS_NAME = ? AND SHOW_ON_VMEDICO = 1";
        String[] selectionArgs = { mBusinessName };
        // Descending by name, so for example "Zeta" is listed before "Alpha".
        String order = "NAME DESC";

        return(new CursorLoader(getActivity().getApplicationContext(), uri, projection, selectionClause, selectionArgs, order));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        if (loader.getId() == LIST_LOADER)
        {
            // Cleared first so a repeated load replaces the rows instead of appending duplicates.
            mItems.clear();

            while (cursor.moveToNext())
            {
                WorkActivityCode wac = WorkActivityCodeLifecycle.readActivityCodeFromCursor(mContext, cursor);
                mItems.add(wac);
            }

            mAdaptor.notifyDataSetChanged();

            // With no matching rows the grid stays empty and a short toast explains why.
            if (mItems.isEmpty())
            {
                Toast.makeText(getActivity(), R.string.ts_no_activity_codes, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The rows were already copied into mItems as objects, so no cursor reference is left to
     * release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }
}
