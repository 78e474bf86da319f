/*
 * Dispatches push-SDK broadcasts by their action. A registration id goes to
 * SendNotificationIdService. Custom messages and received notifications both have their extra JSON
 * parsed into an OrderPush. Tapping an opened notification may bring the app to the foreground,
 * and the app-defined clean action cancels the order notification. Order pushes are posted on the
 * EventBus and start or stop track upload depending on whether the bike is locked.
 * Riding-speed-zero events are saved, flagged on the application, and followed by an order-state
 * check.
 */
package com.renladex.bike.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;


public class JPushReceiver extends BroadcastReceiver {
    private NotificationManager mNotificationManager;

    /**
     * Broadcast by SendNotificationIdService when no member id is set; onReceive answers it by
     * cancelling the order notification.
     */
    public static final String ACTION_CLEAN_NOTIFICATIONS = "com.renladex.bike.CLEAN_NOTIFICATIONS";

    /**
     * A single fixed id, so each showNotification call replaces the previous order notification
     * and clearNotification removes it.
     */
    private static final int NOTIFICATION_ID_ORDER = 1;

    private final Gson gson = new Gson();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Every intent is logged with its extras before dispatch; printBundle yields an empty
        // string for a null bundle.
        DebugLog.d("[JPush] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            DebugLog.d("[JPush] 接收Registration Id : " + regId);
            // The service compares the new id with its cached one and decides whether to rebind
            // the alias.
            SendNotificationIdService.startNotificationId(context, regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            DebugLog.d("[JPush] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            DebugLog.d("[JPush] 接收到推送下来的自定义消息的ID: " + bundle.getString(JPushInterface.EXTRA_MSG_ID));
            String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
            DebugLog.d("[JPush] 自定义JSON: " + extraJson);
            // Custom messages take the same path as notifications below, so order state is updated
            // whichever channel delivers the push.
            processOrderPush(extraJson);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            DebugLog.d("[JPush] 接收到推送下来的通知");
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
            DebugLog.d("[JPush] 接收到推送下来的通知的ID: " + notificationId);
            DebugLog.d("[JPush] 自定义JSON: " + extraJson);
            processOrderPush(extraJson);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            DebugLog.d("[JPush] 用户点击打开了通知");
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
            DebugLog.d("[JPush] 用户点击通知的ID: " + notificationId);
            DebugLog.d("[JPush] 用户点击的JSON: " + extraJson);
            // Only a speed-zero event brings the app forward; taps on any other push are only
            // logged.
            boolean shouldOpenApp = isSpeedZeroOrder(extraJson);
            DebugLog.i("shouldOpenApp: " + shouldOpenApp);

            if (shouldOpenApp)
                MainApplication.getApplication().bringAppToForeground();

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            DebugLog.d("[JPush] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Read from the intent rather than the bundle, defaulting to false when the extra is
            // absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            DebugLog.d("[JPush] " + intent.getAction() + " connected state change to " + connected);
        } else if (ACTION_CLEAN_NOTIFICATIONS.equals(intent.getAction())) {
            DebugLog.d("[JPush] 用户退出登录,关闭所有通知");
            clearNotification();

        } else {
            DebugLog.d("[JPush]  Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Gson returns null for a null JSON string, and a missing data object leaves data null. Either
     * way, like malformed JSON, an exception is thrown inside the try, the catch ignores it and
     * nothing is posted or stored. "Order" must match case exactly, while "Event" and its event
     * code are compared ignoring case.
     */
    private void processOrderPush(String extraJson) {
        try {
            OrderPush orderPush = gson.fromJson(extraJson, OrderPush.class);
            if ("Order".equals(orderPush.kind)) {
                EventBus.getDefault().post(new OrderPushEvent(orderPush.data));
                // A locked bike ends track upload; otherwise upload starts for the bike id parsed
                // as a long, with 0L passed as the fallback.
                if (orderPush.data.bikeLocked)
                    AMapLocationService.stopUploadTrack(MainApplication.getApplication());
                else
                    AMapLocationService.startUploadTrack(MainApplication.getApplication(), NumericUtil.parseLongFromString(orderPush.data.bikeId, 0L));

            } else if ("Event".equalsIgnoreCase(orderPush.kind) && "RidingSpeedZero".equalsIgnoreCase(orderPush.data.eventCode)) {
                // Prefers data.id and falls back to orderId when id is null or empty, e.g. id ""
                // and orderId "A1" stores "A1".
                String id = TextUtils.isEmpty(orderPush.data.id) ? orderPush.data.orderId : orderPush.data.id;
                SharedPreferencesUtil.saveRideSpeedZeroOrder(MainApplication.getApplication(), id);
                MainApplication.getApplication().setHasSpeedZeroOrder(true);
                // Runs after the id is saved and the flag set, so the check sees both.
                MainApplication.getApplication().checkOrderState();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Applies the same kind and event-code test as the event branch of processOrderPush; any parse
     * failure counts as not a speed-zero order.
     */
    private boolean isSpeedZeroOrder(String extraJson) {
        try {
            OrderPush orderPush = gson.fromJson(extraJson, OrderPush.class);
            if ("Event".equalsIgnoreCase(orderPush.kind)
                    && "RidingSpeedZero".equalsIgnoreCase(orderPush.data.eventCode)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private void showNotification(Context context, String title, String content) {
        // The manager is fetched once and cached in the field, which clearNotification relies on.
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.llloginsdk_ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content);
        mNotificationManager.notify(NOTIFICATION_ID_ORDER, mNotifyBuilder.build());
    }

    private void clearNotification() {
        // Does nothing until showNotification has fetched the manager on this same receiver
        // instance.
        if (mNotificationManager != null)
            mNotificationManager.cancel(NOTIFICATION_ID_ORDER);
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }

    /**
     * The notification id is read as an int and the connection flag as a boolean, because
     * Bundle.getString returns null for values of other types. For example, a notification id of 5
     * prints as "\nkey:<key>, value:5".
     */
    private static String printBundle(Bundle bundle) {
        if (bundle == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
