/*
 * Pairs a scanned Bluetooth device with its signal strength and bike record, and parcels all three
 * in a fixed order. Two entries count as equal when their devices are equal. A static helper also
 * turns a bike number into a hex lock code string.
 */
package com.renladex.bike.model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.model.response.Bike;

import java.util.Comparator;

public class LLBluetoothDevice implements Parcelable {
    public BluetoothDevice device;
    public Bike bike;
    public int rssi;

    public LLBluetoothDevice(int rssi, BluetoothDevice device, Bike bike) {
        this.rssi = rssi;
        this.device = device;
        this.bike = bike;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected LLBluetoothDevice(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        bike = in.readParcelable(Bike.class.getClassLoader());
        rssi = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeParcelable(bike, flags);
        dest.writeInt(rssi);
    }

    public static final Creator<LLBluetoothDevice> CREATOR = new Creator<LLBluetoothDevice>() {
        @Override
        public LLBluetoothDevice createFromParcel(Parcel in) {
            return new LLBluetoothDevice(in);
        }

        @Override
        public LLBluetoothDevice[] newArray(int size) {
            return new LLBluetoothDevice[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o instanceof LLBluetoothDevice) {
            LLBluetoothDevice ot = (LLBluetoothDevice) o;
            return this.device.equals(ot.device);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return device != null ? device.hashCode() : 0;
    }

    public static class RssiComparator implements Comparator<LLBluetoothDevice> {

        @Override
        public int compare(LLBluetoothDevice lhs, LLBluetoothDevice rhs) {
            // Sorts by rssi from highest to lowest: lhs -40 and rhs -70 gives -30, so the -40
            // entry comes first.
            return rhs.rssi - lhs.rssi;
        }
    }

    /*
    * 根据编号生成车锁码
    * */
    private static String lockCodeAlphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ#$";

    /**
     * Each character's index in lockCodeAlphabet becomes six bits, the bits are joined and read
     * four at a time as hex digits, and "2" is put in front. For "1a", indices 1 and 10 give
     * 000001 and 001010, grouped as 0000, 0100 and 1010, giving "204a". With an odd length the
     * last two bits are dropped. A character outside the alphabet gives index -1, whose 32-digit
     * binary string makes parseInt throw NumberFormatException.
     */
    public static final String getLockCode(String    bikeNo){
        StringBuilder            codeBtler = new StringBuilder();

        for(int i=0; i<bikeNo.length();++i){
            String value = bikeNo.substring(i,i+1);

            int index = lockCodeAlphabet.indexOf(value);
            String s = Integer.toBinaryString(index);
            // Parsing the binary digits as a decimal number lets %06d pad them on the left with
            // zeros; the largest index, 63, gives 111111.
            s = String.format("%06d", Integer.parseInt(s));
            codeBtler.append(s);
        }

        StringBuilder     lockCodeBtler = new StringBuilder();

        String gtr = codeBtler.toString();
        int len = gtr.length()/4;

        for(int i=0; i<len; ++i){
            String str = gtr.substring(i*4,i*4+4);
            int index = Integer.parseInt( str, 2);
            lockCodeBtler.append( Integer.toHexString(index) );
        }

        return "2" + lockCodeBtler.toString();
    }

}
