package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

public class GetOrderRequest extends SessionIdHeaderRequest<PutAndPostOrderResponse> {
    /**
     * Parameters are joined with "&" after the session-id URL's query. A null orderId, includes,
     * skip or status is sent as the text "null".
     */
    public GetOrderRequest(Object tag, String orderId, String includes, String skip, OrderStatus status, ApiCallback<PutAndPostOrderResponse> callback) {
        super(0, ApiClient.getAbsoluteUrlWithSessionId("/me/orders") + "&orderId=" + orderId + "&includes=" + includes + "&skip=" + skip + "&status=" + status, null, PutAndPostOrderResponse.class, callback);
    }
}
