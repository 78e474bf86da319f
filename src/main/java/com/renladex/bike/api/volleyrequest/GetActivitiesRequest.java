/*
 * Builds a request with method code 0, through SessionIdHeaderRequest, to /Activities on the
 * activities base URL. The caller's params go after "?" unchanged, and the request is tagged.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ActivitiesResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

public class GetActivitiesRequest extends SessionIdHeaderRequest<ActivitiesResponse> {
    public GetActivitiesRequest(Object tag, ApiCallback<ActivitiesResponse> callback, String params) {
        super(0, ApiClient.getActivitiesAbsoluteUrl("/Activities") + "?" + params, null, ActivitiesResponse.class, callback);
        setTag(tag);
    }
}
