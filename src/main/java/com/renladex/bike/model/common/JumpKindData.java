/*
 * Describes a jump inside the app: a target name, optional parameters, a raw URL, title and image
 * URLs, and display flags, all moved through a Parcel and compared field by field. The target is
 * meant to be one of the string constants grouped by JumpTarget. getProcessedUrl returns the raw
 * URL, passed through the application's extra-parameter step when isOfficial is set.
 */
package com.renladex.bike.model.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringDef;

import com.renladex.bike.MainApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * App 内部跳转类型
 */
public class JumpKindData implements Parcelable {
    /**
     * With SOURCE retention this annotation exists only for compile-time checks; nothing stops
     * other strings from being stored in target at runtime.
     */
    @StringDef({SEASON_TICKETS, BIKE_CHARGING_GUIDE, PHONE_CHARGING_GUIDE, INVITATION,
            HOME, USER_FAQ, ME, LIANDOU_TOP_UP, XIAO_LEI_FENG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface JumpTarget {
    }

    public static final String SEASON_TICKETS = "SeasonTickets";
    public static final String BIKE_CHARGING_GUIDE = "BikeChargingGuide";
    public static final String PHONE_CHARGING_GUIDE = "PhoneChargingGuide";
    public static final String INVITATION = "Invitation";
    public static final String HOME = "Home";
    public static final String USER_FAQ = "UserFAQ";
    public static final String ME = "Me";
    public static final String LIANDOU_TOP_UP = "LiandouTopUp";
    public static final String XIAO_LEI_FENG = "XiaoLeiFeng";

    public String target;
    public InternalTargetParameters parameters;
    public boolean header;
    /**
     * Has no accessor here, yet it is still parceled, compared in equals and mixed into hashCode.
     */
    private boolean footer;
    public boolean isOfficial;  // 为 true 时 getProcessedUrl 会附加额外参数
    /**
     * Reached only through setRawUrl and getRawUrl; getProcessedUrl builds on it.
     */
    private String url;
    public String title;
    public String imageUrl;
    public String shareImageUrl;
    public boolean authorizedOnly;
    public int showQuantity;

    public void setRawUrl(String url) {
        this.url = url;
    }

    /**
     * @return 原始的 url 地址
     */
    public String getRawUrl() {
        return url;
    }

    /**
     * @return 处理过的 url 地址 {@link MainApplication#appendExtraParams(String)}
     */
    public String getProcessedUrl() {
        // When isOfficial is false the stored url, even null, is returned unchanged; otherwise it
        // goes through the application object's appendExtraParams on each call.
        return isOfficial ? MainApplication.getApplication().appendExtraParams(url) : url;
    }

    public JumpKindData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out by position, with shareImageUrl last after showQuantity; the Parcel
        // constructor must read in exactly this order and with the same byte and int widths.
        dest.writeString(this.target);
        dest.writeParcelable(this.parameters, flags);
        // Booleans are stored as one byte each, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.header ? (byte) 1 : (byte) 0);
        dest.writeByte(this.footer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOfficial ? (byte) 1 : (byte) 0);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);
        dest.writeByte(authorizedOnly ? (byte) 1 : (byte) 0);
        dest.writeInt(this.showQuantity);
        dest.writeString(this.shareImageUrl);
    }

    protected JumpKindData(Parcel in) {
        this.target = in.readString();
        // Uses the InternalTargetParameters class loader to rebuild the nested object.
        this.parameters = in.readParcelable(InternalTargetParameters.class.getClassLoader());
        this.header = in.readByte() != 0;
        this.footer = in.readByte() != 0;
        this.isOfficial = in.readByte() != 0;
        this.url = in.readString();
        this.title = in.readString();
        this.imageUrl = in.readString();
        this.authorizedOnly = (in.readByte() != 0);
        this.showQuantity = in.readInt();
        this.shareImageUrl = in.readString();
    }

    public static final Creator<JumpKindData> CREATOR = new Creator<JumpKindData>() {
        @Override
        public JumpKindData createFromParcel(Parcel source) {
            return new JumpKindData(source);
        }

        @Override
        public JumpKindData[] newArray(int size) {
            return new JumpKindData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means a subclass instance never equals a plain
        // JumpKindData.
        if (o == null || getClass() != o.getClass()) return false;

        JumpKindData that = (JumpKindData) o;

        if (header != that.header) return false;
        if (footer != that.footer) return false;
        if (isOfficial != that.isOfficial) return false;
        if (authorizedOnly != that.authorizedOnly) return false;
        if (showQuantity != that.showQuantity) return false;
        if (target != null ? !target.equals(that.target) : that.target != null) return false;
        // InternalTargetParameters keeps Object's equals, so two entries with separate non-null
        // parameters objects compare unequal even when both are empty.
        if (parameters != null ? !parameters.equals(that.parameters) : that.parameters != null)
            return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (shareImageUrl != null ? !shareImageUrl.equals(that.shareImageUrl) :
                that.shareImageUrl != null) return false;
        return imageUrl != null ? imageUrl.equals(that.imageUrl) : that.imageUrl == null;

    }

    @Override
    public int hashCode() {
        // Mixes in the same eleven fields that equals compares, multiplying by 31 at each step, so
        // equal objects give equal hashes.
        int result = target != null ? target.hashCode() : 0;
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        result = 31 * result + (header ? 1 : 0);
        result = 31 * result + (footer ? 1 : 0);
        result = 31 * result + (isOfficial ? 1 : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (authorizedOnly ? 1 : 0);
        result = 31 * result + showQuantity;
        result = 31 * result + (shareImageUrl != null ? shareImageUrl.hashCode() : 0);
        return result;
    }
}
