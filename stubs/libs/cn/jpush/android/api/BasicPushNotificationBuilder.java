package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's {@code BasicPushNotificationBuilder} (JPush push SDK, not served by any
 * registry here): the look of push notifications; here only their status-bar icon.
 */
public class BasicPushNotificationBuilder {
    /** Drawable resource id of the status-bar icon. */
    public int statusBarDrawable;

    public BasicPushNotificationBuilder(Context context) {
    }
}
