/*
 * Push payload for an order status change; the fields sit in a nested Data object held by the data
 * field.
 */
package com.renladex.bike.model.push;

import com.renladex.bike.api.renum.OrderStatus;

/**
 * 订单状态变更通知
 */
public class OrderPush extends PushModel {

    public Data data;

    public static class Data {

        public String id;
        public String bikeId;
        public String orderId;
        public OrderStatus status;
        public boolean isPrepaid;
        public boolean bikeLocked;
        public String eventCode;
    }

}
