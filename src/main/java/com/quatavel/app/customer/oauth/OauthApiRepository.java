/*
 * Sends the app's EMR, provider, appointment, SMS, service-check and payment requests through
 * Retrofit. Each public call builds a new client from APIClient using an OAuth 1.0 header string
 * from getOauthParam and, for most calls, the Firebase ID token in jwtToken. It then creates
 * APIInterface, enqueues the request and reports the result either to the OnOauthCallBack given at
 * construction or to a callback passed with that call. The token is fetched asynchronously by the
 * constructors and updateJwtToken, so a request sent before that fetch finishes carries the
 * previous value, or null. The shared dialog mPd is shown before several requests and dismissed in
 * their response handlers.
 */
package com.quatavel.app.customer.oauth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.appointment.OnResponseCallBack;
import com.quatavel.app.appointment.model.AppointmentExistResponse;
import com.quatavel.app.appointment.model.CreateAppointment;
import com.quatavel.app.appointment.model.IsServiceAllowedResponse;
import com.quatavel.app.appointment.model.ServiceAllowType;
import com.quatavel.app.appointment.model.TimeSlot;
import com.quatavel.app.customer.emr.EMRCustomer;
import com.quatavel.app.orderdetails.SMSResponse;
import com.quatavel.app.orderdetails.SMSResponseCallBack;
import com.quatavel.app.retrofit.APIClient;
import com.quatavel.app.retrofit.APIInterface;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonObject;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.entity.ProvidersItem;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.gpvisitinfo.DemoGraphicNoParser;
import com.velrerix.wfm.common.gpvisitinfo.ProviderVisitLengths;
import com.velrerix.wfm.common.gpvisitinfo.ProvidersDetails;
import com.velrerix.wfm.common.parser.ProviderParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class OauthApiRepository {

    /**
     * Receives the results of the EMR search, EMR create and provider-list calls. It is null when
     * the one-argument constructor was used, so those calls need the two-argument constructor.
     */
    public OnOauthCallBack mOnOauthCallBack;
    /**
     * callSearch, callCreateAppointmentApi, callDeleteAppointmentApi and callGetTimeSlotApi cast
     * this to Activity, so it must be an Activity for them. isAppointmentExits also accepts a
     * wrapper around one.
     */
    public Context mContext;
    /**
     * Holds the latest Firebase ID token, or null until a fetch succeeds. A failed fetch leaves
     * the earlier value in place. Each request reads slot 0 when its client is built.
     */
    final String[] jwtToken = {null};
    /**
     * One dialog is shared by all requests, so guards such as isShowing keep overlapping calls
     * from showing it twice. The first handler to answer dismisses it for everyone.
     */
    private final ProgressDialog mPd;
    /**
     * Replaced on every call, so it only ever refers to the interface built for the most recent
     * request.
     */
    private APIInterface apiInterface;

    /**
     * Stores the callback and context, builds the dialog and starts a forced token refresh
     * (getIdToken(true)). The constructor returns before the token arrives. With no signed-in
     * user, no fetch starts and jwtToken stays null.
     */
    public OauthApiRepository(Context context, OnOauthCallBack onOauthCallBack) {
        mOnOauthCallBack = onOauthCallBack;
        mContext = context;
        mPd = createProgressDialog();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            firebaseUser.getIdToken(true).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    jwtToken[0] = task.getResult().getToken();
                }
            }).addOnFailureListener(e -> {
                Timber.tag("API").i("Fail to get token %s", e.toString());
            });
        }
    }

    /**
     * Same setup as the two-argument constructor, but mOnOauthCallBack is left null. Use it only
     * with calls that take their own callback.
     */
    public OauthApiRepository(Context context) {
        this.mContext = context;
        mPd = createProgressDialog();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            firebaseUser.getIdToken(true).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    jwtToken[0] = task.getResult().getToken();
                }
            }).addOnFailureListener(e -> {
                Timber.tag("API").i("Fail to get token %s", e.toString());
            });
        }
    }

    /**
     * Starts the same forced token refresh as the constructors. It is asynchronous, so a request
     * made right after this call still uses the old token until the task completes.
     */
    @SuppressWarnings("All")
    public void updateJwtToken() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            firebaseUser.getIdToken(true).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    jwtToken[0] = task.getResult().getToken();
                }
            }).addOnFailureListener(e -> {
                Timber.tag("API").i("Fail to get token %s", e.toString());
            });
        }
    }

    /**
     * Built on QuataVelApp.mContext, not mContext. It is not cancelable, so it stays up until a
     * response or failure handler dismisses it.
     */
    public ProgressDialog createProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(QuataVelApp.mContext);
        mProgressDialog.setTitle(QuataVelApp.mContext.getResources().getString(R.string.dialog_please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return mProgressDialog;
    }

    /**
     * Returns a new random UUID string. getOauthParam uses it as oauth_nonce, so no two headers
     * carry the same nonce.
     */
    public String generateString() {
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }


    /**
     * Always asks callSearch to show the dialog.
     */
    public void callEMRSearchApi(JsonObject jsonObject, String jwt) {
        callSearch(jsonObject, true, jwt);
    }


    /**
     * The header string is built once, before the dialog and token handling, and is used only for
     * this request's client.
     */
    public void callSearch(JsonObject jsonObject, boolean showDialog, String jWtToken) {
        String oauthParam = getOauthParam();

        // The dialog appears only when asked for, when the Activity is not finishing and when the
        // dialog is not already up. An exception from show() is printed, and the request is still
        // sent.
        if (showDialog && !((Activity) mContext).isFinishing() && mPd != null && !mPd.isShowing()) {
            try {
                mPd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A non-null token passed in replaces the stored one, so later calls reuse it as well.
        // Passing null keeps the stored token.
        if (jWtToken != null) {
            jwtToken[0] = jWtToken;
        }

        Retrofit retrofit = APIClient.getOauthClient(oauthParam, jwtToken[0]);

        apiInterface = retrofit.create(APIInterface.class);

        Call<EMRCustomer> customerCall = apiInterface.callSearchApi(jsonObject);

        customerCall.enqueue(new Callback<EMRCustomer>() {
            @Override
            public void onResponse(@NonNull Call<EMRCustomer> call, @NonNull Response<EMRCustomer> response) {
                // The dialog is dismissed only if it is showing, because another request may
                // already have closed it.
                if (mPd != null) {
                    if (mPd.isShowing()) mPd.dismiss();
                }
                // On success the body is handed to onSearchEMRSuccess without a null check.
                if (response.isSuccessful()) {
                    EMRCustomer emrCustomer = response.body();
                    mOnOauthCallBack.onSearchEMRSuccess(emrCustomer);
                } else {
                    // An error answer is shown as a toast, logged and passed to onEMRFailure as
                    // the HTTP status message.
                    Toast.makeText(mContext, "" + response.message(), Toast.LENGTH_SHORT).show();
                    Timber.e(response.message());
                    mOnOauthCallBack.onEMRFailure(response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<EMRCustomer> call, @NonNull Throwable t) {
                // A network or conversion failure shows its localized message and passes that same
                // text to onEMRFailure.
                Timber.e(t);
                Toast.makeText(mContext, "" + t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                if (mPd != null) {
                    mPd.dismiss();
                }
                mOnOauthCallBack.onEMRFailure(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Unlike callSearch, this method does not check whether the Activity is finishing before
     * showing the dialog. An exception from show() is logged and the request continues.
     */
    public void callCreateEmrApi(JsonObject jsonObject) {
        try {
            if (mPd != null && !mPd.isShowing()) mPd.show();
        } catch (Exception e) {
            Timber.e(e);
        }
        Retrofit retrofit = APIClient.getOauthClient(getOauthParam(), jwtToken[0]);

        apiInterface = retrofit.create(APIInterface.class);

        Call<ResponseBody> customerCall = apiInterface.callCreateApi(jsonObject);

        customerCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (mPd != null) mPd.dismiss();
                // Both a 2xx status and a non-null body are required. A success with no body takes
                // the else branch and is reported by its status message.
                if (response.isSuccessful() && response.body() != null) {
                    Timber.tag("callCreateEmrApi").i(response.toString());
                    try {
                        // A body that cannot be read is shown and reported to onEMRFailure, as an
                        // error answer or a failed call is.
                        String mResponse = response.body().string();
                        // The catch below covers parsing and getDemographic as well as reading the
                        // body. A parse error or a missing demographic therefore also reaches
                        // onEMRFailure instead of onCreateEMRSuccess.
                        DemoGraphicNoParser demoGraphicNoParser = new DemoGraphicNoParser();
                        demoGraphicNoParser.parse(mResponse);
                        Timber.i(demoGraphicNoParser.getDemographic().toString());
                        mOnOauthCallBack.onCreateEMRSuccess(demoGraphicNoParser.getDemographic().getDemographicNo());
                    } catch (Exception e) {
                        Timber.e("Error");
                        Timber.e(response.message());
                        Toast.makeText(mContext, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        mOnOauthCallBack.onEMRFailure(e.getLocalizedMessage());
                    }
                } else {
                    Timber.e("Error");
                    Timber.e(response.message());
                    Toast.makeText(mContext, "" + response.message(), Toast.LENGTH_SHORT).show();
                    mOnOauthCallBack.onEMRFailure(response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A failed create logs its message with a "createEmr" prefix, dismisses mPd and
                // reports the localized message to onEMRFailure.
                Timber.e("createEmr %s", t.getMessage());
                if (mPd != null) mPd.dismiss();
                Toast.makeText(mContext, "" + t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                mOnOauthCallBack.onEMRFailure(t.getLocalizedMessage());
            }
        });
    }


    /**
     * Uses its own new ProgressDialog on mContext instead of mPd. The provider list comes back to
     * onProvidersSuccess as display names only.
     */
    public void callDoctorListApi() {
        ProgressDialog mDialog = new ProgressDialog(mContext);
        mDialog.show();
        Retrofit retrofit = APIClient.getOauthClient(getOauthParam(), jwtToken[0]);
        apiInterface = retrofit.create(APIInterface.class);
        Call<ResponseBody> responseBodyCall = apiInterface.callProvidersList();
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (mDialog != null) mDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        // Only an IOException from reading the body is caught here and turned into
                        // onEMRFailure.
                        String mMsg = response.body().string();
                        ProviderParser providerParser = new ProviderParser();
                        List<ProvidersItem> doctorList = providerParser.parse(mMsg);
                        ArrayList<String> docName = new ArrayList<>();
                        // Names keep the parser's order and join first and last name with one
                        // space. For example, "A" and "B" give "A B", and a null part appears as
                        // "null".
                        for (int i = 0; i < doctorList.size(); i++) {
                            docName.add(doctorList.get(i).getFirstName() + " " + doctorList.get(i).getLastName());
                        }
                        mOnOauthCallBack.onProvidersSuccess(docName);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mOnOauthCallBack.onEMRFailure(e.getMessage());
                    }
                } else {
                    Log.e("onResponse", "" + response.message());
                    mOnOauthCallBack.onEMRFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                if (mDialog != null) mDialog.dismiss();
                mOnOauthCallBack.onEMRFailure(t.getMessage());
            }
        });


    }


    /**
     * scanForActivity lets mContext be a wrapper around an Activity, not only an Activity itself.
     * The body or status message goes straight to the caller's callback.
     */
    public void isAppointmentExits(String userId, String date, final OnResponseCallBack<AppointmentExistResponse> onResponseCallBack) {
        if (!scanForActivity(mContext).isFinishing() && mPd != null && !mPd.isShowing()) {
            try {
                mPd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Retrofit retrofit = APIClient.getOauthClient(getOauthParam(), jwtToken[0]);
        apiInterface = retrofit.create(APIInterface.class);
        Call<AppointmentExistResponse> existResponseCall = apiInterface.isAppointmentExits(userId, date);
        existResponseCall.enqueue(new Callback<AppointmentExistResponse>() {
            @Override
            public void onResponse(@NonNull Call<AppointmentExistResponse> call, @NonNull Response<AppointmentExistResponse> response) {
                // Dismissed unconditionally, even when this call never showed the dialog.
                if (mPd != null) mPd.dismiss();
                Timber.tag("API").i(response.toString());
                if (response.isSuccessful()) {
                    onResponseCallBack.onSuccess(response.body());
                } else {
                    onResponseCallBack.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<AppointmentExistResponse> call, @NonNull Throwable t) {
                onResponseCallBack.onFailure(t.getMessage());
                Log.e("onFailure", "" + t.getMessage());
                if (mPd != null) mPd.dismiss();
            }
        });
    }


    /**
     * Shows no dialog. The first argument to setSMS is the fixed key string written here.
     */
    public void sendSMS(String msg, String mobileNo, final SMSResponseCallBack smsResponseCallBack) {

        Retrofit retrofit = APIClient.getOauthClient(getOauthParam(), jwtToken[0]);
        apiInterface = retrofit.create(APIInterface.class);
        Call<SMSResponse> call = apiInterface.setSMS("YOUR_SMS_API_KEY", mobileNo, msg);
        call.enqueue(new Callback<SMSResponse>() {
            @Override
            public void onResponse(@NonNull Call<SMSResponse> call, @NonNull Response<SMSResponse> response) {
                // The body is passed whether or not the answer was successful. An error answer has
                // a null body in Retrofit, so the callback then gets null.
                if (response != null) {
                    smsResponseCallBack.smsCallBack(response.body());
                } else {
                    smsResponseCallBack.smsCallBack(null);
                }

            }

            @Override
            public void onFailure(@NonNull Call<SMSResponse> call, @NonNull Throwable t) {
                Timber.e(t);
                // A failed call also delivers null, the same value an error answer gives.
                smsResponseCallBack.smsCallBack(null);
            }
        });
    }


    /**
     * mContext must be an Activity because of the cast. The body of a successful answer, or the
     * status message of an error, goes to the per-call callback.
     */
    public void callCreateAppointmentApi(JsonObject jsonObject, final OnResponseCallBack<CreateAppointment> onResponseCallBack) {

        if (!((Activity) mContext).isFinishing() && mPd != null && !mPd.isShowing()) {
            try {
                mPd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Retrofit retrofit = APIClient.getOauthClient(getOauthParam(), jwtToken[0]);
        apiInterface = retrofit.create(APIInterface.class);

        Call<CreateAppointment> createAppointmentCall = apiInterface.callCreateAppointmentApi(jsonObject);
        createAppointmentCall.enqueue(new Callback<CreateAppointment>() {
            @Override
            public void onResponse(@NonNull Call<CreateAppointment> call, @NonNull Response<CreateAppointment> response) {
                if (mPd != null) mPd.dismiss();
                if (response.isSuccessful()) {
                    onResponseCallBack.onSuccess(response.body());
                } else {
                    onResponseCallBack.onFailure(response.message());

                }
            }

            @Override
            public void onFailure(@NonNull Call<CreateAppointment> call, @NonNull Throwable t) {
                onResponseCallBack.onFailure(t.getMessage());
                Log.e("onFailure", "" + t.getMessage());
                if (mPd != null) mPd.dismiss();
            }
        });
    }

    /**
     * Follows getBaseContext through nested ContextWrappers until it finds an Activity. It returns
     * null for null input or for a context that is neither. For example, an Activity inside one
     * ContextThemeWrapper is found after one step.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    /**
     * Follows the same show, dismiss and report pattern as callCreateAppointmentApi, but failures
     * are not logged.
     */
    public void callDeleteAppointmentApi(JsonObject jsonObject, final OnResponseCallBack<ResponseBody> onResponseCallBack) {

        if (!((Activity) mContext).isFinishing() && mPd != null && !mPd.isShowing()) {
            try {
                mPd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Retrofit retrofit = APIClient.getOauthClient(getOauthParam(), jwtToken[0]);
        apiInterface = retrofit.create(APIInterface.class);
        Call<ResponseBody> createAppointmentCall = apiInterface.callDeleteAppointmentApi(jsonObject);
        createAppointmentCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (mPd != null) mPd.dismiss();
                if (response.isSuccessful()) {
                    onResponseCallBack.onSuccess(response.body());
                } else {
                    onResponseCallBack.onFailure(response.message());

                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                onResponseCallBack.onFailure(t.getMessage());

                if (mPd != null) mPd.dismiss();
            }
        });
    }


    /**
     * Works out the visit length to request, asks the server for time slots, and reports the slots
     * together with that length.
     */
    public void callGetTimeSlotApi(Integer providerId, int visitRegion, PublicCrew publicCrew, String servicename, final OnResponseCallBack<Pair<List<TimeSlot>, Integer>> onResponseCallBack) {

        if (!((Activity) mContext).isFinishing() && mPd != null && !mPd.isShowing()) {
            try {
                mPd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Retrofit retrofit = APIClient.getOauthClient(getOauthParam(), jwtToken[0]);

        apiInterface = retrofit.create(APIInterface.class);
        // Provider details are looked up by the provider id as a string. When none are found, the
        // duration stays at the default of 10.
        ProvidersDetails providersDetails = ConfigManager.getInstance().getProviderDetails(mContext, String.valueOf(providerId));
        int availabilityPeriod = ConfigManager.getInstance().getSystem(mContext).getVisitAvailabilityPeriod();
        int specialVisitDuration = 10;
        if (providersDetails != null && providersDetails.getProviderVisitLengths() != null) {
            // The first visit length whose type name matches servicename ignoring case, and whose
            // duration parses, wins. A duration that will not parse is logged and the search
            // continues. For example, with ("Consult", "abc") then ("consult", "15") and
            // servicename "CONSULT", the result is 15.
            for (ProviderVisitLengths providerVisitLengthsItem : providersDetails.getProviderVisitLengths()) {
                if (providerVisitLengthsItem != null && providerVisitLengthsItem.getVisitTypeName() != null && providerVisitLengthsItem.getVisitTypeName().equalsIgnoreCase(servicename)) {
                    try {
                        specialVisitDuration = Integer.parseInt(providerVisitLengthsItem.getDuration());
                        break;
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            }
        }

        // Copied into a variable that is never reassigned, because the anonymous callback below
        // may only capture effectively final locals.
        int finalSpecialVisitDuration = specialVisitDuration;

        // The vehicle plate number must be numeric. Otherwise Integer.parseInt throws here, before
        // anything is enqueued.
        Call<List<TimeSlot>> timeSlotCall = apiInterface.callTimeSlotApi(providerId, availabilityPeriod, Integer.parseInt(publicCrew.getVehiclePlateNum()), specialVisitDuration);

        timeSlotCall.enqueue(new Callback<List<TimeSlot>>() {
            @Override
            public void onResponse(@NonNull Call<List<TimeSlot>> call, @NonNull Response<List<TimeSlot>> response) {
                if (mPd != null) mPd.dismiss();
                if (response.isSuccessful()) {
                    List<TimeSlot> timeSlotList = response.body();
                    // A successful answer with a null or empty list is treated like an error
                    // answer or a failed call. All three give the caller the same fixed message.
                    if (timeSlotList != null && !timeSlotList.isEmpty())
                        onResponseCallBack.onSuccess(new Pair<>(timeSlotList, finalSpecialVisitDuration));
                    else
                        onResponseCallBack.onFailure("No Appointment available. Please check another healthcare provider.");
                } else {
                    onResponseCallBack.onFailure("No Appointment available. Please check another healthcare provider.");
                }
            }

            @Override
            public void onFailure(Call<List<TimeSlot>> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                onResponseCallBack.onFailure("No Appointment available. Please check another healthcare provider.");

                if (mPd != null) mPd.dismiss();
            }
        });

    }

    /**
     * Uses the client without the API gateway and shows no dialog. Every server answer is mapped
     * to a ServiceAllowType and delivered through onSuccess; only a failed call reaches onFailure.
     */
    public void isServiceAllowed(Integer providerId, Integer duration, String serviceId, final OnResponseCallBack<ServiceAllowType> onResponseCallBack) {

        Retrofit retrofit = APIClient.getOauthClientWithoutAPIGateWay(getOauthParam(), jwtToken[0]);

        apiInterface = retrofit.create(APIInterface.class);
        Call<IsServiceAllowedResponse> serviceAllowedResponseCall = apiInterface.isServiceAllowed(providerId, duration, serviceId);

        serviceAllowedResponseCall.enqueue(new Callback<IsServiceAllowedResponse>() {
            @Override
            public void onResponse(@NonNull Call<IsServiceAllowedResponse> call, @NonNull Response<IsServiceAllowedResponse> response) {
                Timber.i(response.toString());
                if (response.body() != null) {
                    IsServiceAllowedResponse isServiceAllowedResponse = response.body();
                    // Stays 0 when remaining days is missing or not a number, and that 0 then
                    // counts as "no wait" below.
                    int remainingDay = 0;
                    try {
                        remainingDay = Integer.parseInt(isServiceAllowedResponse.getRemainingDays());
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    // Worked cases with duration 7: allowed with 0 or fewer days gives Success,
                    // and allowed with more days gives Fail. Not allowed with a negative count
                    // gives Fail. Not allowed with 3 days gives ServiceAllowAfterXDays, with 10
                    // days gives ServiceNotAllowedNowMsg, and with exactly 0 or 7 days gives Fail.
                    if (isServiceAllowedResponse.isAllowed() && (remainingDay == 0 || remainingDay < 0)) {
                        onResponseCallBack.onSuccess(ServiceAllowType.Success);
                    } else if (!isServiceAllowedResponse.isAllowed()) {
                        if (remainingDay < 0) {
                            onResponseCallBack.onSuccess(ServiceAllowType.Fail);
                        } else if (remainingDay > 0 && remainingDay < duration) {
                            onResponseCallBack.onSuccess(ServiceAllowType.ServiceAllowAfterXDays);
                        } else if (duration < remainingDay) {
                            onResponseCallBack.onSuccess(ServiceAllowType.ServiceNotAllowedNowMsg);
                        } else {
                            onResponseCallBack.onSuccess(ServiceAllowType.Fail);
                        }
                    } else {
                        onResponseCallBack.onSuccess(ServiceAllowType.Fail);
                    }

                } else {
                    // An error answer has no body, so it is reported as Fail through onSuccess,
                    // not through onFailure.
                    onResponseCallBack.onSuccess(ServiceAllowType.Fail);

                }
            }

            @Override
            public void onFailure(Call<IsServiceAllowedResponse> call, Throwable t) {
                onResponseCallBack.onFailure(t.getMessage());
            }
        });

    }

    /**
     * Builds the OAuth 1.0 parameter list with PLAINTEXT signing. Each value is quoted, and the
     * pairs are joined by commas with no spaces. The timestamp is in whole seconds, and the nonce
     * is a fresh UUID.
     */
    private String getOauthParam() {
        OauthToken oauthToken = getToken();
        String consumer_key = "YOUR_CONSUMER_KEY";
        String consumer_secret = "YOUR_CONSUMER_SECRET";
        String signatureMethod = "PLAINTEXT";
        String version = "1.0";
        // The signature is the consumer secret and the token secret joined by "&", with every "&"
        // then written as "%26". For example, secrets "cs" and "ts" give "cs%26ts". An "&" inside
        // either secret would be converted as well.
        String oauth_signature = (consumer_secret + "&" + oauthToken.getOauth_token_secret()).replaceAll("&", "%26");

        return "oauth_consumer_key=\"" + consumer_key + "\"" +
                ",oauth_signature_method=\"" + signatureMethod + "\"" +
                ",oauth_timestamp=\"" + System.currentTimeMillis() / 1000 + "\"" +
                ",oauth_version=\"" + version + "\"" +
                ",oauth_token=\"" + oauthToken.getOauth_token().trim() + "\"" +
                ",oauth_nonce=\"" + generateString() + "\"" +
                ",oauth_signature=\"" + oauth_signature + "\"";
    }

    /**
     * Builds a new token from fixed strings on every call, with no network request. The
     * callback-confirmed flag is left false and the signature is left null.
     */
    public OauthToken getToken() {
        OauthToken oauthToken = new OauthToken();
        oauthToken.setOauth_verifier("YOUR_OAUTH_VERIFIER");
        oauthToken.setOauth_token_secret("YOUR_OAUTH_TOKEN_SECRET");
        oauthToken.setOauth_token("YOUR_OAUTH_TOKEN");
        return oauthToken;
    }

    /**
     * This method never shows mPd, yet it dismisses mPd on a response. A successful response with
     * a readable body reaches onSuccess; an error answer, an unreadable body or a failed call
     * reaches onFailure.
     */
    public void stripePayment(String url, String sourceid, String amount, String currency, String description, String email, final OnResponseCallBack<String> onResponseCallBack) {
        String oauthParam = getOauthParam();
        // The Stripe client is built from the OAuth header and the given url only. jwtToken is not
        // used.
        Retrofit retrofit = APIClient.getClientForStripe(oauthParam, url);

        apiInterface = retrofit.create(APIInterface.class);

        Call<ResponseBody> call = apiInterface.stripePayment(sourceid, amount, currency, description, email);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (mPd != null) mPd.dismiss();
                if (response.isSuccessful()) {
                    try {
                        // On success the raw body text is passed to the caller unparsed.
                        String mMsg = response.body().string();
                        onResponseCallBack.onSuccess(mMsg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        onResponseCallBack.onFailure(e.getMessage());
                    }
                } else {
                    Log.e("onResponse", "" + response.message());
                    onResponseCallBack.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                onResponseCallBack.onFailure(t.getMessage());
            }
        });

    }


}
