package com.renladex.bike.map.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

/**
 * The walking route to a bike station; drawn and framed the same way as the home map's walk
 * route.
 */
public class BikeStationWalkRouteOverlay extends WalkRouteOverlay {

    public BikeStationWalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint target) {
        super(context, map, path, start, target);
    }
}
