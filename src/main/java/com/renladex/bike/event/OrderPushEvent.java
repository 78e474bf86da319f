/*
 * Event wrapping one OrderPush.Data, which is set in the constructor and has no setter afterward.
 */
package com.renladex.bike.event;

import com.renladex.bike.model.push.OrderPush;

public class OrderPushEvent {

    public OrderPushEvent(OrderPush.Data orderPushData) {
        this.orderPushData = orderPushData;
    }

    private OrderPush.Data orderPushData;

    public OrderPush.Data getOrderPushData() {
        return orderPushData;
    }

}
