package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;

/**
 * @description
 * Printer Settings Dialog Fragment
 */
public class PrinterSettingsDialogFrag extends DialogFragment {

    /**
     * The host activity must implement this interface. The OK button casts getActivity() to it,
     * and throws ClassCastException if the host does not implement it.
     */
    public interface PrinterSettingsDialogListener {
        void onPrinterSettingsDialogOK(int leftRightMargin, int topBottomMargin);
    }

    // Use this instance of the interface to deliver action events
    private static PrinterSettingsDialogListener mListener;
    private SeekBar mLeftRightSeek, mTopBottomSeek;
    /**
     * Margins are stored in hundredths and shown divided by 100. Slider progress is used as the
     * margin with no scaling.
     */
    private int mLeftRightMargin = 0, mTopBottomMargin = 0;

    // save title reference
    private String mTitle = null;

    /**
     * MUST be called before show()
     *
     * @param title (e.g. name of part)
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * MUST be called before show()
     *
     * @param leftRightMargin (displayed divided by 100)
     */
    public void setLeftRightMargin(int leftRightMargin) {
        // Only read in onCreateDialog, so later calls do not update a dialog already built.
        this.mLeftRightMargin = leftRightMargin;
    }

    /**
     * MUST be called before show()
     *
     * @param topBottomMargin (displayed divided by 100)
     */
    public void setTopBottomMargin(int topBottomMargin) {
        this.mTopBottomMargin = topBottomMargin;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View mView = inflater.inflate(R.layout.dialog_printer_settings, null);

        //display the left right margins as a decimal
        final TextView leftRightTV = (TextView) mView.findViewById(R.id.vLeftRightMargin_TV);
        // A margin of 150 shows as "1.5", and 5 shows as "0.05".
        String lrDec = String.valueOf((float) (((float) mLeftRightMargin)/100.0));
        String leftRightTxt = getActivity().getString(R.string.dialog_printer_settings_left_right_margins, lrDec);
        leftRightTV.setText(leftRightTxt);

        //display the top bottom margins as a decimal
        final TextView topBottomTV = (TextView) mView.findViewById(R.id.vTopBottomMargin_TV);
        String tbDec = String.valueOf((float) (((float) mTopBottomMargin)/100.0));
        String topBottomTxt = getActivity().getString(R.string.dialog_printer_settings_top_bottom_margins, tbDec);
        topBottomTV.setText(topBottomTxt);

        //listen for seek bar changes and display on the textview above the seekba
        mLeftRightSeek = (SeekBar) mView.findViewById(R.id.left_right_slider);
        // The listener is attached after this call, so the starting value never passes through
        // onProgressChanged. The margin stays as set until the slider moves.
        mLeftRightSeek.setProgress(mLeftRightMargin);
        mLeftRightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek_bar, int progress, boolean fromUser) {
                //assign the get amount to the left right margin for later saving
                mLeftRightMargin = progress;

                // This fires for any progress change, not only user drags, and overwrites the
                // stored margin.
                String lrDec = String.valueOf((float) (((float) mLeftRightMargin)/100.0));
                String leftRightTxt = getActivity().getString(R.string.dialog_printer_settings_left_right_margins, lrDec);
                leftRightTV.setText(leftRightTxt);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                //do nothing for now
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                //do nothing for now
            }
        });

        //listen for seek bar changes and display on the textview above the seekba
        mTopBottomSeek = (SeekBar) mView.findViewById(R.id.top_bottom_slider);
        mTopBottomSeek.setProgress(mTopBottomMargin);
        mTopBottomSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek_bar, int progress, boolean fromUser) {
                //assign the get amount to the top bottom margin for later saving
                mTopBottomMargin = progress;

                String tbDec = String.valueOf((float) (((float) mTopBottomMargin)/100.0));
                String topBottomTxt = getActivity().getString(R.string.dialog_printer_settings_top_bottom_margins, tbDec);
                topBottomTV.setText(topBottomTxt);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                //do nothing for now
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                //do nothing for now
            }
        });

        // Set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(mView)
                // Add action buttons
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the host activity
                        mListener = (PrinterSettingsDialogListener) getActivity();
                        // The values passed are the last slider positions, or the values set
                        // before show() if a slider was never moved.
                        mListener.onPrinterSettingsDialogOK(mLeftRightMargin, mTopBottomMargin);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without notifying the listener, and the margins
                        // are not reported.
                        PrinterSettingsDialogFrag.this.getDialog().cancel();
                    }
                });

        // set the dialog's title if applicable
        if (mTitle != null) {
            // Without a title set, the builder shows no title.
            builder.setTitle(mTitle);
        }

        return builder.create();
    }

}
