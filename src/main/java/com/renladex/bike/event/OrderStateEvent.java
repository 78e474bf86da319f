package com.renladex.bike.event;

import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;

/**
 * Posted by BikeManager with the current order and bike after they change.
 */
public class OrderStateEvent {

    public Order.Item order;
    public Bike bike;
}
