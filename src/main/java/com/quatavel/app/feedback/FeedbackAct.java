/*
 * Lets the user give star feedback on one visit, named by the ActivityNum extra. onCreate finds
 * the visit, its business and the feedback configuration, then either shows the stored rating or
 * builds a new Feedback whose configured metrics showRating draws. Star and checkbox listeners
 * write into mFeedback, and a star touch rebuilds the view through showRating. submitFeedback
 * sends the message through RequestManager and tracks it with an OpsProgressDialog, whose callback
 * under CREATE_FEEDBACK_REQ stores the feedback and closes the screen. Callbacks with other
 * request ids go to BaseAct.
 */
package com.quatavel.app.feedback;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quatavel.app.base.BaseAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.FeedbackMessage;
import com.velrerix.wfm.common.config.ConfigFeedback;
import com.velrerix.wfm.common.config.ConfigMetric;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Feedback;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.FeedbackLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.Calendar;

/**
 * Rates a finished visit: stars, the configured metrics for a rating below five, and a comment.
 * The feedback is sent as a public feedback and kept locally, and the screen returns RESULT_OK
 * with a "Message" to show. A visit that already has a rating is shown read-only.
 */
public class FeedbackAct extends BaseAct implements OpsProgressDialog.OpsProgressionListener {

    private static final String TAG = "FeedbackAct";

    /**
     * Extra key under which the caller sets the visit's activity number; without it the screen
     * closes at once.
     */
    private static final String ACTIVITY_NUM_PARAM = "ActivityNum";

    /**
     * Id that the progress dialog reports back with, which tells the feedback request apart from
     * the requests BaseAct handles in the same callbacks.
     */
    private static final int CREATE_FEEDBACK_REQ = 1;

    /**
     * Star and metric views of the library's feedback_rating_metrics layout, in rating and ordinal
     * order.
     */
    private static final int[] STAR_IDS = {
            R.id.vFeedbackRatingItem_star1, R.id.vFeedbackRatingItem_star2, R.id.vFeedbackRatingItem_star3,
            R.id.vFeedbackRatingItem_star4, R.id.vFeedbackRatingItem_star5};
    /**
     * Index i holds the checkbox for metric ordinal i + 1, so the last entry maps to setMetric
     * with ordinal 8.
     */
    private static final int[] METRIC_CB_IDS = {
            R.id.vFeedbackMetric1CB, R.id.vFeedbackMetric2CB, R.id.vFeedbackMetric3CB, R.id.vFeedbackMetric4CB,
            R.id.vFeedbackMetric5CB, R.id.vFeedbackMetric6CB, R.id.vFeedbackMetric7CB, R.id.vFeedbackMetric8CB};

    /**
     * Application context, used for the lifecycle lookups and the request; toasts and the progress
     * dialog use the activity itself.
     */
    private Context mContext;
    private String mActivityNum;
    /**
     * Created only for a visit not yet rated. When a rating exists it stays null, and the submit
     * button that would read it is hidden.
     */
    private Feedback mFeedback;
    /**
     * Null when the visit, its business or both configurations are missing; then no metric is set
     * and the rating view gets null.
     */
    private ConfigFeedback mConfigFeedback;

    private LinearLayout mRatingLayout;
    private EditText mCommentsET;
    private Button mSubmitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = getApplicationContext();

        mActivityNum = getIntent().getStringExtra(ACTIVITY_NUM_PARAM);

        super.onCreate(savedInstanceState, getResources().getString(R.string.ts_title_feedback),
                R.layout.feedback_act, R.id.feedback_toolbar);

        // Checked only after super.onCreate has run, because onCreate must call through to the
        // superclass even on a screen that finishes at once.
        if (mActivityNum == null) {
            LogF.e(TAG, "No activity number found in intent!");
            finish();
            return;
        }

        mRatingLayout = findViewById(R.id.vFeedbackRatingLayout);
        mCommentsET = findViewById(R.id.vCommentsET);
        mSubmitBtn = findViewById(R.id.vSubmitFeedBackBtn);

        // The metrics come from the business's feedback configuration, else from its region's.
        WorkActivity activity = WorkActivityLifecycle.getWorkActivity(mContext, mActivityNum);
        if (activity != null) {
            Business business = BusinessLifecycle.getBusiness(mContext, activity.getBusinessName());
            if (business != null) {
                mConfigFeedback = BaseApp.getConfigManager().getConfigFeedbackByBusinessNum(mContext,
                        business.getBusinessNum());
                if (mConfigFeedback == null) {
                    mConfigFeedback = BaseApp.getConfigManager().getConfigFeedbackByRegionNum(mContext,
                            business.getRegionNum());
                }
            }
        }

        // A visit rated before is only shown.
        Feedback rating = FeedbackLifecycle.getActivityRating(mContext, mActivityNum);
        // The stored rating's view is added without any listeners, so nothing on it can be
        // changed.
        if (rating != null) {
            LogF.d(TAG, "Activity [" + mActivityNum + "] already rated");
            mRatingLayout.addView(FeedbackLifecycle.buildFeedbackRatingView(this, mRatingLayout, rating,
                    mConfigFeedback));
            mCommentsET.setVisibility(View.GONE);
            mSubmitBtn.setVisibility(View.GONE);
            return;
        }

        mFeedback = new Feedback();
        mFeedback.setActivityNum(mActivityNum);
        // Without a local visit record the order number is left unset, but the feedback can still
        // be sent.
        if (activity != null) {
            mFeedback.setOrderNum(activity.getOrderNum());
        }

        // Configured metrics start unticked (1); a ticked metric is 0, as the rating view shows
        // it. Metrics that are not configured stay null and are left out of the message.
        if (mConfigFeedback != null && mConfigFeedback.getMetrics() != null) {
            for (ConfigMetric metric : mConfigFeedback.getMetrics()) {
                setMetric(metric.getOrdinal(), 1);
            }
        }

        // Draws the stars before any is touched; submitting in that state is refused in
        // submitFeedback.
        showRating();

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    /**
     * Rebuilds the rating view for the current rating. Touching a star sets the rating; ticking a
     * metric marks it.
     */
    private void showRating() {
        // The old view is cleared first, because each star touch calls this again and would
        // otherwise stack a second rating view.
        mRatingLayout.removeAllViews();

        // Built from mFeedback each time, so a rebuilt view shows the rating and metric values set
        // so far.
        View view = FeedbackLifecycle.buildFeedbackRatingView(this, mRatingLayout, mFeedback, mConfigFeedback);

        for (int i = 0; i < STAR_IDS.length; i++) {
            // Each listener keeps its own rating: the first star sets 1 and the fifth sets 5, and
            // the rebuild then shows the new rating.
            final int rating = i + 1;
            view.findViewById(STAR_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFeedback.setRating(rating);
                    showRating();
                }
            });
        }

        for (int i = 0; i < METRIC_CB_IDS.length; i++) {
            final int ordinal = i + 1;
            CheckBox checkBox = view.findViewById(METRIC_CB_IDS[i]);
            // Listeners are attached after the view is built, so the checked states set while
            // building do not fire them.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checkbox changes only update mFeedback and do not rebuild the view. Ticking
                    // the third box gives setMetric(3, 0); clearing it gives setMetric(3, 1).
                    setMetric(ordinal, isChecked ? 0 : 1);
                }
            });
        }

        mRatingLayout.addView(view);
    }

    /**
     * Ordinals outside 1 to 8 are ignored, as the rating view ignores them.
     */
    private void setMetric(int ordinal, int value) {
        switch (ordinal) {
            case 1:
                mFeedback.setMetric1(value);
                break;
            case 2:
                mFeedback.setMetric2(value);
                break;
            case 3:
                mFeedback.setMetric3(value);
                break;
            case 4:
                mFeedback.setMetric4(value);
                break;
            case 5:
                mFeedback.setMetric5(value);
                break;
            case 6:
                mFeedback.setMetric6(value);
                break;
            case 7:
                mFeedback.setMetric7(value);
                break;
            case 8:
                mFeedback.setMetric8(value);
                break;
        }
    }

    private void submitFeedback() {
        // A rating of at least one star is required.
        if (mFeedback.getRating() == 0) {
            Toast.makeText(this, R.string.required_field, Toast.LENGTH_SHORT).show();
            return;
        }

        // The comment text goes in as typed; an empty box sends an empty message.
        mFeedback.setMessage(mCommentsET.getText().toString());
        // The creation time is the device clock's current time, as DateHelper formats it.
        mFeedback.setCreated(DateHelper.formatDateTime(Calendar.getInstance().getTime()));

        String data = FeedbackMessage.build(mFeedback);
        // A message that cannot be built is only logged, and the screen stays open.
        if (data == null) {
            LogF.e(TAG, "Cannot build feedback message");
            return;
        }

        LogF.d(TAG, "data = [" + data + "]");

        // The returned request number is what the progress dialog tracks until the request
        // completes.
        int reqNum = RequestManager.createPublicFeedback(mContext, data);

        // This screen is the dialog's listener, so the outcome arrives in OpsProgressionOK or
        // OpsProgressionError under CREATE_FEEDBACK_REQ.
        OpsProgressDialog dialog = new OpsProgressDialog(this, this, CREATE_FEEDBACK_REQ);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.start(reqNum);
    }

    @Override
    public void OpsProgressionOK(int requestID, String entityKey, String data) {
        if (requestID == CREATE_FEEDBACK_REQ) {
            // entityKey is the key the server gave the new feedback. It becomes the feedback
            // number before the local copy is written.
            LogF.d(TAG, "Feedback [" + entityKey + "] created");

            // Kept locally so the visit lists show the rating without another download.
            mFeedback.setFeedbackNum(entityKey);
            FeedbackLifecycle.upsert(mContext, mFeedback);

            Intent result = new Intent();
            // The caller reads the Message extra to show the thanks text after this screen closes.
            result.putExtra("Message", getString(R.string.ts_thank_you));
            setResult(RESULT_OK, result);
            finish();
        } else {
            // BaseAct's own requests, such as restoring the signed-in customer.
            super.OpsProgressionOK(requestID, entityKey, data);
        }
    }

    @Override
    public void OpsProgressionError(int requestID, int errorCode, String errorMessage,
                                    OpsProgressDialog.OpsErrorResultEnum hint) {
        // On failure the error is only logged and the screen stays open with the entries kept, so
        // Submit can be pressed again.
        if (requestID == CREATE_FEEDBACK_REQ) {
            LogF.e(TAG, "Create feedback failed. Code [" + errorCode + "] Message [" + errorMessage + "]");
        } else {
            super.OpsProgressionError(requestID, errorCode, errorMessage, hint);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The Up button closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(menuItem);
        }

        // Returning true marks the Up press as handled.
        return true;
    }
}
