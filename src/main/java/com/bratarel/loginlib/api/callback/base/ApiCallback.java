package com.bratarel.loginlib.api.callback.base;

import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.Map;

/**
 * Answer of an ApiRequest, on the main thread. A request calls one of
 * onSuccess(Map, T), onApiStatusCode (the server answered with an error) or onFailure (no answer).
 * Override those, or the short forms they lead to by default: onSuccess(T) and onError.
 */
public abstract class ApiCallback<T extends ResponseModel> {

    public void onSuccess(T response) {
    }

    public void onSuccess(Map<String, String> headers, T response) {
        onSuccess(response);
    }

    /**
     * @param error null when the server answered with an error status; then errorMessage is the
     *              server's message.
     */
    public void onError(@Nullable VolleyError error, String errorMessage) {
    }

    /** The server gave no answer (no connection, timeout, unreadable answer). */
    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorMsg) {
        onError(throwable instanceof VolleyError ? (VolleyError) throwable : null, errorMsg);
    }

    /** The server answered with an error: its status code and message. */
    public void onApiStatusCode(int statusCode, Map<String, String> headers, String errorMsg) {
        onError(null, errorMsg);
    }
}
