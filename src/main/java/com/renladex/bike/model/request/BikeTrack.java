/*
 * Track record of a bike's position, built from its id and an AMap LatLng.
 */
package com.renladex.bike.model.request;

import com.amap.api.maps.model.LatLng;
import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 车辆轨迹记录
 */

public class BikeTrack implements RequestModel {

    public long bikeId;
    public String bikeCode;
    public double latitude;
    public double longitude;

    /**
     * A null latLng leaves both coordinates at 0.0; bikeCode is never set here.
     */
    public static BikeTrack newInstance(long bikeId, LatLng latLng) {
        BikeTrack model = new BikeTrack();
        model.bikeId = bikeId;
        if (null != latLng) {
            model.latitude = latLng.latitude;
            model.longitude = latLng.longitude;
        }
        return model;
    }
}
