/*
 * Generic request through SessionIdHeaderRequest: appends ApiClient.getParams(mParam) directly to
 * the url. The method, body, response class and callback are passed through unchanged.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;
import com.bratarel.loginlib.model.request.RequestModel;

public class RxSessionIdRequest extends SessionIdHeaderRequest{

    public RxSessionIdRequest(Object tag, String url, int method, RequestModel mParam, RequestModel mBody, Class clazz, ApiCallback mCallback){
        super(method, url+ ApiClient.getParams(mParam), mBody, clazz, mCallback);

    }

}
