/*
 * Request sending one or more feedback items in one call. Each item extends Bike, so it carries
 * the bike identifiers alongside its category, description and photo URLs.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.annotation.RequestModelArray;
import com.bratarel.loginlib.model.request.RequestModel;

import java.util.List;

/**
 * 用户提交故障请求
 */
@RequestModelArray
public class FeedbakRequest implements RequestModel {

    public FeedBackRequestItem [] items;


    public static class FeedBackRequestItem extends Bike {

        public String categoryItemId;
        public String description;
        public List<String> photoUrls;

        @Override
        public String toString() {
            return "FeedBackRequestItem{" +
                    "categoryItemId='" + categoryItemId + '\'' +
                    ", description='" + description + '\'' +
                    ", photoUrls=" + photoUrls +
                    "} " + super.toString();
        }
    }

    /**
     * Stores the varargs array as given; called with no items, it holds an empty array, not null.
     */
    public static FeedbakRequest instance(FeedBackRequestItem ... items) {
        FeedbakRequest feedbakRequest = new FeedbakRequest();
        feedbakRequest.items = items;
        return feedbakRequest;
    }

}
