package com.amap.api.navi.model;

/**
 * Stand-in for the navigation SDK's cruise mode statistics; named by the navigation listener only,
 * never made by the stand-in.
 */
public class AimLessModeStat {
    private AimLessModeStat() {
    }
}
