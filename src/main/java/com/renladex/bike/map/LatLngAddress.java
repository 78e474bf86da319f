/*
 * A value pairing a map LatLng with an address and an optional display name. It has no setters and
 * a private constructor, so instances come only from the newInstance factories or from CREATOR. It
 * is written to and read from a Parcel field by field, in a fixed order.
 */
package com.renladex.bike.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;

/**
 * A map point with its address and display name. Parcelable, so it travels to the search screen.
 */
public class LatLngAddress implements Parcelable {
    private LatLng latLng;
    private String address;
    private String name;

    public static LatLngAddress newInstance(LatLng latLng, String address) {
        // The two-argument form leaves name null.
        return newInstance(latLng, address, null);
    }

    public static LatLngAddress newInstance(LatLng latLng, String address, String name) {
        LatLngAddress lla = new LatLngAddress();
        lla.latLng = latLng;
        lla.address = address;
        lla.name = name;
        return lla;
    }

    /**
     * A search tip becomes its point, address and name. Returns null for a null tip or a tip
     * without a point.
     */
    public static LatLngAddress newInstance(Tip tip) {
        if (tip == null || tip.getPoint() == null) {
            return null;
        }
        LatLonPoint point = tip.getPoint();
        // The tip's LatLonPoint is copied into a LatLng, with the same latitude and longitude.
        return newInstance(new LatLng(point.getLatitude(), point.getLongitude()), tip.getAddress(), tip.getName());
    }

    private LatLngAddress() {
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, latLng then address then name, must match createFromParcel. LatLng is
        // itself Parcelable, so it is nested with writeParcelable.
        dest.writeParcelable(latLng, flags);
        dest.writeString(address);
        dest.writeString(name);
    }

    public static final Creator<LatLngAddress> CREATOR = new Creator<LatLngAddress>() {
        @Override
        public LatLngAddress createFromParcel(Parcel source) {
            LatLngAddress lla = new LatLngAddress();
            // LatLng's class loader is needed to rebuild the nested Parcelable; a null latLng
            // written by writeParcelable reads back as null.
            lla.latLng = source.readParcelable(LatLng.class.getClassLoader());
            lla.address = source.readString();
            lla.name = source.readString();
            return lla;
        }

        @Override
        public LatLngAddress[] newArray(int size) {
            return new LatLngAddress[size];
        }
    };
}
