package com.quatavel.app.customer.oauth;

/**
 * Listener that RetrofitCallBack hands the raw Retrofit response, or the failure, to.
 */
interface RetrofitCallBackResponse<T> {
    void onSuccess(T response);

    void onFailure(Throwable t);
}
