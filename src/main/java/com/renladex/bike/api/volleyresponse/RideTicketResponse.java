/*
 * Response model whose data holds RideTicketItem entries plus a count, shaped like the deposit
 * card response.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.RideTicketItem;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class RideTicketResponse extends ResponseModel {

    public Data data;

    public static class Data {
        public int count;
        public List<RideTicketItem> items;
    }
}
