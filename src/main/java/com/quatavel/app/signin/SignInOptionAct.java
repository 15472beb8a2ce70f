/*
 * Presents the entry screen with email, phone and Google sign-in. It launches the chosen flow for
 * a result and finishes with RESULT_OK once that flow succeeds, so the launching screen can
 * continue. Each sign-in option first calls clearLogin. The Google result goes through
 * handleSignInResult, which asks Firebase which methods the email is registered with and then
 * either signs in with the Google ID token or passes the email to SignInAct. The email and phone
 * flows report back through onActivityResult, which forwards their success; the phone path adds a
 * FirebasePhone flag and the Google path a FederatedId extra.
 */
package com.quatavel.app.signin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.quatavel.app.web.WebPageAct;
import com.quatavel.app.web.WebPageType;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AdditionalUserInfo;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigManager;
import com.wang.avi.AVLoadingIndicatorView;

import im.delight.android.webview.AdvancedWebView;

import java.util.List;

import timber.log.Timber;

public class SignInOptionAct extends BaseSignUpActivity {

    /**
     * Request codes that route results in onActivityResult. FIREBASE_SIGN_IN_REQ is used both for
     * AskEmailAct and for SignInAct, so success from either one is forwarded by the same branch.
     */
    private static final int RC_SIGN_IN = 111;
    private static final int FIREBASE_SIGN_IN_REQ = 100;
    private static final int FIREBASE_PHONE_IN_REQ = 500;

    private String TAG = SignInOptionAct.class.getName();
    Button vPhoneSignUpBtn;
    Button vEmailSignInBtn;
    SignInButton vGoogleSignInBtn;

    TextView vTermsOfServiceTV;
    /**
     * Set in onCreate before onInIt registers any listener, so every handler can rely on it.
     */
    private FirebaseAuth mAuth;
    /**
     * Created in onInIt from the options built there. clearLogin signs out through it on each
     * sign-in click, and clicks can only arrive after onInIt has assigned it.
     */
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Email of the Google account just picked. handleSignInResult uses it for the sign-in method
     * lookup and passes it to SignInAct.
     */
    private String mEmail;
    ImageView vLogoIV;
    ImageView helpImage;
    TextView vPrivacyPolicyTV;
    private String mMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_option);
        mAuth = FirebaseAuth.getInstance();
        // Must follow setContentView, because onInIt looks its views up in that layout.
        onInIt();
    }


    private void onInIt() {
        vGoogleSignInBtn = findViewById(R.id.vGoogleSignInBtn);
        vTermsOfServiceTV = findViewById(R.id.vTermsOfServiceTV);
        vPrivacyPolicyTV = findViewById(R.id.vPrivacyPolicyTV);
        vEmailSignInBtn = findViewById(R.id.vEmailSignInBtn);
        vPhoneSignUpBtn = findViewById(R.id.vPhoneSignUpBtn);
        helpImage = findViewById(R.id.helpImage);
        vLogoIV = findViewById(R.id.vLogoIV);
        vLogoIV.setImageResource(R.drawable.ic_new_app_icon_vmedico);
        // Labels from the configuration replace the button texts; a null label keeps the text set
        // in the layout.
        final ConfigManager configManager = BaseApp.getConfigManager();
        String signupText = configManager.getLabelValue(this, "SignUpButtonText");
        if (signupText != null) {
            vPhoneSignUpBtn.setText(signupText);
        }
        String signinText = configManager.getLabelValue(this, "SignInButtonText");
        if (signinText != null) {
            vEmailSignInBtn.setText(signinText);
        }

        vEmailSignInBtn.setOnClickListener((View v) -> {
            Timber.d("onClick: go to email act");
            clearLogin();
            startActivityForResult(new Intent(this, AskEmailAct.class), FIREBASE_SIGN_IN_REQ);
        });

        vPhoneSignUpBtn.setOnClickListener(v -> {
            clearLogin();
            startActivityForResult(new Intent(this, PhoneVerificationActivity.class), FIREBASE_PHONE_IN_REQ);
        });

        setGooglePlusButtonText(vGoogleSignInBtn);

        // Requesting an ID token for the web client id is what gives handleSignInResult a token to
        // exchange with Firebase. requestEmail supplies the address used for the sign-in method
        // lookup.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        vGoogleSignInBtn.setOnClickListener(view -> {
            clearLogin();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        });


        vTermsOfServiceTV.setOnClickListener(v -> {
            Intent intent = new Intent(this, TermsAndConditionAct.class);
            startActivity(intent);
        });
        vPrivacyPolicyTV.setOnClickListener(v -> {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(intent);
        });
        helpImage.setOnClickListener(v -> startActivity(WebPageAct.getIntent(this, WebPageType.signup)));
    }

    /**
     * Opens url in a full-screen, untitled, white dialog containing a web viewer, with JavaScript,
     * cookies and zoom enabled. Loading dots stay visible until the page finishes loading.
     */
    public void showFile(String url, Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_doc_viewer);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back press and outside touches do not close the dialog, so the cancel icon is the only
        // way to dismiss it.
        dialog.setCancelable(false);
        AdvancedWebView webView = dialog.findViewById(R.id.wv_viewer);
        ImageView cancelIcon = dialog.findViewById(R.id.iv_cancel);
        AVLoadingIndicatorView dot_indicator = dialog.findViewById(R.id.dot_indicator);
        webView.setBackgroundColor(getResources().getColor(android.R.color.white));
        try {
            webView.setMixedContentAllowed(true);
            webView.setCookiesEnabled(true);
            webView.setThirdPartyCookiesEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    dot_indicator.setVisibility(View.GONE);
                }
            });

            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * Finds the first TextView inside the Google SignInButton, centres it, replaces its label with
     * str_sign_in_with_google and stops. Any later TextView children are left unchanged.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton) {
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // Both sides are padded from the left padding. For example, a left padding of 10
                // gives 32 on both the left and the right. Vertical padding is set to 0.
                tv.setPadding(tv.getPaddingLeft() + 22, 0, tv.getPaddingLeft() + 22, 0);
                tv.setText(R.string.str_sign_in_with_google);
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // This branch runs for every result code. A cancelled or failed picker produces a
            // failed task, and handleSignInResult reports it as an ApiException toast.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        // Non-OK results from the email or phone flow leave this screen open so the user can try
        // another option.
        if (requestCode == FIREBASE_SIGN_IN_REQ) {
            //email sign in activity
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("onActivityResult: from email activity");
                //forward the result to the parent activity
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (requestCode == FIREBASE_PHONE_IN_REQ) {
            if (resultCode == Activity.RESULT_OK) {

                // Same OK result as the email path, plus a FirebasePhone flag so the caller can
                // tell the phone flow apart.
                Intent intent = new Intent();
                intent.putExtra("FirebasePhone", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }


    /**
     * Takes the picked Google account and looks up the sign-in methods Firebase holds for its
     * email, then chooses a path. If the email is unregistered, or registered with Google only, it
     * signs in with the Google token. If it is registered with a password or email link, it hands
     * over to SignInAct.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the picker failed or was cancelled; the catch
            // below shows its message as a toast.
            GoogleSignInAccount result = completedTask.getResult(ApiException.class);
            if (result == null) {
                return;
            }
            // The email is read only when an ID token came back, because firebaseAuthWithGoogle
            // needs that token.
            if (result.getIdToken() != null) {
                mEmail = result.getEmail();
            }

            // With no email there is nothing to look up, so the method returns without any
            // message.
            if (mEmail == null) {
                return;
            }

            // The lookup is asynchronous. The lambda captures result, so the ID token and the
            // account id are still available when the lookup completes.
            mAuth.fetchSignInMethodsForEmail(mEmail).addOnCompleteListener(
                    (@NonNull Task<SignInMethodQueryResult> task) -> {
                        if (task.isSuccessful()) {
                            SignInMethodQueryResult signInMethodQueryResult = task.getResult();
                            // A missing result or method list is treated like an unregistered
                            // email: signing in with the Google credential then creates the
                            // Firebase account.
                            if (signInMethodQueryResult == null || signInMethodQueryResult.getSignInMethods() == null) {
                                firebaseAuthWithGoogle(result.getIdToken(), result.getId());
                            } else {
                                List<String> signinMethods = signInMethodQueryResult.getSignInMethods();

                                if (signinMethods == null || signinMethods.size() == 0) {
                                    firebaseAuthWithGoogle(result.getIdToken(), result.getId());
                                    return;
                                }
                                // Password or email-link registration is checked first. An address
                                // listed with both "password" and "google.com" therefore goes to
                                // SignInAct with its email, and that flow's success returns
                                // through FIREBASE_SIGN_IN_REQ.
                                if (signinMethods.contains(EmailAuthProvider.PROVIDER_ID)
                                        || signinMethods.contains(EmailAuthProvider.EMAIL_LINK_SIGN_IN_METHOD)) {
                                    Intent intent = new Intent(SignInOptionAct.this, SignInAct.class);
                                    intent.putExtra("email", mEmail);
                                    startActivityForResult(intent, FIREBASE_SIGN_IN_REQ);

                                } else if (signinMethods.contains(GoogleAuthProvider.PROVIDER_ID)) {
                                    firebaseAuthWithGoogle(result.getIdToken(), result.getId());
                                }
                            }

                        } else {
                            // A failed lookup is only logged; the user stays on this screen.
                            Timber.e(task.getException(), "Error getting sign in methods for user");
                        }
                    });
        } catch (ApiException e) {
            // Sign in was unsuccessful
            Timber.tag("TAG").w("signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(SignInOptionAct.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Exchanges the Google ID token for a Firebase sign-in. On success it starts a JavaMailAPI
     * welcome task for accounts Firebase reports as new, then returns the Google account id to the
     * caller via updateUI. On failure it only logs.
     */
    private void firebaseAuthWithGoogle(String idToken, String id) {
        // The credential is built from the ID token alone; no access token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        Timber.d("signInWithCredential:success");
                        final FirebaseUser user = mAuth.getCurrentUser();
                        AuthResult authResult = task.getResult();
                        AdditionalUserInfo additionalUserInfo = authResult.getAdditionalUserInfo();
                        // Only a first-time account with a known email gets the welcome task;
                        // returning users skip straight to updateUI.
                        if (additionalUserInfo != null && additionalUserInfo.isNewUser() && user != null && user.getEmail() != null) {
                            Timber.tag("firebaseAuthWithGoogle").i("New user");
                            new JavaMailAPI(this, user.getEmail(), "Signup Successful", "Welcome You have signed up successfully.").execute();
                        } else {
                            Timber.tag("firebaseAuthWithGoogle").i("Old user");
                        }
                        updateUI(user, id);
                    } else {
                        Timber.tag(TAG).w(task.getException(), "signInWithCredential:failure");
                    }

                });
    }


    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
    }

    /**
     * Signs out of both Firebase and the Google client before any sign-in flow starts. The flow
     * then begins with no current Firebase user, and the Google picker is not tied to the
     * previously used account.
     */
    private void clearLogin() {
        FirebaseAuth.getInstance().signOut();
        mGoogleSignInClient.signOut().addOnCompleteListener(this, task -> {

        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns RESULT_OK with the Google account id as FederatedId and closes this screen; the user
     * argument is not read.
     */
    private void updateUI(FirebaseUser user, String id) {
        Intent intent = new Intent();
        intent.putExtra("FederatedId", id);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
