package com.quatavel.app.customer.oauth;

/**
 * Single-method listener that RetrofitCallBack hands the raw Retrofit response to.
 */
interface RetrofitCallBackResponse<T> {
    void onSuccess(T response);
}
