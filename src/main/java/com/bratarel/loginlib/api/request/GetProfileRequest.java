/*
 * Builds the GET of the signed-in member's profile; SessionIdHeaderRequest adds the session header
 * and handles the 401 and 402 answers.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.GetProfileResponse;

/**
 * The signed-in member's profile: GET /me/profile.
 */
public class GetProfileRequest extends SessionIdHeaderRequest<GetProfileResponse> {

    public GetProfileRequest(Object tag, ApiCallback<GetProfileResponse> callback) {
        super(Method.GET, SDKApiClient.getAbsoluteUrl("/me/profile"), null, GetProfileResponse.class, callback);
        // The tag groups the request so that SDKApiClient.cancelAll(tag) can drop it.
        setTag(tag);
    }
}
