package com.amap.api.navi;

import android.graphics.Bitmap;

/**
 * Stand-in for the navigation view's display options: keeps the settings the screen makes.
 */
public class AMapNaviViewOptions {
    private Bitmap startPointBitmap;
    private Bitmap endPointBitmap;
    private Bitmap carBitmap;
    private Bitmap fourCornersBitmap;
    private boolean compassEnabled = true;
    private boolean trafficLayerEnabled = true;
    private boolean trafficLine = true;
    private boolean reCalculateRouteForTrafficJam = true;

    /**
     * These setters only store, unlike the SDK, whose navigation view draws its markers and layers
     * from these options.
     */
    public void setStartPointBitmap(Bitmap bitmap) {
        startPointBitmap = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        endPointBitmap = bitmap;
    }

    public void setCarBitmap(Bitmap bitmap) {
        carBitmap = bitmap;
    }

    public void setFourCornersBitmap(Bitmap bitmap) {
        fourCornersBitmap = bitmap;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setTrafficLayerEnabled(boolean enabled) {
        trafficLayerEnabled = enabled;
    }

    public void setTrafficLine(boolean enabled) {
        trafficLine = enabled;
    }

    public void setReCalculateRouteForTrafficJam(boolean enabled) {
        reCalculateRouteForTrafficJam = enabled;
    }
}
