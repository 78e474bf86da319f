package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.MemberCredentialsResponse;

/**
 * Whether a mobile number or e-mail address belongs to a member: GET /memberCredentials/{code}
 * answers 200 when it does, 404 when it does not.
 */
public class MemberCredentialsRequest extends ApiRequest<MemberCredentialsResponse> {

    public static MemberCredentialsRequest newInstance(String code, ApiCallback<MemberCredentialsResponse> callback) {
        return new MemberCredentialsRequest(SDKApiClient.getAbsoluteUrl("/memberCredentials/" + code), callback);
    }

    private MemberCredentialsRequest(String url, ApiCallback<MemberCredentialsResponse> callback) {
        super(Method.GET, url, null, MemberCredentialsResponse.class, callback);
    }
}
