/*
 * Builds a request with method code 0 for the /me path on the session-id URL. It has no extra
 * parameters and parses the reply into UserInfoResponse, and it carries the given tag.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

public class GetUserInfoRequest extends SessionIdHeaderRequest<UserInfoResponse> {
    public GetUserInfoRequest(Object tag, ApiCallback<UserInfoResponse> callback) {
        super(0, ApiClient.getAbsoluteUrlWithSessionId("/me"), null, UserInfoResponse.class, callback);
        setTag(tag);
    }
}
