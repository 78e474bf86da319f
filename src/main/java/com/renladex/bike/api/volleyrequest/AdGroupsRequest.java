/*
 * Builds a request with method code 0 to the ads /AdGroups path. The caller's params string is
 * appended after "?" unchanged, so empty params leave a trailing "?", and the request is tagged.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;

public class AdGroupsRequest extends ApiRequest<AdGroupsResponse> {
    public AdGroupsRequest(Object tag, ApiCallback<AdGroupsResponse> callback, String params) {
        super(0, ApiClient.getAdsAbsoluteUrl("/AdGroups") + "?" + params, null, AdGroupsResponse.class, callback);
        setTag(tag);
    }
}
