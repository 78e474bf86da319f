/*
 * Carries one latitude and longitude pair in public, mutable fields.
 */
package com.renladex.bike.map.overlay;

public class LocationChangedEvent {
    public double latitude;
    public double longitude;
}
