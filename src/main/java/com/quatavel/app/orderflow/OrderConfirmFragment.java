/*
 * Shows the confirmation for a just-booked visit, using data the hosting activity provides through
 * ConfirmFragListener. The host is cast to that interface in onAttach. onCreateView picks a layout
 * from the business model, and onActivityCreated shows the tracking number at once. After a
 * 1.5-second delay it hides the progress bar, loads the work activity and writes a message with
 * the assigned crew member's name and start window. The OK button opens OrderDetailsAct for the
 * same activity number and closes the host.
 */
package com.quatavel.app.orderflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quatavel.app.orderdetails.OrderDetailsAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.util.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import timber.log.Timber;

public class OrderConfirmFragment extends Fragment
{
    private static final String TAG = OrderConfirmFragment.class.getName();
    private Context mContext;
    private String mActivityNum;
    /**
     * Set in onAttach and read by every later lifecycle method, so the fragment only works once it
     * is attached to a host that implements the interface.
     */
    private ConfirmFragListener mCallback;

    /**
     * Contract the host activity must implement. Its getters are read when the view is created and
     * again in onActivityCreated.
     */
    public interface ConfirmFragListener
    {
        String getActivityNum();
        void setTitle(String txt);
        Business getBusiness();
        boolean getPayLater();
        BusinessModelEnum getBusinessModel();
    }

    @Override
    public void
    onAttach(Context context)
    {
        // The cast below rethrows a ClassCastException that names the host when the host doesn't
        // implement the listener.
        super.onAttach(context);

        // Make sure that the hosting Activity has implemented
        // the ConfirmFragListener interface
        try
        { mCallback = (ConfirmFragListener) context; } catch (ClassCastException e)
        { throw new ClassCastException(context.toString() + " must implement ConfirmFragListener"); }
        mCallback.setTitle(context.getString(R.string.ts_title_order_confirm));
    }

    /**
     * Inflate different form based on the business model
     *
     * */
    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(false);
        // DEFAULT and RESTAURANT share one layout and PACKAGE uses the delivery layout. Any other
        // model, including a null one, falls through to order_confirm_frag.
        if(mCallback.getBusinessModel() == BusinessModelEnum.DEFAULT || mCallback.getBusinessModel() == BusinessModelEnum.RESTAURANT)
        {
            return inflater.inflate(R.layout.default_confirm_frag, container, false);
        }else if (mCallback.getBusinessModel() == BusinessModelEnum.PACKAGE){
            return inflater.inflate(R.layout.delivery_confirm_frag, container, false);
        }
        else
            return inflater.inflate(R.layout.order_confirm_frag, container, false);
    }

    @Override
    public void
    onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The application context is used for the lookups in the delayed task so that they are not
        // tied to the activity instance.
        mContext = getActivity().getApplicationContext();

        mActivityNum = mCallback.getActivityNum();
        boolean payLater = mCallback.getPayLater();

        TextView orderConfirmationTrackingNumTV = (TextView) getView().findViewById(R.id.vTrackingNumTV);
        // The tracking number is set right away, before the delayed lookup fills in the rest.
        orderConfirmationTrackingNumTV.setText(mActivityNum);

        try
        {

            final TextView confirmationPaidTV = getView().findViewById(R.id.vOrderConfirmationPaidTV);
            final ProgressBar progressBar = getView().findViewById(R.id.progressBar);

            // A Handler created here binds to the main thread's looper, so the runnable runs on
            // the UI thread 1500 ms later and may touch the views directly.
            new Handler().postDelayed(() -> {
                progressBar.setVisibility(View.GONE);
                WorkActivity wa = WorkActivityLifecycle.getWorkActivity(mContext, mActivityNum);

                PublicCrew resource = null;
                String name ="";
                String startdate="";
                String enddate="";

                // The assignment inside the condition runs only when both the work activity and
                // its assigned user are present. Any missing link leaves the name empty.
                if (wa == null || wa.getAssignedUser() == null || (resource = AllUserLifecycle.getPublicCrew(mContext, wa.getAssignedUser())) == null)
                {
                    name = "";
                }
                else
                {
                    name = resource.getName();
                }

                // Both bounds are needed. If either is missing, both dates stay empty.
                if (wa == null || wa.getEarliestStart() == null || wa.getLatestStart() == null)
                {
                    startdate = "";
                    enddate = "";
                }
                else
                {
                    // The raw values are stored first so that a failed conversion still leaves
                    // text. If the first conversion succeeds and the second throws, the start is
                    // shown in local time and the end stays raw.
                    startdate = wa.getEarliestStart();
                    enddate = wa.getLatestStart();
                    try {
                        startdate = DateHelper.localDateTime(wa.getEarliestStart());
                        enddate = DateHelper.localDateTime(wa.getLatestStart());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Check if the activity code is Medis Pharmacy(Covid-19)
                if (wa != null && wa.getActivityCodeName() != null && wa.getActivityCodeName().equalsIgnoreCase("Medis Pharmacy(Covid-19)"))
                {
                    confirmationPaidTV.setText("Congratulation, you visit is booked with "+name+" for:\n\nAppointment Start :" +startdate+
                            "\nAppointment End :"+ enddate+"\n\nWe have sent you a confirmation email. Please check your email for further instructions about your visit." +
                            "\nYou can also visit the following page for further instructions."+"\nThank You,\nv_Medico Team"+"\n\n");

                }
                else // Use the default text
                {
                    confirmationPaidTV.setText("Congratulation, you visit is booked with "+name+" for:\n\nAppointment Start :" +startdate+
                            "\nAppointment End :"+ enddate+"\n\nWe have sent you a confirmation email. Please check your email for further instructions about your visit." +
                            " Please return to the v-Medico application 10 minutes before your visit starts, and go to \"My Visits\", and locate your upcoming visit, and wait for your doctor to start the zoom visit."+"\nThank You,\nv_Medico Team"+"\n\n");
                }
            }, 1500);


        } catch(Exception e) {
            final TextView orderConfirmationTV = getView().findViewById(R.id.vOrderConfirmationPaidTV);
            if(payLater){
                orderConfirmationTV.setText(R.string.ts_order_confirm_pay_later);
            }
            Timber.e(e);
        }

        // Looked up in the activity's view hierarchy, not in the fragment's own view.
        Button vConfirmOKBtn = (Button) getActivity().findViewById(R.id.vConfirmOKBtn);

        vConfirmOKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrderDetailsAct.class);
                intent.putExtra("ActivityNum", mActivityNum);
                // Tells the details screen that this is a first-time order. Finishing the host
                // right after keeps the confirmation off the back stack.
                intent.putExtra("IsFirstTimeOrder", true);
                Log.e("mActivityNum",   mActivityNum+"");
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });

    }

    /**
     * Joins date and time with a space and parses the result as "yyyy-MM-dd HH:mm" in the default
     * time zone. For example, a time of 09:30 comes out as "...T09:30:00Z". ParseException
     * propagates to the caller.
     */
    private String changeDateFormat(String sDate, String fDate) throws ParseException {
        String dateString = sDate+ " " +fDate;
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date parsed = sourceFormat.parse(dateString);
        TimeZone tz = TimeZone.getDefault();
        // 'Z' is quoted, so it is printed as a literal letter. Because parsing and formatting both
        // use the default zone, the wall-clock time is unchanged.
        SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        destFormat.setTimeZone(tz);
        String result = destFormat.format(parsed);
        return result;
    }
}
