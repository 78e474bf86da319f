package com.amap.api.navi.model;

/**
 * Stand-in for the navigation SDK's junction picture; named by the navigation listener only, never
 * made by the stand-in.
 */
public class AMapNaviCross {
    private AMapNaviCross() {
    }
}
