/*
 * Request body holding a coordinate and an optional station kind.
 */
package com.renladex.bike.model.request;

import android.text.TextUtils;

import com.bratarel.loginlib.model.request.RequestModel;

public class BikeStation implements RequestModel {

    public double latitude;
    public double longitude;
    public String kind;//停车点种类

    public static BikeStation newInstance(double latitude, double longitude, String kind){
        BikeStation bikeStation = new BikeStation();
        bikeStation.latitude = latitude;
        bikeStation.longitude = longitude;
        // TextUtils.isEmpty is true for null or "", so an empty kind is sent as null rather than
        // as an empty string.
        if (!TextUtils.isEmpty(kind))
        bikeStation.kind = kind;
        return bikeStation;
    }
}
