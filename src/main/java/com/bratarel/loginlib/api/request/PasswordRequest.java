/*
 * Sends a PUT that changes the signed-in member's password. SessionIdHeaderRequest adds the
 * session header, and the body holds the credential, the current password and the new one.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.PasswordResponse;

/**
 * Change of the signed-in member's password: PUT /me/password.
 */
public class PasswordRequest extends SessionIdHeaderRequest<PasswordResponse> {

    public PasswordRequest(String mobile, String password, String newPassword, ApiCallback<PasswordResponse> callback) {
        super(Method.PUT, SDKApiClient.getAbsoluteUrl("/me/password"), new PasswordChange(mobile, password, newPassword), PasswordResponse.class, callback);
    }

    /**
     * Unlike the sign-in, registration and recovery bodies, this one sends no credential kind, and
     * the mobile argument becomes code.
     */
    private static class PasswordChange implements RequestModel {
        final String code;
        final String password;
        final String newPassword;

        PasswordChange(String code, String password, String newPassword) {
            this.code = code;
            this.password = password;
            this.newPassword = newPassword;
        }
    }
}
