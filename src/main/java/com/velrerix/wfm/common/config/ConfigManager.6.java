package com.velrerix.wfm.common.config;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.dialog.FreeFormTextDialogFrag;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.LocalizationHelper;
import java.util.IllegalFormatException;
import java.util.List;

/**
 * Builds read-only detail views for a customer or a work order by walking the configured item list
 * in order and inflating one view group per item.
 */
public class ConfigManager {

    /**
     *  Sets the layout for the customer details view
     *
     * @param context
     * @param customer  The customer to display in the customer details
     * @param detailsLayout The layout to inflate items into
     */
    public void doCustomerDetailsLayout(Context context, Customer customer, LinearLayout detailsLayout) {
        // Items before the first SECTION go straight into detailsLayout. After a SECTION, every
        // later item goes into that section until the next SECTION replaces l.
        LogF.d( "ConfigManager", "doCustomerDetailsLayout: customer number [" + customer.getCustomerNum() + "]" );

        LinearLayout l = null;  // Last checked linearLayout

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ConfigCustomerDetails ccd = getConfigCustomerDetails(context);
        // With no configuration, only a toast is shown and detailsLayout is left untouched, so no
        // closing spacer is added either.
        if (ccd == null) {
            String msg = context.getResources().getString(R.string.no_configuration, customer.getCustomerNum());
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // List of widget references to special case - use existing
        LinearLayout freeFormListWidget = null;

        List<ConfigItem> items = ccd.getItems();

        //Display the customer details layout
        for (ConfigItem ci : items) {
            switch (ci.getType()) {

                case SECTION: {
                    //Add the section
                    l = (LinearLayout) li.inflate(R.layout.section, detailsLayout, false);
                    detailsLayout.addView(l);

                    //Add the section header
                    TextView tvSection = (TextView) li.inflate(R.layout.section_header, l, false);
                    String labelValue = getLabelValue(context,ci);
                    tvSection.setText(labelValue);
                    l.addView(tvSection);

                    l.addView(li.inflate(R.layout.divider, l, false));
                    break;
                }
                case FIELD_REF: {
                    // An unknown field name is logged and the item is skipped entirely, including
                    // its divider, so the layout still renders.
                    ConfigField cf = getFields(context).get(ci.getInternalName());
                    if (cf == null) {
                        LogF.e( "ConfigManager", "doCustomerDetailsLayout: No data field defined for [" +
                                ci.getInternalName() + "]" );
                        continue;
                    }

                    String value = getFieldValue(context, ci, customer);

                    //If it is a boolean, then write a check box
                    if (cf.getType() == ConfigDataTypeEnum.BOOLEAN) {
                        CheckBox cb;
                        if (l != null) {
                            cb = (CheckBox) li.inflate(R.layout.checkbox, l, false);
                            l.addView(cb);
                        } else {
                            cb = (CheckBox) li.inflate(R.layout.checkbox, detailsLayout, false);
                            detailsLayout.addView(cb);
                        }

                        // Set the view from value
                        if (value != null && value.equalsIgnoreCase("true")) {
                            cb.setChecked(true);
                        } else {
                            cb.setChecked(false);
                        }

                        // Make non editable
                        cb.setClickable(false);

                    } else {
                        TextView tv;
                        if (l != null) {
                            tv = (TextView) li.inflate(R.layout.field_value, l, false);
                            l.addView(tv);
                        } else {
                            tv = (TextView) li.inflate(R.layout.field_value, detailsLayout, false);
                            detailsLayout.addView(tv);
                        }

                        // Set the view from value
                        if (value != null) {
                            switch (cf.getType()) {
                                case DATE:
                                    tv.setText(DateHelper.localDate(value));
                                    break;
                                case TIME:
                                    tv.setText(DateHelper.localTime(value));
                                    break;
                                case DATETIME:
                                    tv.setText(DateHelper.localDateTime(value));
                                    break;
                                default:
                                    tv.setText(value);
                            }
                        }
                    }

                    // Add a divider
                    if (l != null) {
                        l.addView(li.inflate(R.layout.divider, l, false));
                    } else {
                        detailsLayout.addView(li.inflate(R.layout.divider, detailsLayout, false));
                    }
                    break;
                }
                // A label gets no divider of its own. It is meant to sit directly above the value
                // row that follows it.
                case LABEL_REF: {
                    //Add a field name with a spacer
                    TextView tvName;
                    if (l != null) {
                        tvName = (TextView) li.inflate(R.layout.field_name, l, false);
                        l.addView(tvName);
                    } else {
                        tvName = (TextView) li.inflate(R.layout.field_name, detailsLayout, false);
                        detailsLayout.addView(tvName);
                    }
                    String labelValue = getLabelValue(context, ci);
                    tvName.setText(labelValue);
                    break;
                }
                case PICK_LIST_REF: {
                    //Add the pick list value followed by a divider
                    ConfigPickList cpl = getPickLists(context).get(ci.getInternalName());
                    if (cpl == null) {
                        LogF.e( "ConfigManager", "Cannot find configured pick list [" + ci.getInternalName() + "]" );
                        continue;
                    }

                    TextView tvDescription;
                    // The divider is added before the text is set. The on-screen order is still
                    // value then divider, because both views are attached here.
                    if (l != null) {
                        tvDescription = (TextView) li.inflate(R.layout.field_value, l, false);
                        l.addView(tvDescription);
                        l.addView(li.inflate(R.layout.divider, l, false));
                    } else {
                        tvDescription = (TextView) li.inflate(R.layout.field_value, detailsLayout, false);
                        detailsLayout.addView(tvDescription);
                        detailsLayout.addView(li.inflate(R.layout.divider, detailsLayout, false));
                    }
                    // Multi-choice lists show all selected values joined by formatValues.
                    // Single-choice lists show one value.
                    if (cpl.getIsMultiChoice()) {
                        String values = formatValues(getPickListValues(context, ci, customer));
                        tvDescription.setText(values);
                    } else {
                        String value = getPickListValue(context, ci, customer);
                        tvDescription.setText(value);
                    }
                    break;
                }
                case WIDGET_REF : {
                    // For a widget reference, we need to recognize the widget by its internal name
                    switch (ci.getInternalName()) {
                        // Only the first NoteList is built per layout. Any later NoteList item is
                        // logged and skipped. Widget names with no case here are ignored silently.
                        case "NoteList":
                            // This break only leaves the inner switch on the widget name. The
                            // outer break then ends the WIDGET_REF case.
                            if ( freeFormListWidget != null ) {
                                LogF.d( "ConfigManager", "NoteList widget already inflated");
                                break;
                            }

                            List<DataNoteItem> noteItems = getNoteItems( context, ci.getInternalName(), customer );
                            // useSection follows whether a section is open. A divider is added
                            // only inside a section, matching the other item types.
                            if (l == null) {
                                freeFormListWidget = populateNoteList(context, false, detailsLayout, ci, noteItems);
                                detailsLayout.addView(freeFormListWidget);
                            } else {
                                freeFormListWidget = populateNoteList(context, true, l, ci, noteItems);
                                l.addView(freeFormListWidget);
                                l.addView(li.inflate(R.layout.divider, l, false));
                            }
                            break;
                    }
                    break;
                }
                // Item types not handled here add nothing and are only logged.
                default:
                    //write warning to the log
                    LogF.e( "ConfigManager", "doCustomerDetailsLayout: Unhandled ConfigElementType [" + ci.getType().name() + "]" );
            }
        }

        //Close layout with a field name and spacing
        if ( !items.isEmpty() ) {
            TextView tvEndLayout = (TextView) li.inflate(R.layout.field_name, detailsLayout, false);
            detailsLayout.addView(tvEndLayout);
        }
    }

    /**
     *  Sets the layout for the order details view
     *
     * @param context
     * @param order  The order to obtain the details from
     * @param detailsLayout  The layout to inflate items into
     */
    public void doOrderDetailsLayout(Context context, WorkOrder order, LinearLayout detailsLayout) {
        // Same layout rules as doCustomerDetailsLayout. The configuration is chosen by the order's
        // code name rather than a single customer configuration.
        LogF.d( "ConfigManager", "doOrderDetailsLayout: order code name [" + order.getOrderCodeName() + "]" );

        LinearLayout l = null;  // Last checked linearLayout

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ConfigOrderDetails cod = getConfigOrderDetails(context, order.getOrderCodeName());
        // A missing configuration for this order code shows a toast naming the code and adds no
        // views.
        if (cod == null) {
            String msg = context.getResources().getString(R.string.no_configuration, order.getOrderCodeName());
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // List of widget items - for special cases we declare the widget once and reuse handle
        LinearLayout freeFormListWidget = null;

        List<ConfigItem> items = cod.getItems();
        //Display the order details layout
        for (ConfigItem ci : items) {
            switch (ci.getType()) {
                case SECTION: {
                    //Add the section
                    l = (LinearLayout) li.inflate(R.layout.section, detailsLayout, false);
                    detailsLayout.addView(l);

                    // Add the section header
                    TextView tvSection = (TextView) li.inflate(R.layout.section_header, l, false);
                    String labelValue = getLabelValue(context, ci);
                    tvSection.setText(labelValue);
                    l.addView(tvSection);

                    l.addView(li.inflate(R.layout.divider, l, false));
                    break;
                }
                case FIELD_REF: {
                    ConfigField cf = getFields(context).get(ci.getInternalName());
                    // An unknown field name is logged and skipped without a divider.
                    if (cf == null) {
                        LogF.e( "ConfigManager", "doOrderDetailsLayout: No data field defined for [" +
                                ci.getInternalName() + "]" );
                        continue;
                    }

                    String value = getFieldValue(context,ci,order);

                    //If it is a boolean, then write a check box
                    if (cf.getType() == ConfigDataTypeEnum.BOOLEAN) {
                        CheckBox cb;

                        if (l != null) {
                            cb = (CheckBox) li.inflate(R.layout.checkbox, l, false);
                            l.addView(cb);
                        } else {
                            cb = (CheckBox) li.inflate(R.layout.checkbox, detailsLayout, false);
                            detailsLayout.addView(cb);
                        }

                        // Set the view from value
                        if (value != null && value.equalsIgnoreCase("true")) {
                            cb.setChecked(true);
                        } else {
                            cb.setChecked(false);
                        }

                        // Make non editable
                        cb.setClickable(false);

                    } else {
                        TextView tv;
                        if (l != null) {
                            tv = (TextView) li.inflate(R.layout.field_value, l, false);
                            l.addView(tv);
                        } else {
                            tv = (TextView) li.inflate(R.layout.field_value, detailsLayout, false);
                            detailsLayout.addView(tv);
                        }

                        // Set the view from value
                        if (value != null) {
                            switch (cf.getType()) {
                                case DATE:
                                    tv.setText(DateHelper.localDate(value));
                                    break;
                                case TIME:
                                    tv.setText(DateHelper.localTime(value));
                                    break;
                                case DATETIME:
                                    tv.setText(DateHelper.localDateTime(value));
                                    break;
                                default:
                                    tv.setText(value);
                            }
                        }
                    }

                    // Add a divider
                    if (l != null) {
                        l.addView(li.inflate(R.layout.divider, l, false));
                    } else {
                        detailsLayout.addView(li.inflate(R.layout.divider, detailsLayout, false));
                    }
                    break;
                }
                case LABEL_REF: {
                    // Write a text view
                    if ( l != null ) {
                        TextView tvDescription = (TextView) li.inflate(R.layout.field_name, l, false);
                        String labelValue = getLabelValue(context,ci);
                        tvDescription.setText(labelValue);
                        l.addView(tvDescription);
                    }
                    else
                    {
                        TextView tvDescription = (TextView) li.inflate(R.layout.field_name, detailsLayout, false);
                        String labelValue = getLabelValue(context,ci);
                        tvDescription.setText(labelValue);
                        detailsLayout.addView(tvDescription);
                    }
                    break;
                }
                case PICK_LIST_REF: {
                    ConfigPickList cpl = getPickLists(context).get(ci.getInternalName());
                    if (cpl == null) {
                        LogF.e( "ConfigManager", "Cannot find configured pick list [" + ci.getInternalName() + "]" );
                        continue;
                    }

                    TextView tvDescription;
                    if ( l != null ) {
                        tvDescription = (TextView) li.inflate(R.layout.field_value, l, false);
                        l.addView(tvDescription);
                        l.addView(li.inflate(R.layout.divider, l, false));
                    } else {
                        tvDescription = (TextView) li.inflate(R.layout.field_value, detailsLayout, false);
                        detailsLayout.addView(tvDescription);
                        detailsLayout.addView(li.inflate(R.layout.divider, detailsLayout, false));
                    }

                    // Multi-choice pick lists show all selected values formatted together.
                    // Single-choice lists show one value.
                    if (cpl.getIsMultiChoice()) {
                        String values = formatValues(getPickListValues(context, ci, order));
                        tvDescription.setText(values);
                    } else {
                        String value = getPickListValue(context, ci, order);
                        tvDescription.setText( value );
                    }
                    break;
                }
                case WIDGET_REF : {
                    // For a widget reference, we need to recognize the widget by its internal name
                    switch (ci.getInternalName()) {
                        // Only the first NoteList is built. Later NoteList items are logged and
                        // skipped. Unknown widget names add nothing.
                        case "NoteList":
                            if ( freeFormListWidget != null ) {
                                LogF.d( "ConfigManager", "NoteList widget already inflated");
                                break;
                            }

                            // Retrieve the existing note items and populate the read-only list
                            List<DataNoteItem> noteItems = getNoteItems( context, ci.getInternalName(), order );
                            // A divider follows the note list only when it is inside a section.
                            if (l == null) {
                                freeFormListWidget = populateNoteList(context, false, detailsLayout, ci, noteItems);
                                detailsLayout.addView(freeFormListWidget);
                            } else {
                                freeFormListWidget = populateNoteList(context, true, l, ci, noteItems);
                                l.addView(freeFormListWidget);
                                l.addView(li.inflate(R.layout.divider, l, false));
                            }
                            break;
                    }
                    break;
                }
                default:
                    //write warning to the log
                    LogF.e( "ConfigManager", "doOrderDetailsLayout: Unhandled ConfigElementType [" + ci.getType().name() + "]" );
            }
        }

        //Close layout with a field name and spacing
        if ( !items.isEmpty() ) {
            TextView tvEndLayout = (TextView) li.inflate(R.layout.field_name, detailsLayout, false);
            detailsLayout.addView(tvEndLayout);
        }
    }

    /**
     * Order matters: date and time conversion runs first, then the travel special cases return
     * early without applying the pattern, and only other fields reach the pattern step.
     */
    private static String formatValue(Context context, String fieldName, ConfigDataTypeEnum dataType, String pattern, String fieldVal) {
        switch (dataType) {
            case DATE:
                fieldVal = DateHelper.localDate(fieldVal);
                break;
            case TIME:
                fieldVal = DateHelper.localTime(fieldVal);
                break;
            case DATETIME:
                fieldVal = DateHelper.localDateTime(fieldVal);
                break;
        }

        // The travel special cases run only for a non-empty value. A null or empty value falls
        // through to the pattern step.
        if ( fieldVal != null && !fieldVal.isEmpty() ) {
            // Apply localization to the travel distance
            if (fieldName.equals("TravelDistance")) {
                try {
                    // For example, "12.5" is passed as 12.5 into R.string.format_km. A non-numeric
                    // value is returned as given.
                    double km = Double.valueOf(fieldVal);
                    return context.getString(R.string.format_km, km);
                } catch (NumberFormatException ex) {
                    // Invalid number. Ignore format and return value
                    LogF.e( "ConfigManager", "Invalid TravelDistance: " + fieldVal );
                    return fieldVal;
                }
            }

            // Apply localization to the travel duration
            if (fieldName.equals("TravelDuration")) {
                try {
                    // Integer.valueOf accepts whole numbers only, so "12.5" throws and the raw
                    // text is returned. A null result from formatDuration is shown as "?".
                    String formattedValue = LocalizationHelper.formatDuration(context, Integer.valueOf(fieldVal));
                    return formattedValue != null ? formattedValue : "?";
                } catch (NumberFormatException ex) {
                    // Invalid number. Ignore format and return value
                    LogF.e( "ConfigManager", "Invalid TravelDuration: " + fieldVal );
                    return fieldVal;
                }
            }
        }

        // Apply the format pattern to the value
        if ( pattern != null ) {

            // Resolve the pattern from a string resource reference
            if (pattern.startsWith("@")) {
                Resources resources = context.getResources();
                String packageName = context.getPackageName();
                int identifier = resources.getIdentifier(pattern.substring(1), "string", packageName);
                // getIdentifier returns 0 when no resource has that name. In that case the value
                // is returned without any pattern applied.
                if (identifier == 0) {
                    LogF.e("ConfigManager", "Failed to find string resource with name ["+pattern.substring(1)+"] for field" +
                            " ["+fieldName+"]. Format not applied");
                    return fieldVal;  // No pattern replacement happens
                }
                pattern = resources.getString(identifier);
            }

            // Perform the substitution
            try {
                // The value is the only format argument. For example, the pattern "%s km" with
                // "12" gives "12 km". A pattern needing more or differently typed arguments throws
                // and is logged.
                fieldVal = String.format(pattern,fieldVal);
            } catch (IllegalFormatException e) {
                LogF.e( "ConfigManager", "Invalid format ["+pattern+"] for field [" + fieldName + "]. Format not applied." );
            }
        }

        return fieldVal;
    }

    /** Build a view from a free form text */
    private static ViewGroup buildFreeFormItemView(final Context ctx, final LinearLayout viewRoot, final FieldValue fv, final DataNoteItem dni, final String title, final FragmentManager fragman, final Fragment targetFrag, boolean readOnly) {

        // Builds one note row. readOnly rows only show text. Editable rows open the edit dialog on
        // tap and offer delete. fv, fragman and targetFrag are only used when readOnly is false,
        // so read-only callers may pass null.
        LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout rl;

        if ( readOnly ) {
            rl = (RelativeLayout) li.inflate(R.layout.free_form_item, viewRoot, false);
            // The row is tagged with the note ID. The delete handler finds the row to remove by
            // matching this tag.
            rl.setTag( dni.getID());

            // Poke the values into the view values
            TextView tv = (TextView) rl.findViewById(R.id.vFreeFormItemDescription);
            tv.setText( dni.getNoteText() );

            tv = (TextView) rl.findViewById(R.id.vFreeFormItemPrice);
            tv.setText( dni.getPrice() );
        }
        else {
            rl = (RelativeLayout) li.inflate(R.layout.free_form_item_edit, viewRoot, false);
            rl.setTag( dni.getID());

            // Poke the values into the view values
            TextView tv = (TextView) rl.findViewById(R.id.vFreeFormItemDescription);
            tv.setText( dni.getNoteText() );

            tv = (TextView) rl.findViewById(R.id.vFreeFormItemPrice);
            tv.setText( dni.getPrice() );

            // Add an on click handler to edit this item
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FreeFormTextDialogFrag ffld = new FreeFormTextDialogFrag();
                    ffld.setTargetFragment(targetFrag, 0);
                    // The dialog gets the row container and the existing note, so it edits this
                    // item in place rather than adding a new one.
                    ffld.setLayout(viewRoot);
                    ffld.setDataNoteItem(dni);
                    ffld.setTitle(title);
                    ffld.show(fragman, "ffl_dialog");
                }
            });

            // Attach the delete image and attach on click handler
            ImageView iv = (ImageView) rl.findViewById(R.id.vDeleteItemImage);
            // The delete icon carries the same ID as its row. The OK handler uses it both as the
            // data-model key and to find the matching row.
            iv.setTag(dni.getID());
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogF.d("ConfigManager", "Deleting item [" + v.getTag() + "]");

                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                    builder.setMessage(R.string.dialog_delete_item)
                            .setTitle(R.string.dialog_confirm_title);

                    // Deletion happens only after the user confirms. Cancel leaves both the data
                    // and the view unchanged.
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The ID must be a String, or this cast throws ClassCastException.
                            String tag = (String) v.getTag();

                            // Delete the item from datamodel
                            fv.deleteNoteItem( tag );

                            // Delete from view
                            for (int ii = 0; ii < viewRoot.getChildCount(); ii++) {
                                View vl = viewRoot.getChildAt(ii);

                                // Children without a tag, such as other views in the container,
                                // are never removed.
                                if (vl.getTag() != null && vl.getTag().equals(v.getTag())) {
                                    // found the viewlet, we can delete it
                                    LogF.d("ConfigManager", "Deleting view at position " + ii );
                                    viewRoot.removeViewAt(ii);
                                }
                            }
                        }
                    });

                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });

                    AlertDialog ad = builder.create();
                    ad.show();

                }
            });
        }

        return rl;
    }

    /**
     *    Populates an existing free form list layout with given values (readonly mode). Used for order details display.
     * @param context
     * @param useSection
     * @param viewGroup
     * @param ci
     * @param noteItems
     * @return
     */
    private LinearLayout populateNoteList(Context context, boolean useSection, ViewGroup viewGroup, ConfigItem ci, List<DataNoteItem> noteItems) {

        // Read-only note list used in the details views. The add button is hidden and rows have no
        // edit or delete handlers.
        LinearLayout l;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if ( useSection )
            l = (LinearLayout) li.inflate(R.layout.free_form_list_section, viewGroup, false);
        else
            l = (LinearLayout) li.inflate(R.layout.free_form_list, viewGroup, false);

        // Apply the title and make it non-editable
        TextView vTitle = l.findViewById(R.id.vFreeFormTitle);
        Button bAddItem = l.findViewById( R.id.vAddItemButton );
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        bAddItem.setVisibility( View.GONE );

        // The title comes from the item's label reference. A null title leaves the layout's
        // default text in place.
        String title = getLabelValue(context,ci.getLabelRef());
        if (title != null) {
            vTitle.setText(title);
        }

        // Add the already existing items
        LinearLayout itemLayout = (LinearLayout) l.findViewById(R.id.vFreeFormItemsLayout);

        // Add each existing record into the table layout
        if (noteItems != null && !noteItems.isEmpty()) {
            for (DataNoteItem dni : noteItems) {
                // Null fragment arguments are allowed here because readOnly is true and they are
                // only used by editable rows.
                ViewGroup item = buildFreeFormItemView(context, itemLayout, null, dni, title, null, null, true );
                itemLayout.addView(item);
            }
        } else {
            // No data note items - put in 'none' row
            TextView tv = (TextView) li.inflate(R.layout.field_value_none, itemLayout, false);
            itemLayout.addView(tv);
        }

        return l;
    }

    /**
     *    Extract data note items from existing data model instance and generate an editable list view
     * @param context
     * @param useSection - Externally wrapped
     * @param viewGroup The container of this layout
     * @param ci
     * @param fm
     * @param target
     * @param fv
     * @return
     */
    private LinearLayout populateNoteListEdittable(Context context, boolean useSection, ViewGroup viewGroup, ConfigItem ci, FragmentManager fm, Fragment target, FieldValue fv) {

        // Editable variant. Existing notes come from fv, and new ones are added through the dialog
        // opened by the add button.
        LinearLayout l;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if ( useSection )
            l = (LinearLayout) li.inflate(R.layout.free_form_list_section, viewGroup, false);
        else
            l = (LinearLayout) li.inflate(R.layout.free_form_list, viewGroup, false);

        // Apply the title
        TextView vTitle = l.findViewById(R.id.vFreeFormTitle);
        Button bAddItem = l.findViewById( R.id.vAddItemButton );

        final String title = getLabelValue(context,ci.getLabelRef());
        if (title != null) {
            vTitle.setText(title);
        }

        // Add the already existing items
        final LinearLayout itemLayout = (LinearLayout) l.findViewById(R.id.vFreeFormItemsLayout);
        // The items container is tagged with the widget's internal name, so each list's container
        // can be told apart.
        itemLayout.setTag( ci.getInternalName() );

        // Add each existing record into the table layout
        if (fv != null ) {
            List<DataNoteItem> noteItems = fv.getNoteItems();
            if (noteItems != null && !noteItems.isEmpty()) {
                for (DataNoteItem dni : noteItems) {
                    ViewGroup item = buildFreeFormItemView(context, itemLayout, fv, dni, title, fm, target, false );
                    itemLayout.addView(item);
                }
            }
        }


        // Add an item to the list
        bAddItem.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogF.d( "ConfigManager", "Selected NoteList["+ci.getInternalName()+"]");
                // No DataNoteItem is set on this dialog, unlike the row click handler, so it opens
                // for a new item. itemLayout is passed so the new row lands in this list's
                // container.
                FreeFormTextDialogFrag ffld = new FreeFormTextDialogFrag();
                ffld.setTargetFragment( target, 0);
                ffld.setTitle(title);
                ffld.setLayout(itemLayout);
                ffld.show( fm,"ffl_dialog");
            }
        });

        return l;
    }
}
