package com.renladex.bike.map;

/**
 * A position in degrees with the city it lies in, as the app keeps its own location and the last
 * city.
 */
public class LocationInfo {
    private double latitude;
    private double longitude;
    private String city;

    public LocationInfo(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }
}
