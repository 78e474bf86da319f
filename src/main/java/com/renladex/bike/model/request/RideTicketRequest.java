package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Page of ride coupons in one status ("Unused", "Used" or "Expired").
 */
public class RideTicketRequest implements RequestModel {

    public String status;
    public int skip;
    public int take;

    public RideTicketRequest(String status, int skip, int take) {
        this.status = status;
        this.skip = skip;
        this.take = take;
    }
}
