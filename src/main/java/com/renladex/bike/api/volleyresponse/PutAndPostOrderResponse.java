package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Order;
import com.bratarel.loginlib.model.response.ResponseModel;

public class PutAndPostOrderResponse extends ResponseModel {

    /**
     * The order as the server holds it after the change.
     */
    public Order.Item data;
}
