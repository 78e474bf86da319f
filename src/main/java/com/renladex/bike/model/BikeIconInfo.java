/*
 * Maps remote icon URLs to local file paths and carries that map through a Parcel. A lookup counts
 * a URL as present only when its stored path is non-empty.
 */
package com.renladex.bike.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public class BikeIconInfo implements Parcelable {

    private HashMap<String, String> mMapIcons;

    /**
     * Leaves the map null, so put does nothing and every lookup misses until a map is given.
     */
    public BikeIconInfo() {

    }

    public BikeIconInfo(HashMap<String, String> mapIcons) {
        this.mMapIcons = mapIcons;
    }

    protected BikeIconInfo(Parcel in) {
        // Always creates a fresh map before filling it, so unlike the no-argument constructor the
        // result accepts put.
        mMapIcons = new HashMap<>();
        in.readMap(mMapIcons, HashMap.class.getClassLoader());
    }

    public void put(String remoteUrl, String localPath) {
        if (mMapIcons != null) {
            mMapIcons.put(remoteUrl, localPath);
        }
    }

    public boolean existUrl(String remoteUrl) {
        if (mMapIcons != null) {
            String item = mMapIcons.get(remoteUrl);
            return !TextUtils.isEmpty(item);
        }

        return false;
    }

    public String getLocalPath(String remoteUrl) {
        // Goes through existUrl first, so a missing, null or empty stored path all yield null.
        return existUrl(remoteUrl) ? mMapIcons.get(remoteUrl) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mMapIcons);
    }

    public static final Parcelable.Creator<BikeIconInfo> CREATOR = new Parcelable.Creator<BikeIconInfo>() {
        @Override
        public BikeIconInfo createFromParcel(Parcel in) {
            return new BikeIconInfo(in);
        }

        @Override
        public BikeIconInfo[] newArray(int size) {
            return new BikeIconInfo[size];
        }
    };
}
