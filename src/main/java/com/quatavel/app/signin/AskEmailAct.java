/*
 * Decides how an entered email continues sign-in by asking FirebaseAuth which sign-in methods
 * exist for it. An address with no methods gets an email sign-in link. One with a password or
 * email-link method opens SignInAct for a result, and one using Google sign-in gets a dialog that
 * closes this screen. The progress dialog covers the lookup, and when SignInAct returns, this
 * activity reports RESULT_OK to its own caller and finishes.
 */
package com.quatavel.app.signin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.velrerix.medico.app.R;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class AskEmailAct extends BaseSignUpActivity {

    /**
     * Tags the SignInAct launch so onActivityResult can tell its result apart from any other.
     */
    private static final int FIREBASE_SIGN_IN_REQ = 100;
    String TAG = AskEmailAct.class.getSimpleName();
    TextInputLayout vEmailET;
    Button vNextBtn;
    TextView vTermsOfServiceTV, vPrivacyPolicyTV;
    FirebaseAuth firebaseAuth;
    ProgressDialog mPd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_email);
        // Created once and reused for every lookup; the user cannot cancel it, so it stays until
        // the completion handler dismisses it.
        mPd = createProgressDialog();
        onInIt();

    }

    public ProgressDialog createProgressDialog() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle(getResources().getString(R.string.dialog_please_wait));
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return pd;
    }

    private void onInIt() {
        vEmailET = findViewById(R.id.vEmailET);
        vNextBtn = findViewById(R.id.vNextBtn);
        vTermsOfServiceTV = findViewById(R.id.vTermsOfServiceTV);
        vPrivacyPolicyTV = findViewById(R.id.vPrivacyPolicyTV);
        firebaseAuth = FirebaseAuth.getInstance();

        vNextBtn.setOnClickListener(view -> {
            // Trimmed first, so surrounding spaces neither fail validation nor reach FirebaseAuth.
            final String email = Objects.requireNonNull(vEmailET.getEditText()).getText().toString().trim();

            //  calling all functions.
            if (validateEmail(email)) {
                if (mPd != null) {
                    mPd.show();
                }
                // Completes asynchronously on the main thread; the dialog is dismissed before any
                // branch, so it is gone whether a link, a screen or a message follows.
                firebaseAuth.fetchSignInMethodsForEmail(email).addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {
                    @Override
                    public void onComplete(@NonNull Task<SignInMethodQueryResult> task) {
                        if (mPd != null) {
                            mPd.dismiss();
                        }
                        if (task.isSuccessful()) {
                            final SignInMethodQueryResult result = task.getResult();
                            // A missing result or method list is treated as an unknown address, so
                            // a sign-in link is sent.
                            if (result == null || result.getSignInMethods() == null) {
                                //  email not exits
                                sendSignInLinkToEmail(email);
                            } else {
                                //  email exits
                                List<String> signInMethods = result.getSignInMethods();
                                // Checked in order: password or email-link methods win over Google
                                // sign-in, so an address with both opens SignInAct; a list holding
                                // only other providers matches no branch, and nothing further
                                // happens.
                                if (signInMethods == null || signInMethods.size() == 0) {
                                    //  email not exits
                                    sendSignInLinkToEmail(email);
                                } else if (signInMethods.contains(EmailAuthProvider.PROVIDER_ID) || signInMethods.contains(EmailAuthProvider.EMAIL_LINK_SIGN_IN_METHOD)) {
                                    //user is exist in the firebase authentication
                                    Intent intent = new Intent(AskEmailAct.this, SignInAct.class);
                                    // The address travels to SignInAct under the Const.EMAIL_ID
                                    // key.
                                    intent.putExtra(Const.EMAIL_ID, email);
                                    startActivityForResult(intent, FIREBASE_SIGN_IN_REQ);
                                } else if (signInMethods.contains(GoogleAuthProvider.GOOGLE_SIGN_IN_METHOD)) {
                                    //user is exist in the firebase authentication
                                    String errorMsg = "You've already used " + email + " Sign in with Google";
                                    // Not cancellable, so the only way out is OK, which closes
                                    // this screen as well.
                                    new AlertDialog.Builder(AskEmailAct.this)
                                            .setTitle("CareApp")
                                            .setCancelable(false)
                                            .setMessage(errorMsg)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_info)
                                            .show();
                                }
                            }
                        } else {
                            if (mPd != null) {
                                mPd.dismiss();
                            }
                            // A failed lookup is only logged; the user stays on this screen and
                            // can press next again.
                            Log.e(TAG, "Error getting sign in methods for user", task.getException());
                        }
                    }
                });
            }
        });

        vTermsOfServiceTV.setOnClickListener((View view) -> {
            startActivity(new Intent(AskEmailAct.this, TermsAndConditionAct.class));
        });

        vPrivacyPolicyTV.setOnClickListener((View view) -> {
            startActivity(new Intent(AskEmailAct.this, PrivacyPolicyActivity.class));
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both a completed and a cancelled sign-in are reported upward as RESULT_OK, so backing
        // out of SignInAct also closes this screen.
        if (requestCode == FIREBASE_SIGN_IN_REQ && (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)) {
            Timber.d("onActivityResult: from ext pass activity");
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Sends a passwordless sign-in link and reports the outcome in a dialog; the screen stays open
     * either way.
     */
    final void sendSignInLinkToEmail(String email) {

        // The address is appended to the continue URL as its email query value, the link is marked
        // to be handled in the app, and the package name is set with install-if-missing enabled.
        ActionCodeSettings actionCodeSettings =
                ActionCodeSettings.newBuilder()
                        // URL to redirect back to
                        .setUrl("https://signin-app.example?email=" + email)
                        .setHandleCodeInApp(true)
                        .setAndroidPackageName("com.velrerix.medico.app", true, String.valueOf(-1))
                        .build();
        FirebaseAuth.getInstance().sendSignInLinkToEmail(email, actionCodeSettings)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Email sent.
                            Timber.i("Email sent.");
                            // OK only dismisses the dialog, so the user can retry from the same
                            // screen.
                            new AlertDialog.Builder(AskEmailAct.this)
                                    .setTitle("CareApp")
                                    .setMessage("Please Check Your Email or Junk or Spam Folder to Confirm Your Email Address. Please Only Check Your Email On Your Phone Not Computer or Any Other Device.")
                                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                        dialog.dismiss();
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        } else {
                            // Email not sent.
                            Timber.e(task.getException(), "Email not sent.");
                            // Shown when the link request fails; the underlying exception is only
                            // logged, not shown to the user.
                            new AlertDialog.Builder(AskEmailAct.this)
                                    .setTitle("CareApp")
                                    .setMessage("We could not send the sign-in link. Please check your connection and try again.")
                                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                        dialog.dismiss();
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //to check the validations
    private boolean validateEmail(String email) {
        // Plus signs, hyphens and underscores are allowed in the local part, but dots only between
        // other characters, so a leading, trailing or doubled dot before the @ fails.
        final String emailPattern = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        if (email.isEmpty()) {
            vEmailET.setError(getString(R.string.error_empty_email));
            return false;
        } else if (!email.matches(emailPattern)) {
            vEmailET.setError(getString(R.string.error_invalid_email));
            return false;
        }
        vEmailET.setError(null);
        vEmailET.setErrorEnabled(true);
        return true;
    }
}
