package com.autonavi.tbt;

/**
 * Stand-in for the navigation engine's traffic facility information; named by the navigation
 * listener only, never made by the stand-in.
 */
public class TrafficFacilityInfo {
    private TrafficFacilityInfo() {
    }
}
