package cn.jpush.android.api;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for JPush's {@code JPushInterface} (JPush push SDK: a push service with its maker's
 * servers, not served by any registry here). Nothing is pushed: {@link #init} gives this install a
 * registration id, {@link #setAlias} binds the alias to this install and answers its callback with
 * success (0) on the main thread. A notification push that reaches this install
 * ({@link #deliverNotification}, what the push servers send; only tests send one) is shown as the
 * SDK shows it, with the app's notification builder and up to the latest number it set, unless
 * push is stopped, and broadcast to the app's receiver; opening it broadcasts that too. The action
 * and extra names are those the SDK broadcasts to the app's receiver.
 */
public final class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static String sRegistrationId = "";
    /** The alias bound to this install, which pushes for that alias reach. */
    private static String sAlias;
    private static Context sContext;
    private static BasicPushNotificationBuilder sBuilder;
    private static int sLatestNumber = 5;
    private static boolean sStopped;
    /** The ids of the notifications shown, oldest first. */
    private static final List<Integer> sShown = new ArrayList<>();

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        if (sRegistrationId.isEmpty()) {
            sRegistrationId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static synchronized void setLatestNotificationNumber(Context context, int maxNum) {
        sLatestNumber = maxNum;
    }

    public static synchronized void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        sBuilder = builder;
    }

    /** The id given by {@link #init}; empty before it. */
    public static synchronized String getRegistrationID(Context context) {
        return sRegistrationId;
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        sAlias = alias;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    callback.gotResult(0, alias, Collections.<String>emptySet());
                }
            });
        }
    }

    public static synchronized void stopPush(Context context) {
        sStopped = true;
    }

    public static synchronized void resumePush(Context context) {
        sStopped = false;
    }

    /** A notification push reaching this install: shown and broadcast to the app's receiver. */
    public static synchronized void deliverNotification(String title, String content, String extraJson) {
        if (sContext == null || sStopped) {
            return;
        }
        final int id = sShown.isEmpty() ? 1 : sShown.get(sShown.size() - 1) + 1;
        final NotificationManager manager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent opened = toReceiver(ACTION_NOTIFICATION_OPENED, id, extraJson);
        manager.notify(id, new NotificationCompat.Builder(sContext)
                .setSmallIcon(sBuilder != null ? sBuilder.statusBarDrawable : sContext.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(sContext, id, opened, PendingIntent.FLAG_IMMUTABLE))
                .build());
        sShown.add(id);
        while (sShown.size() > sLatestNumber) {
            manager.cancel(sShown.remove(0));
        }
        sContext.sendBroadcast(toReceiver(ACTION_NOTIFICATION_RECEIVED, id, extraJson));
    }

    private static Intent toReceiver(String action, int id, String extraJson) {
        return new Intent(action).addCategory(sContext.getPackageName()).setPackage(sContext.getPackageName())
                .putExtra(EXTRA_NOTIFICATION_ID, id).putExtra(EXTRA_EXTRA, extraJson);
    }
}
