/*
 * Builds a GET that checks a verification code for a credential; newInstance assembles the whole
 * URL, and the private constructor only passes it on.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.ValidateVeriCodesResponse;

/**
 * Checks a verification code without using it up:
 * GET /memberCredentials/{code}/veriCodes/{veriCode}?kind=..&businessKind=..
 */
public class ValidateVeriCodesRequest extends ApiRequest<ValidateVeriCodesResponse> {

    public static ValidateVeriCodesRequest newInstance(String code, boolean isEmail, MemberVeriCodeBusinessKind businessKind, String veriCode, ApiCallback<ValidateVeriCodesResponse> callback) {
        // isEmail picks the kind sent in the query. For example, an e-mail with businessKind
        // Register gives ?kind=Email&businessKind=Register, with the enum names sent as they
        // stand.
        final MemberCredentialKind kind = isEmail ? MemberCredentialKind.Email : MemberCredentialKind.Mobile;
        return new ValidateVeriCodesRequest(SDKApiClient.getAbsoluteUrl("/memberCredentials/" + code + "/veriCodes/" + veriCode
                + "?kind=" + kind + "&businessKind=" + businessKind), callback);
    }

    /**
     * Private, so every instance comes through newInstance with a complete URL.
     */
    private ValidateVeriCodesRequest(String url, ApiCallback<ValidateVeriCodesResponse> callback) {
        super(Method.GET, url, null, ValidateVeriCodesResponse.class, callback);
    }
}
