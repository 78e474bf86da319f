package com.amap.api.services.geocoder;

/**
 * Stand-in for the search SDK's reverse-geocode answer: the formatted address (empty outside the
 * stand-in place list's city).
 */
public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
