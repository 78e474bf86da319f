/*
 * Deprecated request with method code 0 for /Versions/Latest on the ads base URL. The caller's
 * params are appended after "?" unchanged, and the request is tagged.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

@Deprecated
public class VersionRequest extends SessionIdHeaderRequest<VersionResponse> {
    public VersionRequest(Object tag, ApiCallback<VersionResponse> callback, String params) {
        super(0, ApiClient.getAbsoluteUrl(ApiClient.BASE_ADS_URL, "/Versions/Latest") + "?" + params, null, VersionResponse.class, callback);
        setTag(tag);
    }
}
