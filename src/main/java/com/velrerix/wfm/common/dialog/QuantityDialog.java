package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velrerix.wfm.common.R;

/**
 * @description
 * Quantity Dialog
 */
public abstract class QuantityDialog extends Dialog {

    private static final String TAG = "QuantityDialog";
    private Context mContext = null;

    // save title reference
    private String mTitle = null;
    private int mQuantity = 1;
    private String mDescription = null;

    public QuantityDialog(Context context) {
        super(context);
        // Stored for show(), which builds its own AlertDialog from this context rather than
        // showing this Dialog.
        this.mContext = context;
    }

    /**
     * MUST be called before show()
     * @param quantity
     */
    public void setQuantity(int quantity) {
        // Zero and negative values are ignored and the previous quantity is kept, so the quantity
        // is never below 1.
        if (quantity > 0) {
            this.mQuantity = quantity;
        }
    }

    /**
     * MUST be called before show()
     * @param title (e.g. name of part)
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * MUST be called before show()
     * @param description
     */
    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * Display the dialog
     */
    public void show() {
        // Each call builds a new AlertDialog from the current fields. A quantity changed in an
        // earlier showing becomes the starting value of the next.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);

        // set the dialog title
        builder.setTitle(this.mTitle);

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.dialog_quantity, null);

        // set the description
        TextView quantityDescTV = (TextView) mView.findViewById(R.id.vQuantityDesc);
        // A null description hides the view, so it takes no space in the layout.
        if (this.mDescription != null) {
            quantityDescTV.setText(this.mDescription);
        } else {    // hide
            quantityDescTV.setVisibility(View.GONE);
        }

        // set the default quantity
        final TextView quantityTV = (TextView) mView.findViewById(R.id.vQuantityTV);
        quantityTV.setText(String.valueOf(mQuantity));

        // subtract one from the quantity update on button click
        Button minusButton = (Button) mView.findViewById(R.id.vMinusButton);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // don't allow to go below 1
                if (mQuantity > 1) {
                    mQuantity--;
                    quantityTV.setText(String.valueOf(mQuantity));
                }
            }
        });

        // add one to the quantity upon button click
        Button addButton = (Button) mView.findViewById(R.id.vAddButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no upper limit on the quantity.
                mQuantity++;
                quantityTV.setText(String.valueOf(mQuantity));
            }
        });

        // Set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(mView)
                // Add action buttons
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The callback runs before dismiss, with the value shown when OK was
                        // pressed.
                        onQuantityOK(mQuantity);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling skips onQuantityOK, but mQuantity keeps any changes for a
                        // later show().
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    public abstract void onQuantityOK(int quantity);
}
