package com.bratarel.loginlib.api.callback;

import com.android.volley.VolleyError;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.model.response.SignOutResponse;

import java.util.Map;

/**
 * Steps of a sign-out. preSignOut runs when the request is made, before the server answers; then
 * onSignOutSuccess or onSignOutFailed. By default those lead on to the detailed forms
 * onSignOutSuccess(Map, SignOutResponse), onSignOutFailure (the server refused) and onFailure
 * (no answer).
 */
public interface SignOutCallback {

    default void preSignOut() {
    }

    default void onSignOutSuccess(SignOutResponse signOutResponse) {
        onSignOutSuccess(null, signOutResponse);
    }

    default void onSignOutSuccess(Map<String, String> headers, SignOutResponse signOutResponse) {
    }

    default void onSignOutFailed(VolleyError error, String msg) {
        if (error != null && error.networkResponse != null) {
            final ResponseModel errorResponse = ResponseErrorHandler.parseError(error);
            onSignOutFailure(errorResponse.statusCode, msg);
        } else {
            onFailure(0, null, error, msg);
        }
    }

    default void onSignOutFailure(int apiStatusCode, String rawResponse) {
    }

    default void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String rawResponse) {
    }
}
