/*
 * Holds the server's answer to buying a season ticket. Its Data is passed between screens in a
 * Parcel: period and amount as doubles, expiry through Java serialization. The constructor that
 * CREATOR calls reads them back in the order they were written.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratarel.loginlib.model.response.ResponseModel;

import org.joda.time.DateTime;

/**
 * Answer to buying or renewing a season ticket.
 */
public class PostSeasonTicksReponse extends ResponseModel {

    public Data data;

    /**
     * Bought period in days, liandou paid and the new expiry. Parcelable for the result screen.
     */
    public static class Data implements Parcelable {

        public double period;
        public double amount;
        public DateTime expiry;

        public Data() {
        }

        /**
         * Must read in the same order writeToParcel writes, which is period, then amount, then
         * expiry; any other order mixes up the values.
         */
        protected Data(Parcel in) {
            period = in.readDouble();
            amount = in.readDouble();
            expiry = (DateTime) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(period);
            dest.writeDouble(amount);
            // A null expiry is written as null and comes back null, so the result screen must
            // handle a missing expiry.
            dest.writeSerializable(expiry);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
