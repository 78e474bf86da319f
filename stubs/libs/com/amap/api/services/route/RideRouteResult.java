package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the search SDK's riding route answer: where the route starts and ends (no caller
 * reads its paths).
 */
public class RideRouteResult extends RouteResult {

    RideRouteResult(LatLonPoint startPos, LatLonPoint targetPos) {
        super(startPos, targetPos);
    }
}
