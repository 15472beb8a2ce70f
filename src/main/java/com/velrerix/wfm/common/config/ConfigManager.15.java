package com.velrerix.wfm.common.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.messages.WorkOrderMessage;
import com.velrerix.wfm.common.dialog.QuantityDialog;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.Location;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.lifecycle.SkillLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ConfigManager {

   private interface PickItemListener {
      void onPickItemDeleted();
   }

   // The callback (listener) is currently used to modify the error alert from the Add Item button.
   private static ViewGroup buildPickItemFormView(final Context ctx, final LinearLayout viewRoot, final PickItem item,
                                                  final FieldValue fv, boolean readOnly, final PickItemListener listener)
   {
      RelativeLayout pickItemView;
      LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // Read-only rows show a quantity label and a subtotal. Editable rows show a quantity button
      // and a delete image instead.
      if (readOnly) {
         pickItemView = (RelativeLayout) inflater.inflate(R.layout.pick_list_form_item, viewRoot, false);
      }
      else {
         pickItemView = (RelativeLayout) inflater.inflate(R.layout.pick_list_form_item_edit, viewRoot, false);
      }

      // The item number tag lets the delete handler find this row among viewRoot's children.
      pickItemView.setTag(item.getItemNum());

      TextView name = (TextView) pickItemView.findViewById(R.id.vPickItemName);
      name.setText(item.getName());

      TextView price = (TextView) pickItemView.findViewById(R.id.vPickItemPrice);
      TextView salePrice = (TextView) pickItemView.findViewById(R.id.vPickItemSalePrice);

      // Always display the price
      price.setText(item.getPrice());
      // Holds the number used for the subtotal: the sale price when one is set, otherwise the
      // regular price. It stays null if the chosen string does not parse, and a bad sale price is
      // not replaced by the regular price.
      Double priceNum = null;

      if (item.getSalePrice() != null) {
         // Display the sale price and draw a line through the price
         salePrice.setText(item.getSalePrice());

         try {
            priceNum = Double.valueOf(item.getSalePrice());
         }
         catch (NumberFormatException e) {
            LogF.e("ConfigManager", "Invalid sale price [" + item.getSalePrice() + "]");
         }

         if (item.getPrice() != null) {
            price.setVisibility(View.VISIBLE);
            price.setText(item.getPrice());
            // OR and AND-NOT change only the strike-through bit and keep the other paint flags.
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
         }
         else {
            // Price is null but sale price is set. Hide the price label
            price.setVisibility(View.GONE);
         }
      }
      else {
         // Sale price is null. Always display the regular price.
         salePrice.setText("");
         price.setVisibility(View.VISIBLE);
         price.setPaintFlags(price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

         if (item.getPrice() != null) {
            price.setText(item.getPrice());

            try {
               priceNum = Double.valueOf(item.getPrice());
            } catch (NumberFormatException e) {
               LogF.e("ConfigManager", "Invalid price [" + item.getPrice() + "]");
            }

         }
         else {
            price.setText("");
         }
      }

      // The subtotal is computed once, when the row is built.
      if (readOnly) {
         TextView quantity = (TextView) pickItemView.findViewById(R.id.vPickItemQuantity);
         quantity.setText(ctx.getString(R.string.item_quantity, item.getQuantity()));

         TextView subtotal = (TextView) pickItemView.findViewById(R.id.vPickItemSubtotal);

         // Both price and quantity must be above zero. For example, a sale price of "8.5" with
         // quantity 3 gives a subtotal of 25.5. A zero or unparseable price shows the price error.
         // A quantity of zero or less is only logged, and the subtotal text is left as inflated.
         if ((priceNum != null) && (priceNum > 0)) {
            int qty = item.getQuantity();

            if (qty > 0) {
               double subtotalNum = priceNum * qty;
               LogF.d("ConfigManager", "Item [" + item.getItemNum() + "], Name [" + item.getName() + "], Price [" + item.getPrice() +
                                                                "], Quantity [" + item.getQuantity() + "], Subtotal: " + String.valueOf(subtotalNum));
               subtotal.setText(String.valueOf(subtotalNum));
            }
            else {
               LogF.e("ConfigManager", "Item [" + item.getItemNum() + "] has invalid quantity: " + qty);
            }
         }
         else {
            LogF.e("ConfigManager", "Price error: Item [" + item.getItemNum() + "], Price " + priceNum);
            subtotal.setText(R.string.ts_price_error);
         }
      }
      else {
         final Button quantityBtn = (Button) pickItemView.findViewById(R.id.vChangeQuantityBtn);
         quantityBtn.setTag(item.getItemNum());
         quantityBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Launch the dialog to change quantity
               QuantityDialog q = new QuantityDialog(ctx) {
                  public void onQuantityOK(int quantity) {
                     LogF.d("ConfigManager", "Quantity set: " + quantity);
                     // Changes the item object itself. Only the button label is redrawn.
                     item.setQuantity(quantity);
                     String qtyLabel = ctx.getString(R.string.item_quantity, item.getQuantity());
                     quantityBtn.setText(qtyLabel);
                  }
               };

               q.setTitle(ctx.getString(R.string.dialog_quantity_title));
               q.setDescription(item.getName());
               q.setQuantity(item.getQuantity());
               q.show();
            }
         });

         quantityBtn.setText(ctx.getString(R.string.item_quantity, item.getQuantity()));

         ImageView delete = (ImageView) pickItemView.findViewById(R.id.vDeleteItemImage);
         delete.setTag(item.getItemNum());
         delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
               // Delete this item from the saved list after user confirms
               LogF.d("ConfigManager", "Deleting item [" + v.getTag() + "]");
               AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
               builder.setMessage(R.string.dialog_delete_item)
                       .setTitle(R.string.dialog_confirm_title);
               builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                     // The tag is cast to String, so item numbers must be Strings for a delete to
                     // work.
                     fv.deletePickItem((String) v.getTag());
                     // Remove the view of the deleted item
                     for (int i = 0; i < viewRoot.getChildCount(); i++) {
                        View child = viewRoot.getChildAt(i);
                        if (child.getTag() != null) {
                           if (child.getTag().equals(v.getTag())) {
                              viewRoot.removeViewAt(i);
                           }
                        }
                     }

                     if (listener != null) {
                        listener.onPickItemDeleted();
                     }
                  }
               });
               builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                     // User cancelled the dialog
                  }
               });

               AlertDialog dialog = builder.create();
               dialog.show();
            }
         });
      }

      return pickItemView;
   }

   // Save this note to our map. If it is already in the map just update the saved values.
   // Otherwise, add it new and build the view.
   // Also invalidates the options menu if this field is mandatory.
   public static void saveNoteItem(final Activity activity, final LinearLayout viewRoot, final String title,
                                   final DataNoteItem noteItem, final FragmentManager fmanager, final Fragment targetFragment,
                                   final HashMap<String, FieldValue> customFieldValues)
   {
      if (noteItem == null) {
         return;
      }

      // The layout's tag holds the internal name that keys customFieldValues. Without it nothing
      // is saved.
      String internalName = (String) viewRoot.getTag();

      if (internalName == null) {
         LogF.w("ConfigManager", "No internal name set for this layout! This field cannot be saved.");
         return;
      }

      if (customFieldValues.containsKey(internalName)) {
         FieldValue fieldValue = customFieldValues.get(internalName);

         List<DataNoteItem> noteItems = fieldValue.getNoteItems();
         boolean rebuildView = true;

         if (noteItems != null) {
            for (DataNoteItem ni : noteItems) {
               if (ni.getID().equals(noteItem.getID())) {
                  ni.setNoteText(noteItem.getNoteText());
                  ni.setPrice(noteItem.getPrice());
                  // Find the view to update
                  for (int i = 0, totalChildren = viewRoot.getChildCount(); i < totalChildren; i++) {
                     View child = viewRoot.getChildAt(i);
                     // Every child of viewRoot must carry a non-null tag here, because getTag() is
                     // dereferenced directly. Rows are matched to the note by its ID.
                     if (child.getTag().equals(ni.getID())) {
                        // Let's just assume these are the fields we're looking for and update them in place.
                        TextView description = (TextView) child.findViewById(R.id.vFreeFormItemDescription);
                        TextView price = (TextView) child.findViewById(R.id.vFreeFormItemPrice);
                        description.setText(noteItem.getNoteText());
                        price.setText(noteItem.getPrice());
                        break;
                     }
                  }

                  // Set once a note with the same ID is found, even if no matching row was found,
                  // so a note with an existing ID is never added twice.
                  rebuildView = false;
                  break;
               }
            }
         }
         else {
            // We haven't saved any notes yet. Initialize the container
            noteItems = new ArrayList<>();
         }

         if (rebuildView) {
            noteItems.add(noteItem);
            fieldValue.setNoteItems(noteItems);

            // Actually template the freeform item view and add it to the dynamic layout
            viewRoot.addView(buildFreeFormItemView(activity, viewRoot, fieldValue, noteItem, title, fmanager, targetFragment, false));
         }

         // Rebuilds the options menu so it reflects the mandatory field's new state.
         if (fieldValue.getIsMandatory()) {
            activity.invalidateOptionsMenu();
         }
      }
      else {
         LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
      }
   }

   /**
    * Adds a pick item to the field named by viewRoot's tag and appends an editable row for it. A
    * null item, a missing tag or an unknown internal name saves nothing.
    */
   public static void savePickItem(final Activity activity, final LinearLayout viewRoot, final PickItem pickItem,
                                   final HashMap<String, FieldValue> customFieldValues)
   {
      if (pickItem == null) {
         return;
      }

      String value = pickItem.getName();

      if (value != null) {
         // Drop any leading or trailing whitespace
         value = value.trim();
      }

      String internalName = (String) viewRoot.getTag();

      if (internalName == null) {
         LogF.w("ConfigManager", "No internal name set for this layout! This field cannot be saved.");
         return;
      }

      if (customFieldValues.containsKey(internalName)) {
         final FieldValue fv = customFieldValues.get(internalName);

         // An item number can only be added once. Adding it again does not change its quantity.
         if (fv.hasItemNum(pickItem.getItemNum())) {
            // Don't double add quantities
            LogF.d("ConfigManager", "Duplicate item already exists. Ignoring");
            Toast.makeText(activity, R.string.item_already_added, Toast.LENGTH_SHORT).show();
         }
         else {
            // The field's value becomes the trimmed name of the most recently added item.
            fv.setValue(value);
            fv.setPickItem(pickItem.getItemNum(), pickItem);
            LogF.d("ConfigManager", "savePickItem: # saved items = " + fv.getNumPickItems());
            LogF.d("ConfigManager", "Saved value [" + value + "], item num [" + pickItem.getItemNum() + "]" +
                  " for internal name [" + internalName + "]");

            // Actually template the pick item view and add it to the dynamic layout
            ViewGroup pickItemView = buildPickItemFormView(activity, viewRoot, pickItem, fv, false,
                                                           new PickItemListener() {
                                                              public void onPickItemDeleted() {
                                                                 LogF.d("ConfigManager", "savePickItem onPickItemDeleted");

                                                                 // Only removing the last item of a mandatory field
                                                                 // brings the error back.
                                                                 if ((fv.getNumPickItems() == 0) && fv.getIsMandatory()) {
                                                                    // Show the error alert on the Add Item button again
                                                                    View root = viewRoot.getRootView();
                                                                    if (root != null) {
                                                                       Button addItem = (Button) root.findViewById(R.id.vAddItemButton);
                                                                       if (addItem != null) {
                                                                          addItem.setError(BaseApp.getAppContext().getString(R.string.required_field));
                                                                       } // Else: Add Item button not found
                                                                    } // Else: Root view is null
                                                                 } // Else: It doesn't matter if we have other items for required or optional fields
                                                              }
                                                           }
            );

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A divider goes in before each item row.
            viewRoot.addView(inflater.inflate(R.layout.divider, viewRoot, false));
            viewRoot.addView(pickItemView);

            // Remove red alert
            View root = viewRoot.getRootView();
            if (root != null) {
               Button addItem = (Button) root.findViewById(R.id.vAddItemButton);
               if (addItem != null) {
                  // Clears the required-field error now that at least one item exists.
                  addItem.setError(null);
               }
            } // Else: Root view is null

            if (fv.getIsMandatory()) {
               activity.invalidateOptionsMenu();
            }
         }
      }
      else {
         LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
      }
   }

   /**
    * Stores plain values under internalName. A null array, or a name with no FieldValue, saves
    * nothing.
    */
   public static void saveValues(String internalName, String[] values, HashMap<String, FieldValue> customFieldValues) {
      if (values == null) {
         LogF.e("ConfigManager", "saveValues: List of values is null! Nothing to save.");
         return;
      }

      if (customFieldValues.containsKey(internalName)) {
         FieldValue fv = customFieldValues.get(internalName);
         // Plain values replace any pick items, so the field never keeps both.
         fv.setValues(values);
         fv.setPickItems(null);
         LogF.d("ConfigManager", "Saved values " + Arrays.toString(values) + " for internal name [" + internalName + "]");
      }
      else {
         LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
      }
   }

   // Like the other saveValues() method, but also updates the text field's background
   // if this field is mandatory.
   public static void saveValues(Activity activity, TextView textField, List<String> values, HashMap<String, FieldValue> formValues) {
      if (values == null) {
         LogF.e("ConfigManager", "saveValues: List of values is null! Nothing to save.");
         return;
      }

      List<String> trimmedValues = new ArrayList<>();
      for (String val : values) {
         // Drop any leading or trailing whitespace
         trimmedValues.add(val.trim());
      }
      values = trimmedValues;

      String internalName = (String) textField.getTag();

      if (internalName == null) {
         LogF.w("ConfigManager", "No internal name set for this TextView! This field cannot be saved.");
         return;
      }

      if (formValues.containsKey(internalName)) {
         FieldValue fieldValue = formValues.get(internalName);

         // Special handling for skills. Convert the skill names to skill IDs.
         String[] saveValues;

         // Skill names are converted to skill numbers before saving. Other fields store the
         // trimmed strings.
         if (internalName.equals("SkillName")) {
            saveValues = SkillLifecycle.getSkillNumsFromNames(activity.getApplicationContext(), values);
         }
         else {
            // Convert List to String[] for fieldValue.setValues
            saveValues = values.toArray(new String[values.size()]);
         }

         fieldValue.setValues(saveValues);

         // Clear any pick items
         fieldValue.setPickItems(null);

         LogF.d("ConfigManager", "Saved values [" + Arrays.toString(saveValues) + "] for internal name [" + internalName + "]");

         // Only an empty list counts as unfilled. A list holding only empty strings marks the
         // field as filled.
         if (!values.isEmpty() && fieldValue.getIsMandatory()) {
            // Change the text field color to indicate the required fields have been filled in
            textField.setBackgroundResource(R.color.textbackground);
         }
         else if (fieldValue.getIsMandatory()) {
            // Mark the mandatory field as not filled in
            textField.setBackgroundResource(R.color.field_mandatory);
         }

         if (fieldValue.getIsMandatory()) {
            activity.invalidateOptionsMenu();
         }
      }
      else {
         LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
      }
   }

   /**
    * Joins with ", ", so {"a","b","c"} gives "a, b, c". A null array gives "", and a null element
    * is appended as "null".
    */
   private static String formatValues(String[] values) {
      String result = "";

      if (values == null) {
         return result;
      }

      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < values.length; i++) {
         if (i > 0) {
            sb.append(", ");
         }
         sb.append(values[i]);
      }

      return sb.toString();
   }

   /**
    * Same joining as the array version: ["x","y"] gives "x, y", null gives "", and a null element
    * becomes "null".
    */
   public static String formatValues(List<String> values) {
      String result = "";

      if (values == null) {
         return result;
      }

      StringBuilder sb = new StringBuilder();
      int i = 0;
      for (String val : values) {
         if (i > 0) {
            sb.append(", ");
         }
         sb.append(val);
         i++;
      }

      return sb.toString();
   }

   /********************************************************************************************/

   /************************************* AUTOFILL *********************************************/

   /********************************************************************************************/

   // Autofills data from a customer to a work order
   public WorkOrder autofill(Context ctx, ConfigLayoutTypeEnum layoutType, Customer customer, WorkOrder workOrder) {
      // Returns null when either input is null, when no configuration exists for the order code
      // name, or for an unhandled layout type. Callers must check for null.
      if (customer == null) {
         LogF.e("ConfigManager", "Customer is null! Nothing to autofill from");
         return null;
      }
      else if (workOrder == null) {
         LogF.e("ConfigManager", "Order is null! Nothing to autofill to.");
         return null;
      }

      String orderName = workOrder.getOrderCodeName();
      String value = null;
      List<ConfigItem> activityItems = null;

      // Find the items configured for the given config layout type
      switch (layoutType) {
         case ORDER_CREATE:
            ConfigOrderCreate c = getConfigOrderCreate(ctx, orderName);
            if (c == null) {
               Toast.makeText(ctx, ctx.getResources().getString(R.string.no_configuration, orderName), Toast.LENGTH_SHORT).show();
               return null;
            }
            else {
               activityItems = c.getItems();
            }

            break;
         case ORDER_UPDATE:
            ConfigOrderUpdate cu = getConfigOrderUpdate(ctx, orderName);
            if (cu == null) {
               Toast.makeText(ctx, ctx.getResources().getString(R.string.no_configuration, orderName), Toast.LENGTH_SHORT).show();
               return null;
            }
            else {
               activityItems = cu.getItems();
            }

            break;
         default:
            LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + layoutType.name() + "]");
            return null;
      }

      HashMap<String, DataField> customerFields = customer.getCustomFields();
      HashMap<String, DataField> orderFields = workOrder.getCustomFields();
      LogF.d("ConfigManager", "Found " + activityItems.size() + " items configured for this activity.");

      for (ConfigItem item : activityItems) {
         LogF.d("ConfigManager", "Processing item [" + item.getInternalName() + "]");
         String key = null;
         String activityText = null;
         // Reset for each item so a value from the previous item is never written under this
         // item's key.
         value = null;

         switch (item.getType()) {
            case FIELD_REF:
               activityText = item.getInternalName();
               // The value is looked up before the field definition is checked. If no definition
               // exists, the value is dropped.
               value = getFieldValue(ctx, item, customer);
               ConfigField activityField = getFields(ctx).get(activityText);
               if (activityField == null) {
                  LogF.e("ConfigManager", "autofill (Order): No data field defined for [" + activityText + "]");
                  continue;
               }

               key = activityField.getExternalName();
               activityText = activityField.getInternalName();

               break;
            case LABEL_REF:
               // We cannot autofill a label
               continue;
            case PICK_LIST_REF:
               activityText = item.getInternalName();
               value = getPickListValue(ctx, item, customer);
               ConfigPickList pickList = getPickLists(ctx).get(activityText);
               if (pickList == null) {
                  LogF.e("ConfigManager", "Cannot find configured pick list [" + activityText + "]");
                  continue;
               }

               key = pickList.getExternalName();
               activityText = pickList.getInternalName();

               break;
            case SECTION:
               // We cannot autofill a section label
               continue;
            // value stays null, so this item is only logged below.
            default:
               LogF.e("ConfigManager", "autofill: Unhandled ConfigElementType [" + item.getType().name() + "]");
               break;
         }

         if (value == null) {
            LogF.d("ConfigManager", "Value is null. Skip autofilling for for field [" + activityText + "]");
         }
         else {
            // An existing order field is updated in place and takes precedence over the customer's
            // fields.
            if (orderFields.containsKey(key)) {
               DataField df = orderFields.get(key);
               df.setValue(value);
               orderFields.put(key, df);
               LogF.d("ConfigManager", "Autofilled existing custom field [" + activityText + "], value [" + value + "]");
            }
            else if (customerFields.containsKey(key) && !orderFields.containsKey(key)) {
               orderFields.put(key, new DataField(key, value));
               LogF.d("ConfigManager", "Autofilled new custom field [" + activityText + "], value [" + value + "]");
            }
            else {
               // The key is in neither map, so fall back to the customer's own getters for a fixed
               // set of baseline names. Any other name is left unset.
               boolean logCustomerBaselineField = false;

               // The user may not have set these using custom fields
               if (activityText.equals("Address") && (customer.getAddress() != null)) {
                  orderFields.put(key, new DataField(key, customer.getAddress()));
                  logCustomerBaselineField = true;
               }
               else if (activityText.equals("FirstName") && (customer.getFirstName() != null)) {
                  orderFields.put(key, new DataField(key, customer.getFirstName()));
                  logCustomerBaselineField = true;
               }
               else if (activityText.equals("LastName") && (customer.getLastName() != null)) {
                  orderFields.put(key, new DataField(key, customer.getLastName()));
                  logCustomerBaselineField = true;
               }
               else if (activityText.equals("Phone") && (customer.getPhone() != null)) {
                  orderFields.put(key, new DataField(key, customer.getPhone()));
                  logCustomerBaselineField = true;
               }
               else if (activityText.equals("Site") && (customer.getSite() != null)) {
                  orderFields.put(key, new DataField(key, customer.getSite()));
                  logCustomerBaselineField = true;
               }
               else if (activityText.equals("Latitude") && (customer.getLatitude() != null)) {
                  orderFields.put(key, new DataField(key, customer.getLatitude()));
                  logCustomerBaselineField = true;
               }
               else if (activityText.equals("Longitude") && (customer.getLongitude() != null)) {
                  orderFields.put(key, new DataField(key, customer.getLongitude()));
                  logCustomerBaselineField = true;
               }

               if (logCustomerBaselineField) {
                  LogF.d("ConfigManager", "Autofilled customer baseline field [" + activityText + "], value [" + value + "]");
               }
            }
         }
      }

      // Order data is rebuilt once from the whole field map, after all items are processed.
      workOrder.setOrderData(WorkOrderMessage.buildCustomData(orderFields));

      // Set on every successful autofill, whether or not any field was filled.
      workOrder.setCustomerNum(customer.getCustomerNum());

      return workOrder;
   }

   // Autofills data from a business to a work activity
   public static WorkActivity autofillPickupLocation(Business business, WorkActivity workActivity) {

      // If either input is null, workActivity is returned as given, which may be null.
      if (business == null) {
         LogF.w("ConfigManager", "autofillPickupLocation: Business is null! Cannot autofill to pickup location");
      }
      else if (workActivity == null) {
         LogF.w("ConfigManager", "autofillPickupLocation: WorkActivity is null! Cannot autofill to pickup location.");
      }
      else {
         Location pickupLocation = new Location();
         pickupLocation.setAddress(business.getAddress());
         pickupLocation.setEmail(business.getEmail());
         // The business name is stored as the location's first name.
         pickupLocation.setFirstName(business.getName());
         pickupLocation.setLatitude(business.getLatitude());
         pickupLocation.setLongitude(business.getLongitude());
         pickupLocation.setPhone(business.getPhone());

         workActivity.setPickupLocation(pickupLocation);
      }

      return workActivity;
   }

   /**
    * Each WorkActivity is passed to the single-order autofill, so it must be usable as a
    * WorkOrder. Return values are discarded: items are changed in place, and a null result for one
    * item does not stop the loop. A null list throws.
    */
   public List<WorkActivity> autofill(Context ctx, ConfigLayoutTypeEnum layoutType, Customer customer, List<WorkActivity> workActivities) {
      for (WorkActivity workActivity : workActivities) {
         autofill(ctx, layoutType, customer, workActivity);
      }
      return workActivities;
   }

}
