package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Ads;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.ArrayList;
import java.util.List;

public class AdGroupsResponse extends ResponseModel {

    public Data data;

    public static class Data {
        public List<AdGroup> items;

        /**
         * The ads shown at one place of the app, named by adPosition (e.g. "HomeTop").
         */
        public static class AdGroup {
            public String adPosition;
            public ArrayList<Ads> ads;
        }
    }
}
