package com.amap.api.navi.model;

/**
 * Stand-in for the navigation SDK's congestion information in cruise mode; named by the navigation
 * listener only, never made by the stand-in.
 */
public class AimLessModeCongestionInfo {
    private AimLessModeCongestionInfo() {
    }
}
