package com.amap.api.navi.model;

/**
 * Stand-in for the navigation SDK's navigation information (older form); named by the navigation
 * listener only, never made by the stand-in.
 */
public class AMapNaviInfo {
    private AMapNaviInfo() {
    }
}
