package com.quatavel.app.crew;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.logging.LogF;

import java.util.List;

/**
 * Dialog for choosing a crew
 */
public class SelectCrewDialog extends DialogFragment implements SelectCrewAdapter.SelectCrewListener
{

    /**
     * Dialog interface
     */
    public interface SelectCrewDialogListener
    {
        void onCrewDialogSelect(PublicCrew selectedCrew);
        void onCrewDialogCancel();
    }


    private static final String TAG = SelectCrewDialog.class.getName();

    private Context mContext;
    private List<PublicCrew> mCrewItems;
    private SelectCrewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SelectCrewDialogListener mListener;
    private String mTitle;
    private boolean mShowCostAndDistance = true;
    private String appointmentDate = null;
    String visitType="In-Person";
    int appointmentType;
    String activityName;


    /**
     * These values are kept only in fields, for the adapter built in onCreateDialog.
     */
    public SelectCrewDialog(String appointmentDate, int appointmentType,String activityName,String visitType){
        this.appointmentDate = appointmentDate;
        this.appointmentType = appointmentType;
        this.activityName=activityName;
        this.visitType=visitType;

    }

    // Used by the system when it recreates the dialog, which onCreate then closes.
    public SelectCrewDialog()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recreated by the system (e.g. rotation): the crews and the values given by the caller
        // are gone, so the dialog is closed instead of being built on a null list.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    // Override the Fragment.onAttach() method to instantiate the SelectCrewDialogListener
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
        // Verify that the target fragment implements the callback interface
        try
        {
            // Instantiate the SelectCrewDialogListener so we can send events to the target fragment
            mListener = (SelectCrewDialogListener) getTargetFragment();
        }
        catch (ClassCastException e)
        {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement SelectCrewDialogListener");
        }
    }


    /**
     * Set crew list to be displayed
     *
     * @param publicCrews list of PublicCrew to display
     */
    public void setPublicCrews(List<PublicCrew> publicCrews)
    {
        // Must be set before onCreateDialog, where the adapter is built with the current value.
        // The list is handed on without copying.
        mCrewItems = publicCrews;
    }


    /**
     * Set title of dialog
     *
     * @param title Title
     */
    public void setTitle(String title)
    {
        mTitle = title;
    }


    /**
     * Set if cost and distance will be displayed
     *
     * @param showCostAndDistance Cost and distance will shown if true
     */
    public void setShowCostAndDistance(boolean showCostAndDistance)
    {
        // Read only when the dialog is created, so later changes have no effect on a shown dialog.
        mShowCostAndDistance = showCostAndDistance;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.select_crew_frag, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.vCrewListRV);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // This dialog is the adapter's listener, so a confirmed row comes back through
        // onCrewSelect.
        mAdapter = new SelectCrewAdapter(mContext, this, mCrewItems, mShowCostAndDistance,appointmentDate,appointmentType,activityName,visitType);
        mRecyclerView.setAdapter(mAdapter);
        // The title falls back to the default string only if setTitle was not called.
        if (mTitle == null) {
            mTitle = mContext.getString(R.string.ts_service_call_select_crew);
        }
        builder.setTitle(mTitle);

        builder.setView(view)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The listener hears about the cancel before the dialog closes.
                        mListener.onCrewDialogCancel();
                        dialog.cancel();
                    }
                });
        return builder.create();
    }


    /******************************************************************************
     * SelectCrewListener methods
     *****************************************************************************/

    @Override
    public void onCrewSelect(PublicCrew crew)
    {
        LogF.d(TAG, "Selected crew " + crew.getUserID());
        // The listener is notified first, then the dialog closes.
        mListener.onCrewDialogSelect(crew);
        dismiss();
    }

}
