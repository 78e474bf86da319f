package com.bratarel.loginlib.api;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.JSONParser;
import com.bratarel.loginlib.util.ToastUtil;

/**
 * Reads error answers and shows them to the user.
 */
public class ResponseErrorHandler {

    public static final String NETWORK_FAILURE_MESSAGE = "网络连接失败";

    public static void showNetworkFailureToast(int statusCode, Throwable throwable) {
        DebugLog.w("network failure " + statusCode + ": " + throwable);
        ToastUtil.showToast(NETWORK_FAILURE_MESSAGE);
    }

    public static void showApiStatusToast(int apiStatusCode, String message) {
        ToastUtil.showToast(TextUtils.isEmpty(message) ? "请求失败(" + apiStatusCode + ")" : message);
    }

    /**
     * The error body as a ResponseModel. Its statusCode is the body's, or else the HTTP status (0
     * without an answer); its message is the body's, or else the network failure text.
     */
    public static ResponseModel parseError(VolleyError error) {
        ResponseModel errorResponse = null;
        final NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
            try {
                final String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                errorResponse = JSONParser.fromJson(json, ResponseModel.class);
            } catch (Exception e) {
                DebugLog.w("unreadable error answer: " + e);
            }
        }
        if (errorResponse == null) {
            errorResponse = new ResponseModel();
        }
        if (errorResponse.statusCode == 0 && response != null) {
            errorResponse.statusCode = response.statusCode;
        }
        if (TextUtils.isEmpty(errorResponse.message)) {
            errorResponse.message = NETWORK_FAILURE_MESSAGE;
        }
        return errorResponse;
    }
}
