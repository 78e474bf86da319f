package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Body of a new parking station: its name, address parts, number of spaces and the outline as
 * {latitude, longitude} pairs.
 */
public class PostBikeStationsRequest implements RequestModel {

    public String name;
    public int totalSpaces;
    public String province;
    public String city;
    public String area;
    public double[][] points;
}
