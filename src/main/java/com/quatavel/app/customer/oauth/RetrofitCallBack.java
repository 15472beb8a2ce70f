/*
 * Adapts Retrofit's Callback to a RetrofitCallBackResponse listener: every HTTP answer, error
 * status codes included, goes to onSuccess as the whole Response object, while network or
 * conversion failures go to onFailure.
 */
package com.quatavel.app.customer.oauth;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitCallBack<T> implements Callback<T> {
    RetrofitCallBackResponse retrofitCallBackResponse;
    RetrofitCallBack(RetrofitCallBackResponse callBackResponse){
        this.retrofitCallBackResponse = callBackResponse;

    }
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        retrofitCallBackResponse.onSuccess(response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        retrofitCallBackResponse.onFailure(t);
    }
}
