/*
 * Turns Wi-Fi state-change broadcasts into sticky WifiStateChangedEvent posts on the default
 * EventBus, so a subscriber that registers later still receives the most recent state. Broadcasts
 * with any other action are only logged.
 */
package com.renladex.bike.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.renladex.bike.event.WifiStateChangedEvent;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

public class WiFiStateReceiver extends BroadcastReceiver {
    public WiFiStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.v("Action: " + intent.getAction());
        if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // Both extras default to 0 when missing, and the event carries the raw WifiManager
            // state constants unchanged.
            int wifiState =  intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            int previousWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, 0);
            DebugLog.v("wifiState = " + wifiState + ", previousWifiState = " + previousWifiState + ".");
            WifiStateChangedEvent event = new WifiStateChangedEvent();
            event.wifiState = wifiState;
            event.previousWifiState = previousWifiState;
            EventBus.getDefault().postSticky(event);
        }
    }
}
