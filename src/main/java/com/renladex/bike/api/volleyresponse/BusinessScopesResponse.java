/*
 * Response model whose data carries a count and a list of named scope items.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class BusinessScopesResponse extends ResponseModel {

    public Data data;

    public static class Data {

        public int count;

        public List<ScopeItem> items;

        public static class ScopeItem {
            public long id;
            public String name;
            /**
             * A two-dimensional array of numbers whose shape is set by the payload.
             */
            public double[][] points;
        }
    }
}
