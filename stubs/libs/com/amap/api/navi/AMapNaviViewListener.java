package com.amap.api.navi;

/**
 * Stand-in for the navigation view's callbacks. The stand-in view calls onNaviViewLoaded after
 * onCreate; the rest stand for the SDK's on-screen buttons, which the plain view does not draw.
 */
public interface AMapNaviViewListener {
    void onNaviSetting();

    void onNaviCancel();

    /**
     * @return true when the back button press is consumed
     */
    boolean onNaviBackClick();

    void onNaviMapMode(int mode);

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    void onLockMap(boolean locked);

    void onNaviViewLoaded();
}
