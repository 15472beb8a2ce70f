/*
 * Declares the HTTP endpoints that Retrofit turns into Call objects. Relative paths resolve
 * against the base URL of whichever APIClient instance creates the proxy, while absolute
 * annotation URLs and the @Url parameter bypass it. Methods returning ResponseBody leave parsing
 * to the caller; the rest need a converter that can build the model types.
 */
package com.quatavel.app.retrofit;

import com.quatavel.app.appointment.model.AppointmentExistResponse;
import com.quatavel.app.appointment.model.CreateAppointment;
import com.quatavel.app.appointment.model.IsServiceAllowedResponse;
import com.quatavel.app.appointment.model.TimeSlot;
import com.quatavel.app.customer.emr.EMRCustomer;
import com.quatavel.app.orderdetails.SMSResponse;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIInterface {
    @GET("oauth/token")
    Call<ResponseBody> callOauthToken();

    @GET("oauth/initiate")
    Call<ResponseBody> callOauth();

    /**
     * An absolute URL replaces the base URL entirely, so this always goes to the fixed host with
     * the query string written here.
     */
    @POST("https://api.hubapi.com/crm/v3/objects/contacts?hapikey=YOUR_HUBSPOT_API_KEY")
    Call<ResponseBody> updateCustomerToHubStuff(@Body JsonObject jsonObject);

    @GET("providerService/providers")
    Call<ResponseBody> callProvidersList();

    /**
     * Paging is fixed in the path, so each search asks for the first 100 items starting at index
     * 0.
     */
    @POST("demographics/search?startIndex=0&itemsToReturn=100")
    Call<EMRCustomer> callSearchApi(
            @Body JsonObject jsonObject);

    /**
     * All four values become path segments in this order; Retrofit throws IllegalArgumentException
     * if providerNo is null.
     */
    @GET("schedule/fetchProvidersAvailableAppointments/{providerNo}/{visitAvailabilityPeriod}/{vehiclePlateNum}/{specialVisitDuration}")
    Call<List<TimeSlot>> callTimeSlotApi(@Path("providerNo") Integer providerNo,
                                         @Path("visitAvailabilityPeriod") int visitAvailabilityPeriod,
                                         @Path("vehiclePlateNum") int vehiclePlateNum,
                                         @Path("specialVisitDuration") int specialVisitDuration);

    @POST("demographics")
    Call<ResponseBody> callCreateApi(
            @Body JsonObject jsonObject);

    @POST("schedule/add")
    Call<CreateAppointment> callCreateAppointmentApi(
            @Body JsonObject jsonObject);

    @POST("schedule/deleteAppointment")
    Call<ResponseBody> callDeleteAppointmentApi(
            @Body JsonObject jsonObject);

    /**
     * Query names differ from the parameter names: authToken is sent as uniqueId.
     */
    @GET("index")
    Call<ResponseBody> stripePayment(@Query("uniqueId") String authToken,
                                     @Query("price") String price,
                                     @Query("mode") String mode,
                                     @Query("currency") String currency,
                                     @Query("testMode") String testMode);

    /**
     * The caller supplies the whole target URL per call, and source is sent as a form-encoded body
     * field.
     */
    @FormUrlEncoded
    @POST
    Call<JsonObject> addToCard(@Url String url, @Field("source") String source);

    @GET("https://sms.example/send-verification-code")
    Call<SMSResponse> setSMS(@Query("apiKey") String apiKey,
                             @Query("number") String patient_mobile_phone,
                             @Query("body") String stringBuilder);

    @GET("schedule/IsServiceAllowed")
    Call<IsServiceAllowedResponse> isServiceAllowed(@Query("demographicNo") Integer demographicNo,
                                                    @Query("duration") Integer duration,
                                                    @Query("serviceId") String serviceId);

    /**
     * Sends a POST with no body; both values go into the path, and the trailing slash is kept.
     */
    @POST("schedule/AppointmentExists/{demographicNo}/{searchDate}/")
    Call<AppointmentExistResponse> isAppointmentExits(@Path("demographicNo") String demographicNo,
                                                      @Path("searchDate") String searchDate);


}
