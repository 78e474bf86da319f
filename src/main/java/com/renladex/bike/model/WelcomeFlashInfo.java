/*
 * Carries a list of ads together with a list of local path strings, and moves both through a
 * Parcel with the ads first.
 */
package com.renladex.bike.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.model.response.Ads;

import java.util.ArrayList;
import java.util.List;

public class WelcomeFlashInfo implements Parcelable {

    public List<Ads> ads;
    public List<String> localPath;

    /**
     * Leaves both lists null.
     */
    public WelcomeFlashInfo() {

    }

    public WelcomeFlashInfo(List<Ads> ads, List<String> localPath) {
        this.ads = ads;
        this.localPath = localPath;
    }

    protected WelcomeFlashInfo(Parcel in) {
        // Each list is created empty and filled in write order: first the ads, using the Ads class
        // loader, then the paths, using the system class loader.
        ads = new ArrayList<>();
        in.readList(ads, Ads.class.getClassLoader());
        localPath = new ArrayList<>();
        in.readList(localPath, ClassLoader.getSystemClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(ads);
        dest.writeList(localPath);
    }

    public static final Creator<WelcomeFlashInfo> CREATOR = new Creator<WelcomeFlashInfo>() {
        @Override
        public WelcomeFlashInfo createFromParcel(Parcel in) {
            return new WelcomeFlashInfo(in);
        }

        @Override
        public WelcomeFlashInfo[] newArray(int size) {
            return new WelcomeFlashInfo[size];
        }
    };
}
