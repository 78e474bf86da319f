package com.renladex.bike.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkUtil {

    /**
     * Whether Wi-Fi is switched on (connected or not), which helps locating the bike.
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }
}
