package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

import java.util.List;

/**
 * Report of a bike parked where it blocks: the user's comment and the uploaded photo urls.
 */
public class FeedbackRestrictionRequest implements RequestModel {

    public String comments;
    public List<String> photoUrls;
}
