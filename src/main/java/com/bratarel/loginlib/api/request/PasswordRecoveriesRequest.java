/*
 * Posts a password reset. The body carries the credential, the new password and the verification
 * code, and the credential kind is taken from the library's setting when the body is built.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.PasswordRecoveriesResponse;

/**
 * A new password for a forgotten one, proved by a verification code: POST /passwordRecoveries.
 */
public class PasswordRecoveriesRequest extends ApiRequest<PasswordRecoveriesResponse> {

    public PasswordRecoveriesRequest(String mobile, String newPassword, String veriCode, ApiCallback<PasswordRecoveriesResponse> callback) {
        super(Method.POST, SDKApiClient.getAbsoluteUrl("/passwordRecoveries"), new PasswordRecovery(mobile, newPassword, veriCode), PasswordRecoveriesResponse.class, callback);
    }

    private static class PasswordRecovery implements RequestModel {
        /**
         * Read when the request is constructed, so a later change to the library's credential kind
         * does not affect a request that already exists.
         */
        final MemberCredentialKind kind = LoginLibrary.getInstance().getMemberCredentialKind();
        final String code;
        final String newPassword;
        final String veriCode;

        /**
         * The mobile argument of the outer constructor arrives here as code.
         */
        PasswordRecovery(String code, String newPassword, String veriCode) {
            this.code = code;
            this.newPassword = newPassword;
            this.veriCode = veriCode;
        }
    }
}
