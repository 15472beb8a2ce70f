/*
 * Lets a user ask Firebase Authentication to email a password-reset link for the address typed
 * into the email field. A tap on the send button reads and trims that text and checks it with
 * validateEmail. Only then does it call sendPasswordResetEmail. validateEmail both returns the
 * verdict and sets or clears the field's error, so the click handler has no error display of its
 * own for bad input. The result of the reset request is also shown through the field's error text,
 * whether it succeeded or failed.
 */
package com.quatavel.app.signin;

import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.velrerix.medico.app.R;

import java.util.Objects;

public class ForgotPassAct extends BaseSignUpActivity {

    TextInputLayout vEmailET;
    Button vSendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        onInIt();
    }

    private void onInIt() {
        vEmailET = findViewById(R.id.vEmailET);
        vSendBtn = findViewById(R.id.vSendBtn);

        vSendBtn.setOnClickListener(view -> {
            String mEmail = Objects.requireNonNull(vEmailET.getEditText()).getText().toString().trim();

            // An invalid address stops here with the field's error already set, so no request is
            // sent.
            if (validateEmail(mEmail)) {
                FirebaseAuth.getInstance().sendPasswordResetEmail(mEmail)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    vEmailET.setError("Please check your email");
                                } else {
                                    vEmailET.setError("Could not send reset email, please try again");
                                }
                            }
                        });
            }
        });
    }

    private boolean validateEmail(String emailAddress) {
        if (emailAddress.isEmpty()) {
            vEmailET.setError(getString(R.string.error_determine_email_id));
            return false;
        } else if (!emailAddress.matches("^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")) {
            vEmailET.setError(getString(R.string.error_invalid_email));
            return false;
        } else {
            // Clearing the error removes a message left by an earlier failed attempt.
            vEmailET.setError(null);
            vEmailET.setErrorEnabled(true);
            return true;
        }
    }
}
