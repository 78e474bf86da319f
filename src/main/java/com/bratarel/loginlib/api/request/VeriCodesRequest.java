/*
 * Posts a request to have a verification code sent to the credential in the path; the body says
 * which kind of credential it is and what the code is for.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.VeriCodesResponse;

/**
 * Has a verification code sent to the mobile number: POST /memberCredentials/{mobile}/veriCodes.
 */
public class VeriCodesRequest extends ApiRequest<VeriCodesResponse> {

    public VeriCodesRequest(String mobile, VeriCodes body, ApiCallback<VeriCodesResponse> callback) {
        super(Method.POST, SDKApiClient.getAbsoluteUrl("/memberCredentials/" + mobile + "/veriCodes"), body, VeriCodesResponse.class, callback);
    }
}
