package com.amap.api.navi.model;

/**
 * Stand-in for the navigation SDK's location update during navigation.
 */
public class AMapNaviLocation {
    private final NaviLatLng coord;

    public AMapNaviLocation(NaviLatLng coord) {
        this.coord = coord;
    }
}
