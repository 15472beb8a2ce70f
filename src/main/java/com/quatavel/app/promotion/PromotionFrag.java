/*
 * Collects an optional promotion code and reports the outcome to the hosting activity, which must
 * implement PromotionFragListener. An empty code moves on at once with no promotion. A non-empty
 * code is sent through RequestManager together with the business name from the arguments, while an
 * OpsProgressDialog shows a spinner until the reply reaches OpsProgressionOK or
 * OpsProgressionError. Only a reply that parses and passes PromotionLifecycle.validatePromotion is
 * handed to the listener, which is then told to advance; in every other case the user stays on
 * this screen.
 */
package com.quatavel.app.promotion;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.lifecycle.PromotionLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.PromotionsParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

public class PromotionFrag extends Fragment implements OpsProgressDialog.OpsProgressionListener {
    private static final String TAG = "PromotionFrag";

    /**
     * Passed to the progress dialog and expected back as requestId in OpsProgressionOK; it is not
     * the id that RequestManager returns.
     */
    private static final int APPLY_PROMOTION_REQ = 1;
    private static final String BUSINESS_NAME = "BusinessName";

    private EditText mPromotionCodeET;
    private String mBusinessName;
    private Button mNext;

    /**
     * Set in onAttach and cleared in onDetach; OpsProgressionOK checks it for null because a reply
     * can outlive the attachment.
     */
    private PromotionFragListener mListener;
    private Context mContext;

    /**
     * Host contract: setTitle and promotionScreen are called when the activity is created, and
     * setPromotion, possibly with null, is followed by onPromotionNext in both places it is used.
     */
    public interface PromotionFragListener {
        void setPromotion(Promotion promotion);
        void setTitle(String title);
        void promotionScreen();
        void onPromotionNext();
    }

    /**
     * Empty arguments leave mBusinessName null, and that null is passed as is to the lookup and to
     * validation.
     */
    public static PromotionFrag newInstance() {
        PromotionFrag fragment = new PromotionFrag();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null name is left out of the bundle, giving the same state as the no-argument factory.
     */
    public static PromotionFrag newInstance(String businessName) {
        PromotionFrag fragment = new PromotionFrag();
        Bundle bundle = new Bundle();
        if (businessName != null) {
            bundle.putString(BUSINESS_NAME, businessName);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context kept for the toast and the validation call in OpsProgressionOK.
        mContext = getContext();

        if (getArguments() != null) {
            mBusinessName = getArguments().getString(BUSINESS_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promotion_frag, container, false);

        mPromotionCodeET = (EditText) view.findViewById(R.id.vPromotionCodeET);
        mNext = (Button) view.findViewById(R.id.btn_next);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string skips the lookup; a code made of spaces is sent exactly as
                // typed.
                String promoCode = mPromotionCodeET.getText().toString();
                if (promoCode != null && !promoCode.isEmpty()) {
                    applyPromotion(promoCode);
                } else {
                    // With no code, the host receives an explicit null promotion before being told
                    // to advance.
                    mListener.setPromotion(null);
                    mListener.onPromotionNext();
                }
            }
        });

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time means the later mListener calls need no type check.
        if (context instanceof PromotionFragListener) {
            mListener = (PromotionFragListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PromotionFragListener");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onAttach, so mListener is already set; each time the activity is created, the
        // host gets the section title and the screen notice.
        mListener.setTitle(getString(R.string.ts_promotion_section));
        mListener.promotionScreen();
    }


    /**************************************************************************
     *
     *  applyPromotion - Attempt to apply a code to this order
     *
     *************************************************************************/
    private void applyPromotion (String code) {

        // The returned id is given to the dialog's start. The reply comes back through this
        // fragment's OpsProgressionListener methods, because the fragment passes itself as the
        // listener.
        int requestId = RequestManager.getPromotionByName(getActivity(), code, mBusinessName);
        OpsProgressDialog progDialog = new OpsProgressDialog(getActivity(), this, APPLY_PROMOTION_REQ);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setTitle(R.string.ts_dialog_applying_promotion);
        progDialog.start(requestId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**************************************************************************
     *
     *  OpsProgressionOK - Got a REST response for the promotion
     *
     *************************************************************************/
    @Override
    public void OpsProgressionOK(int requestId,	String requestTag, String results) {

        // Without this guard, a reply arriving after onDetach would throw NullPointerException at
        // the listener calls below.
        if (mListener == null) return;

        // Switch on the request ID
        switch(requestId) {
            case APPLY_PROMOTION_REQ:
                PromotionsParser promotionsParser = new PromotionsParser();
                // A null parse result shows a toast and leaves the user on this screen to try
                // another code.
                Promotion promotion = promotionsParser.parse(results);
                if (promotion == null) {
                    LogF.e (TAG, "Failed to parse promotion!");
                    Toast.makeText(mContext, "Failed to apply promotion!", Toast.LENGTH_SHORT).show();
                    break;
                }

                // validatePromotion receives the promotion and the business name; when it returns
                // false, the fragment neither stores the promotion nor advances.
                if (!PromotionLifecycle.validatePromotion(mContext, promotion, mBusinessName)) {
                    break;
                }

                // The promotion is set before onPromotionNext so the host already holds it when it
                // moves on.
                mListener.setPromotion(promotion);
                mListener.onPromotionNext();
                break;

            default:
                break;
        }
    }

    /**************************************************************************
     *
     *  OpsProgressionError - The promotion request failed
     *
     *************************************************************************/
    @Override
    public void OpsProgressionError(int requestId, int httpStatus, String reason, OpsProgressDialog.OpsErrorResultEnum errorResult) {
        // 401 Unauthorized
        if (httpStatus == 401) {
            // No error changes the screen. Only a 401 whose reason equals the SESSION_AUTH name is
            // logged; any other failure passes silently and the user stays here.
            if (reason.equals(RestResponse.FailureReasonEnum.SESSION_AUTH.name())) {
                LogF.d(TAG, "Ignoring invalid session. This operation will be retried.");
            }
        }
    }
}
