/*
 * Holds one trip's bike number, distance, billing code, start and end times, and trip and order
 * ids, and moves them through a Parcel field by field.
 */
package com.renladex.bike.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * 本地trip信息
 */
public class LocalTrip implements Parcelable {
    public String bikeNo;
    public String distance;
    public String billingCode;
    public DateTime endTime;
    public DateTime startTime;
    public String tripId;
    public String orderId;

    /**
     * Takes endTime before startTime, the reverse of the field and parcel order, so callers must
     * pass them in that order.
     */
    public LocalTrip(String bikeNo, DateTime endTime, DateTime startTime, String distance, String billingCode, String tripId, String orderId) {
        this.bikeNo = bikeNo;
        this.endTime = endTime;
        this.startTime = startTime;
        this.distance = distance;
        this.billingCode = billingCode;
        this.tripId = tripId;
        this.orderId = orderId;
    }


    /**
     * Reads in exactly the order writeToParcel writes: three strings, then startTime before
     * endTime, then tripId and orderId.
     */
    protected LocalTrip(Parcel in) {
        bikeNo = in.readString();
        distance = in.readString();
        billingCode = in.readString();
        // Joda DateTime is Serializable, so each time travels as a serialized object and must be
        // cast back to DateTime.
        startTime = (DateTime) in.readSerializable();
        endTime = (DateTime) in.readSerializable();
        tripId = in.readString();
        orderId = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any change to this order or field list must be mirrored in the Parcel constructor, since
        // the reader takes values by position only.
        parcel.writeString(bikeNo);
        parcel.writeString(distance);
        parcel.writeString(billingCode);
        parcel.writeSerializable(startTime);
        parcel.writeSerializable(endTime);
        parcel.writeString(tripId);
        parcel.writeString(orderId);
    }

    public static final Creator<LocalTrip> CREATOR = new Creator<LocalTrip>() {
        @Override
        public LocalTrip createFromParcel(Parcel in) {
            return new LocalTrip(in);
        }

        @Override
        public LocalTrip[] newArray(int size) {
            return new LocalTrip[size];
        }
    };

}
