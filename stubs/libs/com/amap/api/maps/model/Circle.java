package com.amap.api.maps.model;

import com.amap.api.maps.AMapUtils;

/**
 * Stand-in for the map SDK's Circle: a centre and a radius in metres; contains() measures the
 * great-circle distance to the centre.
 */
public final class Circle {
    private LatLng center;
    private double radius;
    private boolean visible;
    private boolean removed;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
        this.visible = options.visible;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean contains(LatLng point) {
        return center != null && point != null && AMapUtils.calculateLineDistance(center, point) <= radius;
    }

    public void remove() {
        removed = true;
    }
}
