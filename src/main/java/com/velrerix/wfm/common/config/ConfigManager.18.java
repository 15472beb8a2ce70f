package com.velrerix.wfm.common.config;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.Config;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.FileHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class ConfigManager {

    private HashMap<String, Integer> mSchedule = null;



    /**
     * Returns null when no row exists for configState. The cursor is closed before the file is
     * read.
     */
    public static Config getConfigRecord(Context mContext, String configState) {
        LogF.d("ConfigManager", "getConfigRecord");
        ContentResolver resolver = mContext.getContentResolver();
        Uri q = AppDBProvider.getConfigUri(configState);
        Cursor cursor = null;
        Config config = null;
        try {
            cursor = resolver.query(q, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String configData = cursor.getString(cursor.getColumnIndexOrThrow("CONFIG_DATA"));
                    String desc = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
                    String updated = cursor.getString(cursor.getColumnIndexOrThrow("UPDATED"));
                    config = new Config();
                    config.setConfigData(configData);
                    config.setConfigStateName(configState);
                    config.setDescription(desc);
                    config.setUpdated(updated);
                }
            }

        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (config != null) {
            try {
                // The CONFIG_DATA column holds only a file name. Here it is replaced by that
                // file's contents. If reading fails, the exception is logged and the returned
                // Config still carries the file name rather than the data.
                String configData = RestClient.readResponse(mContext.openFileInput(config.getConfigData()));
                config.setConfigData(configData);
            }
            catch (FileNotFoundException fx) {
                LogF.e("ConfigManager", "FileNotFoundException: Failed to read configuration file!", fx);
            }
            catch (UnsupportedEncodingException ux) {
                LogF.e("ConfigManager", "UnsupportedEncodingException: Failed to read configuration file!", ux);
            }
            catch (IOException iox) {
                LogF.e("ConfigManager", "IOException: Failed to read configuration file!", iox);
            }
        }
        else {
            LogF.w("ConfigManager", "No configuration found.");
        }
        return config;
    }

    public static boolean hasConfigRecord(Context context, String configState) {
        ContentResolver resolver = context.getContentResolver();
        Uri q = AppDBProvider.getConfigUri(configState);
        Cursor cursor = null;
        try {
            String configFileName;
            cursor = resolver.query(q, null, null, null, null);
            if (cursor.moveToFirst()) {
                configFileName = cursor.getString(cursor.getColumnIndexOrThrow("CONFIG_DATA"));
                try {
                    // A row alone does not count as a record: its file must also open. A row whose
                    // file is missing yields false, so upsert takes the insert path for it.
                    context.openFileInput(configFileName);
                    return true;
                } catch (FileNotFoundException e) {
                    LogF.w("ConfigManager", "FileNotFoundException: No configuration file found.");
                }
            }
            return false;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void setAddressLatLong(Activity activity, HashMap<String, FieldValue> pValueMap, String pLatitude, String pLongitude) {
        setAddressLatLongHelper(activity, pValueMap, pLatitude, pLongitude, "Latitude", "Longitude");
    }


    public static void setPickupAddressLatLong(Activity activity, HashMap<String, FieldValue> pValueMap, String pLatitude, String pLongitude) {
        setAddressLatLongHelper(activity, pValueMap, pLatitude, pLongitude, "PickupLatitude", "PickupLongitude");
    }

    private static void setAddressLatLongHelper(Activity activity, HashMap<String, FieldValue> pValueMap, String pLatitude, String pLongitude, String pLatKey, String pLongKey) {

        if (pValueMap == null) {
            LogF.d("ConfigManager", "No ValueMap saved for this form! Cannot save latitude and longitude.");
            return;
        }

        // Latitude
        FieldValue latVal = pValueMap.get(pLatKey);
        // Returning here means a form without a latitude field never gets its longitude set
        // either. A missing longitude field, however, still leaves the latitude already written.
        if (latVal == null) {
            LogF.d("ConfigManager", "No latitude field configured on this form");
            return;
        }

        // The field's view is assumed to be a TextView. Any other view type throws
        // ClassCastException.
        TextView latView = (TextView) latVal.getView();
        if (latView != null) {
            latView.setText(pLatitude);
            saveValue(activity, latView, pLatitude, pValueMap);
        }
        else {
            LogF.w("ConfigManager", "No view set for latitude");
        }

        // Longitude
        FieldValue longVal = pValueMap.get(pLongKey);
        if (longVal == null) {
            LogF.d("ConfigManager", "No longitude field configured on this form");
            return;
        }

        TextView longView = (TextView) longVal.getView();
        if (longView != null) {
            longView.setText(pLongitude);
            saveValue(activity, longView, pLongitude, pValueMap);
        }
        else {
            LogF.w("ConfigManager", "No view set for longitude");
        }
    }

    public interface WidgetListener {
        void onCheckBox(String pCheckedRadioButtonId, boolean pChecked);
        void onFieldClear(TextView pTextField);

    }

    private interface PickItemListener {
        void onPickItemDeleted();
    }

    /**
     * Falls back to blue when no schedule is loaded or the status has no entry.
     */
    public int getScheduleColor(Context context, String status) {

        if (mSchedule != null) {
            if (mSchedule.containsKey(status)) {
                return mSchedule.get(status);
            }
        }
        return ContextCompat.getColor(context, R.color.blue);
    }

    private static ContentValues copyToContentValues(Config config) {
        ContentValues values = new ContentValues();

        values.put("APP_TYPE_NAME", config.getAppTypeName());
        values.put("DESCRIPTION",  config.getDescription());
        values.put("CONFIG_DATA", config.getConfigData());
        values.put("CONFIG_STATE_NAME", config.getConfigStateName());
        values.put("UPDATED", config.getUpdated());

        return values;
    }

    /**
     * Every config state is stored in the one file "configuration.xml", so inserting overwrites
     * whatever file an existing row points to. The passed Config is changed in place: its data
     * becomes the file name.
     */
    public static synchronized Uri insert(Context context, Config config) {

        // Save config data as a file.

        FileHelper.saveFile(context, "configuration.xml", config.getConfigData());

        // Change the config entry so we only store the file name
        config.setConfigData("configuration.xml");

        // Now copy the rest of the entry data into content values
        ContentValues values = copyToContentValues(config);

        ContentResolver cr = context.getContentResolver();
        Uri result = cr.insert(AppDBProvider.getConfigUri(), values);
        if (result == null) {
            LogF.e("ConfigManager", "Failed to insert config");
        }
        else {
            // Mode 0 is MODE_PRIVATE. The stored timestamp is written only after the row is saved,
            // so it never runs ahead of the database.
            SharedPreferences preferences = context.getSharedPreferences("TetraPrefs", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ConfigUpdated", config.getUpdated());
            editor.commit();
        }
        return result;
    }

    public static synchronized int update(Context context, Config config) {

        // deleteFile returns false when no file exists. That is the normal case on first save, so
        // only success is logged.
        if (context.deleteFile("configuration.xml")) {
            LogF.d("ConfigManager", "Deleted old configuration file");
        }

        // Save config data as a file.

        FileHelper.saveFile(context, "configuration.xml", config.getConfigData());

        // Change the config entry so we only store the file name
        config.setConfigData("configuration.xml");

        // Now copy the rest of the entry data into content values
        ContentValues values = copyToContentValues(config);
        // Only rows matching this config state are touched. Zero means nothing matched, and then
        // the "ConfigUpdated" preference is left at its old value.
        int result = context.getContentResolver().update(AppDBProvider.getConfigUri(config.getConfigStateName()), values, null, null);
        if (result == 0) {
            LogF.e("ConfigManager", "Failed to update configuration record!");
        }
        else {
            SharedPreferences preferences = context.getSharedPreferences("TetraPrefs", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ConfigUpdated", config.getUpdated());
            editor.commit();
        }
        return result;
    }

    public static synchronized void upsert(Context context, Config config) {
        // Both branches rewrite the same file and overwrite config's data with the file name, so
        // after this call the caller's Config no longer holds the configuration text.
        if (hasConfigRecord(context, config.getConfigStateName())) {
            update(context, config);
        }
        else {
            insert(context, config);
        }
    }

    public static synchronized int delete(Context context, String configState) {
        ContentResolver cr = context.getContentResolver();
        Uri q = AppDBProvider.getConfigUri(configState);
        int result = cr.delete(q, null, null);
        if (result == 0) {
            LogF.w("ConfigManager", "Failed to delete config ["+configState+"]");
        }
        return result;
    }

    /**
     * Rows, the "ConfigVersion" and "ConfigUpdated" preferences, the instance and the file are all
     * cleared. This happens even when no rows were deleted, so a leftover file or preference is
     * still removed.
     */
    public static synchronized int deleteAll(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri q = AppDBProvider.getConfigAllUri();
        int result = cr.delete(q, null, null);
        if (result > 0) {
            LogF.d("ConfigManager", "Deleted all config ("+result+")");
        }

        // Clear the preferences tied to the configuration
        SharedPreferences preferences = context.getSharedPreferences("TetraPrefs", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("ConfigVersion");
        editor.remove("ConfigUpdated");
        editor.commit();

        clearInstance();

        if (FileHelper.deleteFile(context, "configuration.xml")) {
            LogF.d("ConfigManager", "Deleted configuration file!");
        }

        return result;
    }

    private void dialogMessage(Context context, String title, String msg) {
        iOSDialogBuilder builder = new iOSDialogBuilder(context)
                .setTitle(title)
                .setSubtitle(msg)
                .setBoldPositiveLabel(true)
                .setCancelable(false)
                .setPositiveListener("Ok", dialog -> dialog.dismiss());

        builder.build().show();
    }

}
