package com.renladex.bike.model.response;

import org.joda.time.DateTime;

/**
 * A ride coupon; status is "Unused", "Used" or "Expired".
 */
public class RideTicketItem {

    public String status;
    public double amount;
    public DateTime usedAt;
    public DateTime expiredAt;
}
