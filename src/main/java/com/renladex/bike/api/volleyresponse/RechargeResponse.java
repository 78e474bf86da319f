package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class RechargeResponse extends ResponseModel {

    public Data data;

    /**
     * A deposit: liandou bought (amount) plus bonus, and the money actually paid.
     */
    public static class Data {
        public double amount;
        public double bonusAmount;
        public double actualAmount;
        public Status status;
    }

    /**
     * Pending while the payment is still being confirmed.
     */
    public enum Status {
        Pending,
        Completed
    }
}
