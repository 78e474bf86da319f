/*
 * Ads is a parcelable ad or banner record holding an id, a kind, a jump-target payload, a position
 * key, a private code and a sort index. It can pass between Android components through a Parcel.
 * It defines value equality over all six fields, with a matching hash, so equal ads can be found
 * in lists or sets.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.model.common.JumpKindData;

public class Ads implements Parcelable {

    public String id;
    public String kind;
    public JumpKindData data;
    /** 首页滚动的图id为 home.banner **/
    public String position;
    /**
     * code is private and has no accessor here, yet it is still carried through the parcel and
     * counted in equals and hashCode.
     */
    private String code;
    public int sortIndex;


    public Ads() {
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side without
     * the other shifts every later field. The JumpKindData class loader lets the nested parcelable
     * be rebuilt.
     */
    protected Ads(Parcel in) {
        this.id = in.readString();
        this.kind = in.readString();
        this.data = in.readParcelable(JumpKindData.class.getClassLoader());
        this.position = in.readString();
        this.code = in.readString();
        this.sortIndex = in.readInt();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Ads ads = (Ads) o;

        if (sortIndex != ads.sortIndex) return false;
        if (id != null ? !id.equals(ads.id) : ads.id != null) return false;
        if (kind != null ? !kind.equals(ads.kind) : ads.kind != null) return false;
        if (data != null ? !data.equals(ads.data) : ads.data != null) return false;
        if (position != null ? !position.equals(ads.position) : ads.position != null)
            return false;
        return code != null ? code.equals(ads.code) : ads.code == null;

    }

    @Override
    public int hashCode() {
        // Uses the standard 31-multiplier hash over the same six fields that equals compares, with
        // null fields counting as 0, so equal ads always hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (kind != null ? kind.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + sortIndex;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.kind);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.position);
        dest.writeString(this.code);
        dest.writeInt(this.sortIndex);
    }

    public static final Creator<Ads> CREATOR = new Creator<Ads>() {
        @Override
        public Ads createFromParcel(Parcel source) {
            return new Ads(source);
        }

        @Override
        public Ads[] newArray(int size) {
            return new Ads[size];
        }
    };
}
