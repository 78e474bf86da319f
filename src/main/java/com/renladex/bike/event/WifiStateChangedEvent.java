package com.renladex.bike.event;

/**
 * Wi-Fi state as WifiManager reports it (WifiManager.WIFI_STATE_*).
 */
public class WifiStateChangedEvent {

    public int wifiState;
    public int previousWifiState;
}
