package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the search SDK's walking step: the points of its line.
 */
public class WalkStep {
    private final List<LatLonPoint> polyline;

    WalkStep(List<LatLonPoint> polyline) {
        this.polyline = Collections.unmodifiableList(polyline);
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
