/*
 * Builds a request with method code 0 for /bikes, passing a position and a kind as query
 * parameters after the session-id URL, and tags it.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

public class GetBikesRequest extends SessionIdHeaderRequest<GetBikesResponse> {
    public GetBikesRequest(Object tag, double latitude, double longitude, int kind, ApiCallback<GetBikesResponse> callback) {
        // The coordinates use Java's default double-to-string form: 31.5 stays "31.5", but values
        // below 0.001 in size become exponent text such as "1.0E-4".
        super(0, ApiClient.getAbsoluteUrlWithSessionId("/bikes") + "&latitude=" + latitude + "&longitude=" + longitude + "&kind=" + kind, null, GetBikesResponse.class, callback);
        setTag(tag);
    }
}
