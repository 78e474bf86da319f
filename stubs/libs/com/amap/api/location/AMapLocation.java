package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the location SDK's AMapLocation: an Android fix with the SDK's error code and
 * info, and the city and address of the fix (from the stand-in place list; empty outside its
 * city).
 */
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_SIMULATION_LOCATION = 15;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String city = "";
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    void setError(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    void setPlace(String city, String address) {
        this.city = city;
        this.address = address;
    }

    @Override
    public String toString() {
        return "AMapLocation{latitude=" + getLatitude() + ", longitude=" + getLongitude()
                + ", accuracy=" + getAccuracy() + ", city=" + city + ", address=" + address
                + ", errorCode=" + errorCode + ", errorInfo=" + errorInfo + "}";
    }
}
