package com.amap.api.location;

/**
 * Stand-in for the location SDK's listener: called on the main thread with each fix or failure.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation aMapLocation);
}
