package com.amap.api.navi.model;

/**
 * Stand-in for the navigation SDK's lane information; named by the navigation listener only, never
 * made by the stand-in.
 */
public class AMapLaneInfo {
    private AMapLaneInfo() {
    }
}
