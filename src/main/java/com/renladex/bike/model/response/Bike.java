/*
 * Bike describes one bicycle as shown to the user: its codes, parked location and photo, battery
 * levels and lock state. It is Parcelable so it can travel in intents under the keys defined at
 * the top, with writeToParcel and the Parcel constructor sharing one field order. Two bikes are
 * equal when both their ids and their stored isLocked flags match, and hashCode is built from the
 * same two values. Lock state is held twice: once in the stored isLocked flag and once in
 * isLocked(), which derives it from lockStatus.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.model.enums.LockStatus;

public class Bike implements Parcelable {

    /**
     * Intent extra keys for passing a bike by id, by code or as the whole parcelable object.
     */
    public static final String INTENT_KEY_BIKE_ID = "bike_id";
    public static final String INTENT_KEY_BIKE_CODE = "bike_code";
    public static final String INTENT_KEY_PARCELABLE_BIKE = "parcelable_bike";

    /**
     * id
     */
    public String id;
    /**
     * 显示给用户看的自行车编号
     */
    public String code;
    /**
     * 识别码
     */
    public String lockCode;
    /**
     * 蓝牙mac地址
     */
    public String macAddress;
    /**
     * 停车位置照片id
     */
    public String photoId;
    /**
     * 停车位置照片地址
     */
    public String photoUrl;
    /**
     * 停车位置描述
     */
    public String comments;
    /**
     * 是否点过赞
     */
    public boolean likedByMe;
    /**
     * 用户上报位置纬度
     */
    public double latitude;
    /**
     * 用户上报位置经度
     */
    public double longitude;
    /**
     * 机芯电量（百分比）
     */
    public int battery;
    /**
     * 是否上锁（true：已上锁，false：状态未知或已解锁）
     */
    public boolean isLocked;
    /**
     * 车状态
     */
    public LockStatus lockStatus;

    /**
     * 车辆类型(标准自行车1,包月自行车2）
     */
    public String icon;

    public int kind;
    /**
     * 是否为新的车锁状态，如果是新状态，则根据状态进行向上或是退回
     */
    public boolean isNewLockStatus;

    /**
     * 整个单车是否是故障车，false表示车子是可用状态，true表示是故障车
     */
    public boolean isFaulty;

    /**
     * 单车电量（百分比）
     */
    public int powerBattery;


    public Bike() {
    }


    /**
     * Field order mirrors writeToParcel exactly. lockCode and macAddress are neither written nor
     * read, so a bike rebuilt from a parcel has them null. Booleans travel as one byte, and any
     * nonzero byte reads as true.
     */
    protected Bike(Parcel in) {
        id = in.readString();
        code = in.readString();
        photoId = in.readString();
        photoUrl = in.readString();
        comments = in.readString();
        likedByMe = in.readByte() != 0;
        latitude = in.readDouble();
        longitude = in.readDouble();
        battery = in.readInt();
        isLocked = in.readByte() != 0;
        lockStatus = (LockStatus) in.readSerializable();
        icon = in.readString();
        kind = in.readInt();
        isNewLockStatus = in.readByte() != 0;
        isFaulty = in.readByte() != 0;
        powerBattery=in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(code);
        parcel.writeString(photoId);
        parcel.writeString(photoUrl);
        parcel.writeString(comments);
        parcel.writeByte((byte) (likedByMe ? 1 : 0));
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeInt(battery);
        parcel.writeByte((byte) (isLocked ? 1 : 0));
        parcel.writeSerializable(lockStatus);
        parcel.writeString(icon);
        parcel.writeInt(kind);
        parcel.writeByte((byte) (isNewLockStatus ? 1: 0));
        parcel.writeByte((byte)(isFaulty?1:0));
        parcel.writeInt(powerBattery);
    }


    @Override
    public boolean equals(Object obj) {
        // Compares the stored isLocked field, not isLocked(), so two copies of one bike stop being
        // equal once only one has its flag changed. Any non-Bike object falls back to Object
        // identity, which gives false.
        if (obj instanceof Bike) {
            Bike rightItem = (Bike) obj;
            return rightItem.isLocked == isLocked && rightItem.id.equals(id);
        }
        return super.equals(obj);
    }


    @Override
    public int hashCode() {
        // Built from the same id and isLocked field that equals uses: an id with hash h gives 31*h
        // + 1 when locked and 31*h when not.
        return 31 * (id == null ? 0 : id.hashCode()) + (isLocked ? 1 : 0);
    }


    public static final Creator<Bike> CREATOR = new Creator<Bike>() {
        @Override
        public Bike createFromParcel(Parcel in) {
            return new Bike(in);
        }


        @Override
        public Bike[] newArray(int size) {
            return new Bike[size];
        }
    };

    public boolean isLocked() {
        // Counts both Locked and Locking as locked, so a lock still in progress already counts.
        // Any other status, including null, gives false.
        return lockStatus == LockStatus.Locked || lockStatus == LockStatus.Locking;
    }
}
