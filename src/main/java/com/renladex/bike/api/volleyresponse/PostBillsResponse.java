package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class PostBillsResponse extends ResponseModel {

    public Data data;

    public static class Data {
        public String id;
        /**
         * The payment SDK's order string sits at instructionString.orderString.
         */
        public PostDepositResponse.Data.InstructionString instructionString;
    }
}
