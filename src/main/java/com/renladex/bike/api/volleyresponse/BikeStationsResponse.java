/*
 * Response body shape of a station query: data carries a count and the list of BikeStation items.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.BikeStation;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class BikeStationsResponse extends ResponseModel {

    public Data data;

    /**
     * Stations nearest first.
     */
    public static class Data {
        public int count;
        public List<BikeStation> items;
    }
}
