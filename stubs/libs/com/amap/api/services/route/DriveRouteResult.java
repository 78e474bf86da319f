package com.amap.api.services.route;

/**
 * Stand-in for the search SDK's driving route answer; named by the route listener only, never
 * made by the stand-in.
 */
public class DriveRouteResult {
    private DriveRouteResult() {
    }
}
