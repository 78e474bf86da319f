package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the search SDK's walking route answer: the paths found (the stand-in finds one).
 */
public class WalkRouteResult extends RouteResult {
    private final List<WalkPath> paths;

    WalkRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<WalkPath> paths) {
        super(startPos, targetPos);
        this.paths = Collections.unmodifiableList(paths);
    }

    public List<WalkPath> getPaths() {
        return paths;
    }
}
