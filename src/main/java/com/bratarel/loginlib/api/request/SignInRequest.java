package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.SignInResponse;

/**
 * Sign-in with a credential and password, anonymous sign-in, or renew of a session. Each answers
 * with the session and its member.
 */
public class SignInRequest extends ApiRequest<SignInResponse> {

    /** Sign-in: POST /sessions. */
    public SignInRequest(String mobile, String password, ApiCallback<SignInResponse> callback) {
        super(Method.POST, SDKApiClient.getAbsoluteUrl("/sessions"), new Credentials(mobile, password), SignInResponse.class, callback);
    }

    /** Anonymous sign-in: POST /sessions/anonymous. */
    public SignInRequest(ApiCallback<SignInResponse> callback) {
        super(Method.POST, SDKApiClient.getAbsoluteUrl("/sessions/anonymous"), null, SignInResponse.class, callback);
    }

    /** Renew of the session: PUT /sessions/{sessionId}. */
    public SignInRequest(String sessionId, ApiCallback<SignInResponse> callback) {
        super(Method.PUT, SDKApiClient.getAbsoluteUrl("/sessions/" + sessionId), null, SignInResponse.class, callback);
    }

    private static class Credentials implements RequestModel {
        final MemberCredentialKind kind = LoginLibrary.getInstance().getMemberCredentialKind();
        final String code;
        final String password;

        Credentials(String code, String password) {
            this.code = code;
            this.password = password;
        }
    }
}
