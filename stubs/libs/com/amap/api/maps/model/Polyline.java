package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the map SDK's Polyline: keeps its points and whether it is shown.
 */
public final class Polyline {
    private final List<LatLng> points;
    private boolean visible;
    private boolean removed;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
        this.visible = options.visible;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Only sets a flag, unlike the SDK, whose remove takes the line off the map.
     */
    public void remove() {
        removed = true;
    }
}
