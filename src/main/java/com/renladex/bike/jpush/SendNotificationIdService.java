/*
 * IntentService that receives the registration id from JPushReceiver through startNotificationId,
 * caches it statically and binds the logged-in member id as the push alias. bindAlias runs on the
 * main looper after a 5000 ms delay. When both ids exist, it resumes push and sets the alias,
 * retrying up to three times on the timeout code using a shared static counter. Without a member
 * id it broadcasts the clean-notifications action and stops push.
 */
package com.renladex.bike.jpush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.renladex.bike.MainApplication;

import java.util.Set;

public class SendNotificationIdService extends IntentService {
    /**
     * Null until the getter or handleSendNotification fills it; shared by every caller in the
     * process.
     */
    private static String sLatestNotificationID;
    private static final String EXTRA_NOTIFICATION_ID = "com.renladex.bike.Notification_ID";
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final int JPUSH_ERROR_TIMEOUT = 6002;
    private static final int MAX_RETRY_TIMES = 3;
    public static int sTryTime = 0;

    /**
     * Asks the SDK for the registration id on first use; while the SDK returns null the field
     * stays null and the next call asks again.
     */
    public static String getsLatestNotificationID()
    {
        if(sLatestNotificationID == null)
            sLatestNotificationID = JPushInterface.getRegistrationID(MainApplication.getApplication());

        return sLatestNotificationID;
    }

    public static void bindAlias()
    {
        // Each call schedules its own run on the main thread 5000 ms later, so retries are spaced
        // by that delay.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                String notificationId = getsLatestNotificationID();
                if(notificationId != null && MainApplication.getApplication().getMemberId()!= null) {
                    // Push is resumed before setting the alias because failed attempts and missing
                    // ids leave it stopped.
                    resumeJPush();
                    JPushInterface.setAlias(MainApplication.getApplication(), MainApplication.getApplication().getMemberId(), new TagAliasCallback(){
                        @Override
                        public void gotResult(int responseCode, String alias, Set<String> tags) {
                            // Success resets the retry counter. Any failure stops push, but only
                            // code 6002 is retried, e.g. sTryTime goes 0→1→2→3, and a fourth 6002
                            // failure leaves push stopped.
                            if (responseCode == 0) {
                                sTryTime = 0;
                            } else {
                                stopJPush();
                                if (JPUSH_ERROR_TIMEOUT == responseCode && sTryTime < MAX_RETRY_TIMES) {
                                    ++sTryTime;
                                    bindAlias();
                                }
                            }
                        }
                    });
                } else {
                    // With no member id, the clean action is broadcast so the receiver cancels the
                    // order notification before push stops; with a member but no registration id,
                    // push only stops.
                    if(MainApplication.getApplication().getMemberId() == null) {
                        Intent notfi = new Intent(JPushReceiver.ACTION_CLEAN_NOTIFICATIONS);
                        MainApplication.getApplication().sendBroadcast(notfi);
                        stopJPush();
                    } else {
                        stopJPush();
                    }
                }
            }
        }, 5000);
    }

    private static void stopJPush() {
        JPushInterface.stopPush(MainApplication.getApplication());
    }

    private static void resumeJPush()
    {
        JPushInterface.resumePush(MainApplication.getApplication());
    }

    /**
     * Packs the id into an extra; the work happens on the service's worker thread in
     * onHandleIntent.
     */
    public static void startNotificationId(Context context, String notificaiton_id) {
        Intent intent = new Intent(context, SendNotificationIdService.class);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificaiton_id);
        context.startService(intent);
    }

    public SendNotificationIdService() {
        // The name is used for the IntentService worker thread.
        super("SendNotificationIdService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String notificaiton_id =  intent.getStringExtra(EXTRA_NOTIFICATION_ID);
            handleSendNotification(notificaiton_id);
        }
    }

    private void handleSendNotification(String notificaiton_id) {
               // Rebinds only when an id is already cached and the new one differs, e.g. cached
               // "a" and new "b" stores "b" and schedules bindAlias; an equal id changes nothing.
               if(sLatestNotificationID != null && !sLatestNotificationID.equals(notificaiton_id)) {
                   sLatestNotificationID = notificaiton_id;
                   bindAlias();
               }
    }
}
