package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the map SDK's AMap (the real one draws with a native renderer): keeps what is
 * added to it, the camera and the listeners. A camera change takes effect at once (no animation
 * frames) and onCameraChange / onCameraChangeFinish follow on the main looper, as the SDK calls
 * them after drawing. A tap on the map view goes to the marker drawn there (or to the map); the
 * scroll method at the end stands for the user's pan, for tests.
 */
public class AMap {

    public interface OnMarkerClickListener {
        /**
         * @return true when the click is consumed; otherwise the map shows the marker's info
         * window
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        /**
         * @return the whole window, or null to use the map's frame around getInfoContents
         */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** The SDK's starting camera: Tian'anmen, Beijing, zoom 10. */
    private static final CameraPosition DEFAULT_CAMERA =
            new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = DEFAULT_CAMERA;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private AMapGestureListener gestureListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, mapView.getWidth(), mapView.getHeight());
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        final CameraPosition position = update.apply(cameraPosition, mapView.getWidth(), mapView.getHeight());
        cameraPosition = position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(position);
                    onCameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /**
     * Same as moveCamera here: the stand-in draws no frames in between.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setAMapGestureListener(AMapGestureListener listener) {
        gestureListener = listener;
    }

    /** Markers on the map now (removed ones left out). */
    public List<Marker> getMarkers() {
        List<Marker> result = new ArrayList<>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                result.add(marker);
            }
        }
        return result;
    }

    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<>(polygons));
    }

    public List<Polyline> getPolylines() {
        List<Polyline> result = new ArrayList<>();
        for (Polyline polyline : polylines) {
            if (!polyline.isRemoved()) {
                result.add(polyline);
            }
        }
        return result;
    }

    /**
     * A finger pan that brings the target to the centre: the gesture callbacks (with the pan in
     * pixels), then the camera change.
     */
    public void scrollTo(LatLng target) {
        double scale = Math.pow(2, cameraPosition.zoom);
        float dx = (float) ((Projection.worldX(target.longitude) - Projection.worldX(cameraPosition.target.longitude)) * scale);
        float dy = (float) ((Projection.worldY(target.latitude) - Projection.worldY(cameraPosition.target.latitude)) * scale);
        float x = mapView.getWidth() / 2f;
        float y = mapView.getHeight() / 2f;
        if (gestureListener != null) {
            gestureListener.onDown(x, y);
            gestureListener.onScroll(dx, dy);
            gestureListener.onUp(x - dx, y - dy);
        }
        moveCamera(CameraUpdateFactory.changeLatLng(target));
    }

    /**
     * A tap at the view's pixel, as the SDK hands it on: to the visible clickable marker drawn
     * nearest to it within the marker's reach, whose info window shows unless its listener consumes
     * the click; with no marker there, to the map click listener.
     */
    void tap(float x, float y, float reach) {
        Projection projection = getProjection();
        Marker hit = null;
        double nearest = reach;
        for (Marker marker : getMarkers()) {
            Point point = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(point.x - x, point.y - y);
            if (marker.isVisible() && marker.isClickable() && distance <= nearest) {
                hit = marker;
                nearest = distance;
            }
        }
        if (hit != null) {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(hit)) {
                hit.showInfoWindow();
            }
        } else if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    /**
     * Called by MapView.onDestroy: camera callbacks not yet delivered are dropped.
     */
    void destroy() {
        handler.removeCallbacksAndMessages(null);
        onCameraChangeListener = null;
    }
}
