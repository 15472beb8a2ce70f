/*
 * Delivers an asynchronous result: typed data on success, a message on failure.
 */
package com.quatavel.app.appointment;

public interface OnResponseCallBack<T> {
    void onSuccess(T data);

    void onFailure(String message);
}
