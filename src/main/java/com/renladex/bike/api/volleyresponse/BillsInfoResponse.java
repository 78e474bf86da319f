package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class BillsInfoResponse extends ResponseModel {

    public Data data;

    public static class Data {
        /**
         * "Paid" once the bill is settled.
         */
        public String status;
    }
}
