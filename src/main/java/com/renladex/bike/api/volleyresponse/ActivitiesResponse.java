/*
 * Response body shape: a data object that wraps the list of ActivityItem entries, matched by field
 * name.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.ActivityItem;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class ActivitiesResponse extends ResponseModel {

    public Data data;

    public static class Data {
        public List<ActivityItem> items;
    }
}
