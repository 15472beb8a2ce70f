/*
 * Builds and sends a work activity order for a chosen business and activity code, and shows the
 * field values the host has saved. onAttach keeps the host listener and context, and onCreate
 * resolves the business, activity code and signed-in customer from the arguments. onResume redraws
 * the saved values through the config manager. On submit, createActivityMessage builds the
 * payload; submitOrder sends a create request if the host has no activity number, or an update if
 * it has one. An OpsProgressDialog follows the request and reports back through OpsProgressionOK
 * or OpsProgressionError: success fetches the activity and passes its number to the host, and
 * errors other than an expired session show an alert.
 */
package com.quatavel.app.orderflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.GcmRegistration;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkStepLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DefaultPlacementFrag
        extends Fragment
        implements OpsProgressDialog.OpsProgressionListener
{
    private final static String TAG = "DefaultPlacementFrag";

    /**
     * Request code handed to every progress dialog and checked in both result callbacks; create
     * and update share it.
     */
    private static final int CREATE_ACTIVITY_REQ = 1;

    private Context         mContext;

    /**
     * Nothing in this class changes these two fields, so each message carries 0.0 with PAY_NOW.
     */
    private double                        mTotalCost = 0.0;
    private PaymentStateEnum              mPaymentState = PaymentStateEnum.PAY_NOW;
    private Button                        mSubmitBtn;
    private LinearLayout mDetailsLayout;
    private AlertDialog mAlertDialog;

    private DefaultPlacementFragListener mCallback;
    private String mBusinessName;
    private String mActivityCodeName;
    private Business mBusiness;
    private WorkActivityCode mActivityCode;
    private Customer mCustomer;

    private static final String BUSINESS_NAME_PARAM = "BusinessName";
    private static final String ACTIVITY_CODE_NAME_PARAM = "ActivityCodeName";

    public interface DefaultPlacementFragListener
    {
        Customer getSignedInCustomer();
        void setTitle(String title);

        HashMap<String, FieldValue> getSavedValues();
        String getActivityNum();

        void submitOrder(String activityNum);
    }

    public static DefaultPlacementFrag newInstance(String businessName, String activityCodeName)
    {
        DefaultPlacementFrag fragment = new DefaultPlacementFrag();

        Bundle args = new Bundle();
        args.putString(BUSINESS_NAME_PARAM, businessName);
        args.putString(ACTIVITY_CODE_NAME_PARAM, activityCodeName);

        fragment.setArguments(args);

        return (fragment);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof DefaultPlacementFragListener == false)
        {
            throw(new RuntimeException(context.toString() + " must implement DefaultPlacementFragListener"));
        }

        mCallback = (DefaultPlacementFragListener)context;

        // Unlike the other two fragments, this keeps the host activity's context, not the
        // application context; it is used for lookups and resource strings.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            mBusinessName = getArguments().getString(BUSINESS_NAME_PARAM);
            mActivityCodeName = getArguments().getString(ACTIVITY_CODE_NAME_PARAM);
        }

        // Each failed lookup logs and stops, leaving the later fields null; a null mActivityCode
        // later makes createActivityMessage return null, so submit shows a toast instead of
        // sending.
        if (mBusinessName == null)
        {
            LogF.e(TAG, "Missing Business argument!");
            return;
        }

        mBusiness = BusinessLifecycle.getBusiness(getActivity(), mBusinessName);
        if (mBusiness == null)
        {
            LogF.e(TAG, "Business not found. Cannot create activities!");
            return;
        }

        if (mActivityCodeName == null)
        {
            LogF.e(TAG, "Missing ActivityCodeName argument!");
            return;
        }

        mActivityCode = WorkActivityCodeLifecycle.getWorkActivityCode(getActivity(), mActivityCodeName);
        if (mActivityCode == null)
        {
            LogF.e(TAG, "Cannot find work activity code [" + mActivityCodeName + "]. Cannot place order!");
            return;
        }

        // May be null, in which case the message goes out without a customer number.
        mCustomer = mCallback.getSignedInCustomer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The last two arguments ensure LayoutParams are inflated properly.
        View rootView = inflater.inflate(R.layout.default_placement_frag, container, false);

        mSubmitBtn = (Button)rootView.findViewById(R.id.btn_submit);
        if (mSubmitBtn == null)
        {
            LogF.e(TAG, "Failed to find pay by cash button!");
            return (rootView);
        }
        else
        {
            mSubmitBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    submitOrder();
                }
            });
        }

        mDetailsLayout = (LinearLayout)rootView.findViewById(R.id.vServiceCallDetailsLayout);

        return (rootView);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Without saved values the details area is left as it is.
        if (mCallback.getSavedValues() == null)
        {
            LogF.e(TAG, "No SaveValues is null! Cannot display fields");
            return;
        }

        // Cleared first so repeated resumes do not stack a second copy of the field views.
        mDetailsLayout.removeAllViews();
        BaseApp.getConfigManager().doActivityDetailsLayout(getActivity(), mCallback.getSavedValues(), mActivityCodeName, mDetailsLayout);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        mCallback = null;
    }

    private void submitOrder()
    {
        String data = createActivityMessage();
        if (data == null)
        {
            Toast.makeText(getActivity(), "Internal error. Cannot place order", Toast.LENGTH_LONG).show();
            return;
        }

        LogF.d(TAG, "data = [" + data + "]");

        // A null activity number means a new order, so it is created; otherwise the existing
        // activity with that number is updated with the same payload.
        if (mCallback.getActivityNum() == null)
        {
            LogF.d(TAG, "Creating public work activity");

            int requestId = RequestManager.createPublicWorkActivity(getActivity(), data);

            OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(), this, CREATE_ACTIVITY_REQ);
            progressDialog.setProgressStyle(0);
            progressDialog.start(requestId);
        }
        else
        {
            LogF.d(TAG, "Modifying public work activity " + mCallback.getActivityNum());

            int requestId = RequestManager.updatePublicWorkActivity(getActivity(), mCallback.getActivityNum(), data);

            OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(), this, CREATE_ACTIVITY_REQ);
            progressDialog.setProgressStyle(0);
            progressDialog.start(requestId);
        }
    }

    private String createActivityMessage()
    {
        if (mActivityCode == null)
        {
            LogF.e(TAG, "No work activity code. Cannot build activity message!");
            return (null);
        }

        // Ordinals stay contiguous because skipped actions do not use one: actions [a, b, c] where
        // b yields no step give steps 0 and 1.
        int ordinal = 0;
        List<WorkStep> workSteps = new ArrayList<WorkStep>();
        for (String action : WorkActivityCodeLifecycle.getWorkActivityCodeActions(mContext, mActivityCodeName))
        {
            WorkStep step = WorkStepLifecycle.createStepFromAction(mContext, action);
            if (step == null)
            {
                continue;
            }

            step.setOrdinal(ordinal);
            workSteps.add(step);
            ordinal += 1;
        }

        WorkActivityMessage activity = new WorkActivityMessage();
        // Each message is marked PENDING with update count 0, for updates as well as creates.
        activity.setActivityStateName(WorkActivityStateEnum.PENDING.name());
        activity.setActivityCodeName(mActivityCodeName);
        activity.setBusinessName(mBusinessName);

        if (mCustomer != null)
        {
            activity.setCustomerNum(mCustomer.getCustomerNum());
        }

        activity.setIsAutoAssignable(mActivityCode.getIsAutoAssignable());
        activity.setPaymentAmount(mTotalCost, mPaymentState);
        activity.setUpdateCount(0);
        activity.setWorkSteps(workSteps);
        activity.addValueMap(mCallback.getSavedValues());
        // Includes this device's push registration id alongside the order.
        activity.setCustomerPushToken(GcmRegistration.getRegistrationId(getActivity()));
        activity.setCreatedBy(AppTypeEnum.DTA);

        // The built string is the payload submitOrder sends in both the create and the update
        // request.
        return(activity.build());
    }

    @Override
    public void OpsProgressionOK(int requestCode, String data1, String data2)
    {
        if (requestCode == CREATE_ACTIVITY_REQ)
        {
            // The first result string is taken as the server's activity number.
            String activityNum = data1;

            // Once create activity succeeds, request it from the server.
            RequestManager.getPublicWorkActivity(getActivity(), activityNum);

            mCallback.submitOrder(activityNum); // Submission success...
        }
    }

    @Override
    public void OpsProgressionError(int requestCode, int code, String errorMessage, OpsProgressDialog.OpsErrorResultEnum oere)
    {
        // A 401 carrying the SESSION_AUTH reason returns before any alert is shown.
        if ((code == 401) && (errorMessage.equals(RestResponse.FailureReasonEnum.SESSION_AUTH.name())))
        {
            // An invalid session is ignored; the operation gets retried.

            LogF.d(TAG, "Ignoring invalid session. This operation will be retried.");

            return;
        }

        if (requestCode == CREATE_ACTIVITY_REQ)
        {
            LogF.e(TAG, "Create failed. Code [" + code + "] Message [" + errorMessage + "]");
        }

        String dialogMessage;

        // The body text is formatted with the numeric code and the server's message.
        dialogMessage = mContext.getResources().getString(R.string.dialog_ops_progress_failed_body, code, errorMessage);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.dialog_ops_progress_failed_title);
        // Not cancelable, so only the OK button closes the alert.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(dialogMessage);
        alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }
}
