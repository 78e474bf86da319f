package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's gesture callback, called by the stand-in AMap when a test drives a
 * gesture (see AMap.scrollTo).
 */
public interface AMapGestureListener {
    void onDoubleTap(float x, float y);

    void onSingleTap(float x, float y);

    void onFling(float x, float y);

    void onScroll(float x, float y);

    void onLongPress(float x, float y);

    void onDown(float x, float y);

    void onUp(float x, float y);

    void onMapStable();
}
