/*
 * Generic multipart request: appends ApiClient.getParams(mParam) directly to the url. It hands the
 * body, response class, callback, security flag and item list to MultipartRequest.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.MultipartRequest;
import com.bratarel.loginlib.model.request.RequestModel;

import java.util.List;

public class RxMultipartRequest extends MultipartRequest {

    public RxMultipartRequest(String url, RequestModel mParam, RequestModel body, Class responseClass, boolean security, ApiCallback callback,List mListItem) {
        super(url + ApiClient.getParams(mParam), body, responseClass, callback, security,mListItem);
    }

    /**
     * Same as the constructor above, with security fixed to false.
     */
    public RxMultipartRequest(String url, RequestModel mParam, RequestModel body, Class responseClass, ApiCallback callback,List mListItem) {
        super(url + ApiClient.getParams(mParam), body, responseClass, callback, false,mListItem);
    }
}
