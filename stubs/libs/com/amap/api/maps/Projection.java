package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/**
 * Stand-in for the map SDK's Projection: Web Mercator (256 px world at zoom 0) around the camera
 * target, over the map view's size.
 */
public final class Projection {
    static final double TILE_SIZE = 256.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * The box of the view's corners; a view not laid out yet gives a box of the target alone.
     */
    public VisibleRegion getVisibleRegion() {
        double scale = Math.pow(2, camera.zoom);
        double cx = worldX(camera.target.longitude) * scale;
        double cy = worldY(camera.target.latitude) * scale;
        LatLng southwest = new LatLng(latitude((cy + height / 2.0) / scale), longitude((cx - width / 2.0) / scale), false);
        LatLng northeast = new LatLng(latitude((cy - height / 2.0) / scale), longitude((cx + width / 2.0) / scale), false);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /**
     * The pixel of the view where the point is drawn.
     */
    public Point toScreenLocation(LatLng point) {
        double scale = Math.pow(2, camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (worldX(point.longitude) - worldX(camera.target.longitude)) * scale),
                (int) Math.round(height / 2.0 + (worldY(point.latitude) - worldY(camera.target.latitude)) * scale));
    }

    /**
     * The point drawn at the pixel of the view.
     */
    public LatLng fromScreenLocation(Point point) {
        double scale = Math.pow(2, camera.zoom);
        return new LatLng(latitude(worldY(camera.target.latitude) + (point.y - height / 2.0) / scale),
                longitude(worldX(camera.target.longitude) + (point.x - width / 2.0) / scale), false);
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * TILE_SIZE;
    }

    static double worldY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * TILE_SIZE;
    }

    static double longitude(double worldX) {
        return worldX / TILE_SIZE * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / TILE_SIZE))));
    }
}
