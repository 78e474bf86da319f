package com.bratarel.loginlib.api.request;

import com.android.volley.VolleyError;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.model.response.SignOutResponse;

/**
 * Ends the current session: DELETE /sessions/{sessionId}. The session id is taken when the
 * request is made; then callback.preSignOut runs (it may clear the local session). After the
 * answer, whatever it is, a SignedOutEvent is posted.
 */
public class SignOutRequest extends ApiRequest<SignOutResponse> {

    private final SignOutCallback mCallback;

    public SignOutRequest(SignOutCallback callback) {
        super(Method.DELETE, SDKApiClient.getAbsoluteUrl("/sessions/" + LoginLibrary.getInstance().getSessionId()), null, SignOutResponse.class, null);
        mCallback = callback;
        mCallback.preSignOut();
    }

    @Override
    protected void deliverResponse(SignOutResponse response) {
        mCallback.onSignOutSuccess(response);
        SDKEventBus.getDefault().post(new SignedOutEvent(false));
    }

    @Override
    public void deliverError(VolleyError error) {
        mCallback.onSignOutFailed(error, ResponseErrorHandler.parseError(error).message);
        SDKEventBus.getDefault().post(new SignedOutEvent(false));
    }
}
