/*
 * Verifies a phone number with Firebase SMS codes in two stages driven by one button. While
 * mVerificationId is null, tapping Next joins the selected country code with the typed number and
 * starts verification. onCodeSent stores the verification id and resend token and reveals the code
 * entry layout, after which the same button submits the typed code. Both a submitted code and
 * automatic verification end in signInWithPhoneAuthCredential, which returns RESULT_OK to the
 * caller on success. SMS quota errors and other send failures return RESULT_CANCELED.
 */
package com.quatavel.app.signin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;
import com.velrerix.medico.app.R;

import java.util.concurrent.TimeUnit;

public class PhoneVerificationActivity extends AppCompatActivity {

    private EditText etPhone, etVerificationCode;
    private RelativeLayout verificationLayout;
    private FirebaseAuth mAuth;
    /**
     * Stays null until onCodeSent runs. Its value alone decides whether the Next button starts
     * verification or checks a code.
     */
    private String mVerificationId;
    private Button next;
    private CountryCodePicker countryCodePicker;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Kept from onCodeSent for resendVerificationCode, which needs it to force a new SMS.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verficiation);
        etPhone = findViewById(R.id.etPhone);
        etVerificationCode = findViewById(R.id.etVerificationCode);
        verificationLayout = findViewById(R.id.verificationLayout);
        countryCodePicker = findViewById(R.id.ccp);
        next = findViewById(R.id.vNextBtn);

        mAuth = FirebaseAuth.getInstance();

        // The code entry stays hidden until a code has actually been sent.
        verificationLayout.setVisibility(View.GONE);

        // The callbacks are built once here, before any verification starts. Both the start and
        // the resend paths pass this same object.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {

                // This can fire without the user typing anything, when Firebase verifies the
                // number instantly or reads the SMS itself. It then goes straight to sign-in.
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                // An invalid number only shows a message and leaves the screen open.
                // mVerificationId stays null, so the next tap starts verification again with the
                // corrected number.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Toast.makeText(PhoneVerificationActivity.this, "Please check your phone number", Toast.LENGTH_LONG).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Toast.makeText(PhoneVerificationActivity.this, "Too many request. Please try after sometime", Toast.LENGTH_LONG).show();
                    // The result is set before finish() so the calling screen sees the
                    // cancellation.
                    setResult(RESULT_CANCELED);
                    finish();
                }
                else {
                    Toast.makeText(PhoneVerificationActivity.this, "Fail to send code. Please try after sometime", Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                    finish();
                }

             }
             @Override
             public void onCodeSent(@NonNull String verificationId,
                @NonNull PhoneAuthProvider.ForceResendingToken token) {
                // Storing the id switches the button to code-checking mode on the next tap.
                mVerificationId = verificationId;
                mResendToken = token;
                verificationLayout.setVisibility(View.VISIBLE);
             }
        };

        next.setOnClickListener(v -> {
            if (mVerificationId != null) {
                String code = etVerificationCode.getText().toString();
                // An empty code is stopped here with a prompt, so no credential is built from
                // blank input.
                if (code.isEmpty()) {
                    Toast.makeText(PhoneVerificationActivity.this, "Please enter the verification code", Toast.LENGTH_LONG).show();
                    return;
                }
                verifyPhoneNumberWithCode(mVerificationId, code);
            } else {
                // The typed text is appended unchanged. For example, "+44" and "7700900123" give
                // "+447700900123", and any spaces or a repeated country code reach Firebase as
                // typed.
                String u = countryCodePicker.getSelectedCountryCodeWithPlus() + etPhone.getText().toString();
                startPhoneNumberVerification(u);
            }
        });

    }

    /**
     * The 120-second timeout bounds how long Firebase waits to auto-read the SMS. Binding to this
     * activity ties the callbacks to its lifecycle.
     */
    private void startPhoneNumberVerification(String phoneNumber) {
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)       // Phone number to verify
                        .setTimeout(120L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .build();
        // The call returns at once, and every outcome arrives later through mCallbacks.
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * Same options as startPhoneNumberVerification, plus the token saved in onCodeSent so Firebase
     * sends a fresh code.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)       // Phone number to verify
                        .setTimeout(120L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .setForceResendingToken(token)     // ForceResendingToken from callbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * The activity-scoped listener is dropped when this activity stops, so a late result does not
     * touch a stopped screen.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        task.getResult().getUser();
                        Toast.makeText(PhoneVerificationActivity.this, "Successfully verify", Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        // Only invalid-credential failures, such as a wrong code, close the screen
                        // with RESULT_CANCELED. Any other failure leaves the screen open with no
                        // message.
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            Toast.makeText(PhoneVerificationActivity.this, "signInWithCredential:failure"+task.getException(), Toast.LENGTH_LONG).show();
                            setResult(RESULT_CANCELED);
                            finish();

                        }
                    }
                });
    }
}
