package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Trip to share, by id.
 */
public class TripRequest implements RequestModel {

    public String id;
}
