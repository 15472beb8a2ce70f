/*
 * Shows a read-only form for one work step, whose number comes from the "StepNum" fragment
 * argument. onCreate reads that number, and onCreateView uses it to look up the step and its work
 * action. For a "PAYMENT" action it shows the payment layout and fills in the total, paid state,
 * method and comments from the activity's payment record. For every step it then passes the form
 * container to the config manager, which lays out the step's own fields. The options menu offers
 * print on KitKat and later, and home closes the host activity.
 */
package com.velrerix.wfm.common.form;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.dialog.SignatureViewerDialogFrag;
import com.velrerix.wfm.common.entity.Payment;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.WorkAction;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.lifecycle.PaymentLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActionLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkStepLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.LocalizationHelper;
import com.velrerix.wfm.common.util.PrintHelper;

public class FormDetailsFrag extends Fragment implements SignatureViewerDialogFrag.SignatureViewerDialogListener{

    private static final String TAG = "FormDetailsFrag";

    /**
     * Set in onCreate, then read by onCreateView for the lookup and by the print action, so
     * onCreate must run before either.
     */
    private String mStepNum;

    /**
     * The three payment method buttons are assigned only when a payment record is found; otherwise
     * they stay null.
     */
    private RadioButton mPaymentCardRB;
    private RadioButton mPaymentCashRB;
    private RadioButton mPaymentFlashRB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the fragment to have been created with an arguments bundle; the step number is
        // read under the key "StepNum".
        mStepNum = getArguments().getString("StepNum");
        // A missing number is only logged here; the failed step lookup in onCreateView then
        // decides what is shown.
        if (mStepNum == null) {
            LogF.e(TAG,"Missing StepNum in bundle! Cannot show form details.");
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        WorkStep step = WorkStepLifecycle.getWorkStep(getActivity(), mStepNum);

        // Without a step there is nothing to fill, so the plain details layout is returned empty
        // rather than failing the screen.
        if (step == null)
        {
          LogF.e(TAG,"Cannot find step ["+ mStepNum +"]. No details to show.");
          // Return empty view.
          return inflater.inflate(R.layout.form_details_frag, container, false);
        }

        WorkAction wa = WorkActionLifecycle.getWorkAction(getActivity(), step.getActionName() );

        View formView;

        // Check for payment work action.
        if ( wa.getAction().equals("PAYMENT") )
        {
            formView = inflater.inflate(R.layout.form_payment, container, false);
        } else {
            formView = inflater.inflate(R.layout.form_details_frag, container, false);
        }

        // Fill in Payment details.
        if ( wa.getAction().equals("PAYMENT") )
        {
            // The payment is reached through the step's activity: activity number to payment
            // number, then payment number to the Payment record.
            String payNum = WorkActivityLifecycle.getWorkActivityPaymentNum(getActivity(), step.getActivityNum());
            Payment payment = PaymentLifecycle.getPayment(getActivity(), payNum );

            if (payment != null) {

                TextView paymentTotalTV = (TextView)formView.findViewById(R.id.vPaymentTotalTV);
                // The amount is stored as text, so it is parsed and formatted for the locale; e.g.
                // "12.5" becomes 12.5 and is then formatted as currency. If parsing fails, the
                // total view keeps its layout text and only an error is logged.
                try {
                    double payTotal = Double.parseDouble(payment.getAmount());
                    String payString = LocalizationHelper.formatCurrency(getActivity(), payTotal);
                    paymentTotalTV.setText(payString);
                }
                catch ( NumberFormatException nfe)
                {
                    LogF.e(TAG, "Invalid payment total ["+payment.getAmount()+"]");
                }

                CheckBox paidCB = (CheckBox) formView.findViewById(R.id.vPaidCB);

                // The box is checked only for the PAID state and unchecked for every other state;
                // making it unclickable keeps the user from toggling it.
                if (payment.getPaymentState() == PaymentStateEnum.PAID)
                    paidCB.setChecked(true);
                else
                    paidCB.setChecked(false);
                paidCB.setClickable(false);

                // Show payment method.
                mPaymentCardRB = (RadioButton)formView.findViewById(R.id.vPaymentCardRB);
                mPaymentCashRB = (RadioButton)formView.findViewById(R.id.vPaymentCashRB);
                mPaymentFlashRB = (RadioButton)formView.findViewById(R.id.vPaymentFlashRB);

                // With no method set, all three buttons stay unchecked.
                if( payment.getPaymentMethod() != null) {
                    switch (payment.getPaymentMethod()) {
                        case CARD:
                            mPaymentCardRB.setChecked(true);
                            break;
                        case CASH:
                            mPaymentCashRB.setChecked(true);
                            break;
                        case FLASH:
                            mPaymentFlashRB.setChecked(true);
                            break;
                        // POINTS falls through to OTHER, because neither has a button, so no
                        // button is checked for them.
                        case POINTS:
                        // No such button, no default state.
                        case OTHER:
                            // No radio button, no default state.
                            break;
                        // Reached only by a method value not listed above, which is logged and
                        // leaves the buttons unchecked.
                        default:
                            LogF.e(TAG, "Unhandled payment method [" + payment.getPaymentMethod() + "]");

                            break;
                    }
                }
                // The buttons are disabled after being set so the method is shown but cannot be
                // changed.
                mPaymentCardRB.setEnabled(false);
                mPaymentCashRB.setEnabled(false);
                mPaymentFlashRB.setEnabled(false);

                TextView paymentCommentTV = (TextView) formView.findViewById(R.id.vPaymentCommentsTV);
                paymentCommentTV.setText(payment.getComments());

            } else {
                // Log and fail. The user will not see any payment details, but the view should be there.
                // The occurs when the activity does not have payment data at the time the payment
                // form tries to display it.
                LogF.w(TAG,"No payment record found for activity ["+ step.getActivityNum() +
                "]. Check activity code and work action configuration.");

            }
        }

        // Both layouts must contain vFormLayout. The config manager adds the step's detail fields
        // into it and gets this fragment as the signature viewer listener.
        LinearLayout formLayout = (LinearLayout) formView.findViewById(R.id.vFormLayout);
        BaseApp.getConfigManager().doStepDetailsLayout(getActivity(), step, formLayout,
            this.getFragmentManager(), this);

        return formView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu whose print item onPrepareOptionsMenu may hide.
        inflater.inflate(R.menu.form_details_frag, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Print capability started with Kitkat.
        if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
        {
            // Hiding the item keeps print from being offered on versions where PrintHelper is not
            // called.
            menu.findItem(R.id.action_print).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogF.d(TAG, "onOptionsSelected: [" + item.getTitle() + "]");

        // Home ends the whole host activity instead of only removing this fragment.
        if (item.getItemId() == android.R.id.home) {
            // Close this screen.
            getActivity().finish();
            return true;
        }

        if (item.getItemId() == R.id.action_print) {

            // The version is checked again before printing; the item still counts as handled on
            // older versions, even though nothing is printed there.
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            {
                PrintHelper.printStep(getActivity(), mStepNum);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deleting a signature from the viewer has no effect on this read-only form.
     */
    @Override
    public void onSignatureViewerDeleteSignature(TextView titleTV)
    {

    }
}
