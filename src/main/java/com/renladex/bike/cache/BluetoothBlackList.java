/*
 * Keeps Bluetooth MAC addresses blacklisted by storing a marker value under each address in
 * ACache.
 */
package com.renladex.bike.cache;

import android.content.Context;
import android.text.TextUtils;

public class BluetoothBlackList {

    private ACache aCache;

    public static BluetoothBlackList get(Context ctx) {
        ACache aCache = ACache.get(ctx);
        BluetoothBlackList bluetoothBlackList  = new BluetoothBlackList(aCache);
        return bluetoothBlackList;
    }

    private BluetoothBlackList(ACache aCache){
        this.aCache = aCache;
    }


    public void put(String mac) {
        aCache.put(mac,"1",0);
    }

    public boolean isExit(String mac){
        // A null or an empty stored value counts as absent, since TextUtils.isEmpty covers both.
        return !(TextUtils.isEmpty(aCache.getAsString(mac)));
    }

}
