/*
 * DialogFragment that shows the terms-of-use page from ConfigSystem in a full-screen WebView, with
 * cancel and agree buttons. onAttach picks the listener, preferring the target fragment and
 * falling back to the host activity. Agree reports true and dismisses; cancel reports false and
 * leaves any closing to the listener.
 */
package com.quatavel.app.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigManager;

public class UserAgreementDialog extends DialogFragment {

    private final static String TAG = "UserAgreementDialog";
    /**
     * Static, so every instance reports to the listener of whichever instance attached most
     * recently.
     */
    private static LicenseDialogListener mCallback;
    private Context mContext;

    TextView textCancel, textAgree;

    public interface LicenseDialogListener {
        public void onLicenseAgree(boolean agree);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        try {
            // A target fragment takes precedence over the activity. A host that does not implement
            // the interface fails with a ClassCastException that names it.
            mCallback = (LicenseDialogListener) getTargetFragment();
            if (mCallback == null) {
                mCallback = (LicenseDialogListener) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment/Activity must implement " + LicenseDialogListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mContext is set in onAttach, which runs before onCreateDialog.
        Dialog dialog = new Dialog(mContext);
        // Making the window background transparent lets the layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.user_agreement_dialog, null);
        dialog.setContentView(view);
        // After setContentView, whose decor install resets a floating window to wrap its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        WebView webView = (WebView) view.findViewById(R.id.vTermsAndConditionWV);

        String termsOfUseURL = ConfigManager.getInstance().getConfigSystem(BaseApp.getAppContext()).getTermsOfUseUrl();
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the loaded page, and wide viewport with
        // overview mode scales it to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewController());

        webView.loadUrl(termsOfUseURL);

        textCancel = view.findViewById(R.id.textCancel);
        textAgree = view.findViewById(R.id.textAgree);

        textCancel.setOnClickListener( v -> {
            // Cancel does not dismiss; LoadingAct's handler finishes the activity, which takes the
            // dialog down with it.
            mCallback.onLicenseAgree(false);
        });

        textAgree.setOnClickListener( v -> {
            mCallback.onLicenseAgree(true);
            getDialog().dismiss();
        });


        return dialog;

    }

    public class WebViewController extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
