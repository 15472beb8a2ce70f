/*
 * Reads, writes and displays crew records kept in the app's local database, reached only through
 * ContentResolver calls on AppDBProvider URIs. Each query result row becomes a Crew through
 * readCrewFromCursor or a PublicCrew through readPublicCrewFromCursor. The view builders fetch one
 * such record and fill a freshly inflated layout from it. Writes flatten entities into
 * ContentValues. A crew's vehicle and its business, skill and privilege rows live in separate
 * tables keyed by user ID, so insert, update and delete each work on all of those tables together,
 * and the write methods share the class lock through static synchronized.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.config.ConfigLayoutTypeEnum;
import com.velrerix.wfm.common.config.CrewDataParser;
import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.AllUserGenderEnum;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.CrewStateEnum;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.entity.Vehicle;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllUserLifecycle {

    private static final String TAG = "AllUserLifecycle";

    /**
     * Controls how much readCrewFromCursor loads beyond the all_user row: DEFAULT and DATA_EDITOR
     * also load businesses, skills and privileges (three more queries per row) and the vehicle,
     * while SUMMARY skips both.
     */
    public enum QueryTypeEnum {
        DEFAULT,
        SUMMARY,
        DATA_EDITOR
    }

    /**
     * Shared projection for the crew queries, holding every column readCrewFromCursor reads plus
     * IS_SIGNED_IN. Names are prefixed with their table because vehicle rows also carry USER_ID,
     * so an unprefixed name could be ambiguous when the two tables are joined.
     */
    private static final String[] mCrewColumns = {"all_user.AVERAGE_RATING",
            "all_user.COMMENTS",
            "all_user.CREDIT_BALANCE",
            "all_user.DATA",
            "all_user.DESCRIPTION",
            "all_user.ENABLE_CREDITS",
            "all_user.ENABLE_RANKING",
            "all_user.GENDER",
            "all_user.IMAGE_PATH",
            "all_user.IN_EMERGENCY",
            "all_user.IS_ACTIVE",
            "all_user.IS_ADMINISTATOR",
            "all_user.IS_CREW",
            "all_user.IS_MANAGER",
            "all_user.IS_SIGNED_IN",
            "all_user.IS_SUPERVISOR",
            "all_user.LABOUR_RATE",
            "all_user.LATITUDE",
            "all_user.LONGITUDE",
            "all_user.MAP_ICON",
            "all_user.NAME",
            "all_user.PHONE",
            "all_user.REGION_NUM",
            "all_user.SHIFT_END_DT",
            "all_user.SHIFT_START_DT",
            "all_user.START_DATE",
            "all_user.STATE",
            "all_user.SUPERVISOR_ID",
            "all_user.UPDATE_COUNT",
            "all_user.USER_ID",
            "vehicle.PLATE_NUM",
            "vehicle.PLATE_EVEN_ODD",
            "vehicle.HAS_CITY_PERMIT",
            "vehicle.MAKE",
            "vehicle.MODEL",
            "vehicle.COLOUR"
    };


    /**
     * Returns the array field itself rather than a copy, so a caller that changes an element
     * changes the projection for every later query in this class.
     */
    public static String[] getOptimizedColumns() {
        return mCrewColumns;
    }

    /**
     * Builds one list row for the crew with this user ID: photo, a state icon with matching
     * background, and six text lines whose content comes from the CREW_SUMMARY layout in the
     * configuration manager.
     */
    public static View buildCrewSummaryView(Context context, ViewGroup parent, String userID) {

        Crew crew = AllUserLifecycle.getCrew(context, userID);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.crew_summary_item, parent, false);
        // A missing record is not an error for the caller; it gets the inflated layout with
        // whatever defaults the XML defines.
        if(crew == null){
            LogF.w(TAG, "No crew record found for user [" + userID + "]. Using default view.");
            return v;
        }

        // Icon
        NetworkImageView imageView = (NetworkImageView) v.findViewById(R.id.vCrewSummaryItem_Image);
        // Lines.
        TextView headlineView = (TextView) v.findViewById(R.id.vCrewSummaryItem_Headline);
        TextView line1View = (TextView) v.findViewById(R.id.vCrewSummaryItem_Line1);
        TextView line2View = (TextView) v.findViewById(R.id.vCrewSummaryItem_Line2);
        TextView line3View = (TextView) v.findViewById(R.id.vCrewSummaryItem_Line3);
        TextView line4View = (TextView) v.findViewById(R.id.vCrewSummaryItem_Line4);
        TextView line5View = (TextView) v.findViewById(R.id.vCrewSummaryItem_Line5);
        ImageView stateIconView = (ImageView) v.findViewById(R.id.vCrewSummaryItem_StateIcon);

        // Icon
        ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();

        if(crew.getImagePath() != null) {
            imageView.setImageUrl(RestClient.getInstance(context).getImageBaseUrl() + crew.getImagePath(), imageLoader);
        } else {
            // With a null URL, NetworkImageView drops any pending request and shows the default
            // resource set just before it, so the order of these two calls matters.
            imageView.setDefaultImageResId(R.drawable.ic_action_user_silhouette_holo_light);
            imageView.setImageUrl(null, imageLoader);
        }

        // Set before the switch so that AVAILABLE and the default case, which set no background of
        // their own, keep this one while the other states replace it.
        v.setBackgroundResource(R.color.textbackground);
        /* State and state icon */
        CrewStateEnum stateEnum = crew.getStateEnum();
        switch(stateEnum){
            case NONE:
                stateIconView.setImageResource(R.drawable.ic_action_cancel_holo_light);
                v.setBackgroundResource(R.color.light_gray);
                break;
            case AVAILABLE:
                stateIconView.setImageResource(R.drawable.ic_action_user_holo_light);
                break;
            case TRAVEL:
                stateIconView.setImageResource(R.drawable.ic_action_car_holo_light);
                v.setBackgroundResource(R.color.light_green);
                break;
            case WORKING:
                stateIconView.setImageResource(R.drawable.ic_action_process_start_holo_light);
                v.setBackgroundResource(R.color.light_green);
                break;
            case UNAVAILABLE:
                stateIconView.setImageResource(R.drawable.ic_action_cancel_holo_light);
                v.setBackgroundResource(R.color.readonly);
                break;
            case EMERGENCY:
                stateIconView.setImageResource(R.drawable.ic_action_cancel_holo_light);
                v.setBackgroundResource(R.color.light_red);
                break;
            default:
                stateIconView.setImageResource(R.drawable.ic_launcher_tetra);
        }

        // Text
        headlineView.setText(BaseApp.getConfigManager().getFormattedFieldValue(context,
                ConfigLayoutTypeEnum.CREW_SUMMARY, crew, 0));

        // The last argument picks the field position within the CREW_SUMMARY layout: the headline
        // above takes 0, and lines one to five take 1 to 5 in order.
        line1View.setText(BaseApp.getConfigManager().getFormattedFieldValue(context,
                ConfigLayoutTypeEnum.CREW_SUMMARY, crew, 1));

        line2View.setText(BaseApp.getConfigManager().getFormattedFieldValue(context,
                ConfigLayoutTypeEnum.CREW_SUMMARY, crew, 2));

        line3View.setText(BaseApp.getConfigManager().getFormattedFieldValue(context,
                ConfigLayoutTypeEnum.CREW_SUMMARY, crew, 3));

        line4View.setText(BaseApp.getConfigManager().getFormattedFieldValue(context,
                ConfigLayoutTypeEnum.CREW_SUMMARY, crew, 4));

        line5View.setText(BaseApp.getConfigManager().getFormattedFieldValue(context,
                ConfigLayoutTypeEnum.CREW_SUMMARY, crew, 5));

        return v;
    }

    /**
     * Looks up the public crew and hands it to the overload below; when the lookup fails it passes
     * null, and that overload returns the plain layout.
     */
    public static View buildPublicCrewFormView(Context context, ViewGroup parent, String userID,
                                                 WorkActivityStateEnum workActivityState) {
        return buildPublicCrewFormView(context, parent,
                AllUserLifecycle.getPublicCrew(context, userID), workActivityState);
    }

    /* Form view of a public crew for the user assignable to a work activity. */
    public static View buildPublicCrewFormView(final Context ctx,
                                               ViewGroup parent,
                                               PublicCrew crew,
                                               WorkActivityStateEnum workActivityState) {

        // Stuff defined in the layout we manipulate here.
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view, which the caller is left to do.
        View v = inflater.inflate(R.layout.crew_form_item, parent, false);

        // No record means the view is returned as inflated, with the call button in its XML
        // default state.
        if(crew == null){
            LogF.w(TAG, "No public crew record found. Using default view.");
            return v;
        }

        NetworkImageView imageView = (NetworkImageView) v.findViewById(R.id.vCrewFormItem_Image);
        TextView headlineView = (TextView) v.findViewById(R.id.vCrewFormItem_Headline);
        TextView plateNumView = (TextView) v.findViewById(R.id.vCrewFormItem_PlateNumTV);
        TextView vehicleMakeView = (TextView) v.findViewById(R.id.vCrewFormItem_VehicleMakeTV);
        TextView vehicleModelView = (TextView) v.findViewById(R.id.vCrewFormItem_VehicleModelTV);
        TextView vehicleColourView = (TextView) v.findViewById(R.id.vCrewFormItem_VehicleColourTV);

        // Call button
        Button callButton = (Button) v.findViewById(R.id.vCrewFormCallBtn);
        TelephonyManager telManager
                = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE marks a device without a voice radio, such as a tablet; on such a device
        // the call button is hidden.
        int phoneType = telManager.getPhoneType();
        boolean hasPhoneService = TelephonyManager.PHONE_TYPE_NONE != phoneType;

        final String phone = crew.getPhone();
        // All four conditions must hold to offer a call. For example, a crew with a phone number
        // on a work activity whose state is COMPLETED gets a hidden button.
        if(phone != null && !phone.isEmpty() && hasPhoneService
                && workActivityState != WorkActivityStateEnum.COMPLETED) {
            callButton.setVisibility(View.VISIBLE);
            callButton.setEnabled(true);
            callButton.setText(phone);
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogF.d(TAG, "Touched Call");
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call, so the user confirms the call there.
                    Intent call = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phone));
                    // resolveActivity returns null when no installed app handles the dial intent;
                    // in that case the tap does nothing instead of throwing
                    // ActivityNotFoundException.
                    if (call.resolveActivity(ctx.getPackageManager()) != null) {
                        ctx.startActivity(call);
                    }
                }
            });
        } else {
            // GONE removes the button from the layout, so the surrounding views close up over its
            // space.
            callButton.setVisibility(View.GONE);
        }


        // Public crew photo.
        if(crew.getImagePath() != null) {
            // Only runs when the crew has an image path; otherwise the image view shows whatever
            // the layout gives it.
            String urlPrefix = RestClient.getInstance(ctx).getImageBaseUrl();
            ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
            imageView.setImageUrl(urlPrefix + crew.getImagePath(), imageLoader);
        }

        headlineView.setText(crew.getName());
        plateNumView.setText(crew.getVehiclePlateNum());
        vehicleMakeView.setText(crew.getVehicleMake());
        // Logs the model text at debug level before it is shown.
        LogF.d(TAG, "Vehicle Model [" + crew.getVehicleModel() + "]");
        vehicleModelView.setText(crew.getVehicleModel());
        vehicleColourView.setText(crew.getVehicleColour());

        return v;
    }


    /* Form view of a crew for the user assignable to a work activity. */
    public static View buildCrewFormView(final Context ctx, ViewGroup parent, String userId) {

        // Same layout as the public crew form, but filled from a full Crew and its Vehicle, and
        // the call button does not depend on any work activity state.
        Crew crew = AllUserLifecycle.getCrew(ctx, userId);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.crew_form_item, parent, false);
        if(crew == null){
            LogF.w(TAG, "No public crew record found for user [" + userId + "]. Using default view.");
            return v;
        }

        NetworkImageView imageView = (NetworkImageView) v.findViewById(R.id.vCrewFormItem_Image);
        TextView headlineView = (TextView) v.findViewById(R.id.vCrewFormItem_Headline);
        TextView plateNumView = (TextView) v.findViewById(R.id.vCrewFormItem_PlateNumTV);
        TextView vehicleMakeView = (TextView) v.findViewById(R.id.vCrewFormItem_VehicleMakeTV);

        // Call button
        Button callButton = (Button) v.findViewById(R.id.vCrewFormCallBtn);
        TelephonyManager telManager
                = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telManager.getPhoneType();
        boolean hasPhoneService = TelephonyManager.PHONE_TYPE_NONE != phoneType;

        final String phone = crew.getPhone();
        // Unlike the public form, no work activity state is checked here, and a failed check
        // disables the button (it stays visible) instead of hiding it.
        if(phone != null && !phone.isEmpty() && hasPhoneService) {
            callButton.setEnabled(true);
            callButton.setText(phone);
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogF.d(TAG, "Touched Call");
                    Intent call = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phone));
                    if (call.resolveActivity(ctx.getPackageManager()) != null) {
                        ctx.startActivity(call);
                    }
                }
            });
        } else {
            // The button keeps its XML text and has no click listener, so a tap does nothing.
            callButton.setEnabled(false);
        }


        // Crew photo.
        if(crew.getImagePath() != null) {
            String urlPrefix = RestClient.getInstance(ctx).getImageBaseUrl();
            ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
            imageView.setImageUrl(urlPrefix + crew.getImagePath(), imageLoader);
        }

        headlineView.setText(crew.getName());
        // Only plate and make are filled; the model and colour views keep their layout defaults,
        // and a crew with no vehicle leaves all four untouched.
        Vehicle vehicle = crew.getVehicle();
        if(vehicle != null) {
            plateNumView.setText(vehicle.getPlateNum());
            vehicleMakeView.setText(vehicle.getMake());
        }

        return v;
    }


    /**
     * Returns the USER_ID of every all_user row in the order the provider gives them; an empty
     * table, or a null cursor, gives an empty list.
     */
    public static List<String> getCrewsUserID(Context context) {

        // Get  all users.
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserAllUri();

        List<String> crewsUserId = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // A null projection asks for every column, although only USER_ID is read.
            cursor = cr.query(uri, null, null, null, null);

            while(cursor != null && cursor.moveToNext()) {
                int idColumn = cursor.getColumnIndexOrThrow("USER_ID");
                String userID = cursor.getString(idColumn);
                crewsUserId.add(userID);
            }
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return crewsUserId;
    }

    /**
     * Return the user IDs of the crews with the given names. If no names are given, the user IDs
     * of all crews are returned.
     * @param context       Application context.
     * @param usersIn       Crew names to look up.
     * @return              User IDs found.
     */
    public static List<String> getCrewsUserID(Context context, List<String> usersIn) {

        // A null or empty name list means "no filter", so it falls back to the full list instead
        // of building an empty IN clause.
        if(usersIn == null || usersIn.isEmpty()){
            return getCrewsUserID(context);
        }

        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserAllUri();


        List<String> crewsUserId = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Builds a literal IN list; for the names ["North", "Bay's"] the selection becomes
            // NAME in ( 'North','Bay''s') since each single quote is doubled. A null name becomes
            // the text 'null' through String.valueOf.
            StringBuilder selection = new StringBuilder();
            selection.append("NAME" + " in ( ");
            int i = 0;
            for(String crewName : usersIn){
                if(i > 0){
                    selection.append(",");
                }
                selection.append("'");
                // Escape quotes so the name stays a single SQL literal.
                selection.append(String.valueOf(crewName).replace("'", "''"));
                selection.append("'");
                i++;
            }
            selection.append(")");
            // Names that match no row add nothing, and names shared by several rows return every
            // matching user ID.
            cursor = cr.query(uri, null, selection.toString(), null, null);

            while(cursor != null && cursor.moveToNext()) {
                int idColumn = cursor.getColumnIndexOrThrow("USER_ID");
                String userID = cursor.getString(idColumn);
                crewsUserId.add(userID);
            }
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return crewsUserId;
    }

    /**
     * Loads full Crew records for supervisors, limited to the listed business names when the list
     * is non-empty; businesses itself must not be null because isEmpty is called on it.
     */
    public static List<Crew> getAllSupervisorsInBusiness(Context context, List<String> businesses) {

        // Get  all supervisors in listed businesses.
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserBusinessesUri();

        List<Crew> crews = new ArrayList<Crew>();
        Cursor cursor = null;

        String selection1 = "all_user.IS_SUPERVISOR = 1";
        String selection2 = null;
        // For ["North Yard", "Bay's Depot"] the selection becomes all_user.IS_SUPERVISOR = 1 AND
        // all_user_business.business_name IN ('North Yard','Bay''s Depot').
        if(!businesses.isEmpty()) {
            StringBuilder bb = new StringBuilder();
            bb.append(selection1);
            bb.append(" AND ");
            bb.append("all_user_business");
            bb.append(".");
            bb.append("business_name");
            bb.append(" IN ");
            bb.append("(");
            int i = 0;
            for (String businessId : businesses) {
                if (i > 0) {
                    bb.append(",");
                }
                bb.append("'");
                // Escape quotes so the name stays a single SQL literal.
                bb.append(String.valueOf(businessId).replace("'", "''"));
                bb.append("'");
                i++;
            }
            bb.append(")");
            selection2 = bb.toString();
        }

        try {
            // selection2 stays null for an empty list, so every supervisor row from the businesses
            // URI is returned.
            if(selection2 == null){
                cursor = cr.query(uri, mCrewColumns, selection1, null, null);
            } else {
                cursor = cr.query(uri, mCrewColumns, selection2, null, null);
            }
            while(cursor != null && cursor.moveToNext()) {
                // Uses the DEFAULT query type, so each supervisor costs three extra queries for
                // businesses, skills and privileges; a row that fails to read adds null to the
                // list.
                crews.add(readCrewFromCursor(context, cursor));
            }
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return crews;
    }


    /**
     * Return a list of crew states from a list of crew state names.
     * The states returned are the ordinals of the matching states, as strings.
     * @param context   Application context.
     * @param stateNames    List of state names.
     * @return  List of crew states.
     */
    public static List<String> getCrewStatesFromName(Context context, List<String> stateNames) {
        // Maps state names shown to the user back to CrewStateEnum ordinals as strings, for use as
        // query arguments. Output order follows input order and duplicates are kept.
        List<String> states = new ArrayList<>();
        for(String name : stateNames){
            // Names are compared with the app's localized string resources, so they must be in the
            // current locale's wording; a name that matches none of the six is logged and skipped.
            if(name.equals(context.getResources().getString(R.string.crew_state_none))){
                states.add(String.valueOf(CrewStateEnum.NONE.ordinal()));
            } else if(name.equals(context.getResources().getString(R.string.crew_state_available))){
                states.add(String.valueOf(CrewStateEnum.AVAILABLE.ordinal()));
            } else if(name.equals(context.getResources().getString(R.string.crew_state_travel))){
                states.add(String.valueOf(CrewStateEnum.TRAVEL.ordinal()));
            } else if(name.equals(context.getResources().getString(R.string.crew_state_working))){
                states.add(String.valueOf(CrewStateEnum.WORKING.ordinal()));
            } else if(name.equals(context.getResources().getString(R.string.crew_state_unavailable))){
                states.add(String.valueOf(CrewStateEnum.UNAVAILABLE.ordinal()));
            } else if(name.equals(context.getResources().getString(R.string.crew_state_emergency))){
                states.add(String.valueOf(CrewStateEnum.EMERGENCY.ordinal()));
            } else {
                LogF.e(TAG, "Unhandled crew state [" + name + "]" );
            }
        }
        return states;
    }



    /**
     * Returns the NAME of every all_user row; rows with a null name add null to the list.
     */
    public static List<String> getCrewsName(Context context) {
        // Get  all users.
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserAllUri();

        List<String> crewsName = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, null, null, null, null);

            while(cursor != null && cursor.moveToNext()) {
                int nameColumn = cursor.getColumnIndexOrThrow("NAME");
                String crewName = cursor.getString(nameColumn);
                crewsName.add(crewName);
            }
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return crewsName;
    }

    /* Return the name of the crew associated with the supplied user ID. */
    public static String getCrewName(final Context context, final String employeeId){
        // Looks up one user's name through the per-user URI; the result is null when no row exists
        // or the NAME column is null.
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserUri(employeeId);
        String[] projection = {"NAME"};
        String retVal = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, projection, null, null, null);
            // Only the first row is read, even if the URI returns more.
            if(cursor != null && cursor.moveToNext()){
                int nameColumn = cursor.getColumnIndexOrThrow("NAME");
                retVal = cursor.getString(nameColumn);
            }
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return retVal;
    }


    /** Read a crew entity from the current cursor row. */
    public  static Crew readCrewFromCursor(Context context, Cursor cursor) {
        // Reads with QueryTypeEnum.DEFAULT, so the associated businesses, skills, privileges and
        // vehicle are loaded too.
        return readCrewFromCursor(context, cursor, QueryTypeEnum.DEFAULT);
    }

    /** Read a crew entity from the current cursor row. */
    public  static Crew readCrewFromCursor(Context context, Cursor cursor, QueryTypeEnum queryType) {

        // A closed cursor would throw on the first read, so it is reported and null returned
        // instead.
        if(cursor == null || cursor.isClosed()) {
            LogF.e(TAG, "readCrewFromCursor: Cursor is null or closed!");
            return null;
        }

        // Every getColumnIndexOrThrow throws IllegalArgumentException when its column is missing;
        // the catch at the end turns that into a logged error and a null result, so the cursor
        // must carry all of these columns, as mCrewColumns provides.
        try {

            ////////////////////////////////////////////////////////////////////////////////////////
            // Retrieve some columns and store them in variables.
            ////////////////////////////////////////////////////////////////////////////////////////
            // Vital statistics
            String data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"));
            int gender = cursor.getInt(cursor.getColumnIndexOrThrow("GENDER"));
            int inEmergency = cursor.getInt(cursor.getColumnIndexOrThrow("IN_EMERGENCY"));
            int isActive = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ACTIVE"));
            int isSupervisor = cursor.getInt(cursor.getColumnIndexOrThrow("IS_SUPERVISOR"));
            int isCrew = cursor.getInt(cursor.getColumnIndexOrThrow("IS_CREW"));
            int isManager = cursor.getInt(cursor.getColumnIndexOrThrow("IS_MANAGER"));
            int isAdministrator =
                    cursor.getInt(cursor.getColumnIndexOrThrow("IS_ADMINISTATOR"));
            String latitude = cursor.getString(cursor.getColumnIndexOrThrow("LATITUDE"));
            String longitude = cursor.getString(cursor.getColumnIndexOrThrow("LONGITUDE"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
            String description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
            String phone = cursor.getString(cursor.getColumnIndexOrThrow("PHONE"));
            String shiftStartDt = cursor.getString(cursor.getColumnIndexOrThrow("SHIFT_START_DT"));
            String shiftEndDt = cursor.getString(cursor.getColumnIndexOrThrow("SHIFT_END_DT"));
            CrewStateEnum cse =
                    Crew.toEnum(cursor.getInt(cursor.getColumnIndexOrThrow("STATE")));
            String userID = cursor.getString(cursor.getColumnIndexOrThrow("USER_ID"));
            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_PATH"));
            int mapIcon = cursor.getInt(cursor.getColumnIndexOrThrow("MAP_ICON"));
            String comments = cursor.getString(cursor.getColumnIndexOrThrow("COMMENTS"));
            String regionNum = cursor.getString(cursor.getColumnIndexOrThrow("REGION_NUM"));
            String supervisorID =
                    cursor.getString(cursor.getColumnIndexOrThrow("SUPERVISOR_ID"));

            // Financial statistics
            String labourRate = cursor.getString(cursor.getColumnIndexOrThrow("LABOUR_RATE"));
            String creditBalance
                    = cursor.getString(cursor.getColumnIndexOrThrow("CREDIT_BALANCE"));
            int enableCredits =
                    cursor.getInt(cursor.getColumnIndexOrThrow("ENABLE_CREDITS"));
            int enableRanking =
                    cursor.getInt(cursor.getColumnIndexOrThrow("ENABLE_RANKING"));
            String averageRating =
                    cursor.getString(cursor.getColumnIndexOrThrow("AVERAGE_RATING"));

            String startDate = cursor.getString(cursor.getColumnIndexOrThrow("START_DATE"));

            int updateCount =
                    cursor.getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));


            // Vehicle stuff
            String plateNum = cursor.getString(cursor.getColumnIndexOrThrow("PLATE_NUM"));
            // PLATE_NUM through COLOUR come from the vehicle side of the query; getInt yields 0
            // when the column is null, so a crew without a vehicle reads back as even/odd 0 and no
            // permit.
            int plateEvenOdd = cursor.getInt(cursor.getColumnIndexOrThrow("PLATE_EVEN_ODD"));
            int hasCityPermit = cursor.getInt(cursor.getColumnIndexOrThrow("HAS_CITY_PERMIT"));
            String make = cursor.getString(cursor.getColumnIndexOrThrow("MAKE"));
            String model = cursor.getString(cursor.getColumnIndexOrThrow("MODEL"));
            String colour = cursor.getString(cursor.getColumnIndexOrThrow("COLOUR"));

            ////////////////////////////////////////////////////////////////////////////////////////
            ////////////////////////////////////////////////////////////////////////////////////////

            Crew crew = new Crew();


            // Financial stats
            if(averageRating != null) {
                // AVERAGE_RATING is stored as text and parsed here; only a null skips it.
                crew.setAverageRating(Double.valueOf(averageRating));
            }
            crew.setData(data);

            // Custom fields.
            CrewDataParser parser = new CrewDataParser();
            // The DATA column holds the custom field text; it is stored raw with setData and also
            // parsed into a name-to-field map with setCustomFields.
            HashMap<String, DataField> customMap = parser.parse(data);

            // An unparsable credit balance is logged and left unset, so the rest of the row is
            // still read.
            if(creditBalance != null) {
                try {
                    crew.setCreditBalance(Double.valueOf(creditBalance));
                } catch(NumberFormatException nfe){
                    LogF.e(TAG, "readCrewFromCursor: Invalid labour rate [" + creditBalance + "]");
                }
            }
            crew.setCustomFields(customMap);
            crew.setDescription(description);

            // Flags are stored as integers; any value above zero counts as true, so 1 and 2 both
            // give true and 0 or a null column gives false.
            if(enableCredits > 0){
                crew.setEnableCredits(true);
            } else {
                crew.setEnableCredits(false);
            }
            if(enableRanking > 0){
                crew.setEnableRanking(true);
            } else {
                crew.setEnableRanking(false);
            }

            // Vital statistics
            switch (gender) {
                // Stored codes 0, 1 and 2 map to NONE, MALE and FEMALE, and any other code falls
                // back to NONE. copyToContentValues writes the enum's ordinal, so
                // AllUserGenderEnum must keep that declaration order for values to round-trip.
                case 0:
                    crew.setGender(AllUserGenderEnum.NONE);
                    break;
                case 1:
                    crew.setGender(AllUserGenderEnum.MALE);
                    break;
                case 2:
                    crew.setGender(AllUserGenderEnum.FEMALE);
                    break;
                default:
                    crew.setGender(AllUserGenderEnum.NONE);
            }

            if(inEmergency > 0){
                crew.setInEmergency(true);
            } else{
                crew.setInEmergency(false);
            }
            if(isActive > 0){
                crew.setIsActive(true);
            } else{
                crew.setIsActive(false);
            }
            if(isSupervisor > 0){
                crew.setIsSupervisor(true);
            } else{
                crew.setIsSupervisor(false);
            }
            if(isCrew > 0){
                crew.setIsCrew(true);
            } else{
                crew.setIsCrew(false);
            }
            if(isManager > 0){
                crew.setIsManager(true);
            } else{
                crew.setIsManager(false);
            }
            if(isAdministrator > 0){
                crew.setIsAdministrator(true);
            } else{
                crew.setIsAdministrator(false);
            }

            crew.setLatitude(latitude);
            crew.setLongitude(longitude);
            crew.setName(name);
            crew.setPhone(phone);
            crew.setShiftStartDt(shiftStartDt);
            crew.setShiftEndDt(shiftEndDt);
            crew.setState(cse);
            crew.setUserID(userID);
            crew.setImagePath(imagePath);
            crew.setMapIcon(mapIcon);
            crew.setComments(comments);
            crew.setRegionNum(regionNum);
            crew.setStartDate(startDate);
            crew.setSupervisorID(supervisorID);
            // As with the credit balance, a bad labour rate is logged and the field left unset
            // instead of failing the whole read.
            if(labourRate != null) {
                try {
                    crew.setLabourRate(Double.valueOf(labourRate));
                } catch (NumberFormatException nfe){
                    LogF.e(TAG, "readCrewFromCursor: Invalid labour rate [" + labourRate + "]");
                }
            }
            crew.setUpdateCount(updateCount);

            // DATA_EDITOR falls through to DEFAULT, so both load the association lists; each list
            // costs one more provider query keyed by this row's user ID.
            switch(queryType){
                case DATA_EDITOR:
                case DEFAULT:
                    // Load associations
                    crew.setUserBusinesses(getAllUserBusinesses(context, userID));
                    crew.setUserSkills(getAllUserSkills(context, userID));
                    crew.setUserPrivileges(getAllUserPrivileges(context, userID));
                    break;

                // SUMMARY lands here, leaving the business, skill and privilege lists as the
                // Crew's defaults.
                default:
                    // Save space by not getting full information.
                    break;
            }

            // Vehicle comes as part of every query except SUMMARY query.
            if(queryType != QueryTypeEnum.SUMMARY) {

                // Vehicle stuff
                if (plateNum != null) {
                    // A vehicle is attached only when a plate number exists, so a row without a
                    // vehicle leaves getVehicle unset.
                    Vehicle vehicle = new Vehicle();
                    vehicle.setUserID(userID);
                    vehicle.setPlateNum(plateNum);
                    vehicle.setPlateEvenOdd(plateEvenOdd);
                    if (hasCityPermit > 0) {
                        vehicle.setHasCityPermit(true);
                    } else {
                        vehicle.setHasCityPermit(false);
                    }
                    vehicle.setMake(make);
                    vehicle.setModel(model);
                    vehicle.setColour(colour);
                    crew.setVehicle(vehicle);
                }
            }

            return crew;
        } catch (StaleDataException ex) {
            // The cursor's data became invalid during the read; the crew is skipped with a warning
            // and null is returned.
            LogF.w(TAG, "readCrewFromCursor: Cursor is stale!");
        } catch (IllegalArgumentException e) {
            LogF.e(TAG, "readCrewFromCursor: Column does not exist " + e.getMessage());
        }

        // Reached only through one of the two catch blocks; callers that collect rows may add this
        // null to their lists.
        return null;
    }


    /**
     * Reads the public crew projection, which flattens vehicle data into PLATE_NUM and VEHICLE_*
     * columns. It has no catch, so a missing column throws IllegalArgumentException out to the
     * caller; getPublicCrew catches it and returns null.
     */
    public static PublicCrew readPublicCrewFromCursor(Cursor c) {
        if (c == null) {
            LogF.e(TAG, "readPublicCrewFromCursor: Cursor is null!");
            return null;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        // Retrieve some columns and store them in variables.
        ////////////////////////////////////////////////////////////////////////////////////////////
        String averageRating =
                c.getString(c.getColumnIndexOrThrow("AVERAGE_RATING"));
        String name = c.getString(c.getColumnIndexOrThrow("NAME"));
        String description = c.getString(c.getColumnIndexOrThrow("DESCRIPTION"));
        String phone = c.getString(c.getColumnIndexOrThrow("PHONE"));
        String userID = c.getString(c.getColumnIndexOrThrow("USER_ID"));
        String imagePath = c.getString(c.getColumnIndexOrThrow("IMAGE_PATH"));
        String labourRate = c.getString(c.getColumnIndexOrThrow("LABOUR_RATE"));
        String latitude = c.getString(c.getColumnIndexOrThrow("LATITUDE"));
        String longitude = c.getString(c.getColumnIndexOrThrow("LONGITUDE"));
        int mapIcon = c.getInt(c.getColumnIndexOrThrow("MAP_ICON"));
        String plateNum = c.getString(c.getColumnIndexOrThrow("PLATE_NUM"));
        // TRAVEL_DISTANCE exists only in the public crew table and is read as an int, so a null
        // value becomes 0.
        int travelDistance =
                c.getInt(c.getColumnIndexOrThrow("TRAVEL_DISTANCE"));
        String vehicleMake =
                c.getString(c.getColumnIndexOrThrow("VEHICLE_MAKE"));
        String vehicleModel =
                c.getString(c.getColumnIndexOrThrow("VEHICLE_MODEL"));
        String vehicleColour =
                c.getString(c.getColumnIndexOrThrow("VEHICLE_COLOUR"));
        ////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////

        PublicCrew crew = new PublicCrew();
        // Financial stats
        if(averageRating != null) {
            crew.setAverageRating(Double.valueOf(averageRating));
        }
        if(labourRate != null) {
            try {
                crew.setLabourRate(Double.valueOf(labourRate));
            } catch (NumberFormatException nfe){
                LogF.e(TAG, "readPublicCrewFromCursor: Invalid labour rate [" + labourRate + "]");
            }
        }

        // Vital statistics
        crew.setName(name);
        crew.setDescription(description);
        crew.setPhone(phone);
        crew.setUserID(userID);
        crew.setImagePath(imagePath);
        crew.setLatitude(latitude);
        crew.setLongitude(longitude);
        crew.setMapIcon(mapIcon);
        crew.setTravelDistance(travelDistance);
        crew.setVehiclePlateNum(plateNum);
        crew.setVehicleMake(vehicleMake);
        crew.setVehicleModel(vehicleModel);
        crew.setVehicleColour(vehicleColour);

        return crew;
    }


    /** All users except 'texpress1', sorted by user ID, for the data editor. */
    public static ArrayList<Crew> getAllUsersForDataEditor(Context context) {
        // Loads every crew except one fixed user ID, sorted by USER_ID, with the DATA_EDITOR query
        // type so associations and vehicle are included.
        ArrayList<Crew> crews = new ArrayList<Crew>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserAllUri();
        Cursor cursor = null;

        // The selection and sort order name all_user.USER_ID with its table prefix to match the
        // qualified projection.
        final String selection = "all_user.USER_ID != 'texpress1'";
        final String sortOrder = "all_user.USER_ID";
        try {

            cursor = cr.query(uri, mCrewColumns, selection, null, sortOrder);
            while (cursor != null && cursor.moveToNext()) {
                // A row that fails to read is added as null; callers iterating this list must
                // allow for that.
                Crew crew = readCrewFromCursor(context, cursor, QueryTypeEnum.DATA_EDITOR);
                crews.add(crew);
            }

        } catch (Exception ex) {
            // Any exception stops the loop and is logged, and the crews read so far are still
            // returned.
            LogF.e(TAG, "getAllUsersForDataEditor: Caught exception: ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return crews;
    }

    /**
     * Loads crews (IS_CREW = 1) through the summary URI, yet reads each with the DEFAULT type, so
     * every crew costs three further association queries.
     */
    public static ArrayList<Crew> getCrewsForDispatch(Context context) {
        ArrayList<Crew> crews = new ArrayList<Crew>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserSummaryUri();
        Cursor cursor = null;

        final String selection = "IS_CREW = 1";

        try {

            cursor = cr.query(uri, mCrewColumns, selection, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // On an exception the partial list is returned after the cursor is closed.
                Crew crew = readCrewFromCursor(context, cursor);
                crews.add(crew);
            }

        } catch (Exception ex) {
            LogF.e(TAG, "getCrewsForDispatch: Caught exception: ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return crews;
    }

    /* Get all crews that supervisor is responsible for including supervisor.
    */
    public static ArrayList<Crew> getSupervisorCrewsForDispatch(Context context, String supervisorId) {
        // Returns the supervisor's own row plus every crew whose SUPERVISOR_ID matches, bound
        // safely through two selection arguments.
        ArrayList<Crew> crews = new ArrayList<Crew>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserSummaryUri();
        Cursor cursor = null;

        // Both placeholders take supervisorId, so for "S1" the condition is (IS_CREW = 1 AND
        // SUPERVISOR_ID = 'S1') OR all_user.USER_ID = 'S1'.
        final String selection = "(IS_CREW = 1 AND SUPERVISOR_ID = ? ) OR all_user.USER_ID = ?";
        final String[] selectionArgs = {supervisorId, supervisorId};

        try {

            cursor = cr.query(uri, mCrewColumns, selection, selectionArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                Crew crew = readCrewFromCursor(context, cursor);
                crews.add(crew);
            }

        } catch (Exception ex) {
            LogF.e(TAG, "getAllUsersForDataEditor: Caught exception: ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return crews;
    }

    /** All supervisors. */
    public static ArrayList<Crew> getSupervisorsForDispatch(Context context) {
        // Loads every row with IS_SUPERVISOR = 1, whatever its business, with full associations
        // per row.
        ArrayList<Crew> crews = new ArrayList<Crew>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserSummaryUri();
        Cursor cursor = null;

        final String selection = "IS_SUPERVISOR = 1";

        try {

            cursor = cr.query(uri, mCrewColumns, selection, null, null);
            while (cursor != null && cursor.moveToNext()) {
                Crew crew = readCrewFromCursor(context, cursor);
                crews.add(crew);
            }

        } catch (Exception ex) {
            LogF.e(TAG, "getAllUsersForDataEditor: Caught exception: ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return crews;
    }


    /** Return crew record from database. */
    public static Crew getCrew(final Context context, final String userID) {

        // A null user ID returns null at once, without a query.
        if(userID == null){
            return null;
        }
        Crew crew = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserUri(userID);
        Cursor c = null;
        try {
            // Uses the shared projection, so the row carries the vehicle columns
            // readCrewFromCursor expects.
            c = cr.query(uri, mCrewColumns, null, null,  null);

            // Only the first row is read, and a missing row is only logged; the caller sees null
            // either way.
            if(c != null && c.moveToFirst()){
                crew = readCrewFromCursor(context, c);
            } else{
                LogF.w(TAG, "getCrew: No crew by user id [" + userID + "]");
            }

        } catch (Exception e) {
            LogF.e(TAG, "getCrew: Caught exception: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return crew;
    }

    /** Return true if a crew with this user ID exists in database. */
    public static boolean hasCrew(final Context context, final String userID) {

        // Returns true when the per-user URI yields at least one row; unlike getCrew it lets query
        // exceptions pass to the caller.
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserUri(userID);
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, null);
            if(c != null && c.moveToFirst()){
                // Returning from inside try still runs the finally block, so the cursor is closed
                // on both the true and false paths.
                return true;
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }



    /** Return public crew from database. */
    public static PublicCrew getPublicCrew(Context context, String userID) {

        // Returns null when no row exists or when the read throws, for example because a column is
        // missing.
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getPublicCrewUri(userID);
        PublicCrew crew = null;
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, null);

            if(c != null && c.moveToFirst()){
                crew = readPublicCrewFromCursor(c);
            } else{
                LogF.w(TAG, "getPublicCrew: No crew by user id [" + userID + "]");
            }
        } catch (Exception e) {
            LogF.e(TAG, "getPublicCrew: Caught exception: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return crew;
    }

    /**
     * The public crew counterpart of hasCrew; upsert(Context, PublicCrew) uses it to choose
     * between update and insert.
     */
    public static boolean hasPublicCrew(Context context, String userID) {

        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getPublicCrewUri(userID);
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, null);
            if(c != null && c.moveToFirst()){
                return true;
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Returns the business names joined to this user, one per join row, in provider order.
     */
    public static List<String> getAllUserBusinesses(Context context, String userID) {
        List<String> businesses = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserBusinessUri(userID);
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, null);

            while(c.moveToNext()) {
                String businessName = c.getString(c.getColumnIndexOrThrow("business_name"));
                businesses.add(businessName);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return businesses;
    }

    /**
     * Returns the skill names joined to this user; a null cursor gives an empty list.
     */
    public static List<String> getAllUserSkills(Context context, String userID) {
        List<String> skills = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserSkillUri(userID);
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, null);

            while(c != null && c.moveToNext()) {
                String skillName = c.getString(c.getColumnIndexOrThrow("skill_name"));
                skills.add(skillName);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return skills;
    }

    /**
     * Returns the privilege names joined to this user; a null cursor gives an empty list.
     */
    public static List<String> getAllUserPrivileges(Context context, String userID) {
        List<String> privileges = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserPrivilegeUri(userID);
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, null);

            while(c != null && c.moveToNext()) {
                String privName = c.getString(c.getColumnIndexOrThrow("privilege_name"));
                privileges.add(privName);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return privileges;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // INSERT A SET OF COLUMNS INTO THE DATABASE
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static ContentValues copyToContentValues(Vehicle vehicle){

        // Column names match those readCrewFromCursor reads, and USER_ID is the key that links the
        // vehicle to its crew.
        ContentValues cv = new ContentValues();

        cv.put("PLATE_NUM", vehicle.getPlateNum());
        cv.put("PLATE_EVEN_ODD", vehicle.getPlateEvenOdd());
        cv.put("HAS_CITY_PERMIT", vehicle.getHasCityPermit());
        cv.put("USER_ID", vehicle.getUserID());
        cv.put("MAKE", vehicle.getMake());
        cv.put("MODEL", vehicle.getModel());
        cv.put("COLOUR", vehicle.getColour());

        return cv;
    }

    /* Helper to insert into the local database. */
    private static ContentValues copyToContentValues(Crew crew){

        // Flattens a Crew into all_user columns only; the vehicle and the association lists are
        // written separately by insert and update.
        ContentValues cv = new ContentValues();
        cv.put("AVERAGE_RATING", crew.getAverageRating());
        cv.put("CREDIT_BALANCE", crew.getCreditBalance());
        if(crew.getEnableCredits()){
            cv.put("ENABLE_CREDITS", 1);
        } else {
            cv.put("ENABLE_CREDITS", 0);
        }
        if(crew.getEnableRanking()){
            cv.put("ENABLE_RANKING", 1);
        } else {
            cv.put("ENABLE_RANKING", 0);
        }
        cv.put("NAME", crew.getName());
        cv.put("DESCRIPTION", crew.getDescription());
        cv.put("USER_ID", crew.getUserID());
        // When the gender is null the GENDER key is left out, so an insert takes the column
        // default and an update keeps the stored value.
        if(crew.getGender() != null) {
            cv.put("GENDER", crew.getGender().ordinal());
        }
        cv.put("LATITUDE", crew.getLatitude());
        cv.put("LONGITUDE", crew.getLongitude());
        cv.put("PHONE", crew.getPhone());
        cv.put("IN_EMERGENCY", crew.getInEmergency());
        cv.put("IS_ACTIVE", crew.getIsActive());
        cv.put("IS_SUPERVISOR", crew.getIsSupervisor());
        cv.put("IS_CREW", crew.getIsCrew());
        cv.put("IS_MANAGER", crew.getIsManager());
        cv.put("IS_ADMINISTATOR", crew.getIsAdministrator());
        // IS_SIGNED_IN is written and listed in mCrewColumns, but readCrewFromCursor never sets it
        // on the Crew it builds.
        cv.put("IS_SIGNED_IN", crew.getIsSignedIn());
        cv.put("LABOUR_RATE", crew.getLabourRate());
        cv.put("MAP_ICON", crew.getMapIcon());
        cv.put("STATE", crew.getState());
        cv.put("USER_ID", crew.getUserID());
        cv.put("DATA", crew.getData());
        cv.put("SHIFT_START_DT", crew.getShiftStartDt());
        cv.put("SHIFT_END_DT", crew.getShiftEndDt());
        cv.put("IMAGE_PATH", crew.getImagePath());
        cv.put("COMMENTS", crew.getComments());
        cv.put("REGION_NUM", crew.getRegionNum());
        cv.put("SUPERVISOR_ID", crew.getSupervisorID());
        cv.put("START_DATE", crew.getStartDate());
        cv.put("UPDATE_COUNT", crew.getUpdateCount());

        return cv;
    }

    private static ContentValues copyToContentValues(PublicCrew crew){
        // Column names match readPublicCrewFromCursor, with vehicle fields stored flat as
        // PLATE_NUM and VEHICLE_* in the public crew table.
        ContentValues cv = new ContentValues();
        // Public crew does not contains all fields in user object.
        cv.put("AVERAGE_RATING", crew.getAverageRating());
        cv.put("NAME", crew.getName());
        cv.put("DESCRIPTION", crew.getDescription());
        cv.put("IMAGE_PATH", crew.getImagePath());
        cv.put("USER_ID", crew.getUserID());
        cv.put("PHONE", crew.getPhone());
        cv.put("LABOUR_RATE", crew.getLabourRate());
        cv.put("LATITUDE", crew.getLatitude());
        cv.put("LONGITUDE", crew.getLongitude());
        cv.put("MAP_ICON", crew.getMapIcon());
        cv.put("TRAVEL_DISTANCE", crew.getTravelDistance());
        cv.put("PLATE_NUM", crew.getVehiclePlateNum());
        cv.put("VEHICLE_MAKE", crew.getVehicleMake());
        cv.put("VEHICLE_MODEL", crew.getVehicleModel());
        cv.put("VEHICLE_COLOUR", crew.getVehicleColour());
        return cv;
    }

    /**
     * One join table row linking a user to a business name.
     */
    private static ContentValues copyToUserBusinessJoinTableContentValues(String userId,
                                                                          String businessName) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("business_name", businessName);
        return cv;
    }

    /**  Insert multiple businesses for a single user. */
    private static void insertAllUserBusiness(Context context, String userId,
                                              List<String> businesses) {

        // A null list inserts nothing; an empty list loops zero times.
        if(businesses != null) {
            ContentResolver cr = context.getContentResolver();
            for (String business : businesses) {
                ContentValues cv = copyToUserBusinessJoinTableContentValues(userId, business);
                Uri uri = AppDBProvider.getAllUserBusinessUri();
                // Each business is a separate insert; a failure is logged and the loop goes on, so
                // some rows may be written while others are not.
                Uri ret = cr.insert(uri, cv);
                if (ret == null) {
                    LogF.e(TAG, "Failed to insert into all_user_business table");
                }
            }
        }
    }

    private static ContentValues copyToUserSkillJoinTableContentValues(String userId,
                                                                       String skillName) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("skill_name", skillName);
        return cv;
    }

    /**  Insert multiple skills for a single user. */
    private static void insertAllUserSkill(Context context, String userId,
                                               List<String> skillNames) {

        if(skillNames != null) {
            ContentResolver cr = context.getContentResolver();
            for (String skillName : skillNames) {
                // One join row per skill name; duplicate names in the list produce duplicate
                // insert attempts.
                ContentValues cv = copyToUserSkillJoinTableContentValues(userId, skillName);
                Uri uri = AppDBProvider.getAllUserSkillUri();
                Uri ret = cr.insert(uri, cv);
                if (ret == null) {
                    LogF.e(TAG, "Failed to insert into all_user_skill table");
                }
            }
        }
    }

    private static ContentValues copyToUserPrivilegeJoinTableContentValues(String userId,
                                                                           String privName) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("privilege_name", privName);
        return cv;
    }

    /**  Insert multiple privileges for a single user. */
    private static void insertAllUserPrivilege(Context context, String userId,
                                           List<String> privileges) {

        if(privileges != null) {
            ContentResolver cr = context.getContentResolver();
            for (String privName : privileges) {
                // One join row per privilege name, inserted one by one like the business and skill
                // rows.
                ContentValues cv = copyToUserPrivilegeJoinTableContentValues(userId, privName);
                Uri uri = AppDBProvider.getAllUserPrivilegeUri();
                Uri ret = cr.insert(uri, cv);
                if (ret == null) {
                    LogF.e(TAG, "Failed to insert into all_user_privilege table");
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // INSERT A ROW INTO THE DATABASE
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Returns reference to the newly created entry in the database. */
    public static Uri insertVehicle(Context context, Vehicle vehicle){
        // A null vehicle returns null without touching the database; insert and update rely on
        // this when a crew has no vehicle.
        if(vehicle == null){
            return null;
        }
        ContentValues cv = copyToContentValues(vehicle);
        ContentResolver cr = context.getContentResolver();
        Uri retVal = cr.insert(AppDBProvider.getVehicleUri(), cv);
        if(retVal == null){
            LogF.e(TAG, "Failed to insert vehicle");
        }
        return retVal;
    }

    /* Returns reference to the newly created entry in the local database. */
    public static synchronized Uri insert(Context context, Crew crew){
        // Writes the all_user row first, then the dependent rows; the steps are separate provider
        // calls, so one failing does not stop the others.
        ContentValues cv = copyToContentValues(crew);
        ContentResolver cr = context.getContentResolver();
        // One insert for all user, then the vehicle and one for each business, skill and
        // privilege of the user.
        Uri retVal = cr.insert(AppDBProvider.getAllUserUri(), cv);
        // A failed main insert is only logged; the vehicle and join rows below are still inserted,
        // and the caller receives null.
        if(retVal == null){
            LogF.e(TAG, "Failed to insert crew");
        }

        // Now insert the vehicle object if it exists.
        insertVehicle(context, crew.getVehicle());

        // The association lists are keyed by the crew's user ID, so they match the all_user row
        // written above.
        insertAllUserBusiness(context, crew.getUserID(), crew.getUserBusinesses());
        insertAllUserSkill(context, crew.getUserID(), crew.getUserSkills());
        insertAllUserPrivilege(context, crew.getUserID(), crew.getUserPrivileges());
        return retVal;
    }

    /**
     * Inserts each crew in turn; the class lock is re-entrant, so calling the synchronized single
     * insert from here does not block. A null list does nothing.
     */
    public static synchronized void insert(Context context, List<Crew> crews){
        if(crews != null) {
            for (Crew crew : crews) {
                insert(context, crew);
            }
        }
    }

    /* Returns reference to the newly created entry in the local database. */
    public static synchronized Uri insert(Context context, PublicCrew crew){
        // Inserts only the public crew row; public crews have no separate vehicle or join tables.
        ContentValues cv = copyToContentValues(crew);
        ContentResolver cr = context.getContentResolver();
        Uri retVal = cr.insert(AppDBProvider.getPublicCrewUri(), cv);
        if(retVal == null){
            LogF.e(TAG, "Failed to insert public crew");
        }
        return retVal;
    }

    /**
     * Updates the vehicle row selected by its owner's user ID; the return value is the number of
     * rows changed, 0 for a null vehicle or no match.
     */
    public static synchronized int updateVehicle(Context context, Vehicle vehicle){
        if(vehicle == null){
            return 0;
        }
        int retVal = 0;
        ContentValues cv = copyToContentValues(vehicle);
        ContentResolver cr = context.getContentResolver();
        // Modify record by user id foreign key.
        Uri uri = AppDBProvider.getVehicleUri(vehicle.getUserID());
        // A result of 0 is logged as a warning and returned; no insert is attempted.
        retVal = cr.update(uri, cv, null, null);
        // Should always have a row
        if(retVal == 0) {
            LogF.w(TAG, "Nothing was updated!");
        }
        return retVal;
    }

    /**
     * Update a crew and replace its vehicle, businesses, skills and privileges.
     * @param context   Context
     * @param crew  Crew entity
     * @return  Number of all user rows updated.
     */
    public static synchronized int update(Context context, Crew crew){
        // The all_user row is updated in place; a result of 0 means no row matched the user ID and
        // is only logged, but the dependent rows below are still rewritten.
        int retVal = 0;
        ContentValues cv = copyToContentValues(crew);
        ContentResolver cr = context.getContentResolver();
        // Modify record by user id.
        Uri uri = AppDBProvider.getAllUserUri(crew.getUserID());
        retVal = cr.update(uri, cv, null, null);
        // Should always have a row
        if(retVal == 0) {
            LogF.w(TAG, "Nothing was updated!");
        }


        // Fix up vehicle object. Delete old vehicle associated with crew and insert new
        // vehicle record. Do not do simple update.
        deleteVehicle(context, crew.getUserID());
        // Deleting before inserting makes the stored vehicle mirror the crew exactly, so a crew
        // whose vehicle is now null ends with no vehicle row at all.
        insertVehicle(context, crew.getVehicle());

        // Each association table is cleared for this user and refilled from the crew's list, so
        // names dropped from the list are removed; a null list leaves the table empty for this
        // user.
        deleteAllUserBusiness(context, crew.getUserID());
        insertAllUserBusiness(context, crew.getUserID(), crew.getUserBusinesses());

        deleteAllUserSkill(context, crew.getUserID());
        insertAllUserSkill(context, crew.getUserID(), crew.getUserSkills());

        deleteAllUserPrivilege(context, crew.getUserID());
        insertAllUserPrivilege(context, crew.getUserID(), crew.getUserPrivileges());

        // Counts only all_user rows; the vehicle and join table changes are not reflected in the
        // result.
        return retVal;

    }

    /**
     * Chooses update or insert from whether a row exists; holding the class lock keeps other
     * synchronized writes here from running between the check and the write.
     */
    public static synchronized void upsert(Context context, Crew crew){
        if(crew == null) {
            LogF.e(TAG, "Crew is null! Cannot upsert.");
            return;
        }
        // hasCrew can throw on a query failure, and that exception passes out of upsert.
        if(hasCrew(context, crew.getUserID())){
            update(context, crew);
        } else{
            insert(context, crew);
        }
    }




    ///////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC CREW
    ///////////////////////////////////////////////////////////////////////////////////////

    public static synchronized int update(Context context, PublicCrew crew){
        // Updates only the public crew row; a result of 0 means no row matched and is logged, not
        // inserted.
        int retVal = 0;
        ContentValues cv = copyToContentValues(crew);
        ContentResolver cr = context.getContentResolver();
        // Modify record by user id.
        Uri uri = AppDBProvider.getPublicCrewUri(crew.getUserID());
        retVal = cr.update(uri, cv, null, null);
        // Should always have a row
        if(retVal == 0) {
            LogF.w(TAG, "Nothing was updated!");
        }
        return retVal;
    }

    /**
     * A null crew is logged and ignored; otherwise the existence check picks update or insert.
     */
    public static synchronized void upsert(Context context, PublicCrew crew){
        if(crew == null){
            LogF.e(TAG, "Public crew is null! Cannot upsert.");
            return;
        }
        if(hasPublicCrew(context, crew.getUserID())){
            update(context, crew);
        } else{
            insert(context, crew);
        }
    }




    ///////////////////////////////////////////////////////////////////////////////////////
    // INSERT OR UPDATE A LIST OF ROWS IN THE DATABASE (EXPENSIVE)
    ///////////////////////////////////////////////////////////////////////////////////////

    public static synchronized void upsert(Context context, List<Crew> crews){
        // A null list returns at once; an empty list opens and commits an empty transaction.
        if(crews == null) {
            return;
        }
        // If the writable database is not available yet, nothing is written and only an error is
        // logged.
        SQLiteDatabase db = AppDBProvider.getWritableDatabase();
        if(db == null) {
            LogF.e(TAG, "Database is not created yet!");
        } else {
            // The whole loop runs inside one transaction on the provider's writable database.
            db.beginTransaction();
            try {
                for (Crew crew : crews) {
                    // Update existing crews, insert new ones.
                    if(hasCrew(context, crew.getUserID())) {
                        // The same update or insert choice as the single-crew upsert, made per
                        // crew inside the transaction.
                        update(context, crew);
                    } else {
                        insert(context, crew);
                    }
                }
                // Reached only if every crew was processed without throwing; an exception skips
                // this mark, and endTransaction then rolls the transaction back.
                db.setTransactionSuccessful();
            } finally {
                // Always runs, so the transaction is committed or rolled back even when the loop
                // throws.
                db.endTransaction();
            }
        }
    }



    ///////////////////////////////////////////////////////////////////////////////////////
    // DELETE ROWS
    ///////////////////////////////////////////////////////////////////////////////////////


    public static synchronized int deleteVehicle(Context context, String userId){
        // Returns the number of vehicle rows removed for this user, 0 when none existed.
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getVehicleUri(userId);
        return cr.delete(uri, null, null);
    }

    public static synchronized int deleteAllUserBusiness(Context context, String userId){
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserBusinessUri(userId);
        return cr.delete(uri, null, null);
    }

    public static synchronized int deleteAllUserSkill(Context context, String userId){
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserSkillUri(userId);
        return cr.delete(uri, null, null);
    }

    public static synchronized int deleteAllUserPrivilege(Context context, String userId){
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserPrivilegeUri(userId);
        return cr.delete(uri, null, null);
    }

    /**
     * Deletes the all_user row and then every dependent row for the user, even when no all_user
     * row matched; the result counts only all_user rows.
     */
    public static synchronized int delete(Context context, String userId){
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserUri(userId);
        int nRows = cr.delete(uri, null, null);
        // The dependent deletes run one after another outside any transaction, so a failure part
        // way leaves the earlier deletes in place.
        deleteVehicle(context, userId);
        deleteAllUserBusiness(context, userId);
        deleteAllUserSkill(context, userId);
        deleteAllUserPrivilege(context, userId);
        return nRows;
    }

    /**
     * A result of 0 is logged at debug level only, since a missing row is not treated as an error.
     */
    public static synchronized int deletePublicCrew(Context context, String userId){
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getPublicCrewUri(userId);
        int nRows = cr.delete(uri, null, null);
        if(nRows == 0) {
            LogF.d(TAG, "Failed to delete crew user id [" + userId + "]");
        }
        return nRows;
    }

    /* Delete old crews that are not in the new crew list. */
    public static synchronized void deleteOld(Context context, List<String> validCrewUserIds){
        // A null list means "no information" and deletes nothing, while an empty non-null list
        // deletes every crew.
        if(validCrewUserIds == null){
            return;
        }
        // Reads every local user ID; for local ["a", "b", "c"] and valid ["a", "c"], only "b" and
        // its vehicle and join rows are deleted.
        List<String> oldCrewIds = getCrewsUserID(context);
        for(String oldCrewId : oldCrewIds){
            // List.contains scans the whole list, so the cost grows with local rows times valid
            // IDs.
            if(!validCrewUserIds.contains(oldCrewId)){
                delete(context, oldCrewId);
            }
        }
    }




    ///////////////////////////////////////////////////////////////////////////////////////
    // DELETE ALL ROWS
    ///////////////////////////////////////////////////////////////////////////////////////

    /* Returns the number of users deleted. */
    public static synchronized int deleteAll(Context context){
        // Clears all_user, vehicles and the three join tables in turn, each as its own provider
        // delete with no transaction.
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getAllUserAllUri();
        int nRows = cr.delete(uri, null, null);
        if(nRows > 0) {
            LogF.d(TAG, "Deleted all users (" + nRows + ")");
        }
        // Only the all_user count is kept and returned; the later counts are logged and then
        // discarded.
        int retVal = nRows;
        uri = AppDBProvider.getVehiclesUri();
        nRows = cr.delete(uri, null, null);
        if(nRows > 0) {
            LogF.d(TAG, "Deleted all vehicles (" + nRows + ")");
        }
        uri = AppDBProvider.getAllUserBusinessesUri();
        nRows = cr.delete(uri, null, null);
        if(nRows > 0) {
            LogF.d(TAG, "Deleted all users businesses (" + nRows + ")");
        }
        uri = AppDBProvider.getAllUserSkillsUri();
        nRows = cr.delete(uri, null, null);
        if(nRows > 0) {
            LogF.d(TAG, "Deleted all users skills (" + nRows + ")");
        }
        uri = AppDBProvider.getAllUserPrivilegesUri();
        nRows = cr.delete(uri, null, null);
        if(nRows > 0) {
            LogF.d(TAG, "Deleted all users privileges (" + nRows + ")");
        }

        return retVal;
    }

    /**
     * In any other app type it returns 0 at once, and no query is made.
     */
    public static synchronized int deleteAllPublicCrews(Context context){
        /* Public crews are only kept in TS and DTA apps. */
        if(BaseApp.getAppTypeEnum() != AppTypeEnum.TS
                && BaseApp.getAppTypeEnum() != AppTypeEnum.DTA){
            return 0;
        }
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getPublicCrewUri();
        int nRows = cr.delete(uri, null, null);
        if(nRows > 0) {
            LogF.d(TAG, "Deleted all public crews (" + nRows + ")");
        }
        return nRows;
    }

}
