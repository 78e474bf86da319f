package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parking station: its centre (gLatitude, gLongitude), name, number of spaces and outline as
 * {latitude, longitude} pairs. Parcelable so a list of them can be handed to the station screen.
 */
public class BikeStation implements Parcelable {

    public long id;
    public String name;
    public double gLatitude;
    public double gLongitude;
    public int totalSpaces;
    public double[][] points;

    public BikeStation() {
    }

    protected BikeStation(Parcel in) {
        id = in.readLong();
        name = in.readString();
        gLatitude = in.readDouble();
        gLongitude = in.readDouble();
        totalSpaces = in.readInt();
        int count = in.readInt();
        if (count >= 0) {
            points = new double[count][];
            for (int i = 0; i < count; i++) {
                points[i] = in.createDoubleArray();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeDouble(gLatitude);
        dest.writeDouble(gLongitude);
        dest.writeInt(totalSpaces);
        // -1 stands for no outline, so a null points comes back null.
        if (points == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(points.length);
            for (double[] point : points) {
                dest.writeDoubleArray(point);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BikeStation> CREATOR = new Creator<BikeStation>() {
        @Override
        public BikeStation createFromParcel(Parcel in) {
            return new BikeStation(in);
        }

        @Override
        public BikeStation[] newArray(int size) {
            return new BikeStation[size];
        }
    };
}
