/*
 * Lets a customer set a new password: it collects a recovery token (unless one was passed in), a
 * password and its confirmation, checks them, and submits a new-password request. When that
 * succeeds, the returned customer number is used to fetch the customer record, which is parsed and
 * handed to the host as a sign-in. Arguments packed by newInstance are read in onCreate, and
 * onCreateView uses the token to decide whether the token field is shown. The two requests are
 * chained through OpsProgressDialog callbacks and told apart by their request codes. The host must
 * implement CustomerNewPasswordFragListener, which onAttach enforces.
 */
package com.quatavel.app.customer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.CustomerAccountMessage;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.CustomersParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.LocalizationHelper;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Fragment to provide UI to the needed data fields to be able to create a 
 * new password.
 *
 */
public class CustomerNewPasswordFrag extends Fragment implements OpsProgressDialog.OpsProgressionListener {
	
	/**
	 * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
	 * constants.
	 */
	private static final String TAG = "CustomerNewPasswordFrag";
	private static final String SIGN_IN_WITH_EMAIL = "SignInWithEmail";
	private static final String USER_ID = "UserID";
	private static final String RECOVERY_TOKEN = "RecoveryToken";

	/** Set password request identifier */
	private int NEW_PASSWORD_REQ = 0;
	/**
	 * Request code for the second step, which fetches the customer record; OpsProgressionOK and
	 * OpsProgressionError branch on it.
	 */
	private int GET_CUSTOMER_REQ = 1;

	/** Interface to the UI components that will host this fragment */
	public interface CustomerNewPasswordFragListener {

		/**
		 * Invoked only after the customer record has been downloaded, with isNewCustomer passed as
		 * false.
		 */
		void onCustomerSignIn(Customer customer, boolean isNewCustomer);
		
		void setTitle(String title);
	}

	/** Callback to the UI components */
	private CustomerNewPasswordFragListener mCallback;


	// UI components
	private Button mSaveBtn;
	/**
	 * Each of the three fields is checked twice: on focus loss for quick feedback, and again in
	 * the save button handler before anything is sent.
	 */
	private EditText mRecoveryTokenET;
	private EditText mPasswordET;
	private EditText mPasswordConfirmET;

	/** Flag that indicates whether recovery token field is shown */
	private boolean mShowRecoveryToken = true;
	
	/** User identifier */
	private String mUserID;
	/** Recovery token */
	private String mRecoveryToken;
	
	/** Sign in using email or phone based */
	private CustomerAccountMessage.ValidateByEnum mValidateBy;

	/**
	 * @param userID 
	 * @param recoveryToken
	 * @param signInWithEmail
	 * 
	 * @return a new instance of {@link CustomerNewPasswordFrag}
	 */
	public static CustomerNewPasswordFrag newInstance(String userID,
			String recoveryToken,
			boolean signInWithEmail) {
		// For example, newInstance("id", null, true) leaves no token in the arguments, so the
		// token field is shown and validation is by email.
		CustomerNewPasswordFrag fragment = new CustomerNewPasswordFrag();
		Bundle args = new Bundle();
		args.putBoolean(SIGN_IN_WITH_EMAIL, signInWithEmail);
		args.putString(USER_ID, userID);
		args.putString(RECOVERY_TOKEN, recoveryToken);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stub constructor
	 */
	public CustomerNewPasswordFrag() {
		// Stub constructor 
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Verifying if the hosting component implements required listeners
		if (!(context instanceof CustomerNewPasswordFragListener)) {
			// Throwing here makes a host without the listener fail at attach time rather than at
			// the first callback.
			throw new RuntimeException(context.toString()
					+ " must implement CustomerNewPasswordFragListener");
		}
		mCallback = (CustomerNewPasswordFragListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, mValidateBy, mUserID and mRecoveryToken stay null, and the token
		// field is then shown because mRecoveryToken is null.
		if (getArguments() != null) {
			// By default it will login by phone number
			mValidateBy = CustomerAccountMessage.ValidateByEnum.PHONE;
			// A missing key reads as false, so phone validation applies.
			if (getArguments().getBoolean(SIGN_IN_WITH_EMAIL, false)) {
				mValidateBy = CustomerAccountMessage.ValidateByEnum.EMAIL;
			}
			mUserID = getArguments().getString(USER_ID);
			mRecoveryToken = getArguments().getString(RECOVERY_TOKEN);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.customer_new_password_frag,
				container, false);

		// Recovery token
		TextView recoveryTokenTV = (TextView) rootView.findViewById(R.id.vRecoveryTokenTV);
		mRecoveryTokenET = (EditText) rootView.findViewById(R.id.vRecoveryTokenET);
		// A null token means the user must type it; a non-null token hides both the label and the
		// field, and the save handler then leaves the argument value unchanged.
		if (mRecoveryToken == null) {
			mShowRecoveryToken = true;
			mRecoveryTokenET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							// Trimming makes a whitespace-only token count as empty; the check
							// runs only when focus leaves the field.
							if (CustomerNewPasswordFrag.this.mRecoveryTokenET.getText().toString().trim().isEmpty()) {
								CustomerNewPasswordFrag.this.mRecoveryTokenET.setError(getActivity().getString(R.string.ts_required_field));
							} else {
								CustomerNewPasswordFrag.this.mRecoveryTokenET.setError(null);
							}
						}
					}
				});	
		} else {
			LogF.d(TAG, "Recovery token provided");
			mShowRecoveryToken = false;
			recoveryTokenTV.setVisibility(View.GONE);
			mRecoveryTokenET.setVisibility(View.GONE);
		}

		// Password
		mPasswordET = (EditText) rootView.findViewById(R.id.vCustomerPasswordET);
		mPasswordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String password = CustomerNewPasswordFrag.this.mPasswordET
							.getText().toString();
				}
			}
		});

		// Password confirm
		mPasswordConfirmET = (EditText) rootView
				.findViewById(R.id.vCustomerPasswordConfirmET);
		mPasswordConfirmET
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							String password = CustomerNewPasswordFrag.this.mPasswordET
									.getText().toString();
							String confirm = CustomerNewPasswordFrag.this.mPasswordConfirmET
									.getText().toString();
							if ((password != null) && (confirm != null)) {
								// A mismatch sets an error here, but a match does not clear it;
								// errors are cleared only after every check in the save handler
								// passes.
								if (!confirm.equals(password)) {
									CustomerNewPasswordFrag.this.mPasswordConfirmET
											.setError(CustomerNewPasswordFrag.this.getActivity()
													.getString(R.string.ts_mismatching_password));
								}
							}
						}

					}
				});

		// Save button
		mSaveBtn = (Button) rootView.findViewById(R.id.btn_save_password);
		mSaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean hasError = false;
				// The typed token replaces mRecoveryToken only when the field is visible.
				if (mShowRecoveryToken) {
					mRecoveryToken = mRecoveryTokenET.getText().toString();
					if ((mRecoveryToken == null) || (mRecoveryToken.trim().isEmpty())) {
						mRecoveryTokenET.setError(getActivity().getString(R.string.ts_required_field));
						hasError = true;
					}
				}
				String password = mPasswordET.getText().toString();
				// Emptiness is tested on the trimmed text, but the untrimmed strings are compared
				// and sent, so "  abc" and "abc" count as a mismatch.
				if ((password == null) || (password.trim().isEmpty())) {
					mPasswordET.setError(getActivity().getString(R.string.ts_missing_password));
					hasError = true;
				}
				// The mismatch check runs only when the confirmation is non-empty, so an empty
				// confirmation shows the missing-password error instead.
				String confirm = mPasswordConfirmET.getText().toString();
				if ((confirm == null) || (confirm.trim().isEmpty())) {
					mPasswordConfirmET.setError(getActivity().getString(R.string.ts_missing_password));
					hasError = true;
				} else {
					if ((password != null) && (confirm != null)) {
						if (!confirm.equals(password)) {
							mPasswordConfirmET.setError(CustomerNewPasswordFrag.this.getActivity()
									.getString(R.string.ts_mismatching_password));
							hasError = true;
						}
					}
				}
				// Every check runs before this return, so all invalid fields show their errors at
				// the same time.
				if (hasError) {
					return;
				}
				// Clearing error fields
				mRecoveryTokenET.setError(null);
				mPasswordET.setError(null);
				mPasswordConfirmET.setError(null);
				
				try {
					CustomerAccountMessage mgr = new CustomerAccountMessage();
					String message = mgr.buildNewPassword(mValidateBy, mUserID,
							mRecoveryToken, password);
					
					// Submit request
					int requestID = RequestManager.managePublicAccount(getActivity(), message);

					OpsProgressDialog progress = new OpsProgressDialog(getActivity(),
							CustomerNewPasswordFrag.this, NEW_PASSWORD_REQ);
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Failures of this request are reported through the toast in
					// OpsProgressionError.
					progress.setShowErrors(false);
					progress.start(requestID);					
				} catch (ParserConfigurationException e) {
					 // If building the message fails, it is only logged: no request is sent and no
					 // dialog appears.
					 LogF.e(TAG, "Failed to create CustomerAccountMessage", e);
				}
			}
		});
		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		// The title is set again on every resume, so it is restored when the fragment comes back
		// into view.
		mCallback.setTitle(getActivity().getString(R.string.ts_title_new_password));
	}


	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the host reference on detach keeps the fragment from holding on to the
		// activity.
		mCallback = null;
	}

	@Override
	public void OpsProgressionError(int requestCode, int responseCode,
			String response, OpsProgressDialog.OpsErrorResultEnum action) {
		if (requestCode == NEW_PASSWORD_REQ) {
			LogF.e(TAG, "Failed to set new password");
			// The toast text is looked up from the response code, so the user sees a localized
			// reason.
			Toast.makeText(getActivity(), LocalizationHelper.getErrorMessage(getActivity(), responseCode), Toast.LENGTH_LONG).show();
		} else if (requestCode == GET_CUSTOMER_REQ) {
			LogF.e(TAG, "Failed to download customer record");
		}
	}

	@Override
	public void OpsProgressionOK(int requestCode, String response, String message) {
		if (requestCode == NEW_PASSWORD_REQ) {
			// The new-password response body is taken as the customer number and used directly as
			// the key for the second request.
			String customerNumber = response;
			if (customerNumber == null) {
				LogF.e(TAG, "No customer number found in response! Cannot retrieve customer record!");
			} else {
				// Retrieve customer record
				LogF.d(TAG, "Requesting for customer record " + customerNumber);
				// This starts the second step of the chain; its result comes back to this method
				// with GET_CUSTOMER_REQ.
				int requestId = RequestManager.getPublicCustomer(getActivity(), customerNumber);

				// Show request dialog
				OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(),
						this, GET_CUSTOMER_REQ);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle(R.string.ts_retrieving_account);
				progressDialog.start(requestId);
			}
		} else if (requestCode == GET_CUSTOMER_REQ) {
			// The customer record is parsed from the message argument, not from response.
			if (message != null) {
				LogF.d(TAG, "Successfully downloaded customer record");

				CustomersParser parser = new CustomersParser();
				Customer customer = parser.parse(message);
				if (customer == null) {
					LogF.w(TAG, "Failed to parse customer record!");
				}
				// The callback runs even if parsing returned null, so the host may receive a null
				// customer.
				mCallback.onCustomerSignIn(customer, false);
			} else {
				LogF.e(TAG, "No customer record in response!");
			}
		}
	}

}
