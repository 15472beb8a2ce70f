/*
 * Registers a new email-and-password account with FirebaseAuth. A click on save reads and trims
 * the four fields, runs all three validators and creates the user. It then starts a welcome mail,
 * sets the display name to first and last name, and closes with RESULT_OK once that update
 * succeeds. onResume can prefill the email from a one-shot preference value, and two links open
 * the terms and privacy screens.
 */
package com.quatavel.app.signin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class AddNewUserAct extends BaseSignUpActivity {
    TextInputLayout vEmailET, vFirstNameET, vLastNameET, vPasswordET;
    Button vSaveBtn;
    TextView vTermsOfServiceTV, vPrivacyPolicyTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_user);

        onInIt();
    }

    /**
     * Must run after setContentView, since each findViewById looks up views in the inflated
     * layout.
     */
    private void onInIt() {
        vEmailET = findViewById(R.id.vEmailET);
        vFirstNameET = findViewById(R.id.vFirstNameET);
        vLastNameET = findViewById(R.id.vLastNameET);
        vPasswordET = findViewById(R.id.vPasswordET);
        vTermsOfServiceTV = findViewById(R.id.vTermsOfServiceTV);
        vPrivacyPolicyTV = findViewById(R.id.vPrivacyPolicyTV);
        vSaveBtn = findViewById(R.id.vSaveBtn);

        vSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // requireNonNull throws at once if a TextInputLayout has no inner EditText;
                // trimming means a password made only of spaces counts as empty.
                final String email = Objects.requireNonNull(vEmailET.getEditText()).getText().toString().trim();
                final String firsName = Objects.requireNonNull(vFirstNameET.getEditText()).getText().toString().trim();
                final String lastName = Objects.requireNonNull(vLastNameET.getEditText()).getText().toString().trim();
                final String password = Objects.requireNonNull(vPasswordET.getEditText()).getText().toString().trim();

                // calling validation methods
                if (!(validateEmail(email) & validateFirstLastName(firsName, lastName) & validatePassword(password))) {
                    return;
                }

                // creating the user on Firebase
                FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Read right after a successful creation, which signs the new user in,
                            // so this is the account just made.
                            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                    .setDisplayName(firsName + ' ' + lastName)
                                    .build();

                            // The welcome message is started before the profile update; nothing
                            // here waits for it or lets it change the result.
                            JavaMailAPI mailAPI = new JavaMailAPI(AddNewUserAct.this, email, "Signup Successful", "Welcome " + firsName + " " + lastName + ", You have signed up successfully.");
                            mailAPI.execute();

                            // The screen stays open if the display name update fails; only success
                            // sets RESULT_OK and finishes.
                            user.updateProfile(profileUpdates)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Log.d("BaseAct", "onComplete: user created successfully");
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }
                                    });
                        } else {
                            // On creation failure the exception message is shown and the screen
                            // closes without setting a result, so the caller sees the default
                            // cancelled result.
                            Toast.makeText(AddNewUserAct.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }
        });

        vTermsOfServiceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AddNewUserAct.this, TermsAndConditionAct.class));
            }
        });

        vPrivacyPolicyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AddNewUserAct.this, PrivacyPolicyActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // EmailId works as a one-shot hand-off: a non-empty value prefills the email field, then
        // it is overwritten with an empty string so later resumes leave the field alone.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        String mobile = pref.getString("EmailId", "");
        if (!mobile.isEmpty()) {
            Objects.requireNonNull(vEmailET.getEditText()).setText(mobile);
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("EmailId", "");
        editor.apply();
        editor.commit();
    }

    //to check the validations
    private boolean validateEmail(String email) {
        // The final domain label must be two or more letters, so a domain ending in .c or with no
        // dot at all fails, while one ending in .co passes.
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

    /**
     * The first name is checked before the last, so when both are empty only the first-name error
     * is set.
     */
    private boolean validateFirstLastName(String firstName, String lastName) {
        if (firstName.isEmpty()) {
            vFirstNameET.setError(getString(R.string.first_name_validation));
            return false;
        } else if (lastName.isEmpty()) {
            vLastNameET.setError(getString(R.string.last_name_validation));
            return false;
        }
        vFirstNameET.setError(null);
        vFirstNameET.setErrorEnabled(true);
        vLastNameET.setError(null);
        vLastNameET.setErrorEnabled(true);
        return true;
    }

    public boolean validatePassword(String password) {
        if (password.isEmpty()) {
            vPasswordET.setError(getString(R.string.empty_password));
            return false;
        } else if (password.length() < 6) {
            vPasswordET.setError(getString(R.string.password_length_is_not_valid));
            return false;
        }

        vPasswordET.setError(null);
        vPasswordET.setErrorEnabled(true);
        return true;
    }
}
