/*
 * Response model carrying the latest app version in data. Version is Parcelable, so it can be
 * handed between Android components: writeToParcel writes its four fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.renladex.bike.api.volleyresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratarel.loginlib.model.response.ResponseModel;

public class VersionResponse extends ResponseModel {

    public Version data;

    /**
     * Latest version: its name (code), release notes, whether updating is required and where
     * the APK is. Parcelable for the update dialog and the download service.
     */
    public static class Version implements Parcelable {
        public String code;
        public String description;
        public boolean isMandatory;
        public String url;

        public Version() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side
         * without the other shifts every later field.
         */
        protected Version(Parcel in) {
            code = in.readString();
            description = in.readString();
            isMandatory = in.readByte() != 0;
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(description);
            // The flag travels as one byte, 1 for true and 0 for false; on reading, any nonzero
            // byte counts as true.
            dest.writeByte((byte) (isMandatory ? 1 : 0));
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Version> CREATOR = new Creator<Version>() {
            @Override
            public Version createFromParcel(Parcel in) {
                return new Version(in);
            }

            @Override
            public Version[] newArray(int size) {
                return new Version[size];
            }
        };
    }
}
