/*
 * Signs a customer in through a separate sign-in activity, then maps the resulting Firebase user
 * to a server-side customer account and reports the outcome to a listener. onResume opens the
 * sign-in activity once. onActivityResult then sends an account validation request keyed by the
 * user's email or phone. Each server request is tracked by an OpsProgressDialog whose id routes
 * its outcome to OpsProgressionOK or OpsProgressionError. A successful validation leads to a
 * customer-record download passed to the listener's customerSignInOK, while an unknown-user error
 * builds a Customer from the Firebase profile and asks the listener for a new account.
 */
package com.quatavel.app.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.navigation.NavigationEnum;
import com.quatavel.app.signin.SignInOptionAct;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.ErrorCode;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.CustomerAccountMessage;
import com.velrerix.wfm.common.comms.messages.CustomerMessage;
import com.velrerix.wfm.common.config.CustomerDataParser;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.CustomersParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.LocalizationHelper;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class CustomerSignInFrag extends Fragment implements OpsProgressDialog.OpsProgressionListener {
	
	private static final String TAG = "CustomerSignInFrag";
	
	/**
	 * Argument-bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String BUSINESS_MODEL_NAME = "BusinessModelName";
	private static final String SHOW_SIGN_IN_PAGE = "ShowSignInPage";
	/**
	 * Ids given to OpsProgressDialog; each comes back as requestId in the progress callbacks and
	 * selects the branch there.
	 */
	private static final int CREATE_CUSTOMER_REQ = 103;
	private static final int GET_CUSTOMER_REQ = 104;
	
	/**
	 * Implemented by the target fragment or, when there is none, by the host activity; see
	 * onAttach.
	 */
	public interface CustomerSignInFragListener {
		void customerSignInOK(Customer customer);
		void customerNewAccount();
		void setTitle(String title);
	}
	
	/**
	 * Static, so it is shared by every instance; both progress callbacks return early while it is
	 * null, which is its state after onDetach.
	 */
	private static CustomerSignInFragListener mListener;
	
	private Context mContext;
	private BusinessModelEnum mBusinessType;

	public CustomerSignInFrag() {}
	
	/**
	 * Same as the two-argument form with showSignInPage true; bme must not be null because its
	 * name() is stored.
	 */
	public static CustomerSignInFrag newInstance(final BusinessModelEnum bme) {
		CustomerSignInFrag frag = new CustomerSignInFrag();
		Bundle args = new Bundle();
		args.putString(BUSINESS_MODEL_NAME,bme.name());
		args.putBoolean(SHOW_SIGN_IN_PAGE, true);
		frag.setArguments(args);
		return frag;

	}
	
	/**
	 * The enum is stored by name and turned back into a constant in onCreate.
	 */
	public static CustomerSignInFrag newInstance(final BusinessModelEnum bme, boolean showSignInPage) {
		CustomerSignInFrag frag = new CustomerSignInFrag();
		Bundle args = new Bundle();
		args.putString(BUSINESS_MODEL_NAME,bme.name());
		args.putBoolean(SHOW_SIGN_IN_PAGE, showSignInPage);
		frag.setArguments(args);
		return frag;

	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The target fragment is tried first, and the host context is cast only when no target
			// is set, so a target fragment receives the callbacks even if the activity also
			// implements the interface. A wrong type in either case is rethrown as a
			// ClassCastException with a clearer message.
			mListener = (CustomerSignInFragListener) getTargetFragment();		
			if (mListener == null) {
				mListener = (CustomerSignInFragListener) context;	
			}
		  
		} catch (ClassCastException e) {
		    throw new ClassCastException("Calling Fragment/Activity must implement CustomerSignInFragListener");
		}
	}

	private int		SIGNIN_ACCOUNT_REQ = 0;
	private static final int FIREBASE_SIGN_IN_REQ = 100;
	private static final int TETRA_SIGNIN_ACCOUNT_REQ = 102;
	/**
	 * mShowSignInPage is overwritten from the arguments in onCreate; mSignInStarted is not saved
	 * with instance state, so a recreated fragment opens sign-in again.
	 */
	private boolean mShowSignInPage = true;
	private boolean mSignInStarted = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept for request and app-state calls made from callbacks later in the lifecycle.
		mContext = getContext();
		try {
			// An argument that names no constant finishes the host activity.
			mBusinessType = BusinessModelEnum.valueOf(getArguments().getString(BUSINESS_MODEL_NAME));				
		} catch (IllegalArgumentException iae) {
			LogF.e(TAG, "Invalid category type [" + getArguments().getString(BUSINESS_MODEL_NAME) + "]");
			getActivity().finish();
		}
		
		mShowSignInPage = getArguments().getBoolean(SHOW_SIGN_IN_PAGE, true);
		
		LogF.d(TAG,"Category [" + mBusinessType.name() + "], Show Sign In Page [" + mShowSignInPage + "]");
	}
	
	private Button			mSignInBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListener.setTitle(getString(R.string.logon_btn));
		View		view = inflater.inflate(R.layout.customer_sign_in_frag, container, false);
		
		TextView signInText = view.findViewById(R.id.vSignInTV);
		
		// Fill in correct text
		switch (mBusinessType) {
		
		case ORDER:
		case SERVICE:
		case DEFAULT:
			if (mShowSignInPage) {
				signInText.setText(R.string.ts_order_signin_desc);			
			}else { 
				signInText.setText(R.string.ts_reward_signin_desc);
			}
			break;
			
		case TAXI:
			signInText.setText(R.string.ts_ride_signin_desc);
			break;
			
		case PACKAGE:
			signInText.setText(R.string.ts_delivery_signin_desc);
			break;
		}
		
		mSignInBtn = view.findViewById(R.id.vSignInBtn);		
		
		// Lets the user start sign-in again, for example after cancelling the sign-in activity,
		// since onResume starts it only once.
		mSignInBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSignIn();
			}
		});
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Returning from the sign-in activity resumes this fragment again; without the flag, every
		// resume would reopen sign-in.
		if (!mSignInStarted) {
			doSignIn();
			mSignInStarted = true;
		}
	}

	
	/**
	 * Assigned only in the SIGNIN_ACCOUNT_REQ branch of OpsProgressionOK, so that dialog is the
	 * only one onDestroy stops.
	 */
	private OpsProgressDialog mProgressDialog;
	
	private void doSignIn() {

		Intent intent = new Intent(getContext(), SignInOptionAct.class);
		// The key ends in a space, so the sign-in activity has to read it with that exact string.
		intent.putExtra("isFromService ", true);
		LogF.d(TAG, "start Activity For Result");

		// The outcome arrives in onActivityResult under FIREBASE_SIGN_IN_REQ.
		startActivityForResult(intent, FIREBASE_SIGN_IN_REQ);
	}

	/**
	 * Builds a customer message from email, first name and phone, marked active; if building
	 * fails, the error is logged and nothing is sent. Success is handled by the
	 * CREATE_CUSTOMER_REQ branch of OpsProgressionOK, which reads mCustomer.
	 */
	private void createCustomer(Customer customer) {
		// Build customer message
		String xml;
		try {
			CustomerMessage message = new CustomerMessage();
			
			message.addBaselineField("Email", customer.getEmail());
			message.addBaselineField("FirstName", customer.getFirstName());
			
			message.setIsActive(true);
			
			message.addBaselineField("Phone", customer.getPhone());
			
			xml = message.build();
			
		} catch (TransformerException e) {
			LogF.e(TAG, "Cannot build customer message", e);
			return;
			
		} catch (ParserConfigurationException e) {
			LogF.e(TAG, "Cannot build customer message", e);
			return;
		}
		
		int serverRequestId = RequestManager.createPublicCustomer(mContext, xml);

		// Not cancelable, and not kept in mProgressDialog, so onDestroy does not stop it.
		OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(), this, CREATE_CUSTOMER_REQ);	
		progressDialog.setProgressStyle(0);
		progressDialog.setCancelable(false);
		progressDialog.start(serverRequestId);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LogF.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

		// Other request codes get no handling here beyond the superclass call.
		if (requestCode == FIREBASE_SIGN_IN_REQ) {
			IdpResponse.fromResultIntent(data);
			// Any result other than RESULT_OK only logs; the sign-in button stays available for
			// another try.
			if (resultCode == Activity.RESULT_OK) {
				// Sign in succeeded
				FirebaseAuth auth = FirebaseAuth.getInstance();
				FirebaseUser user = auth.getCurrentUser();
				LogF.d(TAG, "Sign in succeeded! User " + user.getDisplayName() + ", email " + user.getEmail() + ", phone " + user.getPhoneNumber());

				// Runs before the validation request below is queued.
				RequestManager.deleteAllRequests(mContext);

				// Validate tetra account

				String		xml;
				try {
					CustomerAccountMessage message = new CustomerAccountMessage();

					CustomerAccountMessage.ValidateByEnum	validateBy = CustomerAccountMessage.ValidateByEnum.EMAIL;
					String validateValue = user.getEmail();

					// Email is preferred and phone is the fallback, so a phone-only Firebase
					// sign-in with a null email is validated by PHONE. With neither, a
					// non-cancelable alert appears whose OK button signs out, and no server
					// request is sent.
					if (validateValue != null) {
						xml = message.buildValidateAccount(CustomerAccountMessage.ValidateByEnum.EMAIL, validateValue,null);
					} else {
						validateValue = user.getPhoneNumber();

						if (validateValue  != null) {
							xml = message.buildValidateAccount(CustomerAccountMessage.ValidateByEnum.PHONE,validateValue,null);
						} else {
							LogF.e(TAG, "No email or phone number available!");
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setCancelable(false);
							builder.setTitle(R.string.ts_account_no_email_or_phone_title);
							builder.setMessage(R.string.ts_account_no_email_or_phone_description);
							builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doSignOut();
								}
							});
							builder.show();
							return;
						}
					}
				} catch (ParserConfigurationException e) {
					LogF.e(TAG, "Failed to create CustomerAccountMessage", e);
					return;
				}

				// The outcome comes back to the progress callbacks as TETRA_SIGNIN_ACCOUNT_REQ.
				int serverRequestId = RequestManager.managePublicAccount(mContext, xml);

				OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(), this, TETRA_SIGNIN_ACCOUNT_REQ);
				progressDialog.setProgressStyle(0);
				// Error display is turned off here so that OpsProgressionError alone decides the
				// response, letting INVALID_USER lead to the new-account path instead of an error
				// message.
				progressDialog.setShowErrors(false);
				progressDialog.start(serverRequestId);
			} else {
				// Sign in failed
				LogF.d(TAG, "Sign in failed!");
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
        // After this, the progress callbacks return early, so late server responses do not reach
        // the listener.
        mListener = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mProgressDialog != null) {
			mProgressDialog.stop();
		}
	}
	
	private Customer 	mCustomer;
	
	@Override
	public void OpsProgressionOK(int requestId, String result1, String result2) {
		if (mListener == null) {
			return;
		}
		
		if (requestId == SIGNIN_ACCOUNT_REQ) {
			// result1 = customerNum
			LogF.d(TAG, "Requesting for customer record " + result1);
			
			int serverRequestId = RequestManager.getPublicCustomer(getActivity(), result1);
				
			mProgressDialog = new OpsProgressDialog(getActivity(), this, GET_CUSTOMER_REQ);	
			mProgressDialog.setProgressStyle(0);
			mProgressDialog.setTitle(R.string.ts_retrieving_account);
			mProgressDialog.start(serverRequestId);
			
		} else if (requestId == GET_CUSTOMER_REQ) {
			// A missing or unparseable record only logs, and the listener is not called.
			if (result2 != null) {
				LogF.d(TAG, "Successfully downloaded customer record");
				Customer customer = new CustomersParser().parse(result2);
				if (customer == null) {
					LogF.w(TAG, "Failed to parse customer record!");
					return;
				}

				// Custom fields are parsed from the customer data before the hand-over. This
				// branch calls the listener's customerSignInOK, not this fragment's method, so
				// QuataVelApp's signed-in customer is not set here.
				customer.setCustomFields(new CustomerDataParser().parse(customer.getCustomerData()));				
				
				mListener.customerSignInOK(customer);
			} else {
				LogF.e(TAG, "No customer record in response!");
			}
		} else if (requestId == TETRA_SIGNIN_ACCOUNT_REQ) {
			// Same fetch as the SIGNIN_ACCOUNT_REQ branch, but its dialog is local and not stopped
			// in onDestroy.
			LogF.d(TAG, "Tetra Sign in success! Requesting for customer record " + result1);

			int serverRequestId = RequestManager.getPublicCustomer(mContext, result1);

			OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(), this, GET_CUSTOMER_REQ);
			progressDialog.setProgressStyle(0);
			progressDialog.setTitle(R.string.ts_retrieving_account);
			progressDialog.start(serverRequestId);

		} else if (requestId == CREATE_CUSTOMER_REQ) {
			// mCustomer must already hold the profile built in the INVALID_USER branch of
			// OpsProgressionError. The server's customer number from result1 is added, the
			// customer is stored as signed in, and then the listener is told it is a new account.
			LogF.d(TAG, "Successfully created customer record");
			mCustomer.setCustomerNum(result1);
			customerSignInOK(mCustomer);
			mListener.customerNewAccount();
		}
	}

	@Override
	public void OpsProgressionError(int requestId, int errorCode, 	String errorMessage, OpsProgressDialog.OpsErrorResultEnum mResult) {
		// Logged even after detach, before the listener check.
		LogF.d(TAG, "Code " + errorCode + " Msg " + errorMessage);
		
		if (mListener == null) {
			return;
		}

		if (requestId == SIGNIN_ACCOUNT_REQ) {
			LogF.e(TAG, "Failed to validate account");
			Toast.makeText(getActivity(), LocalizationHelper.getErrorMessage(getActivity(), errorCode), Toast.LENGTH_LONG).show();
		} else if (requestId == GET_CUSTOMER_REQ) {
			LogF.e(TAG, "Failed to download customer record");
		}

		// These checks run separately from the branches above, so a request id can match in both.
		if (requestId == FIREBASE_SIGN_IN_REQ) {
			QuataVelApp.setSignedInCustomer(mContext,null);
		} else if (requestId == TETRA_SIGNIN_ACCOUNT_REQ) {
			LogF.e(TAG, "Tetra sign in failure. Message: " + LocalizationHelper.getErrorMessage(mContext, errorCode));
			// 1410: no account exists yet for this customer
			if (errorCode == ErrorCode.INVALID_USER) {
				FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
				if (user == null) {
					LogF.e(TAG, "Firebase user is null!");
					doSignOut();
				} else {
					Log.d(TAG, "Create new Findee account for this customer");
					// Only a local Customer is prepared and the listener is told; no server
					// request is sent here. The image path is set only when the profile has a
					// photo URI.
					mCustomer = new Customer();

					mCustomer.setFirstName(user.getDisplayName());
					mCustomer.setEmail(user.getEmail());
					mCustomer.setPhone(user.getPhoneNumber());

					Uri uri = user.getPhotoUrl();
					if (uri != null) {
						mCustomer.setImagePath(uri.toString());
					}

					mListener.customerNewAccount();
				}
			} else {
				// Any other validation error is shown and the user is signed out of FirebaseUI
				// asynchronously; completion only logs, and the app's signed-in customer is left
				// unchanged.
				Toast.makeText(getActivity(), LocalizationHelper.getErrorMessage(mContext, errorCode), Toast.LENGTH_LONG).show();

				AuthUI.getInstance()
						.signOut(mContext)
						.addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override
							public void onComplete(Task<Void> task) {
								LogF.d(TAG, "Signed out of Firebase");
							}
						});
			}
		}
	}

	/**
	 * Stores the customer as the app-wide signed-in customer and shows a short toast; unlike the
	 * listener method of the same name, it does not pass the customer on.
	 */
	public void customerSignInOK(Customer customer)	{
		QuataVelApp.setSignedInCustomer(mContext,customer);
		Toast.makeText(getActivity(), R.string.ts_signed_in, Toast.LENGTH_SHORT).show();
	}

	private void doSignOut()
	{
		// Local and app-wide customer state is cleared before navigation is looked up.
		mCustomer = null;
		QuataVelApp.setSignedInCustomer(mContext, null);
		WorkActivityLifecycle.deleteAll(mContext); // ensure can't hit orphaned activities again
		Class cls = QuataVelApp.getNavigationHandler().getClassForNavigationItem(NavigationEnum.SIGN_OUT);
		// Without a sign-out target, state stays cleared but the user remains on this screen.
		if (cls == null)
		{
			LogF.e(TAG, "No class found for navigation item SIGN_OUT");
			return;
		}

		Intent intent = new Intent(QuataVelApp.getAppContext(), cls);
		// CLEAR_TOP drops activities above an existing instance of the sign-out target, and
		// NewAccount false is passed along to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("NewAccount", false);
		startActivity(intent);
	}
}
