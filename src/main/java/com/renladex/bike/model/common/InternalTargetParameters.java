/*
 * A Parcelable with no state: writing adds nothing to the Parcel and reading consumes nothing, so
 * a round trip yields a new empty instance.
 */
package com.renladex.bike.model.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * equals is not overridden, so two instances compare equal only when they are the same object.
 */
public class InternalTargetParameters implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public InternalTargetParameters() {
    }

    protected InternalTargetParameters(Parcel in) {
    }

    public static final Creator<InternalTargetParameters> CREATOR = new Creator<InternalTargetParameters>() {
        @Override
        public InternalTargetParameters createFromParcel(Parcel in) {
            return new InternalTargetParameters(in);
        }

        @Override
        public InternalTargetParameters[] newArray(int size) {
            return new InternalTargetParameters[size];
        }
    };
}
