/*
 * Response model for a deposit, where the data holds a deposit id and a nested object wrapping an
 * order string.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class PostDepositResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public String depositId;
        public InstructionString instructionString;

        public static class InstructionString {
            public String orderString;
        }
    }
}
