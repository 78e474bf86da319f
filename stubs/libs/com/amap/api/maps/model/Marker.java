package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the map SDK's Marker: keeps its settings and its attached object. The info window
 * is asked from the map's InfoWindowAdapter (getInfoWindow, then getInfoContents) and only one
 * marker of a map shows it at a time.
 */
public final class Marker {
    private final AMap map;
    private LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private boolean visible;
    private boolean draggable;
    private boolean clickable = true;
    private float rotateAngle;
    private Object object;
    private boolean removed;
    private boolean infoWindowShown;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.visible = options.visible;
        this.draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Hiding a marker also hides its info window.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Asks the adapter for the window (getInfoWindow first, getInfoContents when that gives
     * null) and hides the window of any other marker. A removed or hidden marker shows nothing.
     */
    public void showInfoWindow() {
        if (removed || !visible) {
            return;
        }
        for (Marker other : map.getMarkers()) {
            if (other != this) {
                other.hideInfoWindow();
            }
        }
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null && adapter.getInfoWindow(this) == null) {
            adapter.getInfoContents(this);
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        hideInfoWindow();
        removed = true;
    }

    public void destroy() {
        remove();
    }
}
