/*
 * Response model whose data holds a list of DepositCard items together with a count as the server
 * sends it.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.DepositCard;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class GetDepositCardsResponse extends ResponseModel {

    public Data data;

    public static class Data {
        public int count;
        public List<DepositCard> items;
    }
}
