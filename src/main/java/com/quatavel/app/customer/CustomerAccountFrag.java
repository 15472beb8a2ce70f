/*
 * Runs the customer account form. initialization() binds the views, fills the spinners from pick
 * lists and wires the listeners, and refresh() copies the Customer and its CustData into the
 * fields. The Save button gathers and validates the input and stores the values through
 * ConfigManager, keyed by view tags. It then builds a CustomerMessage in the shared field cm and
 * starts an EMR chain: a PHN search, an EMR create when nothing matches, an email check, and
 * finally a create or update request. OAuth callbacks and OpsProgressDialog results, told apart by
 * request id, drive each next step, and the parent hears back through CustomerAccountFragListener.
 */
package com.quatavel.app.customer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.customer.emr.EMRCustomer;
import com.quatavel.app.customer.oauth.OauthApiRepository;
import com.quatavel.app.customer.oauth.OnOauthCallBack;
import com.quatavel.app.placepicker.PlacePickerAct;
import com.quatavel.app.retrofit.APIClient;
import com.quatavel.app.retrofit.APIInterface;
import com.quatavel.app.signin.JavaMailAPI;
import com.quatavel.app.signin.PrivacyPolicyActivity;
import com.quatavel.app.signin.TermsAndConditionAct;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.gson.JsonObject;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.ErrorCode;
import com.velrerix.wfm.common.comms.GcmRegistration;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.comms.messages.CustomerAccountMessage;
import com.velrerix.wfm.common.comms.messages.CustomerMessage;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.dialog.AddressDialogFrag;
import com.velrerix.wfm.common.dialog.PersianAddressDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.CustData;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.RegionLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.CustomersParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.LocalizationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

/**
 * Implements the address, pick-list and progress dialog listeners so those dialogs can report back
 * here. It also implements OnOauthCallBack so that OauthApiRepository can deliver EMR search and
 * create results to this fragment.
 */
public class CustomerAccountFrag extends Fragment
        implements PersianAddressDialogFrag.PersianAddressDialogListener, AddressDialogFrag.AddressDialogListener, PickListDialogFrag.PLDialogListener, OpsProgressDialog.OpsProgressionListener, OnOauthCallBack {
    /**
     * Request code for the home-address place picker; onActivityResult compares against it to
     * decide that the result fills mAddressET and the home coordinates.
     */
    private static int ADDRESS_PICKER_REQUEST = 100;
    /**
     * Ids handed to OpsProgressDialog; OpsProgressionOK and OpsProgressionError get the same id
     * back and branch on it to choose the next step of the save flow.
     */
    private static final int GET_CUSTOMER_REQ = 3;
    private static final int CREATE_CUSTOMER_REQ = 1;
    private static final int UPDATE_CUSTOMER_REQ = 2;
    private static final int CHECK_EMAIL_REQ = 5;
    private static final String TAG = "CustomerAccountFrag";
    private static final int TETRA_SIGNIN_ACCOUNT_REQ = 4;
    /**
     * Customer being edited; setCustomer() makes it non-null, and the save handler copies form
     * values into it before any message is sent.
     */
    private Customer mCustomer;
    /**
     * Extra data attached to mCustomer on save, and updated again with the EMR id when a search or
     * create returns.
     */
    private CustData mCusData;
    /**
     * True for sign-up: shows the welcome and privacy sections, and together with isFromEmailLink
     * also the password fields and Firebase account creation.
     */
    private boolean mNewAccount = false;

    //Login flag
    private boolean isFromEmailLink = false;
    /**
     * Set by the social-link factory; together with isFromEmailLink it lets userEmailAddress
     * replace the stored email in refresh().
     */
    private boolean isFromSocialLink = false;
    /**
     * Sent as FederatedId only when mCustomer carries no federated id of its own.
     */
    private String federatedId = "";
    private String userEmailAddress = "";
    /**
     * Stays empty unless the email-link factory sets it; a non-empty value replaces the customer's
     * phone in refresh().
     */
    private String userPhoneNumber = "";

    /**
     * Message text last built for the update request in createCustomer(int).
     */
    private String mCustomerMessage = null;
    /**
     * EMR demographic number; 0 means none is known yet, which sends the save flow to the PHN
     * search instead of straight to the update.
     */
    private int mEmrUserID;

    /**
     * Parent listener set in onAttach and cleared in onDetach; it supplies the saved-values map
     * and receives the signed-in customer.
     */
    private CustomerAccountFragListener mCallback;
    private EditText mFirstNameET;
    private EditText mLastNameET;
    private EditText mEmailET;
    private EditText mPhoneET;
    private EditText mAddressET;
    private EditText mAptUnitET;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mPhone;
    private String mAddress;
    private String mAptUnit;
    /**
     * Coordinates of the home address, set by the place picker or the address dialog; refresh()
     * shows the address layout only when both are non-null.
     */
    private String mLatitude;
    private String mLongitude;
    private Button mSave;
    private ProgressBar progressBar;
    private ImageView mDeleteStrataBtn;
    private TextView mStrataTV;
    /**
     * Built on save from the single strata name shown, so it holds one business number.
     */
    private List<String> mBusinessNumList;
    private LinearLayout mWelcomeLayout;
    private LinearLayout mAddressLayout;
    private Button mAddressLocationBtn;
    private LinearLayout privacyPolicyLinearLayout;
    private Button vFDoctorAddressLocationBtn;
    private LinearLayout mDoctorAddressLayout;
    TextView vTermsOfServiceTV, vPrivacyPolicyTV;

    private LinearLayout mPharmacyAddressLayout;
    private Button mPharmacyAddressLocationBtn;

    private EditText mPasswordET;
    private EditText mPasswordConfirmET;
    private LinearLayout mPasswordLayout;
    private AppCompatImageView vMedicoInfoImageView;

    private Spinner mSpinnerGender, mSpinnerResidence;
    private String mGender, mResidence;
    private String mInsuranceComName, mInsurancePolicyNo, mFamilyDocAddress, mFamilyDocName, mPharmacyName, mPharmacyAddress;
    EditText mInsuranceComNameET, mInsurancePolicyNoET, mFamilyDocAddressET, mPharmacyAddressET;
    Spinner mSpinnerFamilyDoctor, mSpinnerPharmacyName;
    MaskedEditText mPHNNumberET;
    TextView mDateOfBirthTV;
    private String mPHNNumber;
    /**
     * Date of birth as yyyy-MM-dd plus its unpadded day, month and year parts, filled by the date
     * picker or from CustData.
     */
    private String mDateOfBirth, mYearOfBirth, mDayOfBirth, mMonthOfBirth;
    private View view;
    ConfigSystem configSystem;
    OauthApiRepository oauthApi;
    /**
     * Set in onAttach; onViewCreated and the server requests rely on it, so it stays null until
     * the fragment is attached.
     */
    private Context mContext;

    /**
     * Derived on save from the chosen residence: the region number through RegionLifecycle, and
     * the HC type from the matching pick item's description.
     */
    private String regionNum, regionHCType;
    private String mPostalCode;
    EditText mPostalCodeTv;
    /**
     * Stripe customer id, taken from CustData or filled asynchronously by createStripeCustomer();
     * until the response arrives it remains null.
     */
    String mCustomerStripeId;
    ArrayList<String> mLast4List;
    /**
     * Request codes for the pharmacy and family-doctor place pickers, kept distinct from
     * ADDRESS_PICKER_REQUEST so each result reaches its own field.
     */
    int PHARMACY_ADDRESS_PICKER_REQUEST = 101, FAMILY_DOCTOR_ADDRESS_PICKER_REQUEST = 102;
    /**
     * mYear starts at -1 so that openDatePicker() can tell no date has been picked yet and seed
     * the dialog at 1920.
     */
    private int mDay, mYear = -1, mMonth;
    /**
     * Spinner contents; index 0 of each list holds a placeholder label, which the save handler and
     * validateFields() treat as no choice.
     */
    List<String> mListGender = new ArrayList<>(), mListResidence = new ArrayList<>(), mListPharmacy = new ArrayList<>(), mListOfDoctor = new ArrayList<>();
    /**
     * Message started by the save handler and completed by either createCustomer overload; both
     * overloads need a save click to have set it first.
     */
    CustomerMessage cm = null;
    ArrayList<String> mCardIdList = new ArrayList<>();
    private int REQUEST_CODE_FOR_CARD_LIST = 11;
    private int REQUEST_CODE_FOR_ADD_CARD = 12;

    CustData mCustDataCredit;
    String mDefaultCard;

    /**
     * Plain factory for editing or creating without a link sign-in; both link flags stay false,
     * and userEmailAddress and userPhoneNumber stay empty.
     */
    public static CustomerAccountFrag newInstance(Customer customer, boolean newAccount) {
        CustomerAccountFrag frag = new CustomerAccountFrag();
        frag.setCustomer(customer);
        frag.setNewAccount(newAccount);
        return frag;
    }

    /**
     * Factory for the email-link sign-up; with newAccount true the form shows the password fields
     * and save creates the Firebase user before the EMR steps.
     */
    public static CustomerAccountFrag newInstanceEmailLink(
            Customer customer, boolean newAccount, boolean isFromEmailLink,
            String userEmailAddress, String userPhoneNumber
    ) {
        CustomerAccountFrag frag = new CustomerAccountFrag();
        frag.setCustomer(customer);
        frag.setNewAccount(newAccount);
        frag.setFromEmailLink(isFromEmailLink);
        frag.setUserEmailAddress(userEmailAddress);
        frag.setUserPhoneNumber(userPhoneNumber);
        return frag;
    }

    /**
     * Factory for social sign-in; it passes federatedId, which the save handler sends when the
     * customer has none, and forces the email-link flag off.
     */
    public static CustomerAccountFrag newInstance(
            Customer customer, boolean newAccount, boolean isFromSocialLink, String userEmailAddress,
            String federatedId
    ) {
        CustomerAccountFrag frag = new CustomerAccountFrag();
        frag.setCustomer(customer);
        frag.setNewAccount(newAccount);
        frag.setFromEmailLink(false);
        frag.setUserEmailAddress(userEmailAddress);
        frag.setFromSocialLink(isFromSocialLink);
        frag.setFederatedId(federatedId);
        return frag;
    }

    /**
     * Makes sure mCustomer and mCusData are non-null: a null customer gets a fresh Customer, and a
     * missing CustData gets a fresh CustData that is attached on save. A stored EMR id such as
     * "42" becomes mEmrUserID 42; a null or empty id leaves it at 0.
     */
    private void setCustomer(Customer customer) {
        if (customer == null) {
            mCustomer = new Customer();
        } else {
            mCustomer = customer;
            mCusData = customer.getCustData();
        }

        if (mCusData == null) {
            mCusData = new CustData();
        } else {
            if (mCusData.getEmrUserID() != null && !mCusData.getEmrUserID().equals("")) {
                mEmrUserID = Integer.parseInt(mCusData.getEmrUserID());
            }
        }
    }

    private void setNewAccount(boolean newAccount) {
        mNewAccount = newAccount;
    }

    public void setFromEmailLink(boolean fromEmailLink) {
        isFromEmailLink = fromEmailLink;
    }

    public void setUserEmailAddress(String userEmailAddress) {
        this.userEmailAddress = userEmailAddress;
    }

    public void setUserPhoneNumber(String phoneNumber) {
        this.userPhoneNumber = phoneNumber;
    }

    public void setFederatedId(String federatedId) {
        this.federatedId = federatedId;
    }

    public boolean isFromSocialLink() {
        return isFromSocialLink;
    }

    public void setFromSocialLink(boolean fromSocialLink) {
        isFromSocialLink = fromSocialLink;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creates OauthApiRepository with this fragment as its callback, so EMR results arrive in
        // onSearchEMRSuccess, onCreateEMRSuccess and onEMRFailure.
        view = inflater.inflate(R.layout.customer_account_frag, container, false);
        oauthApi = new OauthApiRepository(requireActivity(), (OnOauthCallBack) this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // configSystem is read before initialization() because the sign-up dialog, the check-email
        // result and the notification email read texts and addresses from it.
        configSystem = ConfigManager.getInstance().getSystem(mContext);
        initialization();
    }

    /**
     * Posts the customer's email as a form field to the Stripe customers endpoint through a new
     * Volley queue. On success, the JSON response's "id" becomes mCustomerStripeId, which save
     * then writes into CustData and sends as CustomerStripeId. Parse and network errors are only
     * logged, which leaves the id null.
     */
    protected void createStripeCustomer() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, RestClient.getInstance(getActivity()).getStripeBaseRestUrl() + "customers",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject tokenObject = null;
                            try {
                                tokenObject = new JSONObject(response);
                                mCustomerStripeId = tokenObject.getString("id");
                                Log.e("mCustomerStripeId", mCustomerStripeId + "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.e("Your Array Response Customer", response);
                        } else {
                            Log.e("Your Array Response", "Data Null");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error is ", "" + error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map into the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", mCustomer.getEmail());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Supplies the bearer Authorization header, built from a string resource.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + getString(R.string.stripe_secret_key));
                return params;
            }
        };

        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.add(postRequest);
    }

    /**
     * Returns early when no view was inflated. Otherwise it binds widgets and sets tags. Each tag
     * is the key that ConfigManager.saveValue uses on save, so changing a tag changes where that
     * value is stored.
     */
    private void initialization() {
        if (view == null)
            return;

        vTermsOfServiceTV = view.findViewById(R.id.vTermsOfServiceTV);
        vPrivacyPolicyTV = view.findViewById(R.id.vPrivacyPolicyTV);

        mLast4List = new ArrayList<>();
        mSpinnerGender = (Spinner) view.findViewById(R.id.customerGenderSP);
        mSpinnerGender.setTag("Gender");

        mSpinnerResidence = (Spinner) view.findViewById(R.id.customerResidenceSP);
        mSpinnerResidence.setTag("ProvinceOfResidence");

        mDateOfBirthTV = (TextView) view.findViewById(R.id.vCustomerDateBirthTV);
        mDateOfBirthTV.setTag("DateOfBirth");

        mPHNNumberET = (MaskedEditText) view.findViewById(R.id.vCustomerPHNTV);
        mPHNNumberET.setTag("PHN");

        mSpinnerPharmacyName = (Spinner) view.findViewById(R.id.vCustomerPharmacyNameTV);
        mSpinnerPharmacyName.setTag("PrefPharmacyName");

        mPharmacyAddressET = (EditText) view.findViewById(R.id.vCustomerPharmacyAddressTV);
        mPharmacyAddressET.setTag("PrefPharmacyAddress");

        mSpinnerFamilyDoctor = (Spinner) view.findViewById(R.id.vCustomerFamilyDocNameTV);
        mSpinnerFamilyDoctor.setTag("FamilyDocName");

        mFamilyDocAddressET = (EditText) view.findViewById(R.id.vCustomerFamilyDocAddressTV);
        mFamilyDocAddressET.setTag("FamilyDocAddress");

        mInsuranceComNameET = (EditText) view.findViewById(R.id.vCustomerInsuranceComNameTV);
        mInsuranceComNameET.setTag("ExtendedInsuranceCompanyName");

        mInsurancePolicyNoET = (EditText) view.findViewById(R.id.vCustomerInsurancePolicyNoTV);
        mInsurancePolicyNoET.setTag("InsurancePolicyNumber");

        mPhoneET = (EditText) view.findViewById(R.id.vCustomerPhoneTV);
        mPhoneET.setTag("Phone");

        mEmailET = (EditText) view.findViewById(R.id.vCustomerEmailTV);
        mEmailET.setTag("Email");

        vMedicoInfoImageView = view.findViewById(R.id.vMedicoInfoImageView);

        mPostalCodeTv = view.findViewById(R.id.vPostalCodeTv);
        mPostalCodeTv.setTag("Postal");

        // Register Listener
        setClickListener();

        // Reuses a Stripe id stored in CustData; without one, a new Stripe customer is requested
        // for mCustomer's email.
        if (mCustomer != null &&
                mCustomer.getCustData() != null &&
                mCustomer.getCustData().getCustomerStripeId() != null)
            mCustomerStripeId = mCustomer.getCustData().getCustomerStripeId();
        else
            createStripeCustomer();

        List<PickItem> listGender = PickListLifecycle.getPickListItems(mContext, "PICKLIST_4");
        // Kept as a field so the save handler can find the chosen province's description and use
        // it as regionHCType.
        residenceItems = PickListLifecycle.getPickListItems(mContext, "PICKLIST_9");
        List<PickItem> listPharmacy = PickListLifecycle.getPickListItems(mContext, "PICKLIST_8");
        List<PickItem> listOfDoctor = PickListLifecycle.getPickListItems(mContext, "PICKLIST_45");

        // Each list is cleared before its placeholder goes in at index 0, so pick-list names start
        // at index 1 and a repeated call does not duplicate entries.
        mListGender.clear();
        mListGender.add("Select Gender");
        mListOfDoctor.clear();
        mListOfDoctor.add("Select Family Doctor");

        for (int i = 0; i < listGender.size(); i++) {
            mListGender.add(listGender.get(i).getName());
        }

        for (int i = 0; i < listOfDoctor.size(); i++) {
            mListOfDoctor.add(listOfDoctor.get(i).getName());
        }

        ArrayAdapter<String> genderSpinner = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, mListGender);
        mSpinnerGender.setAdapter(genderSpinner);


        mListResidence.clear();
        mListResidence.add("Select Province Residence");
        for (int i = 0; i < residenceItems.size(); i++) {
            mListResidence.add(residenceItems.get(i).getName());
        }

        mListPharmacy.clear();
        mListPharmacy.add("Select Pharmacy");
        for (int i = 0; i < listPharmacy.size(); i++) {
            mListPharmacy.add(listPharmacy.get(i).getName());
        }
        ArrayAdapter<String> pharmacySpinner = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, mListPharmacy);
        mSpinnerPharmacyName.setAdapter(pharmacySpinner);

        //Residence data set
        ArrayAdapter<String> ResidenceSpinner = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, mListResidence);
        mSpinnerResidence.setAdapter(ResidenceSpinner);

        ArrayAdapter<String> FdoctorSpinner = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, mListOfDoctor);
        mSpinnerFamilyDoctor.setAdapter(FdoctorSpinner);

        // refresh() at the end of this method sets this field again from the stored pharmacy
        // address.
        mPharmacyAddressET.setText("100 Example Street, Sample City, A1A 1A1");

        mWelcomeLayout = view.findViewById(R.id.vWelcomeSectionLayout);
        privacyPolicyLinearLayout = view.findViewById(R.id.privacyPolicyLinearLayout);
        // The welcome and privacy sections appear only for a new account.
        if (mNewAccount) {
            mWelcomeLayout.setVisibility(View.VISIBLE);
            privacyPolicyLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mWelcomeLayout.setVisibility(View.GONE);
            privacyPolicyLinearLayout.setVisibility(View.GONE);
        }

        mFirstNameET = view.findViewById(R.id.vCustomerFirstNameTV);
        mFirstNameET.setTag("FirstName");
        mFirstNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Checks only when focus leaves the field: a blank or whitespace-only name gets
                // the required-field error, and any other text clears it.
                if (!b) {
                    if (mFirstNameET.getText().toString().trim().isEmpty()) {
                        mFirstNameET.setError(getActivity().getString(R.string.ts_required_field));
                    } else {
                        mFirstNameET.setError(null);
                    }
                }
            }
        });

        mLastNameET = view.findViewById(R.id.vCustomerLastNameTV);
        mLastNameET.setTag("LastName");

        mPhoneET = view.findViewById(R.id.vCustomerPhoneTV);
        mPhoneET.setTag("Phone");

        mEmailET = view.findViewById(R.id.vCustomerEmailTV);
        mEmailET.setTag("Email");
        mEmailET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On focus loss, non-empty text that fails Patterns.EMAIL_ADDRESS gets the
                // invalid-email error, empty text gets the required-field error, and valid text
                // clears it; unlike save, this check does not trim the text.
                if (!b) {
                    String emailFromET = mEmailET.getText().toString();
                    if (emailFromET != null && !emailFromET.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(emailFromET).matches()) {
                        mEmailET.setError(getActivity().getString(R.string.ts_invalid_email));
                    } else if (emailFromET != null && emailFromET.isEmpty()) {
                        mEmailET.setError(getActivity().getString(R.string.ts_required_field));
                    } else {
                        mEmailET.setError(null);
                    }
                }
            }
        });

        mAddressLayout = view.findViewById(R.id.vAddressLayout);
        mPharmacyAddressLayout = view.findViewById(R.id.vPharmacyAddressLayout);
        mDoctorAddressLayout = view.findViewById(R.id.vFDoctorAddressLayout);
        mAddressET = view.findViewById(R.id.vCustomerAddressTV);
        mAddressET.setTag("Address");

        mAddressLocationBtn = view.findViewById(R.id.vAddressLocationBtn);
        mPharmacyAddressLocationBtn = view.findViewById(R.id.vPharmacyAddressLocationBtn);
        vFDoctorAddressLocationBtn = view.findViewById(R.id.vFDoctorAddressLocationBtn);

        // The three picker buttons open PlacePickerAct at the home coordinates and differ only in
        // request code, which tells onActivityResult which field to fill.
        mAddressLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String pickerTitle = getString(R.string.ts_location_select);
                Intent i = PlacePickerAct.createPlacePickerIntent(getActivity(), pickerTitle, mLatitude, mLongitude);
                // createPlacePickerIntent may return null, in which case no picker is started.
                if (i != null)
                    startActivityForResult(i, ADDRESS_PICKER_REQUEST);
            }
        });

        mPharmacyAddressLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pickerTitle = getString(R.string.ts_location_select);
                Intent i = PlacePickerAct.createPlacePickerIntent(getActivity(), pickerTitle, mLatitude, mLongitude);
                if (i != null)
                    startActivityForResult(i, PHARMACY_ADDRESS_PICKER_REQUEST);
            }
        });

        vFDoctorAddressLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pickerTitle = getString(R.string.ts_location_select);
                Intent i = PlacePickerAct.createPlacePickerIntent(getActivity(), pickerTitle, mLatitude, mLongitude);
                if (i != null)
                    startActivityForResult(i, FAMILY_DOCTOR_ADDRESS_PICKER_REQUEST);
            }
        });

        // Inserts dashes into the phone number as it is typed
        mPhoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the final character before each edit, but only when the text has at
                // least two characters, so onTextChanged can tell a deleted dash from typing.
                int length = mPhoneET.getText().toString().length();
                if (length > 1)
                    lastChar = mPhoneET.getText().toString().substring(length - 1);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int LENGTH = mPhoneET.getText().toString().length();

                Log.d("LENGTH", LENGTH + "");

                // Appends a dash when the length reaches 3 or 7, unless the character before the
                // edit was a dash. Typing 604 gives 604-, and 604-555 gives 604-555-. Deleting
                // from 604- back to 604 adds nothing because lastChar was the dash. The append
                // fires this listener again at length 4 or 8, where nothing is added.
                if (!lastChar.equals("-")) {
                    if (LENGTH == 3 || LENGTH == 7) {
                        mPhoneET.append("-");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mAptUnitET = view.findViewById(R.id.vCustomerAptUnitTV);
        mAptUnitET.setTag("AptUnit");
        mDeleteStrataBtn = view.findViewById(R.id.vStrataDeleteBtn);
        mDeleteStrataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shown strata and the customer's business list; save then resolves no
                // business number from the empty name.
                mStrataTV.setText(null);
                mCustomer.setBusinessList(null);
            }
        });

        mStrataTV = view.findViewById(R.id.vStrataTV);
        mStrataTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a pick list of every business in the strata, with the name of the
                // customer's first business preselected. The chosen name comes back through
                // onPLDialogOK, which writes it into mStrataTV.
                PickListDialogFrag pickListDialog = new PickListDialogFrag();
                pickListDialog.setTargetFragment(CustomerAccountFrag.this, 0);
                pickListDialog.setTitle(getString(R.string.ts_title_select_a_strata));
                pickListDialog.setAction("BusinessName");
                pickListDialog.setTextView(mStrataTV);

                List<Business> allStratas = BusinessLifecycle.getBusinessesInStrata(mContext);
                List<PickItem> allStrataPickItems = new ArrayList<>();
                for (Business b : allStratas) {
                    PickItem item = new PickItem();
                    item.setName(b.getName());
                    allStrataPickItems.add(item);
                }
                pickListDialog.setListAndSelectionValues(allStrataPickItems, null);
                String preSelectedValue = null;
                if (mCustomer.getBusinessList() != null && !mCustomer.getBusinessList().isEmpty()) {
                    String businessNum = mCustomer.getBusinessList().get(0);
                    Business b = BusinessLifecycle.getBusinessByNumber(mContext, businessNum);
                    if (b != null) {
                        preSelectedValue = b.getName();
                        // Customer can only signup in one strata so we are setting the first value in the list
                        pickListDialog.setListAndSelectionValues(allStrataPickItems, preSelectedValue);
                    }
                } else {
                    pickListDialog.setListAndSelectionValues(allStrataPickItems, null);
                }

                pickListDialog.show(getFragmentManager(), "pl_dialog");
            }
        });

        mPasswordLayout = view.findViewById(R.id.vPasswordLayout);
        mPasswordET = view.findViewById(R.id.vCustomerPasswordET);
        mPasswordConfirmET = view.findViewById(R.id.vCustomerPasswordConfirmET);
        mPasswordConfirmET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On focus loss, a confirmation that differs from the password gets the mismatch
                // error; a matching one clears it.
                if (!b) {
                    String passwordET = mPasswordET.getText().toString(), passwordConfirmET = mPasswordConfirmET.getText().toString();
                    if (passwordET != null && passwordConfirmET != null && !passwordConfirmET.equals(passwordET))
                        mPasswordConfirmET.setError(getActivity().getString(R.string.ts_mismatching_password));
                    else
                        mPasswordConfirmET.setError(null);
                }
            }
        });
        // The password fields appear only for new email-link sign-ups, matching the password
        // checks that save runs in the same case.
        if (mNewAccount && isFromEmailLink)
            mPasswordLayout.setVisibility(View.VISIBLE);
        else
            mPasswordLayout.setVisibility(View.GONE);

        mSave = view.findViewById(R.id.btn_customer_save);
        progressBar = view.findViewById(R.id.progressBar);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                // Hides the button behind the progress bar first; the paths below that stop the
                // flow call updateButtonVisibility(true) to bring it back.
                updateButtonVisibility(false);
                mFirstName = mFirstNameET.getText().toString().trim();
                mLastName = mLastNameET.getText().toString().trim();
                mEmail = mEmailET.getText().toString().trim();
                mPhone = mPhoneET.getText().toString().trim();
                mAddress = mAddressET.getText().toString().trim();
                mAptUnit = mAptUnitET.getText().toString().trim();

                // getRawText returns the entry without the mask's formatting characters, and that
                // form is what gets saved and searched.
                mPHNNumber = mPHNNumberET.getRawText();
                // A placeholder still selected in the pharmacy or family-doctor spinner is stored
                // as an empty string rather than as its label.
                mPharmacyName = mSpinnerPharmacyName.getSelectedItem().toString();
                if (mPharmacyName.equals("Select Pharmacy")) {
                    mPharmacyName = "";
                }
                mPharmacyAddress = mPharmacyAddressET.getText().toString().trim();
                mFamilyDocName = String.valueOf(mSpinnerFamilyDoctor.getSelectedItem());
                if (mFamilyDocName.equals("Select Family Doctor")) {
                    mFamilyDocName = "";
                }
                mFamilyDocAddress = mFamilyDocAddressET.getText().toString().trim();
                mInsuranceComName = mInsuranceComNameET.getText().toString().trim();
                mInsurancePolicyNo = mInsurancePolicyNoET.getText().toString().trim();
                mGender = String.valueOf(mSpinnerGender.getSelectedItem());
                mResidence = String.valueOf(mSpinnerResidence.getSelectedItem());
                mPostalCode = mPostalCodeTv.getText().toString().trim();
                // regionHCType takes the description of the pick item whose trimmed name matches
                // the residence case-insensitively. With several matches the last one wins, and
                // with no match the value from an earlier save stays.
                if (mResidence != null) {
                    regionNum = RegionLifecycle.getRegionNumByName(mContext, mResidence.trim());

                    Timber.i("regionNum %s", regionNum);

                    if (residenceItems != null) {
                        for (PickItem item : residenceItems) {
                            if (item.getName() != null && item.getName().trim().equalsIgnoreCase(mResidence.trim())) {
                                regionHCType = item.getDescription();
                                Timber.i("regionHCType %s", regionHCType);
                            }
                        }
                    }
                }
                mDateOfBirth = mDateOfBirthTV.getText().toString();

                // An apt/unit value longer than 63 characters is cut to its first 62, so a
                // 70-character entry keeps 62.
                if (mAptUnit != null && mAptUnit.length() > 63) {
                    mAptUnit = mAptUnit.substring(0, 62);
                }

                String strataName = mStrataTV.getText().toString();
                // An empty strata name or an unknown business leaves mBusinessNumList unchanged.
                if (!strataName.isEmpty()) {
                    Business b = BusinessLifecycle.getBusiness(mContext, strataName);
                    if (b != null) {
                        mBusinessNumList = new ArrayList<>();
                        mBusinessNumList.add(b.getBusinessNum());
                    }
                }


                // validateFields() stops at the first failing field, so each attempt shows at most
                // one of its errors. The password checks then add their own errors and require at
                // least 6 characters.
                boolean bErrors = validateFields();
                String newPassword = null;
                if (mNewAccount && isFromEmailLink) {
                    newPassword = mPasswordET.getText().toString();

                    if (newPassword.trim().isEmpty()) {
                        mPasswordET.setError(requireActivity().getString(R.string.ts_missing_password));
                        bErrors = true;
                    } else if (newPassword.length() < 6) {
                        mPasswordET.setError(requireActivity().getString(R.string.password_length_is_not_valid));
                        bErrors = true;
                    }

                    String newPasswordconfirm = mPasswordConfirmET.getText().toString();
                    if (newPasswordconfirm.trim().isEmpty()) {
                        mPasswordConfirmET.setError(requireActivity().getString(R.string.ts_missing_password));
                        bErrors = true;
                    } else if (!newPassword.isEmpty() && !newPasswordconfirm.isEmpty() && !newPasswordconfirm.equals(newPassword)) {
                        mPasswordConfirmET.setError(requireActivity().getString(R.string.ts_mismatching_password));
                        bErrors = true;
                    }
                }
                // Any error restores the button and stops here, so nothing is saved or sent.
                if (bErrors) {
                    LogF.d(TAG, "Form has errors. Cannot proceed to next screen.");
                    Toast.makeText(getActivity(), R.string.ts_form_has_errors, Toast.LENGTH_LONG).show();
                    updateButtonVisibility(true);
                    return;
                }

                // Save ConfigFields
                ConfigManager.saveValue(
                        (String) mFirstNameET.getTag(), mFirstName, mCallback.getSavedValues()
                );

                ConfigManager.saveValue(
                        (String) mLastNameET.getTag(),
                        mLastName,
                        mCallback.getSavedValues()
                );


                ConfigManager.saveValue(
                        (String) mPhoneET.getTag(),
                        mPhone,
                        mCallback.getSavedValues()
                );

                ConfigManager.saveValue(
                        (String) mEmailET.getTag(),
                        mEmail,
                        mCallback.getSavedValues()
                );

                ConfigManager.saveValue(
                        (String) mAddressET.getTag(), mAddress, mCallback.getSavedValues()
                );

                ConfigManager.saveValue(
                        (String) mAptUnitET.getTag(),
                        mAptUnit,
                        mCallback.getSavedValues()
                );

                ConfigManager.saveValue(
                        (String) mPHNNumberET.getTag(), mPHNNumber, mCallback.getSavedValues()
                );

                ConfigManager.saveValue(
                        (String) mSpinnerPharmacyName.getTag(), mPharmacyName, mCallback.getSavedValues()
                );

                ConfigManager.saveValue(
                        (String) mPharmacyAddressET.getTag(), mPharmacyAddress, mCallback.getSavedValues()
                );

                ConfigManager.saveValue(
                        (String) mSpinnerFamilyDoctor.getTag(), mFamilyDocName, mCallback.getSavedValues()
                );

                ConfigManager.saveValue(
                        (String) mFamilyDocAddressET.getTag(), mFamilyDocAddress, mCallback.getSavedValues()
                );

                ConfigManager.saveValue(
                        (String) mInsuranceComNameET.getTag(), mInsuranceComName, mCallback.getSavedValues()
                );

                ConfigManager.saveValue(
                        (String) mInsurancePolicyNoET.getTag(), mInsurancePolicyNo, mCallback.getSavedValues()
                );

                ConfigManager.saveValue(
                        (String) mSpinnerGender.getTag(), mGender, mCallback.getSavedValues()
                );

                ConfigManager.saveValue(
                        (String) mSpinnerResidence.getTag(), mResidence, mCallback.getSavedValues()
                );

                // These calls write the values into the parent's saved-values map under the views'
                // tags, so mCallback must be attached at this point.
                ConfigManager.saveValue(
                        (String) mDateOfBirthTV.getTag(), mDateOfBirth, mCallback.getSavedValues()
                );

                //if the user exists, just update the user
                if (mCustomer != null) {
                    mCustomer.setAptUnit(mAptUnit);
                    mCustomer.setAddress(mAddress);
                    mCustomer.setBusinessList(mBusinessNumList);
                    mCustomer.setEmail(mEmail);
                    mCustomer.setFirstName(mFirstName);
                    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    // The Firebase photo URL, when one exists, becomes the customer's image path.
                    if (firebaseUser != null && firebaseUser.getPhotoUrl() != null) {
                        mCustomer.setImagePath(firebaseUser.getPhotoUrl().toString());
                    }
                    mCustomer.setPhone(mPhone);
                    mCustomer.setLastName(mLastName);
                    mCustomer.setLatitude(mLatitude);
                    mCustomer.setLongitude(mLongitude);
                    mCusData.setPHNNumber(mPHNNumber);
                    mCusData.setPharmacyName(mPharmacyName);
                    mCusData.setPharmacyAdd(mPharmacyAddress);
                    mCusData.setFamilyDocName(mFamilyDocName);
                    mCusData.setFamilyDocAdd(mFamilyDocAddress);
                    mCusData.setInsuranceComName(mInsuranceComName);
                    mCusData.setInsurancePolicyNo(mInsurancePolicyNo);
                    mCusData.setGender(mGender);
                    mCusData.setResidence(mResidence);
                    mCusData.setRegionNum(regionNum);
                    mCusData.setDateOfBirth(mDateOfBirth);
                    mCusData.setDayOfBirth(mDayOfBirth);
                    mCusData.setYearOfBirth(mYearOfBirth);
                    mCusData.setMonthOfBirth(mMonthOfBirth);
                    mCusData.setCustomerStripeId(mCustomerStripeId);
                    // An mEmrUserID of 0 is stored as "0", which setCustomer() and refresh() later
                    // parse back to 0.
                    mCusData.setEmrUserID(String.valueOf(mEmrUserID));
                    mCusData.setPhone(mPhone);
                    mCusData.setEmail(mEmail);
                    mCusData.setAppVersion("2.20(1023)");
                    mCusData.setDeviceType("android");
                    mCusData.setPostal(mPostalCode);

                    mCustomer.setCustData(mCusData);
                    try {
                        // Build the account message to send to the server
                        cm = new CustomerMessage();

                        cm.addBaselineField("AptUnit", mAptUnit);
                        cm.addBaselineField("Address", mAddress);
                        cm.addBusinesses(mBusinessNumList);
                        cm.addBaselineField("LastName", mLastName);
                        cm.addBaselineField("Latitude", mLatitude);
                        cm.addBaselineField("Longitude", mLongitude);

                        // The customer's own federated id takes priority; the one passed to the
                        // social factory is used only when that is null and the passed id is
                        // non-empty.
                        if (mCustomer != null && mCustomer.getFederatedId() != null) {
                            cm.addBaselineField("FederatedId", mCustomer.getFederatedId());
                        } else if (federatedId != null && !federatedId.isEmpty()) {
                            cm.addBaselineField("FederatedId", federatedId);
                        }

                        // The update count travels with the message; OpsProgressionOK raises it by
                        // one after each successful update, so the next message carries the new
                        // value.
                        cm.setUpdateCount(mCustomer.getUpdateCount());

                        // The password goes to the server only for new email-link sign-ups, the
                        // same case that validated it above.
                        if (mNewAccount && isFromEmailLink)
                            cm.addBaselineField("NewPassword", newPassword);

                        cm.addCustomerField("PHN", mPHNNumber);
                        cm.addCustomerField("PrefPharmacyName", mPharmacyName);
                        cm.addCustomerField("PrefPharmacyAddress", mPharmacyAddress);
                        cm.addCustomerField("FamilyDocName", mFamilyDocName);
                        cm.addCustomerField("FamilyDocAddress", mFamilyDocAddress);
                        cm.addCustomerField("ExtendedInsuranceCompanyName", mInsuranceComName);
                        cm.addCustomerField("InsurancePolicyNumber", mInsurancePolicyNo);
                        cm.addCustomerField("Gender", mGender);
                        cm.addCustomerField("Phone", mPhone);
                        cm.addCustomerField("Email", mEmail);
                        cm.addCustomerField("ProvinceOfResidence", mResidence);
                        cm.addCustomerField("RegionNum", regionNum);
                        cm.addCustomerField("DeviceType", "android");
                        cm.addCustomerField("AppVersion", "2.20(1023)");
                        cm.addCustomerField("RegionHCType", regionHCType);
                        //Adding DOB Parameter
                        cm.addCustomerField("DateOfBirth", mDateOfBirth);
                        cm.addCustomerField("YearOfBirth", mYearOfBirth);
                        cm.addCustomerField("MonthOfBirth", mMonthOfBirth);
                        cm.addCustomerField("DayOfBirth", mDayOfBirth);
                        cm.addCustomerField("CustomerStripeId", mCustomerStripeId);
                        cm.addCustomerField("postal", mPostalCode);

                        // Email-link sign-ups first create the Firebase account with the entered
                        // email and password. On failure the button is restored, the Firebase
                        // error is shown, and the flow stops. On success the flow refreshes the
                        // JWT, sets the display name, sends a welcome email, and then continues.
                        if (isFromEmailLink) {
                            FirebaseAuth.getInstance().createUserWithEmailAndPassword(mEmail, newPassword)
                                    .addOnCompleteListener(task -> {
                                        if (!task.isSuccessful()) {
                                            LogF.e(TAG, "Cannot create user account", task.getException());
                                            updateButtonVisibility(true);
                                            if (task.getException() != null) {
                                                Toast.makeText(mContext, task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                            }
                                            return;
                                        }
                                        FirebaseUser firebaseUser1 = FirebaseAuth.getInstance().getCurrentUser();
                                        if (oauthApi != null) {
                                            oauthApi.updateJwtToken();
                                        }

                                        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                                .setDisplayName(mFirstName + " " + mLastName).build();
                                        Objects.requireNonNull(firebaseUser1).updateProfile(profileUpdates)
                                                .addOnCompleteListener(task1 -> {
                                                    if (task1.isSuccessful()) {
                                                        Timber.d("onComplete: user created successfully");
                                                    }
                                                });
                                        // Send welcome email

                                        JavaMailAPI javaMailAPI = new JavaMailAPI(
                                                requireContext(),
                                                mEmail,
                                                "Signup Successful",
                                                "Welcome " + mFirstName + " " + mLastName +
                                                        ", You have signed up successfully."
                                        );
                                        javaMailAPI.execute();

                                        // All three branches end the same way: with no EMR id
                                        // known the PHN search runs first; otherwise the existing
                                        // record is updated with NewOrInitialPatient set to 0.
                                        if (mEmrUserID == 0) {
                                            //Call search api
                                            callSearchApi();
                                        } else {
                                            createCustomer(0);
                                        }
                                    });
                        } else if (isFromSocialLink) {
                            if (mEmrUserID == 0) {
                                //Call search api
                                callSearchApi();
                            } else {
                                createCustomer(0);
                            }
                        } else {
                            if (mEmrUserID == 0) {
                                //Call search api
                                callSearchApi();
                            } else {
                                createCustomer(0);
                            }
                        }
                    } catch (ParserConfigurationException e) {
                        LogF.e(TAG, "Cannot build customer message", e);
                    }
                } else {
                    // With no customer nothing is sent, and the parent is told that the save has
                    // finished.
                    updateButtonVisibility(true);
                    mCallback.onCustomerAccountSave();
                }
            }
        });
        vTermsOfServiceTV.setOnClickListener(v -> startActivity(new Intent(requireContext(),
                TermsAndConditionAct.class)));

        vPrivacyPolicyTV.setOnClickListener(v -> startActivity(new Intent(requireContext(),
                PrivacyPolicyActivity.class)));

        // Runs last so the views, adapters and listeners exist before values are filled in.
        refresh();
    }

    /**
     * Adds the email, first name, phone, active flag and EMR id to cm and sends it as a new public
     * customer. Only OpsProgressionError calls it, when the email check reports INVALID_USER; the
     * CREATE_CUSTOMER_REQ result then signs the customer in.
     */
    private void createCustomer() {
        String custMessage;
        try {
            cm.addBaselineField("Email", mEmail);
            cm.addBaselineField("FirstName", mFirstName);
            cm.setIsActive(true);
            cm.addCustomerField("EmrUserID", mEmrUserID + "");
            cm.addBaselineField("Phone", mPhone);

            custMessage = cm.build();
        } catch (Exception e) {
            LogF.e(TAG, "Cannot build customer message", e);
            return;
        }
        int requestID = RequestManager.createPublicCustomer(mContext, custMessage);

        OpsProgressDialog opsDialog = new OpsProgressDialog(requireContext(), this, CREATE_CUSTOMER_REQ);
        opsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        opsDialog.setCancelable(false);
        opsDialog.start(requestID);
    }

    /**
     * Searches the EMR for an active record whose HIN equals the entered PHN, using the flags
     * shown. A freshly refreshed Firebase ID token authorises the call, and results come back in
     * onSearchEMRSuccess. With no signed-in user, or when the token request fails, the button is
     * restored and the flow stops.
     */
    private void callSearchApi() {
        JsonObject root = new JsonObject();
        root.addProperty("type", "HIN");
        root.addProperty("term", mPHNNumber);
        root.addProperty("active", true);
        root.addProperty("integrator", false);
        root.addProperty("outofdomain", true);

        Timber.i(root.toString());

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            firebaseUser.getIdToken(true).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    oauthApi.callEMRSearchApi(root, Objects.requireNonNull(task.getResult()).getToken());
                }
            }).addOnFailureListener(e -> {
                updateButtonVisibility(true);
                Timber.tag("API").i("Fail to get token %s", e.toString());
            });
        } else {
            updateButtonVisibility(true);
        }
    }


    private void setClickListener() {

        // Tapping the date field opens the date picker; the info icon shows the configured
        // AboutVMedicoPharmacy label as a long toast.
        mDateOfBirthTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        });

        vMedicoInfoImageView.setOnClickListener(view -> {
            String labelValue = QuataVelApp.getConfigManager().getLabelValue(mContext, "AboutVMedicoPharmacy");
            Toast.makeText(requireContext(), labelValue, Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Puts the customer and the Stripe id into the intent's extras under "customer" and
     * "stripe_id".
     */
    private void setCardStripeBundle(Intent intent) {
        Bundle args = new Bundle();
        args.putSerializable("customer", mCustomer);
        args.putSerializable("stripe_id", mCustomerStripeId);
        intent.putExtras(args);
    }

    /**
     * Adds NewOrInitialPatient and the EMR id to cm, builds it, and sends an update for
     * mCustomer's customer number. The dialog does not show errors itself; OpsProgressionError
     * logs and toasts them, and OpsProgressionOK finishes the save.
     */
    private void createCustomer(int NewPatient) {
        try {
            cm.addCustomerField("NewOrInitialPatient", NewPatient + "");
            cm.addCustomerField("EmrUserID", mEmrUserID + "");

            mCustomerMessage = cm.build();
            int updateRequestID = RequestManager.updatePublicCustomer(mContext, mCustomer.getCustomerNum(), mCustomerMessage);
            OpsProgressDialog opsDialog = new OpsProgressDialog(mContext, this, UPDATE_CUSTOMER_REQ);
            opsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            opsDialog.setShowErrors(false);
            opsDialog.setCancelable(false);
            opsDialog.start(updateRequestID);
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first problem, in field order, after marking that field; false means the
     * form can be sent. Spinners are checked through getSelectedItemId, which ArrayAdapter reports
     * as the position, so id 0 is the placeholder. For a spinner, the selected view's text is then
     * replaced by the error label.
     */
    private boolean validateFields() {
        if (mFirstName == null || mFirstName.trim().isEmpty()) {
            mFirstNameET.setError(mContext.getResources().getString(R.string.ts_required_field));
            return true;
        }

        if (mLastName == null || mLastName.trim().isEmpty()) {
            mLastNameET.setError(mContext.getResources().getString(R.string.ts_required_field));
            return true;
        }

        if (mEmail == null || mEmail.trim().isEmpty()) {
            mEmailET.setError(mContext.getResources().getString(R.string.required_field));
            return true;
        }

        if (mEmail != null && !Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            mEmailET.setError(mContext.getResources().getString(R.string.ts_invalid_email));
            return true;
        } else {
            mEmailET.setError(null);
        }
        if (mPhone == null || mPhone.trim().isEmpty()) {
            mPhoneET.setError(mContext.getResources().getString(R.string.ts_required_field));
            return true;
        }

        if (mAddress == null || mAddress.trim().isEmpty()) {
            // When the address layout is hidden the field can't be seen, so the required error
            // goes on the picker button instead.
            if (mAddressLayout.getVisibility() == View.VISIBLE)
                mAddressET.setError(mContext.getResources().getString(R.string.required_field));
            else
                mAddressLocationBtn.setError(mContext.getResources().getString(R.string.required_field));
            return true;
        }

        if (mPHNNumber == null || mPHNNumber.trim().isEmpty()) {
            mPHNNumberET.setError(mContext.getResources().getString(R.string.ts_required_field));
            return true;
        }

        if (mPostalCode == null || mPostalCode.trim().isEmpty()) {
            mPostalCodeTv.setError(mContext.getResources().getString(R.string.ts_required_field));
            return true;
        }

        if (mSpinnerGender.getSelectedItemId() == 0) {
            TextView errorText = (TextView) mSpinnerGender.getSelectedView();
            errorText.setError("");
            errorText.setText(mContext.getResources().getString(R.string.select_gender_error));
            return true;
        }

        if (mSpinnerResidence.getSelectedItemId() == 0) {
            TextView errorText = (TextView) mSpinnerResidence.getSelectedView();
            errorText.setError("");
            errorText.setText(mContext.getResources().getString(R.string.select_residence_error));
            return true;
        }

        if (mDateOfBirth == null || mDateOfBirth.trim().isEmpty()) {
            mDateOfBirthTV.setError(mContext.getResources().getString(R.string.ts_required_field));
            return true;
        }

        return false;
    }

    /**
     * Copies mCustomer and its CustData into the fields and then into the views; CustData's phone
     * and email, when set, replace the Customer's own. It runs at the end of initialization() and
     * again after a GET_CUSTOMER_REQ result.
     */
    private void refresh() {
        if (mCustomer != null) {

            if (mCustomer.getCustData() != null)
                Timber.i(mCustomer.getCustData().toString());

            mFirstName = mCustomer.getFirstName();
            mLastName = mCustomer.getLastName();
            mEmail = mCustomer.getEmail();
            mPhone = mCustomer.getPhone();
            mAddress = mCustomer.getAddress();
            mAptUnit = mCustomer.getAptUnit();
            mLatitude = mCustomer.getLatitude();
            mLongitude = mCustomer.getLongitude();

            mCustDataCredit = mCustomer.getCustData();

            if (mCustomer.getCustData() != null) {
                CustData custData = mCustomer.getCustData();
                mPHNNumber = custData.getPHNNumber();
                mDayOfBirth = custData.getDayOfBirth();
                mYearOfBirth = custData.getYearOfBirth();
                mMonthOfBirth = custData.getMonthOfBirth();
                mPharmacyName = custData.getPharmacyName();
                mPharmacyAddress = custData.getPharmacyAdd();
                mFamilyDocName = custData.getFamilyDocName();
                mFamilyDocAddress = custData.getFamilyDocAdd();
                mInsuranceComName = custData.getInsuranceComName();
                mInsurancePolicyNo = custData.getInsurancePolicyNo();
                mGender = custData.getGender();
                mResidence = custData.getResidence();
                regionNum = custData.getRegionNum();
                mDateOfBirth = custData.getDateOfBirth();
                mCustomerStripeId = custData.getCustomerStripeId();
                try {
                    // Reads the id from mCusData; a null or non-numeric value throws
                    // NumberFormatException, which is caught and leaves mEmrUserID unchanged.
                    mEmrUserID = Integer.parseInt(mCusData.getEmrUserID());
                } catch (NumberFormatException e) {
                    e.fillInStackTrace();
                }

                if (custData.getPhone() != null)
                    mPhone = custData.getPhone();

                if (custData.getEmail() != null)
                    mEmail = custData.getEmail();

                mPostalCode = custData.getPostal();
            }

            // Only the first business number is shown, since a customer signs up in one strata.
            if (mCustomer.getBusinessList() != null && !mCustomer.getBusinessList().isEmpty()) {
                String businessNum = mCustomer.getBusinessList().get(0);
                Business b = BusinessLifecycle.getBusinessByNumber(mContext, businessNum);
                if (b != null) {
                    mStrataTV.setText(b.getName());
                }
            }
        }

        // Fill in missing names from the signed-in user's display name
        try {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // A display name of exactly three space-separated words, say "A B C", gives first name
            // "A B" and last name "C". Any other name with a space uses the first two words, so "A
            // B" gives "A" and "B". A name without a space becomes the first name. Only empty
            // names are filled, and any exception, such as no signed-in user, is caught so the
            // form still fills.
            if (Objects.requireNonNull(firebaseUser.getDisplayName()).contains(" ")) {
                String[] splitName = firebaseUser.getDisplayName().split(" ");
                if (splitName.length == 3) {
                    if (mFirstName == null || mFirstName.isEmpty()) {
                        mFirstName = splitName[0] + " " + splitName[1];
                    }
                    if (mLastName == null || mLastName.isEmpty()) {
                        mLastName = splitName[2];
                    }
                } else {
                    if (mFirstName == null || mFirstName.isEmpty()) {
                        mFirstName = splitName[0];
                    }
                    if (mLastName == null || mLastName.isEmpty()) {
                        mLastName = splitName[1];
                    }
                }
            } else {
                if (mFirstName == null || mFirstName.isEmpty()) {
                    mFirstName = firebaseUser.getDisplayName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mFirstNameET.setText(mFirstName);

        mPostalCodeTv.setText(mPostalCode);

        mLastNameET.setText(mLastName);
        // For link sign-ins, the email from the link replaces the stored email whenever it is
        // non-empty.
        if (isFromEmailLink || isFromSocialLink) {
            if (userEmailAddress != null && !userEmailAddress.isEmpty())
                mEmail = userEmailAddress;
        }
        if (!userPhoneNumber.isEmpty()) {
            mPhone = userPhoneNumber;
        }
        mEmailET.setText(mEmail);
        mPhoneET.setText(mPhone);
        mPHNNumberET.setText(mPHNNumber);

        mPharmacyAddressET.setText(mPharmacyAddress);
        mFamilyDocAddressET.setText(mFamilyDocAddress);
        mInsuranceComNameET.setText(mInsuranceComName);
        mInsurancePolicyNoET.setText(mInsurancePolicyNo);

        // Each loop selects the first item equal to the stored value; with no match the spinner
        // keeps its current selection, which is the placeholder on the first fill.
        for (int i = 0; i < mSpinnerGender.getCount(); i++) {
            if (mSpinnerGender.getItemAtPosition(i).equals(mGender)) {
                mSpinnerGender.setSelection(i);
                break;
            }
        }
        for (int i = 0; i < mSpinnerFamilyDoctor.getCount(); i++) {
            if (mSpinnerFamilyDoctor.getItemAtPosition(i).equals(mFamilyDocName)) {
                mSpinnerFamilyDoctor.setSelection(i);
                break;
            }
        }
        for (int i = 0; i < mSpinnerResidence.getCount(); i++) {
            if (mSpinnerResidence.getItemAtPosition(i).equals(mResidence)) {
                mSpinnerResidence.setSelection(i);
                break;
            }
        }
        for (int i = 0; i < mSpinnerPharmacyName.getCount(); i++) {
            if (mSpinnerPharmacyName.getItemAtPosition(i).equals(mPharmacyName)) {
                mSpinnerPharmacyName.setSelection(i);
                break;
            }
        }
        mDateOfBirthTV.setText(mDateOfBirth);
        mAptUnitET.setText(mAptUnit);
        // The address layout appears only when both coordinates are known.
        if (mLatitude != null && mLongitude != null) {
            mAddressLayout.setVisibility(View.VISIBLE);
        } else mAddressLayout.setVisibility(View.GONE);
        if (mAddress != null) {
            mAddressET.setText(mAddress);
        }

        mAptUnitET.setText(mAptUnit);

        // Two seconds after the form is filled, it is validated again; when something is missing
        // the welcome section is shown and the failing field is marked.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (validateFields()) {
                    mWelcomeLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 2000);
    }

    /**
     * Routes picker and card results by request code. Each address branch acts only on RESULT_OK
     * and fills its own field from the Address extra. It also clears that field's errors and
     * stores the value through ConfigManager with light-gray colours.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the home-address result updates mLatitude and mLongitude; the pharmacy and doctor
        // branches only log their picked coordinates.
        if (requestCode == ADDRESS_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                mLatitude = data.getStringExtra("Latitude");
                mLongitude = data.getStringExtra("Longitude");
                String strSelectedAddress = data.getStringExtra("Address");

                LogF.d(TAG, String.format("Delivery Place: %s, lat %s, long %s",
                        strSelectedAddress, mLatitude, mLongitude));

                mAddressET.setText(strSelectedAddress);
                mAddressET.setError(null);
                mAddressLocationBtn.setError(null);
                ConfigManager.saveValue(
                        getActivity(), mAddressET,
                        strSelectedAddress, R.color.light_gray, R.color.light_gray, R.color.light_gray,
                        mCallback.getSavedValues()
                );

                ConfigManager.setAddressLatLong(
                        getActivity(),
                        mCallback.getSavedValues(),
                        mLatitude, mLongitude
                );
                mAddressLayout.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == REQUEST_CODE_FOR_CARD_LIST) {
            // Whatever the result code, clears mLast4List and restores the Stripe id from the
            // customer's CustData when one is stored.
            mLast4List.clear();
            if (mCustomer != null &&
                    mCustomer.getCustData() != null &&
                    mCustomer.getCustData().getCustomerStripeId() != null)
                mCustomerStripeId = mCustomer.getCustData().getCustomerStripeId();

        } else if (requestCode == PHARMACY_ADDRESS_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String latitude = data.getStringExtra("Latitude");
                String longitude = data.getStringExtra("Longitude");

                String strSelectedAddress = data.getStringExtra("Address");

                LogF.d(TAG, String.format("Delivery Place: %s, lat %s, long %s",
                        strSelectedAddress, latitude, longitude));

                mPharmacyAddressET.setText(strSelectedAddress);
                mPharmacyAddressET.setError(null);
                mPharmacyAddressLocationBtn.setError(null);
                ConfigManager.saveValue(
                        getActivity(), mPharmacyAddressET,
                        strSelectedAddress, R.color.light_gray, R.color.light_gray, R.color.light_gray,
                        mCallback.getSavedValues()
                );

                ConfigManager.setAddressLatLong(
                        getActivity(),
                        mCallback.getSavedValues(),
                        mLatitude, mLongitude
                );
                mPharmacyAddressLayout.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == FAMILY_DOCTOR_ADDRESS_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String latitude = data.getStringExtra("Latitude");
                String longitude = data.getStringExtra("Longitude");

                String strSelectedAddress = data.getStringExtra("Address");

                LogF.d(TAG, String.format("Delivery Place: %s, lat %s, long %s",
                        strSelectedAddress, latitude, longitude));

                mFamilyDocAddressET.setText(strSelectedAddress);
                mFamilyDocAddressET.setError(null);
                vFDoctorAddressLocationBtn.setError(null);

                ConfigManager.saveValue(
                        getActivity(), mFamilyDocAddressET,
                        strSelectedAddress, R.color.light_gray, R.color.light_gray, R.color.light_gray,
                        mCallback.getSavedValues()
                );

                ConfigManager.setAddressLatLong(
                        getActivity(),
                        mCallback.getSavedValues(),
                        mLatitude, mLongitude
                );
                mDoctorAddressLayout.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == REQUEST_CODE_FOR_ADD_CARD) {

        }

    }

    /**
     * Continues the save flow once a server request succeeds, branching on the id given to
     * OpsProgressDialog; nothing happens after detach, because mCallback is then null.
     */
    @Override
    public void OpsProgressionOK(int i, String s, String s1) {
        if (mCallback == null)
            return;

        // s is the new customer number; the customer is signed in, a new user is thanked, and the
        // EMR register dialog then decides when the parent is told.
        if (i == CREATE_CUSTOMER_REQ) {
            LogF.d(TAG, "Successfully created customer record");
            mCustomer.setCustomerNum(s);
            mCallback.setSignedInCustomer(mCustomer);

            // Set signed in
            GcmRegistration.storeSignIn(requireContext(), true);
            if (mNewAccount)
                Toast.makeText(mContext, R.string.ts_thank_you, Toast.LENGTH_SHORT).show();
            updateButtonVisibility(true);
            openEmrRegisterDialog();
        } else if (i == UPDATE_CUSTOMER_REQ) {
            LogF.d(TAG, "Successfully updated customer record");
            mCallback.setSignedInCustomer(mCustomer);

            // Add Update Count
            mCustomer.setUpdateCount(mCustomer.getUpdateCount() + 1);

            if (mNewAccount) {
                Toast.makeText(mContext, R.string.ts_thank_you, Toast.LENGTH_SHORT).show();
            }
            updateButtonVisibility(true);
            mCallback.onCustomerAccountSave();
        } else if (i == GET_CUSTOMER_REQ) {
            // s1 is parsed as the customer record, which replaces mCustomer, is stored as signed
            // in, and is shown again through refresh(); a parse failure is only logged.
            CustomersParser parser = new CustomersParser();
            Customer customer = parser.parse(s1);
            if (customer == null) {
                LogF.e(TAG, "Failed to parse customer data. Cannot retrieve customer account details!");
                return;
            }

            mCustomer = customer;

            QuataVelApp.setSignedInCustomer(mContext, customer);
            refresh();
        } else if (i == CHECK_EMAIL_REQ) {
            // A successful email check does not continue the flow: the configured sign-up error
            // message is shown and the button restored. Creation only goes ahead from the
            // INVALID_USER error.
            String s2 = configSystem.getSignUpErrorMessage();
            updateButtonVisibility(true);
            Toast.makeText(mContext, s2, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void OpsProgressionError(int i, int errorResultCode, String errorResultMetadata,
                                    OpsProgressDialog.OpsErrorResultEnum errorResultEnum
    ) {
        // Each request id gets its own log line. For the email check, an INVALID_USER code starts
        // createCustomer(). Every error, that one included, then restores the button and toasts
        // the localized message for the code.
        if (i == CREATE_CUSTOMER_REQ) {
            LogF.e(TAG, "Failed to create customer record");
        } else if (i == UPDATE_CUSTOMER_REQ) {
            LogF.e(TAG, "Failed to update customer record");
        } else if (i == GET_CUSTOMER_REQ) {
            LogF.e(TAG, "Failed to get customer record");
        } else if (i == CHECK_EMAIL_REQ) {
            if (errorResultCode == ErrorCode.INVALID_USER) {
                createCustomer();
                LogF.e(TAG, "Invalid email or phone number");
            }
        }
        updateButtonVisibility(true);
        Toast.makeText(mContext, LocalizationHelper.getErrorMessage(mContext, errorResultCode), Toast.LENGTH_LONG).show();
    }

    /**
     * Prefers the target fragment as listener and falls back to the host context. A listener that
     * doesn't implement the interface raises ClassCastException here rather than later. mContext
     * is set only after that check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Make sure that parent implements necessary callback interface
        try {
            mCallback = (CustomerAccountFragListener) getTargetFragment();
            if (mCallback == null) {
                // Check if the parent activity implements the callback interface
                mCallback = (CustomerAccountFragListener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Calling Fragment/Activity must implement CustomerSignInDialogListener");
        }

        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs the listener from onAttach, since it sets the parent's title.
        mCallback.setTitle(getActivity().getString(R.string.ts_navigation_my_account));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late progress results are ignored by OpsProgressionOK once the fragment
        // is detached.
        mCallback = null;  // Activity is no longer associated
    }


    /**
     * Stores the typed address and fills the field. The coordinates go to ConfigManager only when
     * both are non-null, but mLatitude and mLongitude take the given values either way, null
     * included.
     */
    @Override
    public void onAddressDialogOK(TextView tv, String strAddress, String strLatitude, String strLongitude) {
        LogF.d(TAG, "Entered address: " + strAddress + ", lat [" + strLatitude + "] long [" + strLongitude + "]");
        mAddress = strAddress;
        mAddressET.setText(mAddress);
        mAddressET.setError(null);
        ConfigManager.saveValue(
                (String) mAddressET.getTag(), mAddress, mCallback.getSavedValues()
        );
        if (strLatitude != null && strLongitude != null) {
            ConfigManager.setAddressLatLong(getActivity(), mCallback.getSavedValues(), strLatitude, strLongitude);
        }
        mLatitude = strLatitude;
        mLongitude = strLongitude;
    }

    /**
     * Address-only variant; it leaves the current coordinates as they are.
     */
    @Override
    public void onAddressDialogOK(TextView tv, String strAddress) {
        LogF.d(TAG, "Entered address: " + strAddress);
        mAddress = strAddress;
        mAddressET.setText(mAddress);
        mAddressET.setError(null);
        ConfigManager.saveValue(
                (String) mAddressET.getTag(), mAddress, mCallback.getSavedValues()
        );
    }

    @Override
    public void onAddressDialogCancel() {

    }

    /**
     * Writes the picked name into the TextView handed to the dialog, here mStrataTV; a null or
     * blank pick clears it. The business number is resolved from this text only on save.
     */
    @Override
    public void onPLDialogOK(String s, TextView textView, String strPick, boolean b) {
        if (strPick == null || strPick.trim().isEmpty()) {
            textView.setText("");
        } else {
            textView.setText(strPick);
        }
    }

    /**
     * On first use the dialog starts at 1920 with today's month and day; later calls reopen at the
     * last picked date. Picking 5 March 1990 (month index 2) gives "1990-03-05" for the field and
     * "5", "3", "1990" for the day, month and year parts. The maximum date is set to now after
     * show(), so future days can't be picked.
     */
    private void openDatePicker() {
        if (mYear == -1) {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.set(1920, mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
            mYear = mCalendar.get(Calendar.YEAR);
            mMonth = mCalendar.get(Calendar.MONTH);
            mDay = mCalendar.get(Calendar.DATE);
        }

        Toast.makeText(requireContext(), "You can click on 1920 to change the year quickly",
                Toast.LENGTH_LONG).show();

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), (datePicker, year, month, day) -> {
            mYear = year;
            mMonth = month;
            mDay = day;

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);

            Date date = calendar.getTime();
            String mDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            mDayOfBirth = new SimpleDateFormat("d").format(date);
            mMonthOfBirth = new SimpleDateFormat("M").format(date);
            mYearOfBirth = new SimpleDateFormat("y").format(date);
            mDateOfBirthTV.setText(mDate);
            mDateOfBirthTV.setError(null);
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    /**
     * Swaps the save button and the progress bar; does nothing before initialization() has bound
     * both views.
     */
    private void updateButtonVisibility(boolean isVisible) {
        if (mSave == null || progressBar == null) {
            return;
        }

        if (isVisible) {
            mSave.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            mSave.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses a trimmed date-of-birth part, so " 7 " gives 7; a null, empty or non-numeric part
     * returns fallback instead.
     */
    private int dobPart(String part, int fallback) {
        try {
            return Integer.parseInt(part.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * body is the new EMR id, which is stored in CustData and the customer. A non-zero id moves on
     * to the email check, and 0 runs the PHN search again.
     */
    @Override
    public void onCreateEMRSuccess(int body) {

        mEmrUserID = body;
        mCusData.setEmrUserID(String.valueOf(body));
        mCustomer.setCustData(mCusData);
        if (mEmrUserID == 0) {
            //Call search api
            callSearchApi();
        } else {
            checkEmail();
        }
    }

    @Override
    public void onProvidersSuccess(List<String> data) {

    }

    @Override
    public void onEMRFailure(String message) {
        // Only restores the button, so the user can retry the save.
        updateButtonVisibility(true);
    }

    /**
     * Picks the next step from the PHN search. No hit creates an EMR patient. One hit while no id
     * is known adopts that record and checks the email. Any other result adopts the first record,
     * stores its id and updates the customer.
     */
    @Override
    public void onSearchEMRSuccess(EMRCustomer emrCustomer) {

        if (emrCustomer.getTotal() == 0) {
            JsonObject object = new JsonObject();
            object.addProperty("firstName", mFirstName);
            object.addProperty("lastName", mLastName);
            object.addProperty("officialLanguage", "English");
            object.addProperty("title", "");
            object.addProperty("dobYear", dobPart(mYearOfBirth, mYear));
            // dobMonth is sent zero-based: a stored "3" gives 3 - 1 = 2, and without a stored
            // month the fallback mMonth + 1 - 1 returns the picker's zero-based month unchanged.
            object.addProperty("dobMonth", dobPart(mMonthOfBirth, mMonth + 1) - 1);
            object.addProperty("dobDay", dobPart(mDayOfBirth, mDay));
            object.addProperty("sex", mGender);
            object.addProperty("middleNames", "");
            object.addProperty("hin", mPHNNumber);
            object.addProperty("email", mEmail);
            object.addProperty("phone", mPhone);

            Date now = new Date();
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String strDate = sdfDate.format(now);

            object.addProperty("dateJoined", strDate);

            // hcType is sent only when save found a matching residence description.
            if (regionHCType != null) {
                object.addProperty("hcType", regionHCType);
            }
            object.addProperty("admissionProgramId", 10034);

            JsonObject address = new JsonObject();
            address.addProperty("province", mResidence);
            address.addProperty("postal", mPostalCode);
            address.addProperty("city", "");
            address.addProperty("address", mAddress);

            object.add("address", address);
            // The create result arrives later in onCreateEMRSuccess; the contact update and the
            // notification email below are sent without waiting for it.
            oauthApi.callCreateEmrApi(object);

            updateCustomerDetailsToHubSpot(mEmail, mPhone, mFirstName, mLastName, mAddress,
                    mPostalCode);

            sendEmail(object.toString());
        } else if (emrCustomer.getTotal() == 1 && mEmrUserID == 0) {
            // When the single hit comes with no content, the user is told the PHN already exists
            // and the button is restored.
            if (!emrCustomer.getContentList().isEmpty() && emrCustomer.getContentList().size() != 0) {
                mEmrUserID = emrCustomer.getContentList().get(0).getDemographicNo();
                mCusData.setEmrUserID(String.valueOf(emrCustomer.getContentList().get(0).getDemographicNo()));
                mCustomer.setCustData(mCusData);
                checkEmail();
            } else {
                Toast.makeText(requireContext(), "PHN Number You Entered, Already Exist.", Toast.LENGTH_LONG).show();
                updateButtonVisibility(true);
            }
        } else {
            if (!emrCustomer.getContentList().isEmpty() && emrCustomer.getContentList().size() != 0) {
                mCusData.setEmrUserID(String.valueOf(emrCustomer.getContentList().get(0).getDemographicNo()));
                mEmrUserID = emrCustomer.getContentList().get(0).getDemographicNo();
                Timber.i("%s", emrCustomer.getContentList().get(0).getDemographicNo());

                // The EMR id is also stored through GcmRegistration before the update request is
                // sent.
                GcmRegistration.storeEMRId(getContext(), mEmrUserID + "");

                createCustomer(0);
            }
        }
    }

    /**
     * Wraps the contact fields under "properties" and posts them with the client from
     * APIClient.getClientForHubStuff(). The response and any failure are only logged, so the save
     * flow does not depend on this call.
     */
    private void updateCustomerDetailsToHubSpot(
            String mEmail, String mPhone, String mFirstName,
            String mLastName, String mAddress, String postal
    ) {
        JsonObject properties = new JsonObject();
        properties.addProperty("email", mEmail);
        properties.addProperty("phone", mPhone);
        properties.addProperty("company", "Example Health and OSCAR");
        properties.addProperty("website", "");
        properties.addProperty("firstname", mFirstName);
        properties.addProperty("lastname", mLastName);
        properties.addProperty("zip", postal);
        properties.addProperty("address", mAddress);

        JsonObject mainObject = new JsonObject();
        mainObject.add("properties", properties);

        APIInterface apiInterface = APIClient.getClientForHubStuff().create(APIInterface.class);
        Call<ResponseBody> call = apiInterface.updateCustomerToHubStuff(mainObject);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   retrofit2.Response<ResponseBody> response
            ) {
                Timber.i(response.toString());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(t);
            }
        });
    }

    /**
     * Asks the server to validate an account by email. The CHECK_EMAIL_REQ result lands in
     * OpsProgressionOK or OpsProgressionError, and only the INVALID_USER error carries the flow on
     * to createCustomer(). The dialog does not display errors itself.
     */
    private void checkEmail() {
        CustomerAccountMessage cam = null;
        try {
            cam = new CustomerAccountMessage();
            String requestXML = cam.buildValidateAccount(
                    CustomerAccountMessage.ValidateByEnum.EMAIL,
                    mEmail,
                    null
            );

            int requestID = RequestManager.managePublicAccount(mContext, requestXML);

            OpsProgressDialog opsDialog = new OpsProgressDialog(requireActivity(), this,
                    CHECK_EMAIL_REQ);
            opsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            opsDialog.setShowErrors(false);
            opsDialog.start(requestID);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mails the EMR create payload, formatted by JavaMailAPI.getNewUserEmail, to the new-patient
     * address from configSystem.
     */
    private void sendEmail(String emrData) {
        String emailAddress = configSystem.getNewPatientEmailAddress();
        String message = JavaMailAPI.getNewUserEmail(emrData);
        JavaMailAPI javaMailAPI = new JavaMailAPI(requireContext(), emailAddress,
                "New user created successfully.", message);
        javaMailAPI.execute();
    }

    /**
     * Shows the post-sign-up dialog with its texts taken from configSystem. The call button opens
     * the dialer and the form button opens the new-patient URL, and both leave the dialog open.
     * Only abort closes it and calls onCustomerAccountSave(). A width of -1 is MATCH_PARENT.
     */
    private void openEmrRegisterDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.emr_register_dialog);
        dialog.getWindow().setLayout(-1, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AppCompatTextView tvDescription = dialog.findViewById(R.id.tvDescription);
        AppCompatButton btnCallClinic = dialog.findViewById(R.id.btnCallClinic);
        AppCompatButton btnSubmitNewPatientForm = dialog.findViewById(R.id.btnSubmitNewPatientForm);
        AppCompatButton btnAbort = dialog.findViewById(R.id.btnAbort);

        tvDescription.setText(configSystem.getNewPatientWelcomeMsg());
        btnCallClinic.setText(configSystem.getNewUserCallButtonText());
        btnSubmitNewPatientForm.setText(configSystem.getNewUserSubmitFormButtonText());
        btnAbort.setText(configSystem.getNewUserAbortButtonText());

        btnCallClinic.setOnClickListener(v -> {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:555-555-0100"));
            startActivity(callIntent);
        });

        btnSubmitNewPatientForm.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(configSystem.getNewPatientWelcomeURL()));
            startActivity(intent);
        });

        btnAbort.setOnClickListener(v -> {
            dialog.dismiss();
            mCallback.onCustomerAccountSave();
        });

        dialog.show();
    }


    // Required methods used by the CustomerAccountFragListener interface to communicate with the parent Activity
    public interface CustomerAccountFragListener {
        /**
         * Called when saving has finished or been given up: after a successful update, on the path
         * with no customer, and from the EMR dialog's abort button.
         */
        void onCustomerAccountSave();

        /**
         * Receives the customer after a successful create or update.
         */
        void setSignedInCustomer(Customer customer);

        void setTitle(String mainTitle);

        /**
         * Map that ConfigManager.saveValue writes form values into, keyed by view tag.
         */
        HashMap<String, FieldValue> getSavedValues();
    }


    /**
     * Last character before the current phone edit; it starts as a space so the first edits are
     * not mistaken for a dash.
     */
    String lastChar = " ";

    /**
     * Province pick items loaded in initialization(), searched on save to find the regionHCType
     * description.
     */
    List<PickItem> residenceItems = new ArrayList<>();

}
