/*
 * Posts a new member's credential, password and verification code; the answer has the same shape
 * as a sign-in and carries the new session.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.SignInResponse;

/**
 * Registration with a verification code: POST /members. Answers with the new member's session.
 */
public class RegisterRequest extends ApiRequest<SignInResponse> {

    public RegisterRequest(String mobile, String password, String veriCode, ApiCallback<SignInResponse> callback) {
        super(Method.POST, SDKApiClient.getAbsoluteUrl("/members"), new NewMember(mobile, password, veriCode), SignInResponse.class, callback);
    }

    private static class NewMember implements RequestModel {
        /**
         * Taken from the library's setting at construction, so that setting must be in place
         * before the request is made; it tells which kind of credential code holds.
         */
        final MemberCredentialKind kind = LoginLibrary.getInstance().getMemberCredentialKind();
        final String code;
        final String password;
        final String veriCode;

        /**
         * The mobile argument arrives here as code.
         */
        NewMember(String code, String password, String veriCode) {
            this.code = code;
            this.password = password;
            this.veriCode = veriCode;
        }
    }
}
