/*
 * Second step of an email sign-in, for an email address passed in as the "email" intent extra;
 * this screen asks only for the password. Once validatePassword passes, signInWithEmailAndPassword
 * runs. On success the screen returns RESULT_OK, closes and sends a welcome email through
 * JavaMailAPI; on failure it shows an incorrect-password error. Links open ForgotPassAct,
 * TermsAndConditionAct and PrivacyPolicyActivity, and the back button does nothing.
 */
package com.quatavel.app.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.velrerix.medico.app.R;

import java.util.Objects;

public class SignInAct extends BaseSignUpActivity {

    /**
     * Stays null when the intent carries no "email" extra.
     */
    String email;
    TextInputLayout vPasswordET;
    Button vSignInBtn;
    TextView vTroubleTV, vPrivacyPolicyTV, vTermsOfServiceTV;
    TextView vWelcomeTextTV;
    private boolean isGoogleLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        onInIt();
    }

    private void onInIt() {
        vPasswordET = findViewById(R.id.vPasswordET);
        vSignInBtn = findViewById(R.id.vSignInBtn);
        vTroubleTV = findViewById(R.id.vTroubleTV);
        vPrivacyPolicyTV = findViewById(R.id.vPrivacyPolicyTV);
        vTermsOfServiceTV = findViewById(R.id.vTermsOfServiceTV);
        vWelcomeTextTV = findViewById(R.id.vWelcomeTextTV);

        if (getIntent().hasExtra("email"))
            email = getIntent().getStringExtra("email");

        // The address is HTML-escaped before being wrapped in bold tags, so "<x>" shows literally.
        // A missing extra shows as the text "null".
        String msg = "You've used "+"<b>"+ TextUtils.htmlEncode(String.valueOf(email)) +"</b>"+" to sign in. Enter your password for that account.";
        vWelcomeTextTV.setText(Html.fromHtml(msg));

        vSignInBtn.setOnClickListener(view -> {
            String password = Objects.requireNonNull(vPasswordET.getEditText()).getText().toString();
             // Spaces at either end are removed before validation and sign-in, so " secret1 " is
             // sent as "secret1".
             password = password.trim();

            if (validatePassword(password)) {
                FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()){
                                    setResult(Activity.RESULT_OK);
                                   finish();

                                   // This runs after finish(), since finish() only schedules the
                                   // close. Because the subject is "Signup Successful",
                                   // JavaMailAPI swaps the body passed here for its welcome
                                   // template.
                                   new JavaMailAPI(SignInAct.this, email, "Signup Successful", "Welcome"+" "+"You have signed up successfully.").execute();
                                }
                                else {
                                    vPasswordET.setError(getString(R.string.incorrect_password));
                                }
                            }
                        });
            }
        });

        vTroubleTV.setOnClickListener(view -> {
            startActivity(new Intent(SignInAct.this, ForgotPassAct.class));
        });

        vTermsOfServiceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SignInAct.this, TermsAndConditionAct.class));
            }
        });

        vPrivacyPolicyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View view) {
                startActivity(new Intent(SignInAct.this, PrivacyPolicyActivity.class));
            }
        });
    }

    /**
     * The empty override swallows back presses, so the user cannot return to the previous screen
     * from here.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Emptiness is checked before length so each case gets its own message. Only the length is
     * checked: "abc12" has 5 characters and fails, while "abc123" passes.
     */
    public boolean validatePassword(String password) {
        if (password.isEmpty()) {
            vPasswordET.setError(getString(R.string.empty_password));
            return false;
        }
        else if (password.length() < 6) {
            vPasswordET.setError(getString(R.string.password_length_is_not_valid));
            return false;
        }
        else {
            // Clearing the error removes a message left by an earlier failed attempt.
            vPasswordET.setError(null);
            vPasswordET.setErrorEnabled(true);
            return true;
        }
    }
}
