/*
 * Holds a page of system messages. Each message can be passed between screens in a Parcel:
 * writeToParcel writes its fields one by one, and the protected constructor that CREATOR calls
 * reads them back in the same order.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

import java.util.List;

/**
 * A page of system messages.
 */
public class Message {

    public List<Item> items;

    /**
     * One message. Parcelable so the detail screen gets it in its intent.
     */
    public static class Item implements Parcelable {
        public String id;
        public String title;
        /**
         * HTML text.
         */
        public String content;
        public DateTime scheduledAt;
        public boolean isRead;

        public Item() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel wrote them, so changing the order on
         * one side alone shifts every field after it.
         */
        protected Item(Parcel in) {
            id = in.readString();
            title = in.readString();
            content = in.readString();
            // DateTime goes through Java serialization, so scheduledAt comes back as an equal
            // copy, and a null that was written is read back as null.
            scheduledAt = (DateTime) in.readSerializable();
            isRead = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(title);
            dest.writeString(content);
            dest.writeSerializable(scheduledAt);
            // Writes 1 for true and 0 for false; the reading constructor takes any non-zero byte
            // as true.
            dest.writeByte((byte) (isRead ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
