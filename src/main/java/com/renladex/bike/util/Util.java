package com.renladex.bike.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renladex.bike.settings.AppSettings;
import com.bratarel.loginlib.util.DebugLog;

public class Util {

    /**
     * Opens the dialer with the customer service number from the app settings.
     */
    public static void callServiceTel(Context context) {
        callServiceTel(context, AppSettings.getInstance().getAppSettings().tel);
    }

    /**
     * Opens the dialer with the number; the user places the call. An empty number does nothing.
     */
    public static void callServiceTel(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            DebugLog.w("no service phone number");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.w("no dialer: " + e);
        }
    }
}
