package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the search SDK's riding route answer: the paths found (the stand-in finds one).
 */
public class RideRouteResult extends RouteResult {
    private final List<RidePath> paths;

    RideRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<RidePath> paths) {
        super(startPos, targetPos);
        this.paths = Collections.unmodifiableList(paths);
    }

    public List<RidePath> getPaths() {
        return paths;
    }
}
