package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's VisibleRegion: the box of the map the camera shows, computed by the
 * stand-in Projection.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
