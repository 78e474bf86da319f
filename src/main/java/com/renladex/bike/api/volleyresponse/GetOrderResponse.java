package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Order;
import com.bratarel.loginlib.model.response.ResponseModel;

public class GetOrderResponse extends ResponseModel {

    /**
     * The page of orders (items and count).
     */
    public Order data;
}
