/*
 * Stores, reads and displays feedback records through the app's content provider, mapping each
 * row's columns to a Feedback object and back. Reads query the provider URIs from AppDBProvider,
 * convert rows with readFeedbackFromCursor and always close the cursor in a finally block. Writes
 * turn a Feedback into ContentValues using the same column names the reader uses, so a new column
 * must be added to both mappings. The write methods are static synchronized, so they serialize on
 * the class, and the list upsert and deleteOld wrap their loops in a transaction on the database
 * that AppDBProvider exposes. A separate builder inflates a star-and-metrics view for one feedback
 * and uses a ConfigFeedback to choose which metric rows to show.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigFeedback;
import com.velrerix.wfm.common.config.ConfigMetric;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.Feedback;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers, and its one field is the log tag, so callers need no instance.
 */
public class FeedbackLifecycle {
    private static final String TAG = "FeedbackLifecycle";

    /**
     * Collects the feedback_num value of every row under the feedbacks URI, in the provider's
     * default order since no sort is given. It returns an empty list when the query yields no
     * cursor or no rows. deleteOld uses this as the full set of stored numbers.
     */
    public static List<String> getFeedbackNumbers(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getFeedbacksUri();
        List<String> list = new ArrayList<String>();

        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor cursor = null;
        try {
            cursor = cr.query(uri, columns, selection, selectionArgs, sortOrder);
            // The null check covers a provider that returns no cursor; the loop then ends at once
            // and the empty list is returned.
            while ((cursor != null) && cursor.moveToNext()) {
                // Looked up on each row; a missing column throws IllegalArgumentException, which
                // still passes through the finally block, so the cursor is closed.
                int columnIndex = cursor.getColumnIndexOrThrow("feedback_num");
                String feedbackNum = cursor.getString(columnIndex);
                list.add(feedbackNum);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    // ***************************************************************
    // getters for single feedback
    // ***************************************************************

    public static Feedback readFeedbackFromCursor(Cursor cursor) {
        // Maps the row the cursor currently points at into a new Feedback. The caller must
        // position the cursor first and keeps ownership of it, because this method neither moves
        // nor closes it. Returns null and logs an error for a null cursor.
        if (cursor == null) {
            LogF.e(TAG, "readFeedbackFromCursor: Cursor is null!");
            return null;
        }

        int columnIndex;

        // Every column is required: getColumnIndexOrThrow throws IllegalArgumentException if the
        // projection lacks any of them, so the queries that feed this method pass a null
        // projection to get all columns. The names must match those written by
        // copyToContentValues.
        columnIndex = cursor.getColumnIndexOrThrow("activity_num");
        String activityNum = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("attachments_data");
        String attachmentsData = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("created");
        String created = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("feedback_num");
        String feedbackNum = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("message");
        String message = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("order_num");
        String orderNum = cursor.getString(columnIndex);

        // rating and the eight metric columns are read as ints; all other fields are read as
        // strings.
        columnIndex = cursor.getColumnIndexOrThrow("rating");
        int rating = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("recipient_ids");
        String recipientIDs = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("reply_to");
        String replyTo = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("user_id");
        String userID = cursor.getString(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("metric1");
        int metric1 = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("metric2");
        int metric2 = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("metric3");
        int metric3 = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("metric4");
        int metric4 = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("metric5");
        int metric5 = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("metric6");
        int metric6 = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("metric7");
        int metric7 = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndexOrThrow("metric8");
        int metric8 = cursor.getInt(columnIndex);

        Feedback feedback = new Feedback();

        feedback.setActivityNum(activityNum);
        feedback.setAttachmentsData(attachmentsData);
        feedback.setCreated(created);
        feedback.setFeedbackNum(feedbackNum);
        feedback.setMessage(message);
        feedback.setMetric1(metric1);
        feedback.setMetric2(metric2);
        feedback.setMetric3(metric3);
        feedback.setMetric4(metric4);
        feedback.setMetric5(metric5);
        feedback.setMetric6(metric6);
        feedback.setMetric7(metric7);
        feedback.setMetric8(metric8);
        feedback.setOrderNum(orderNum);
        feedback.setRating(rating);
        feedback.setRecipientIDs(recipientIDs);
        feedback.setReplyTo(replyTo);
        feedback.setUserID(userID);

        return feedback;
    }

    /**
     * Returns every stored feedback in the provider's default order, one object per row, or an
     * empty list when there are no rows or no cursor comes back.
     */
    public static List<Feedback> getFeedbacks(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getFeedbacksUri();
        List<Feedback> list = new ArrayList<Feedback>();

        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor cursor = null;
        try {
            cursor = cr.query(uri, columns, selection, selectionArgs, sortOrder);
            while ((cursor != null) && cursor.moveToNext()) {
                // Each call reads the row the loop has just moved to.
                Feedback feedback = readFeedbackFromCursor(cursor);
                list.add(feedback);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * True when at least one row for the activity has a rating above zero, so a row with rating 0
     * counts as feedback without a submitted rating. moveToFirst serves only as an existence test;
     * the row's contents are never read.
     */
    public static boolean hasSubmittedActivityRating(Context context, String activityNum) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getFeedbacksUri();

        String[] columns = null;
        // activityNum is bound through selectionArgs rather than concatenated into the SQL text.
        String selection = "activity_num = ? AND rating > 0";
        String[] selectionArgs = new String[] {activityNum};
        String sortOrder = null;

        Cursor cursor = null;
        try {
            cursor = cr.query(uri, columns, selection, selectionArgs, sortOrder);
            if ((cursor != null) && cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Like hasSubmittedActivityRating but without the rating filter: any row for the activity,
     * rated or not, makes it true.
     */
    public static boolean hasActivityFeedback(Context context, String activityNum) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getFeedbacksUri();

        String[] columns = null;
        String selection = "activity_num = ?";
        String[] selectionArgs = new String[] {activityNum};
        String sortOrder = null;

        Cursor cursor = null;
        try {
            cursor = cr.query(uri, columns, selection, selectionArgs, sortOrder);
            if ((cursor != null) && cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first row for the activity with a rating above zero, or null when none exists.
     * With no sort order, which row comes first among several matches is left to the provider.
     */
    public static Feedback getActivityRating(Context context, String activityNum) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getFeedbacksUri();

        String[] columns = null;
        String selection = "activity_num = ? AND rating > 0";
        String[] selectionArgs = new String[] {activityNum};
        String sortOrder = null;

        Feedback feedback = null;
        Cursor cursor = null;
        try {
            // Uses the same filter as hasSubmittedActivityRating, so the two agree on whether a
            // rating exists.
            cursor = cr.query(uri, columns, selection, selectionArgs, sortOrder);
            if ((cursor != null) && cursor.moveToFirst()) {
                feedback = readFeedbackFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return feedback;
    }

    /**
     * Looks up one feedback through the per-number URI instead of a selection and returns null
     * when no row matches. If the URI yields more than one row, only the first is read.
     */
    public static Feedback getFeedback(Context context, String feedbackNum) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getFeedbackUri(feedbackNum);

        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Feedback feedback = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, columns, selection, selectionArgs, sortOrder);
            if ((cursor != null) && cursor.moveToFirst()) {
                feedback = readFeedbackFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return feedback;
    }

    /**
     * Existence check on the same per-number URI as getFeedback; upsert relies on it to choose
     * between update and insert.
     */
    public static boolean hasFeedback(Context context, String feedbackNum) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getFeedbackUri(feedbackNum);

        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor cursor = null;
        try {
            cursor = cr.query(uri, columns, selection, selectionArgs, sortOrder);
            if ((cursor != null) && cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ***************************************************************
    // builder functions for the feedback rating view
    // ***************************************************************

    public static View buildFeedbackRatingViewByRegionNum(Context context, ViewGroup parentViewGroup,
                                                          Feedback feedback, String regionNumber) {
        // Resolves the feedback configuration for a region, then defers to
        // buildFeedbackRatingView, which hides the metric rows if the configuration is null.
        ConfigFeedback configFeedback = BaseApp.getConfigManager().getConfigFeedbackByRegionNum(context,
                regionNumber);
        return buildFeedbackRatingView(context, parentViewGroup, feedback, configFeedback);
    }

    public static View buildFeedbackRatingViewByBusinessNum(Context context, ViewGroup parentViewGroup,
                                                            Feedback feedback, String businessNum) {
        // Same as the region variant, except the configuration is resolved by business number.
        ConfigFeedback configFeedback = BaseApp.getConfigManager().getConfigFeedbackByBusinessNum(context,
                businessNum);
        return buildFeedbackRatingView(context, parentViewGroup, feedback, configFeedback);
    }

    /**
     * Inflates feedback_rating_metrics without attaching it to parentViewGroup, which only
     * supplies layout parameters. It fills in the stars, message and metric rows from the feedback
     * and returns the view for the caller to add. feedback must not be null, since its getters are
     * called directly.
     */
    public static View buildFeedbackRatingView(Context context, ViewGroup parentViewGroup, Feedback feedback,
                                               ConfigFeedback configFeedback) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.feedback_rating_metrics, parentViewGroup, false);
        ImageView star1 = (ImageView) view.findViewById(R.id.vFeedbackRatingItem_star1);
        ImageView star2 = (ImageView) view.findViewById(R.id.vFeedbackRatingItem_star2);
        ImageView star3 = (ImageView) view.findViewById(R.id.vFeedbackRatingItem_star3);
        ImageView star4 = (ImageView) view.findViewById(R.id.vFeedbackRatingItem_star4);
        ImageView star5 = (ImageView) view.findViewById(R.id.vFeedbackRatingItem_star5);

        // Lights the first stars up to the rating: for rating 3, stars 1 to 3 get the yellow image
        // and stars 4 and 5 keep the image the layout gives them. Ratings outside 1 to 5, such as
        // 0, match no case and leave all five stars as inflated.
        int rating = feedback.getRating();
        switch (rating) {
            case 1:
                star1.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                break;
            case 2:
                star1.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                star2.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                break;
            case 3:
                star1.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                star2.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                star3.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                break;
            case 4:
                star1.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                star2.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                star3.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                star4.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                break;
            case 5:
                star1.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                star2.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                star3.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                star4.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                star5.setImageResource(R.drawable.ic_action_star_10_yellow_light);
                break;
        }

        // The message is set before the rating check, so it appears whether or not the metrics
        // block is shown.
        TextView messageTV = (TextView) view.findViewById(R.id.vFeedbackRatingItem_Message);
        messageTV.setText(feedback.getMessage());

        LinearLayout metricsLayout = (LinearLayout) view.findViewById(R.id.vFeedbackMetricsLayout);

        // Metric rows are shown only below a full rating: a rating of 5 or higher hides the whole
        // metrics block, while anything lower, including 0, goes on to fill it.
        if (feedback.getRating() >= 5) {
            metricsLayout.setVisibility(View.GONE);
        } else {
            RelativeLayout metric1Layout = (RelativeLayout) view.findViewById(R.id.vFeedbackMetric1Layout);
            RelativeLayout metric2Layout = (RelativeLayout) view.findViewById(R.id.vFeedbackMetric2Layout);
            RelativeLayout metric3Layout = (RelativeLayout) view.findViewById(R.id.vFeedbackMetric3Layout);
            RelativeLayout metric4Layout = (RelativeLayout) view.findViewById(R.id.vFeedbackMetric4Layout);
            RelativeLayout metric5Layout = (RelativeLayout) view.findViewById(R.id.vFeedbackMetric5Layout);
            RelativeLayout metric6Layout = (RelativeLayout) view.findViewById(R.id.vFeedbackMetric6Layout);
            RelativeLayout metric7Layout = (RelativeLayout) view.findViewById(R.id.vFeedbackMetric7Layout);
            RelativeLayout metric8Layout = (RelativeLayout) view.findViewById(R.id.vFeedbackMetric8Layout);

            CheckBox vFeedbackMetric1CB = (CheckBox) view.findViewById(R.id.vFeedbackMetric1CB);
            CheckBox vFeedbackMetric2CB = (CheckBox) view.findViewById(R.id.vFeedbackMetric2CB);
            CheckBox vFeedbackMetric3CB = (CheckBox) view.findViewById(R.id.vFeedbackMetric3CB);
            CheckBox vFeedbackMetric4CB = (CheckBox) view.findViewById(R.id.vFeedbackMetric4CB);
            CheckBox vFeedbackMetric5CB = (CheckBox) view.findViewById(R.id.vFeedbackMetric5CB);
            CheckBox vFeedbackMetric6CB = (CheckBox) view.findViewById(R.id.vFeedbackMetric6CB);
            CheckBox vFeedbackMetric7CB = (CheckBox) view.findViewById(R.id.vFeedbackMetric7CB);
            CheckBox vFeedbackMetric8CB = (CheckBox) view.findViewById(R.id.vFeedbackMetric8CB);

            // Without a configuration there is no metric list to show, so the block is hidden and
            // the view is returned early, after the stars and message are already set.
            if (configFeedback == null) {
                metricsLayout.setVisibility(View.GONE);
                return view;
            }

            // All eight rows start hidden so that only the ordinals named by the configuration
            // become visible.
            metric1Layout.setVisibility(View.GONE);
            metric2Layout.setVisibility(View.GONE);
            metric3Layout.setVisibility(View.GONE);
            metric4Layout.setVisibility(View.GONE);
            metric5Layout.setVisibility(View.GONE);
            metric6Layout.setVisibility(View.GONE);
            metric7Layout.setVisibility(View.GONE);
            metric8Layout.setVisibility(View.GONE);

            // Each configured metric picks its row by ordinal, 1 to 8. Other ordinals match no
            // case and are ignored, and a repeated ordinal simply sets the same row again.
            // Example: a configuration with ordinals 2 and 5 and a feedback with metric2 = 0 and
            // metric5 = 1 shows rows 2 and 5 with their descriptions, checks box 2 and leaves box
            // 5 in its inflated state.
            for (ConfigMetric metric : configFeedback.getMetrics()) {
                switch (metric.getOrdinal()) {
                    case 1:
                        metric1Layout.setVisibility(View.VISIBLE);
                        TextView tv1 = (TextView) view.findViewById(R.id.vFeedbackMetric1TV);
                        tv1.setText(metric.getDescription());
                        // A stored metric value of 0 is what checks the box; any other value
                        // leaves the box as inflated.
                        if (feedback.getMetric1() == 0) {
                            vFeedbackMetric1CB.setChecked(true);
                        }
                        break;
                    case 2:
                        metric2Layout.setVisibility(View.VISIBLE);
                        TextView tv2 = (TextView) view.findViewById(R.id.vFeedbackMetric2TV);
                        tv2.setText(metric.getDescription());
                        if (feedback.getMetric2() == 0) {
                            vFeedbackMetric2CB.setChecked(true);
                        }
                        break;
                    case 3:
                        metric3Layout.setVisibility(View.VISIBLE);
                        TextView tv3 = (TextView) view.findViewById(R.id.vFeedbackMetric3TV);
                        tv3.setText(metric.getDescription());
                        if (feedback.getMetric3() == 0) {
                            vFeedbackMetric3CB.setChecked(true);
                        }
                        break;
                    case 4:
                        metric4Layout.setVisibility(View.VISIBLE);
                        TextView tv4 = (TextView) view.findViewById(R.id.vFeedbackMetric4TV);
                        tv4.setText(metric.getDescription());
                        if (feedback.getMetric4() == 0) {
                            vFeedbackMetric4CB.setChecked(true);
                        }
                        break;
                    case 5:
                        metric5Layout.setVisibility(View.VISIBLE);
                        TextView tv5 = (TextView) view.findViewById(R.id.vFeedbackMetric5TV);
                        tv5.setText(metric.getDescription());
                        if (feedback.getMetric5() == 0) {
                            vFeedbackMetric5CB.setChecked(true);
                        }
                        break;
                    case 6:
                        metric6Layout.setVisibility(View.VISIBLE);
                        TextView tv6 = (TextView) view.findViewById(R.id.vFeedbackMetric6TV);
                        tv6.setText(metric.getDescription());
                        if (feedback.getMetric6() == 0) {
                            vFeedbackMetric6CB.setChecked(true);
                        }
                        break;
                    case 7:
                        metric7Layout.setVisibility(View.VISIBLE);
                        TextView tv7 = (TextView) view.findViewById(R.id.vFeedbackMetric7TV);
                        tv7.setText(metric.getDescription());
                        if (feedback.getMetric7() == 0) {
                            vFeedbackMetric7CB.setChecked(true);
                        }
                        break;
                    case 8:
                        metric8Layout.setVisibility(View.VISIBLE);
                        TextView tv8 = (TextView) view.findViewById(R.id.vFeedbackMetric8TV);
                        tv8.setText(metric.getDescription());
                        if (feedback.getMetric8() == 0) {
                            vFeedbackMetric8CB.setChecked(true);
                        }
                        break;
                }
            }
        }

        return view;
    }

    // ***************************************************************
    // setters: insert, update, upsert, delete, deleteAll
    // ***************************************************************

    private static ContentValues copyToContentValues(Feedback feedback) {
        // Builds the row values for insert and update using the same column names that
        // readFeedbackFromCursor reads. Every field is put, so an update rewrites every column
        // from the object, including null strings.
        ContentValues cv = new ContentValues();

        cv.put("activity_num", feedback.getActivityNum());
        cv.put("attachments_data", feedback.getAttachmentsData());
        cv.put("created", feedback.getCreated());
        cv.put("feedback_num", feedback.getFeedbackNum());
        cv.put("message", feedback.getMessage());
        cv.put("metric1", feedback.getMetric1());
        cv.put("metric2", feedback.getMetric2());
        cv.put("metric3", feedback.getMetric3());
        cv.put("metric4", feedback.getMetric4());
        cv.put("metric5", feedback.getMetric5());
        cv.put("metric6", feedback.getMetric6());
        cv.put("metric7", feedback.getMetric7());
        cv.put("metric8", feedback.getMetric8());
        cv.put("order_num", feedback.getOrderNum());
        cv.put("rating", feedback.getRating());
        cv.put("recipient_ids", feedback.getRecipientIDs());
        cv.put("reply_to", feedback.getReplyTo());
        cv.put("user_id", feedback.getUserID());

        return cv;
    }

    /**
     * Inserts through the collection URI that getFeedbackUri() returns when called with no number.
     * Returns the new row's URI, or null after logging an error when the provider reports a
     * failure.
     */
    public static synchronized Uri insert(Context context, Feedback feedback) {
        ContentValues cv = copyToContentValues(feedback);

        Uri uri = context.getContentResolver().insert(AppDBProvider.getFeedbackUri(), cv);
        if (uri == null) {
            LogF.e(TAG, "Failed to insert feedback");
        }

        return uri;
    }

    /**
     * Inserts each element in list order through the single-item insert. A failed insert is only
     * logged and the loop continues; a null list throws NullPointerException from the for-each.
     */
    public static synchronized void insert(Context context, List<Feedback> list) {
        for (Feedback feedback : list) {
            insert(context, feedback);
        }
    }

    /**
     * Rewrites all columns of the row addressed by the feedback's own number and returns the count
     * of rows changed, which is 0 when no such row exists.
     */
    public static synchronized int update(Context context, Feedback feedback) {
        ContentValues cv = copyToContentValues(feedback);

        return context.getContentResolver().update(AppDBProvider.getFeedbackUri(feedback.getFeedbackNum()),
                cv, null, null);
    }

    /**
     * Chooses update or insert by first calling hasFeedback. Because this and the other writers
     * are synchronized on the class, no other writer in this class can run between the check and
     * the write within the same process.
     */
    public static synchronized void upsert(Context context, Feedback feedback) {
        if (FeedbackLifecycle.hasFeedback(context, feedback.getFeedbackNum())) {
            FeedbackLifecycle.update(context, feedback);
        } else {
            FeedbackLifecycle.insert(context, feedback);
        }
    }

    /**
     * Applies the single-item upsert rule to each element. A null list is ignored, and nothing is
     * written if AppDBProvider has no writable database yet.
     */
    public static synchronized void upsert(Context context, List<Feedback> list) {
        if (list == null) return;

        // The database handle comes straight from AppDBProvider, while the writes inside the loop
        // go through the ContentResolver.
        SQLiteDatabase db = AppDBProvider.getWritableDatabase();
        if (db == null) {
            LogF.e(TAG, "Database is not created yet! Cannot insert customer entities");
            return;
        }

        // The transaction is marked successful only when the whole loop finishes. An exception
        // skips setTransactionSuccessful, and endTransaction in the finally block then ends the
        // transaction as unsuccessful.
        db.beginTransaction();
        try {
            for (Feedback feedback : list) {
                if (FeedbackLifecycle.hasFeedback(context, feedback.getFeedbackNum())) {
                    FeedbackLifecycle.update(context, feedback);
                } else {
                    FeedbackLifecycle.insert(context, feedback);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes through the per-number URI and returns the provider's row count, logging at debug
     * level only when something was removed; 0 means no row matched.
     */
    public static synchronized int delete(Context context, String feedbackNum) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getFeedbackUri(feedbackNum);

        int num = cr.delete(uri, null, null);
        if (num > 0) {
            LogF.d(TAG, "Deleted feedback [" + feedbackNum + "]");
        }

        return num;
    }

    /**
     * Removes every stored feedback whose number is not in feedbackNumbersToKeep. Example: stored
     * A, B and C with a keep list of [B] deletes A and C. Each check is a linear contains on the
     * list, and a null keep list throws NullPointerException as soon as one number is stored.
     */
    public static synchronized void deleteOld(Context context, List<String> feedbackNumbersToKeep) {
        List<String> allFeedbackNumbers = getFeedbackNumbers(context);

        // The stored numbers were already read above; if no database is available, the method logs
        // and returns without deleting anything.
        SQLiteDatabase db = AppDBProvider.getWritableDatabase();
        if (db == null) {
            LogF.e(TAG, "Database is not created yet!");
            return;
        }

        db.beginTransaction();

        try {
            for (String feedbackNum : allFeedbackNumbers) {
                if (!feedbackNumbersToKeep.contains(feedbackNum)) {
                    FeedbackLifecycle.delete(context, feedbackNum);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes all rows for one activity using a bound selection on the collection URI, and returns
     * how many rows the provider removed.
     */
    public static synchronized int deleteByActivityNum(Context context, String activityNum) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getFeedbacksUri();

        String where = "activity_num = ?";
        String[] selectionArgs = new String[] {activityNum};

        return cr.delete(uri, where, selectionArgs);
    }

    /**
     * A null selection on the collection URI removes every feedback row; the return value is the
     * provider's count of deleted rows.
     */
    public static synchronized int deleteAll(Context context) {
        return context.getContentResolver().delete(AppDBProvider.getFeedbacksUri(), null, null);
    }
}
