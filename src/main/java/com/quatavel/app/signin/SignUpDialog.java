/*
 * Dialog that creates a Firebase email-and-password account for an email fixed by the caller and
 * reports the outcome through SignUpCallBack. The email field is prefilled from the constructor
 * and disabled. The save button trims and validates all four fields, then shows a spinner while
 * the account is created. On success it starts a JavaMailAPI welcome task and sets the display
 * name to first name plus last name; once that update succeeds it calls onSignUp(true) and
 * dismisses. On failure it shows the error as a toast, calls onSignUp(false) and dismisses.
 */
package com.quatavel.app.signin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.velrerix.medico.app.R;

import java.util.Objects;

public class SignUpDialog extends Dialog {
    TextInputLayout vEmailET;
    TextInputLayout vFirstNameET;
    TextInputLayout vLastNameET;
    TextInputLayout vPasswordET;

    private String email = "";
    TextView vTermsOfServiceTV;
    TextView vPrivacyPolicyTV;
    Button vSaveBtn;

    private SignUpCallBack signUpCallBack;
    private Context context;
    /**
     * Spinner shown while account creation runs; it is created once in the constructor and reused
     * for every save.
     */
    private final ProgressDialog mPd;

    public SignUpDialog(@NonNull Context context, String email, SignUpCallBack signUpCallBack) {
        super(context);
        this.context = context;
        this.email = email;
        this.signUpCallBack = signUpCallBack;

        Log.e("Dialog", "openDialog");
        // Must come after context is assigned, because createProgressDialog builds the spinner
        // from that field.
        mPd = createProgressDialog();
    }

    public ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(context.getResources().getString(R.string.dialog_please_wait));
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_new_user);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);

        init();

    }

    private void initialization() {

    }

    private boolean validateEmail(String etEmail) {
        if (etEmail.isEmpty()) {
            return false;
        }
        if (!etEmail.matches("^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")) {
            return false;
        }

        vEmailET.setError(null);
        vEmailET.setErrorEnabled(true);
        return true;
    }

    /**
     * Checks the first name before the last. When the first name is empty, only its error is set
     * and the last name is not checked on this call.
     */
    private boolean validateFirstLastName(String etFirstName, String etLastName) {

        if (etFirstName.isEmpty()) {
            // If empty return from here
            vFirstNameET.setError(context.getString(R.string.first_name_validation));
            return false;
        }
        if (etLastName.isEmpty()) {
            // If empty return from here
            vLastNameET.setError(context.getString(R.string.last_name_validation));
            return false;
        }

        vFirstNameET.setError(null);
        vFirstNameET.setErrorEnabled(true);
        vLastNameET.setError(null);
        vLastNameET.setErrorEnabled(true);

        return true;

    }

    public boolean validatePassword(String etPass) {
        if (etPass.isEmpty()) {
            // If empty return from here
            vPasswordET.setError(context.getString(R.string.empty_password));
            return false;
        }
        // Length is counted after the click handler trims the input. For example, "  abc12 "
        // becomes "abc12", five characters, and is rejected, while "abc123" passes.
        if (etPass.length() < 6) {
            // If password length if < 6 return from here
            vPasswordET.setError(context.getString(R.string.password_length_is_not_valid));
            return false;
        }
        // If password matches all the criteria return true

        vPasswordET.setError(null);
        vPasswordET.setErrorEnabled(true);

        return true;
    }

    private void init() {

        vEmailET = findViewById(R.id.vEmailET);
        vFirstNameET = findViewById(R.id.vFirstNameET);
        vLastNameET = findViewById(R.id.vLastNameET);
        vPasswordET = findViewById(R.id.vPasswordET);
        vTermsOfServiceTV = findViewById(R.id.vTermsOfServiceTV);
        vPrivacyPolicyTV = findViewById(R.id.vPrivacyPolicyTV);
        vSaveBtn = findViewById(R.id.vSaveBtn);

        // The email comes from the constructor and the field is disabled, so the account is always
        // created for the address the caller chose.
        vEmailET.getEditText().setText(email);
        vEmailET.setEnabled(false);

        vSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = Objects.requireNonNull(vEmailET.getEditText()).getText().toString().trim();
                String firsName = Objects.requireNonNull(vFirstNameET.getEditText()).getText().toString().trim();
                String lastName = Objects.requireNonNull(vLastNameET.getEditText()).getText().toString().trim();
                String password = Objects.requireNonNull(vPasswordET.getEditText()).getText().toString().trim();
                // The single & evaluates all three checks even when an earlier one fails, so every
                // invalid field shows its error at once.
                if (validateEmail(email) & validateFirstLastName(firsName, lastName) & validatePassword(password)) {
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    if (mPd != null) {
                        mPd.show();
                    }
                  auth.createUserWithEmailAndPassword(email,password)
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {

                                    if (mPd != null) {
                                        mPd.dismiss();
                                    }

                                    if (task.isSuccessful()) {
                                        // Creating the account also signs it in, so the current
                                        // user here is the new account.
                                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                        UserProfileChangeRequest profileChangeRequest = new UserProfileChangeRequest.Builder().setDisplayName(firsName + " " + lastName).build();
                                        Log.e("", String.valueOf(profileChangeRequest));
                                        Log.e("", profileChangeRequest.toString());
                                        new JavaMailAPI(context, email, "Signup Successful", "Welcome " + firsName + " " + lastName + ", You have signed up successfully.").execute();
                                        user.updateProfile(profileChangeRequest)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        // If the profile update fails, no callback fires and
                                                        // the dialog stays open.
                                                        if (task.isSuccessful()) {
                                                            Log.d("BaseAct", "onComplete: user created successfully");
                                                            signUpCallBack.onSignUp(true);
                                                            dismiss();
                                                        }
                                                    }
                                                });

                                    } else {
                                        if (mPd != null && mPd.isShowing()) {
                                            mPd.dismiss();
                                        }
                                        Toast.makeText(context,
                                                "" + task.getException().getMessage(),
                                                Toast.LENGTH_SHORT).show();
                                        // The failure is reported and the dialog closed, so the
                                        // caller decides what happens next.
                                        signUpCallBack.onSignUp(false);
                                        dismiss();
                                    }
                                }
                            });
                }
            }
        });

        // Both links start activities from the context passed to the constructor, not from the
        // dialog.
        vTermsOfServiceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TermsAndConditionAct.class);
                context.startActivity(intent);
            }
        });

        vPrivacyPolicyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                context.startActivity(intent);
            }
        });


    }
}
