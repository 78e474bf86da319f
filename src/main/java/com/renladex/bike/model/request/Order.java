package com.renladex.bike.model.request;

import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;

/**
 * Order query and order body. As a query (GET /me/orders) only its own non-null fields are sent,
 * the order chosen by orderId; as a body (POST/PUT) it names the order by id and also carries the
 * bike fields of Bike.
 */
public class Order extends Bike {

    public String id;
    public String orderId;
    public OrderStatus status;
    public String billingCode;
    public String lockCode;
    public OrderInclude[] includes;
    /**
     * Offset of the first order returned, for paging.
     */
    public Integer skip;
    /**
     * Ends the order even where the bike could not be locked.
     */
    public Boolean isForced;
}
