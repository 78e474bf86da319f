package com.renladex.bike.event;

/**
 * Asks the home map to reload the ride area; showAllArea fits the camera to the whole area.
 */
public class RefreshRideAreaEvent {

    public boolean showAllArea;

    public RefreshRideAreaEvent(boolean showAllArea) {
        this.showAllArea = showAllArea;
    }
}
