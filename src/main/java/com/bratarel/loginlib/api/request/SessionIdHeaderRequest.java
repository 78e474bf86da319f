package com.bratarel.loginlib.api.request;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * An ApiRequest that carries the current session id in the SessionId header (read when it is
 * sent, so a resent request carries the new one).
 * <p>
 * 401 (session unknown) and 402 (session to renew) do not reach the callback: the request waits
 * in SDKApiClient.addRetryRequest until an anonymous sign-in or a renew has been saved, and is
 * then sent again. A signed-in member who gets 401 has lost the session: the waiting requests are
 * dropped and a passive SignedOutEvent is posted.
 */
public class SessionIdHeaderRequest<T extends ResponseModel> extends ApiRequest<T> {

    public static final String HEADER_SESSION_ID = "SessionId";

    public SessionIdHeaderRequest(int method, String url, RequestModel body, Class<T> clazz, ApiCallback<T> callback) {
        super(method, url, body, clazz, callback);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        final Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.put(HEADER_SESSION_ID, LoginLibrary.getInstance().getSessionId());
        return headers;
    }

    @Override
    public void deliverError(VolleyError error) {
        final int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
        if (statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
            final boolean signedIn = LoginLibrary.getInstance().isUserSignedIn();
            SDKApiClient.getInstance().addRetryRequest(this, statusCode, !signedIn);
            if (signedIn) {
                SDKEventBus.getDefault().post(new SignedOutEvent(true));
            }
        } else if (statusCode == 402) {
            SDKApiClient.getInstance().addRetryRequest(this, statusCode, true);
        } else {
            super.deliverError(error);
        }
    }
}
