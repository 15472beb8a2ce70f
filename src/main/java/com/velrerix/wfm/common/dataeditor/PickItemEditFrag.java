/*
 * Shows a dialog for creating, editing or deleting one item of a named pick list, which may belong
 * to a business, and reports success to the target fragment through PickItemEditFragListener.
 * Callers pass the list name, item and list position with setPickItem, and optionally a business
 * name, before the dialog is built. onCreateDialog binds each field to a small editor dialog whose
 * results come back through the listener callbacks here, and onStart attaches Save and Delete.
 * Save validates the form, copies it into the held PickItem, serialises it with PickItemMessage
 * and starts a create or update request through RequestManager. An OpsProgressDialog then calls
 * OpsProgressionOK or OpsProgressionError with the operation code. The upload button gets storage
 * permission, picks a file, uploads it as an attachment and puts its server path into the image
 * field.
 */
package com.velrerix.wfm.common.dataeditor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.comms.messages.PickItemMessage;
import com.velrerix.wfm.common.dialog.FloatDialogFrag;
import com.velrerix.wfm.common.dialog.NumberDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.AttachmentTypeEnum;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.PromotionLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.UriHelper;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Runs as a dialog fragment and is also the target of every child editor dialog it opens, which is
 * why it implements each of their listener interfaces. The OK callbacks tell fields apart by
 * comparing the TextView they receive with the member fields.
 */
public class PickItemEditFrag extends DialogFragment
        implements OneLineTextDialogFrag.OLTDialogListener, NumberDialogFrag.NumberDialogListener,
        FloatDialogFrag.FloatDialogListener,
        PickListDialogFrag.PLDialogListener, OpsProgressDialog.OpsProgressionListener{
    private static final String TAG = "PickItemEditFrag";

    /**
     * Operation codes handed to OpsProgressDialog and handed back in OpsProgressionOK and
     * OpsProgressionError to say which request finished.
     */
    private static final int CREATE_REQ   = 0;
    private static final int EDIT_REQ    = 1;
    private static final int DELETE_REQ  = 2;
    /**
     * Request code for the file picker, checked only in onActivityResult.
     */
    private static final int PICK_FILE_REQUEST_CODE = 2;
    /**
     * Operation code for attachment uploads; OpsProgressionOK handles it without closing the edit
     * dialog.
     */
    private static final int UPLOAD_REQUEST_CODE = 3;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    final private int MY_STORAGE_PERMISSION = 103;

    /**
     * Target fragment that receives create, edit and delete results; set in onAttach.
     */
    private PickItemEditFragListener mListener;
    /**
     * True when onCreateDialog found no item to edit. It picks create or update on Save and hides
     * the item number row and the Delete button.
     */
    private boolean mIsNew = false;
    /**
     * List position given by the caller in setPickItem and returned unchanged in the edit and
     * delete callbacks; -1 when never set.
     */
    private int     mPosition = -1;

    // User Interface
    private Context   mContext;
    private TextView  mNameTV;
    private TextView  mDescriptionTV;
    private TextView  mImagePathTV;
    private NetworkImageView mImage;
    private Button    mUploadBtn;
    private TextView  mPriceTV;
    private TextView  mSalePriceTV;
    private LinearLayout mPromotionLayout;
    private TextView  mPromotionTV;
    private CheckBox  mUsePromotionCB;
    private CheckBox  mStockLevelCB;
    private LinearLayout mStockLevelLayout;
    private TextView  mStockLevelTV;
    private Button    mStockLevelChangeBtn;
    private TextView  mAux1TV;
    private TextView  mAux2TV;
    private TextView  mAux3TV;
    private TextView  mItemNumTV;
    /**
     * Kept so onStart can reach the dialog's buttons once the dialog is shown.
     */
    private AlertDialog mDialog;

    /**
     * Item being edited. For a new item onCreateDialog creates it, and Save writes the form back
     * into it before building the request.
     */
    private PickItem  mItem;
    /**
     * Name of the pick list, used in every request and in the upload folder.
     */
    private String    mInternalName;
    /**
     * Business that owns the list; null means a global pick list. This changes the upload folder
     * and is passed when looking up sale promotions.
     */
    private String    mBusinessName;
    /**
     * Attachment whose upload is in progress; set in onActivityResult and cleared when the upload
     * reports success or any error.
     */
    private AttachmentData mCurrentAttachment = null;
    private ImageLoader mImageLoader;
    /**
     * Stock level shown in the form, where any negative value means stock is not tracked. Save
     * writes it to the item only while it is non-negative and the stock box is checked, and writes
     * -1 otherwise.
     */
    private int mStockLevel = -1;
    /**
     * Request id of the last create or update, kept so OpsProgressionError can delete that request
     * after an HTTP error.
     */
    private int mRequestID = 0;

    // Interfaces
    public interface PickItemEditFragListener {
        /**
         * Called after the server accepts a new item; the item already carries the item number
         * returned for the request.
         */
        public void onPickItemCreate(PickItem item);
        /**
         * Called after a successful update with the caller's position; the item's update count has
         * already been raised by one.
         */
        public void onPickItemEdit(PickItem item, int position);
        /**
         * Called after a successful delete with the value returned for the request and the
         * caller's position.
         */
        public void onPickItemDelete(String itemNum, int position);
    }

    /**
     * Takes the target fragment as the listener. A target without the interface throws
     * ClassCastException at once. A missing target leaves mListener null, because casting null
     * never fails, so a target must be set before this dialog is shown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the target fragment implements the callback interface
        try {
            // Keep the listener so we can send events to the target fragment
            mListener = (PickItemEditFragListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement " +
                    PickItemEditFragListener.class.getName());
        }
    }

    public PickItemEditFrag() {
        super();
    }

    /**
     * Must be called before the dialog is built, because onCreateDialog reads mItem. A null item
     * opens the dialog in create mode with a fresh PickItem; a non-null one is edited in place.
     */
    public void setPickItem(String internalName, PickItem item, int position) {
        mInternalName = internalName;
        mItem         = item;
        mPosition     = position;
    }

    /**
     * Optional; leave unset for a global pick list. Call it before showing, since promotion
     * lookups and the upload folder read it.
     */
    public void setBusinessName(String name) {
        mBusinessName  = name;
    }

    /**
     * Opens a system file picker for any MIME type; the chosen file returns through
     * onActivityResult with PICK_FILE_REQUEST_CODE. ACTION_OPEN_DOCUMENT exists only from API 19,
     * so older devices use ACTION_GET_CONTENT. CATEGORY_OPENABLE limits results to documents that
     * can be opened as a stream.
     */
    private void startFileChooser() {
        if (Build.VERSION.SDK_INT < 19) {
            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileIntent.setType("*/*");
            startActivityForResult(fileIntent, PICK_FILE_REQUEST_CODE);
        }
        else {
            Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            fileIntent.setType("*/*");
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(fileIntent, PICK_FILE_REQUEST_CODE);
        }
    }

    /**
     * Builds the form, wires each field to its editor dialog, fills the form from mItem and
     * returns the AlertDialog. Save and Delete behaviour is attached later in onStart, because the
     * buttons can only be reached once the dialog is shown.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getContext();
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // A null item means create mode; the fresh PickItem is what Save fills and sends.
        if (mItem == null) {
            builder.setTitle(R.string.dialog_pick_item_new);
            mItem = new PickItem();
            mIsNew = true;
        } else {
            builder.setTitle(R.string.dialog_pick_item_edit);
            mIsNew = false;
        }

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.pick_item_edit_frag, null, false);

        builder.setView(dialogView);

        // Initialize fields
        mNameTV = dialogView.findViewById(R.id.vPickItemName);
        // Each text field opens its own one-line editor targeting this fragment. The result comes
        // back in onOLTDialogOK, which sets the text of the TextView it receives.
        mNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open a dialog to edit name
                OneLineTextDialogFrag newFragment = new OneLineTextDialogFrag();
                newFragment.setTargetFragment(PickItemEditFrag.this, 0);
                newFragment.setTitle(getString(R.string.pick_item_name));
                newFragment.setTextView(mNameTV);
                newFragment.setFieldValue(mNameTV.getText().toString());
                newFragment.show(getFragmentManager(), "olt_dialog");
            }
        });

        mDescriptionTV = dialogView.findViewById(R.id.vPickItemDesc);
        mDescriptionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open a dialog to edit desc
                OneLineTextDialogFrag newFragment = new OneLineTextDialogFrag();
                newFragment.setTargetFragment(PickItemEditFrag.this, 0);
                newFragment.setTitle(getString(R.string.pick_item_desc));
                newFragment.setTextView(mDescriptionTV);
                newFragment.setFieldValue(mDescriptionTV.getText().toString());
                newFragment.show(getFragmentManager(), "olt_dialog");
            }
        });

        mImagePathTV = dialogView.findViewById(R.id.vPickItemImagePath);
        // Editing the image path by hand also reloads the preview; see onOLTDialogOK.
        mImagePathTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open a dialog to edit image
                OneLineTextDialogFrag newFragment = new OneLineTextDialogFrag();
                newFragment.setTargetFragment(PickItemEditFrag.this, 0);
                newFragment.setTitle(getString(R.string.pick_item_image_path));
                newFragment.setTextView(mImagePathTV);
                newFragment.setFieldValue(mImagePathTV.getText().toString());
                newFragment.show(getFragmentManager(), "olt_dialog");
            }
        });
        mImage = dialogView.findViewById(R.id.vPickItem_Image);
        mUploadBtn = dialogView.findViewById(R.id.vPickItemUploadBtn);
        // Upload flow: check storage permission and ask for it if missing, showing an explanation
        // first when the system says one is due. The file chooser opens at once only when
        // permission is already held; a grant that arrives later continues in
        // onRequestPermissionsResult.
        mUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First make sure we have permissions to get the file
                if (ContextCompat.checkSelfPermission(mContext, READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            READ_EXTERNAL_STORAGE)) {
                        // Show a dialog explaining why we need the permissions
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        dialogBuilder.setTitle(R.string.require_storage_rationale_title);
                        dialogBuilder.setMessage(getResources().getString(R.string.require_storage_rationale_desc));
                        // This branch explains why the permission is needed, then requests it
                        // once the user acknowledges the explanation.
                        dialogBuilder.setPositiveButton(R.string.btn_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Uses the fragment's own requestPermissions so the answer
                                        // is delivered to this fragment's
                                        // onRequestPermissionsResult.
                                        PickItemEditFrag.this.requestPermissions(
                                                new String[]{READ_EXTERNAL_STORAGE},
                                                MY_STORAGE_PERMISSION);
                                    }
                                });
                        AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();
                    } else {
                        // No explanation needed, we can request the permission.
                        LogF.d(TAG, "Requesting for storage permission");
                        requestPermissions(
                                new String[]{READ_EXTERNAL_STORAGE},
                                MY_STORAGE_PERMISSION);
                    }
                } else {
                    // We've already got permissions, show the file chooser
                    startFileChooser();
                }
            }
        });

        mPriceTV = dialogView.findViewById(R.id.vPickItemPriceTV);
        // Prices are edited as text through the float editor; they are parsed and compared only on
        // Save.
        mPriceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open a dialog to edit price
                FloatDialogFrag newFragment = new FloatDialogFrag();
                newFragment.setTargetFragment(PickItemEditFrag.this, 0);
                newFragment.setFieldName(getString(R.string.pick_item_price));
                newFragment.setTextView(mPriceTV);
                newFragment.setFieldValue(mPriceTV.getText().toString());
                newFragment.show(getFragmentManager(), "float_dialog");
            }
        });

        mSalePriceTV = dialogView.findViewById(R.id.vPickItemSalePriceTV);
        mSalePriceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open a dialog to edit sale price
                FloatDialogFrag newFragment = new FloatDialogFrag();
                newFragment.setTargetFragment(PickItemEditFrag.this, 0);
                newFragment.setFieldName(getString(R.string.pick_item_sale_price));
                newFragment.setTextView(mSalePriceTV);
                newFragment.setFieldValue(mSalePriceTV.getText().toString());
                newFragment.show(getFragmentManager(), "float_dialog");
            }
        });

        mPromotionLayout = dialogView.findViewById(R.id.vPickItemPromotionLayout);
        mPromotionTV = dialogView.findViewById(R.id.vPickItemPromotionTV);
        mUsePromotionCB = dialogView.findViewById(R.id.vPickItemUsePromotionCB);
        // Runs on user taps and also when the prefill below calls setChecked(true). It shows the
        // promotion row and the name of the item's current promotion, if one is found. Unchecking
        // only hides the row and leaves the promotion number on mItem until Save clears it.
        mUsePromotionCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mPromotionLayout.setVisibility(View.VISIBLE);
                    Promotion promo = PromotionLifecycle.getPromotion(mContext,
                            mItem.getPromotionNum());
                    if (promo != null) {
                        mPromotionTV.setText(promo.getName());
                    }
                } else {
                    mPromotionLayout.setVisibility(View.GONE);
                }
            }
        });

        mPromotionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // display special sale promotion picklist
                PickListDialogFrag newFragment = new PickListDialogFrag();
                // Offers the sale promotions of mBusinessName with the item's current promotion
                // number preselected. The choice returns to onPLDialogOK, which maps the name back
                // to a promotion number.
                newFragment.setListAndSelectionValues(PickListLifecycle.getSalePromotionPickListItems(
                        mContext, mBusinessName), mItem.getPromotionNum());
                newFragment.setAction("PromotionName");
                newFragment.setTextView(mPromotionTV);
                newFragment.setTargetFragment(PickItemEditFrag.this, 0);
                newFragment.show(getFragmentManager(), "pl_dialog");
            }
        });

        mStockLevelLayout = dialogView.findViewById(R.id.vPickItemStockLevelLayout);
        mStockLevelCB = dialogView.findViewById(R.id.vPickItemStockLevelCheckRB);
        // Checking turns on stock tracking from the current level, or from 0 when it was
        // untracked. Unchecking resets mStockLevel to -1, so a later recheck starts again at 0.
        // The listener uses mStockLevelTV, which is assigned below but before the prefill can fire
        // it.
        mStockLevelCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mStockLevelLayout.setVisibility(View.VISIBLE);
                    if (mStockLevel < 0) {
                        mStockLevel = 0;
                    }
                    String quantText = mContext.getString(
                            R.string.pick_item_stock_level_current_quantity,
                            mStockLevel);
                    mStockLevelTV.setText(quantText);
                } else {
                    mStockLevelLayout.setVisibility(View.GONE);
                    mStockLevel = -1;
                }
            }
        });
        mStockLevelTV = dialogView.findViewById(R.id.vPickItemStockLevelTV);

        mStockLevelChangeBtn = dialogView.findViewById(R.id.vPickItemStockLevelChangeBtn);
        // Opens a number editor seeded with the current level only when a level is tracked; the
        // result is parsed in onNumberDialogOK.
        mStockLevelChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open a dialog to edit stock level
                NumberDialogFrag newFragment = new NumberDialogFrag();
                newFragment.setTargetFragment(PickItemEditFrag.this, 0);
                newFragment.setFieldName(mContext.getString(R.string.pick_item_stock_level_new_quantity));
                newFragment.setTextView(mStockLevelTV);
                if (mStockLevel >= 0) {
                    newFragment.setFieldValue(String.valueOf(mStockLevel));
                }
                newFragment.show(getFragmentManager(), "number_dialog");
            }
        });

        mAux1TV = dialogView.findViewById(R.id.vPickItemAux1);
        mAux1TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open a dialog to edit aux value
                OneLineTextDialogFrag newFragment = new OneLineTextDialogFrag();
                newFragment.setTargetFragment(PickItemEditFrag.this, 0);
                newFragment.setTitle(getString(R.string.pick_item_aux1));
                newFragment.setTextView(mAux1TV);
                newFragment.setFieldValue(mAux1TV.getText().toString());
                newFragment.show(getFragmentManager(), "olt_dialog");
            }
        });

        mAux2TV = dialogView.findViewById(R.id.vPickItemAux2);
        mAux2TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open a dialog to edit aux value
                OneLineTextDialogFrag newFragment = new OneLineTextDialogFrag();
                newFragment.setTargetFragment(PickItemEditFrag.this, 0);
                newFragment.setTitle(getString(R.string.pick_item_aux2));
                newFragment.setTextView(mAux2TV);
                newFragment.setFieldValue(mAux2TV.getText().toString());
                newFragment.show(getFragmentManager(), "olt_dialog");
            }
        });

        mAux3TV = dialogView.findViewById(R.id.vPickItemAux3);
        mAux3TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open a dialog to edit aux value
                OneLineTextDialogFrag newFragment = new OneLineTextDialogFrag();
                newFragment.setTargetFragment(PickItemEditFrag.this, 0);
                newFragment.setTitle(getString(R.string.pick_item_aux3));
                newFragment.setTextView(mAux3TV);
                newFragment.setFieldValue(mAux3TV.getText().toString());
                newFragment.show(getFragmentManager(), "olt_dialog");
            }
        });

        // Prefill data
        LinearLayout numLayout = dialogView.findViewById(R.id.vPickItemNumLayout);
        mItemNumTV = dialogView.findViewById(R.id.vPickItemNum);

        mNameTV.setText(mItem.getName());
        mDescriptionTV.setText(mItem.getDescription());
        String imagePath = mItem.getImagePath();
        mImagePathTV.setText(imagePath);
        // The image URL is the REST client's image base URL followed by the stored relative path.
        // With no path, the view is cleared and falls back to a placeholder drawable.
        if (imagePath != null && !imagePath.isEmpty()) {
            // load the image using this path.
            String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
            mImage.setImageUrl(baseUrl + imagePath, mImageLoader);
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            mImage.setImageUrl(null, mImageLoader);
            mImage.setDefaultImageResId(R.drawable.ic_action_picture_holo_light);
        }

        mPriceTV.setText(mItem.getPrice());
        mSalePriceTV.setText(mItem.getSalePrice());
        // A null promotion number means the item has no promotion. setChecked(true) also fires the
        // checkbox listener above, which repeats the same visibility and name work.
        if (mItem.getPromotionNum() == null) {
            mUsePromotionCB.setChecked(false);
            mPromotionLayout.setVisibility(View.GONE);
        } else {
            mUsePromotionCB.setChecked(true);
            mPromotionLayout.setVisibility(View.VISIBLE);
            Promotion promo = PromotionLifecycle.getPromotion(mContext,
                    mItem.getPromotionNum());
            if (promo != null) {
                mPromotionTV.setText(promo.getName());
            }
        }

        // The stored level is read before the checkbox is set because setChecked(true) fires the
        // listener, which builds the text from mStockLevel. For example, a stored 12 shows as
        // current quantity 12, while a stored -1 keeps the box unchecked.
        mStockLevel = mItem.getStockLevel();
        if (mStockLevel < 0) {
            mStockLevelCB.setChecked(false);
            mStockLevelLayout.setVisibility(View.GONE);
        } else {
            mStockLevelCB.setChecked(true);
            mStockLevelLayout.setVisibility(View.VISIBLE);
        }

        mAux1TV.setText(mItem.getAux1());
        mAux2TV.setText(mItem.getAux2());
        mAux3TV.setText(mItem.getAux3());

        // A new item has no number yet, so its row is hidden; the number comes from the server on
        // create.
        if (mIsNew) {
            numLayout.setVisibility(View.GONE);
        } else {
            mItemNumTV.setText(mItem.getItemNum());
        }

        // Add action buttons
        builder.setPositiveButton(R.string.btn_save,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // override in onStart
                    }
                });
        builder.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // Delete is offered only for existing items.
        if (!mIsNew) {
            builder.setNeutralButton(R.string.btn_delete,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // override in OnStart
                        }
                    });
        }

        // Create the AlertDialog object and return it
        mDialog = builder.create();
        return mDialog;
    }

    /**
     * Runs after super.onStart has shown the dialog, which is when getButton returns the real
     * buttons. A View.OnClickListener set on them replaces AlertDialog's own handler, which would
     * otherwise dismiss the dialog on every press. The dialog now closes only through
     * OpsProgressionOK or a cancel.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Save validates in this order: name, price, sale price, sale price below
                        // price, then promotion; it then writes the stock and aux fields and
                        // sends. Each failure sets an error and returns with the dialog still
                        // open. Fields already copied into mItem before the failure, such as name
                        // and description, stay changed.
                        String field = mNameTV.getText().toString();
                        // Name is required
                        if (field == null || field.isEmpty()) {
                            mNameTV.setError(getString(R.string.required_field));
                        } else {
                            mNameTV.setError(null);
                            mItem.setName(mNameTV.getText().toString());
                            mItem.setDescription(mDescriptionTV.getText().toString());
                            mItem.setImagePath(mImagePathTV.getText().toString());
                            // For a new item this copies whatever the hidden number view holds; a
                            // successful create overwrites it with the server's number in
                            // OpsProgressionOK.
                            mItem.setItemNum(mItemNumTV.getText().toString());
                            Double price = null;
                            Double salePrice = null;
                            // Prices are stored as the entered text, including an empty field.
                            // Parsing only checks that non-empty text is a number and feeds the
                            // comparison below.
                            String value = mPriceTV.getText().toString();
                            if (value != null && !value.isEmpty()) {
                                try {
                                    price = Double.parseDouble(value);
                                } catch (NumberFormatException e) {
                                    mPriceTV.setError(getString(R.string.field_invalid_number));
                                    return;
                                }
                            }
                            mItem.setPrice(value);

                            value = mSalePriceTV.getText().toString();
                            if (value != null && !value.isEmpty()) {
                                try {
                                    salePrice = Double.parseDouble(value);
                                } catch (NumberFormatException e) {
                                    mSalePriceTV.setError(getString(R.string.field_invalid_number));
                                    return;
                                }
                            }

                            // Checked only when both prices are given. For example, a price of 10
                            // with a sale price of 10 or 12 is rejected, while 9.5 passes.
                            if (salePrice != null && price != null) {
                                if (salePrice >= price) {
                                    mSalePriceTV.setError(getString(R.string.pick_item_sale_price_below_regular_price));
                                    Toast.makeText(mContext,
                                            R.string.pick_item_sale_price_below_regular_price,
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            mSalePriceTV.setError(null);
                            mItem.setSalePrice(value);

                            // With a promotion, both a promotion name and a sale price are
                            // required. The promotion number itself was set on mItem when the name
                            // was picked.
                            if (mUsePromotionCB.isChecked()) {
                                value = mPromotionTV.getText().toString();
                                if (value == null || value.isEmpty()) {
                                    mPromotionTV.setError(getString(R.string.required_field));
                                    return;
                                }
                                mPromotionTV.setError(null);

                                // when they use promotion the sale price must be specified
                                value = mSalePriceTV.getText().toString();
                                if (value == null || value.isEmpty()) {
                                    mSalePriceTV.setError(getString(R.string.required_field));
                                    return;
                                }
                            } else {
                                mItem.setPromotionNum(null);
                            }

                            // Stock is saved only when tracking is on and the level is valid. A
                            // negative level left by the number editor, or an unchecked box, saves
                            // -1.
                            if (mStockLevel >= 0 && mStockLevelCB.isChecked()) {
                                mItem.setStockLevel(mStockLevel);
                            } else {
                                mItem.setStockLevel(-1);
                            }

                            mItem.setAux1(mAux1TV.getText().toString());
                            mItem.setAux2(mAux2TV.getText().toString());
                            mItem.setAux3(mAux3TV.getText().toString());

                            // PickItemMessage serialises the item into the request payload. If
                            // building fails, nothing is sent and the dialog stays open.
                            String payload;
                            try {
                                PickItemMessage message = new PickItemMessage();
                                payload = message.build(getActivity(), mItem);
                            } catch (ParserConfigurationException e) {
                                LogF.e(TAG, "Failed to build PickItemMessage!", e);
                                return;
                            } catch (TransformerException e) {
                                LogF.e(TAG, "Failed to build PickItemMessage!", e);
                                return;
                            }
                            // Create and update both start a request, keep its id in mRequestID
                            // for error cleanup, and show a spinner that reports back with
                            // CREATE_REQ or EDIT_REQ. Update also passes the item number.
                            if (mIsNew) {
                                mRequestID = RequestManager.createPickItem(mContext,
                                        mInternalName, payload);
                                OpsProgressDialog opsDialog = new OpsProgressDialog(mContext,
                                        PickItemEditFrag.this, CREATE_REQ);
                                opsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                opsDialog.start(mRequestID);
                            } else {
                                mRequestID = RequestManager.updatePickItem(mContext,
                                        mInternalName, mItem.getItemNum(), payload);
                                OpsProgressDialog opsDialog = new OpsProgressDialog(mContext,
                                        PickItemEditFrag.this, EDIT_REQ);
                                opsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                opsDialog.start(mRequestID);
                            }
                        }
                    }
                }
        );
        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().cancel();
                    }
                }
        );

        // Delete asks for confirmation first. After OK the request runs with DELETE_REQ, and the
        // edit dialog closes only when it succeeds.
        Button deleteBtn = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        if (mIsNew) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            deleteBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage(R.string.dialog_delete_item)
                                    .setTitle(R.string.dialog_confirm_title);
                            builder.setPositiveButton(R.string.btn_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            int ReqId = RequestManager.deletePickItem(mContext,
                                                    mInternalName, mItem.getItemNum());
                                            OpsProgressDialog opsDialog = new OpsProgressDialog(mContext,
                                                    PickItemEditFrag.this, DELETE_REQ);
                                            opsDialog.start(ReqId);
                                        }
                                    });
                            builder.setNegativeButton(R.string.btn_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.create().show();
                        }
                    }
            );
        }
    }

    /**
     * Blank or whitespace-only input clears the field; otherwise the text is kept as entered,
     * without trimming. For the image path field, the preview is reloaded from the image base URL
     * plus the new value, or reset to the placeholder when the value is null or empty.
     */
    @Override
    public void onOLTDialogOK(TextView view, String value) {
        if (value == null || value.trim().isEmpty()) {
            view.setText("");
        } else {
            view.setText(value);
        }
        if (view == mImagePathTV) {
            if (value == null || value.isEmpty()) {
                mImage.setImageUrl(null, mImageLoader);
                mImage.setDefaultImageResId(R.drawable.ic_action_picture_holo_light);
            } else {
                String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                mImage.setImageUrl(baseUrl + value, mImageLoader);
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    @Override
    public void onOLTDialogCancel() {}

    /**
     * Same blank handling as the text editor; no parsing happens here.
     */
    @Override
    public void onFloatDialogOK(TextView view, String value) {
        if (value == null || value.trim().isEmpty()) {
            view.setText("");
        } else {
            view.setText(value);
        }
    }

    @Override
    public void onFloatDialogCancel() {}

    /**
     * Writes the picked value to the field. For the promotion field it also looks up the name
     * within mBusinessName and stores that promotion's number on mItem. If no promotion matches,
     * the previous number is kept.
     */
    @Override
    public void onPLDialogOK(String action, TextView field, String value, boolean isUp) {
        if (value == null || value.trim().isEmpty()) {
            field.setText("");
        } else {
            field.setText(value);
        }
        if (field == mPromotionTV) {
            Promotion promo = PromotionLifecycle.getPromotionByNameAndBusiness(mContext,
                    value, mBusinessName);
            if (promo != null) {
                mItem.setPromotionNum(promo.getPromotionNum());
            }
        }
    }

    /**
     * Dispatches on the operation code given when the progress dialog was created. Create stores
     * the returned item number (param) before notifying, edit raises the update count by one, and
     * delete passes param through. All three then close the edit dialog. An upload only refreshes
     * the image and returns, leaving the form open.
     */
    @Override
    public void OpsProgressionOK(int operation, String param,
                                 String payload) {
        if (operation == CREATE_REQ) { // Item create successful
            mItem.setItemNum(param);
            mListener.onPickItemCreate(mItem);
        } else if (operation == EDIT_REQ) {
            mItem.setUpdateCount(mItem.getUpdateCount()+1);
            mListener.onPickItemEdit(mItem, mPosition);
        } else if (operation == DELETE_REQ) {  // Item delete successful
            mListener.onPickItemDelete(param, mPosition);
        } else if (operation == UPLOAD_REQUEST_CODE) {
            // File has been uploaded to the server
            if (mCurrentAttachment != null) {
                Toast.makeText(getActivity(),
                        R.string.upload_successful, Toast.LENGTH_SHORT).show();
                String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                // The stored image path is relative: "files" + folder + "/" + file name. For
                // example, folder /picklist/E and file name F give files/picklist/E/F, which the
                // preview prefixes with the image base URL.
                String imagePath = "files"+mCurrentAttachment.getFolder()+
                        "/"+mCurrentAttachment.getFileName();
                mImage.setImageUrl(baseUrl + imagePath, mImageLoader);
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImagePathTV.setText(imagePath);
            }
            mCurrentAttachment = null;
            return;
        }
        getDialog().dismiss();
    }

    /**
     * Only the storage request code is handled. A grant goes straight to the file chooser. A
     * denial, or a cancelled request that gives empty arrays, only logs and leaves the form as it
     * was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogF.d(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            case MY_STORAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogF.d(TAG,"Storage Permission granted");

                    // They have allowed us to get the file
                    startFileChooser();
                } else {
                    LogF.d(TAG,"Storage Permission denied");

                }
                return;
            }
        }
    }

    /**
     * Handles the file picker result. It builds an AttachmentData of type photo for the chosen
     * URI, picks the server folder from the business and list names, starts the upload and shows a
     * spinner that reports back with UPLOAD_REQUEST_CODE. A missing result, URI or context only
     * logs and stops.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Pick file path
                    Uri pathUri = data.getData();
                    if (pathUri == null) {
                        LogF.e(TAG, "Cannot get path to attachment! Attachment cannot be attached.");
                        return;
                    }
                    if (getContext() == null) {
                        LogF.e(TAG, "Context is null! Attachment cannot be attached.");
                        return;
                    }
                    // The display name is read through UriHelper. Its encoded form becomes the
                    // stored file name, while the plain name is passed to the upload request.
                    String filename = UriHelper.getFilename(getContext(), pathUri);
                    LogF.d(TAG, "Pick file path ["+pathUri.toString()+"], filename ["+filename+"]");
                    // Add attachment and upload to server
                    mCurrentAttachment = new AttachmentData();
                    mCurrentAttachment.setFileName(UriHelper.getEncoded(filename));
                    mCurrentAttachment.setFilePath(pathUri.toString());
                    mCurrentAttachment.setFileDate(DateHelper.formatDateTime(new Date()));
                    mCurrentAttachment.setFileType(AttachmentTypeEnum.PHOTO);
                    mCurrentAttachment.setComments(null);
                    String path;
                    // Folder layout is /picklist/E for a global list, or /business/B/picklist/E
                    // for a business list, where E and B are the encoded list and business names.
                    // The upload target adds a "files:" prefix to the same path.
                    if (mBusinessName == null) { // Global picklist import a picture
                        path = "/picklist/" + UriHelper.getEncoded(mInternalName);
                        mCurrentAttachment.setFolder(path);
                    } else { // Business picklist import a picture
                        path = "/business/" + UriHelper.getEncoded(mBusinessName) +
                                "/picklist/" + UriHelper.getEncoded(mInternalName);
                        mCurrentAttachment.setFolder(path);
                    }
                    int RequestID = RequestManager.uploadAttachment(mContext, "files:" + path,
                            pathUri.toString(), filename);
                    mCurrentAttachment.setRequestID(RequestID);
                    OpsProgressDialog opsDialog = new OpsProgressDialog(mContext,
                            this, UPLOAD_REQUEST_CODE);
                    opsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    opsDialog.start(RequestID);
                } else {
                    LogF.e(TAG, "No data found in intent. Cannot save attachment!");
                }
            } else {
                LogF.d(TAG, "No file to save.");
            }
        } else {
            LogF.d(TAG, "Unhandled request code: "+requestCode);
        }
    }

    /**
     * After an HTTP failure of a create or update, the request kept in mRequestID is deleted. A
     * QUEUED result just tells the user the request is waiting. The dialog stays open in every
     * case, and any pending attachment is dropped.
     */
    @Override
    public void OpsProgressionError(int operation, int Code, String Message,
                                    OpsProgressDialog.OpsErrorResultEnum errorResult) {
        if (errorResult == OpsProgressDialog.OpsErrorResultEnum.HTTP_CODE) {
            if (operation == DELETE_REQ) {
                LogF.e(TAG, "Failed to upload file! Code "+Code+" Message "+Message);
            } else if (operation == CREATE_REQ || operation == EDIT_REQ) {
                LogF.d(TAG, "OpsProgressionError: Deleting request id "+mRequestID);
                RequestManager.deleteRequest(mContext, mRequestID); // remove it
            }

        } else if (errorResult == OpsProgressDialog.OpsErrorResultEnum.QUEUED) {
            Toast.makeText(mContext, R.string.attachment_queued, Toast.LENGTH_LONG).show();
        }
        mCurrentAttachment = null;
    }

    /**
     * Only stock level input is handled. A parsed value is kept in mStockLevel even when negative;
     * in that case the field shows an error and Save will store -1. For example, 5 shows current
     * quantity 5, while -3 shows the invalid-quantity error. Text that does not parse leaves
     * mStockLevel unchanged.
     */
    @Override
    public void onNumberDialogOK(TextView field, String quantity) {
        if (field == mStockLevelTV && quantity != null) {
            try {
                mStockLevel = Integer.valueOf(quantity);
                if (mStockLevel < 0) {
                    String quantText = mContext.getString(
                            R.string.pick_item_invalid_quantity);
                    mStockLevelTV.setError(quantText);
                } else {
                    String quantText = mContext.getString(
                            R.string.pick_item_stock_level_current_quantity,
                            mStockLevel);
                    mStockLevelTV.setText(quantText);
                    mStockLevelTV.setError(null);
                }
            } catch (NumberFormatException e) {
                LogF.e(TAG, "Invalid quantity: "+quantity);
            }
        }
    }

    @Override
    public void onNumberDialogCancel() {}
}
