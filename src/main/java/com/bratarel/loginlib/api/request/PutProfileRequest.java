package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.PutProfileResponse;

/**
 * Update of the signed-in member's profile: PUT /me/profile. Fields left null keep their value.
 */
public class PutProfileRequest extends SessionIdHeaderRequest<PutProfileResponse> {

    public PutProfileRequest(Profile profile, ApiCallback<PutProfileResponse> callback) {
        super(Method.PUT, SDKApiClient.getAbsoluteUrl("/me/profile"), profile, PutProfileResponse.class, callback);
    }
}
