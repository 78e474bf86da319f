package com.amap.api.services.route;

/**
 * Stand-in for the search SDK's riding path: its length in metres and time in seconds.
 */
public class RidePath {
    private final float distance;
    private final long duration;

    RidePath(float distance, long duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }
}
