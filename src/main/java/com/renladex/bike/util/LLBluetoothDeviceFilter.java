package com.renladex.bike.util;

import android.content.Context;

import com.renladex.bike.model.LLBluetoothDevice;

public class LLBluetoothDeviceFilter {

    private Context context;
    private int maxRssi, minRssi;
    private String pointLockCode;

    public LLBluetoothDeviceFilter(Context context) {
        this.context = context;
    }

    public LLBluetoothDeviceFilter maxRssi(int maxRssi) {
        this.maxRssi = maxRssi;
        return this;
    }

    public LLBluetoothDeviceFilter minRssi(int minRssi) {
        this.minRssi = minRssi;
        return this;
    }

    public LLBluetoothDeviceFilter pointLockCode(String pointLockCode) {
        this.pointLockCode = pointLockCode;
        return this;
    }

    /**
     * Requires a non-null device name of at least three characters. A name equal to pointLockCode
     * passes regardless of rssi.
     */
    public boolean filter(LLBluetoothDevice device) {
        // the first three characters of the device name are the lock name header
        String name = LLBluetoothDevice.getLockCode(device.device.getName().substring(3)).trim();

        if (name.equals(pointLockCode)) {
            return true;
        }

        // if both values are zero, then skip rssi check.
        return ((maxRssi == 0 && minRssi == 0) || (device.rssi < maxRssi && device.rssi > minRssi));
    }
}
