/*
 * Response model with a count and a list of Bike items.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Bike;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.ArrayList;

public class GetBikesResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        /**
         * Starts as an empty list, so it is non-null until something assigns it.
         */
        public ArrayList<Bike> items = new ArrayList<>();
    }
}
