/*
 * Unlike the SDK, no update here animates: AMap applies each one against the camera current at
 * that moment, and tilt and bearing always carry over.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for the map SDK's CameraUpdateFactory: the camera changes the app makes. Zoom stays in
 * the SDK's range 3..20.
 */
public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, clampZoom(zoom), current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, clampZoom(current.zoom + amount), current.tilt, current.bearing);
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the view less the
     * padding on each side. A view too small for the padding (or not laid out) keeps the zoom.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                LatLng center = new LatLng(Projection.latitude((north + south) / 2),
                        Projection.longitude((west + east) / 2), false);
                float zoom = current.zoom;
                int availableWidth = width - 2 * padding;
                int availableHeight = height - 2 * padding;
                if (availableWidth > 0 && availableHeight > 0) {
                    // A box with no width or height gives MAX_ZOOM on that axis, so a one-point
                    // box ends at zoom 20.
                    double zoomX = east > west ? log2(availableWidth / (east - west)) : MAX_ZOOM;
                    double zoomY = south > north ? log2(availableHeight / (south - north)) : MAX_ZOOM;
                    zoom = clampZoom((float) Math.min(zoomX, zoomY));
                }
                return new CameraPosition(center, zoom, current.tilt, current.bearing);
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
