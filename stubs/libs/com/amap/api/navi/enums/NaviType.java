package com.amap.api.navi.enums;

/**
 * Stand-in for the navigation SDK's navigation types.
 */
public final class NaviType {
    /** Navigation that follows the device's location fixes. */
    public static final int GPS = 1;
    /** Simulated driving along the route. */
    public static final int EMULATOR = 2;

    private NaviType() {
    }
}
