/*
 * Turns an ad or jump description into navigation: the kind string chooses between opening a web
 * page and opening an in-app screen named by a target string. The entry overloads fill in defaults
 * and converge on the five-argument openIntent. That method checks the kind and the sign-in state,
 * then either builds a web view intent or delegates to openInternalIntent. The per-target helpers
 * build an Intent or show a toast. Every launch passes through startActivity, which attaches the
 * back-press and notification extras and adds the new-task flag for non-Activity contexts.
 */
package com.renladex.bike.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.model.common.InternalTargetParameters;
import com.renladex.bike.model.common.JumpKindData;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.BatteryChargingForMobileActivity;
import com.renladex.bike.ui.BuySeasonTicksActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.SeasonTicketActivity;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.ToastUtil;

public class OpenAdsIntent {
    private static final String TAG = "OpenAdsIntent";

    /**
     * These kind values are compared against the ad's kind string. Only Link, Internal and Message
     * have a branch in openIntent, so Text and Image are logged as unsupported.
     */
    public static final String KIND_MESSAGE = "Message"; // 消息
    public static final String KIND_TEXT = "Text"; // 文本
    public static final String KIND_IMAGE = "Image"; // 图片
    public static final String KIND_LINK = "Link"; //网页活动、专题
    public static final String KIND_INTERNAL = "Internal"; //打开app内页面

    /**
     * Zero means no notification, because startActivity attaches the notification id extra only
     * for positive values.
     */
    public static final int NOTIFICATION_NO_ID = 0;

    public static void openIntent(final Context context, Ads ads) {
        openIntent(context, ads, false, NOTIFICATION_NO_ID);
    }

    public static void openIntent(final Context context, Ads ads, boolean startMainOnBackPressed) {
        openIntent(context, ads, startMainOnBackPressed, NOTIFICATION_NO_ID);
    }

    public static void openIntent(final Context context, Ads ads, boolean startMainOnBackPressed, int notificationId) {
        // A null ad is ignored without logging.
        if (ads != null) {
            openIntent(context, ads.kind, ads.data, startMainOnBackPressed, notificationId);
        }
    }

    public static void openIntent(final Context context, String kind, @NonNull JumpKindData data) {
        openIntent(context, kind, data, false, NOTIFICATION_NO_ID);
    }

    public static void openIntent(final Context context, String kind, @NonNull JumpKindData data, boolean startMainOnBackPressed, int notificationId) {
        if (TextUtils.isEmpty(kind)) {
            Log.w(TAG, "no kind defined.");
            return;
        }

        // For ads flagged authorizedOnly, a signed-out user is sent to sign-in and nothing is
        // opened.
        if (data.authorizedOnly && !LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }

        switch (kind) {
            // Link opens the processed URL in the web view with the ad's header and title. This is
            // the only branch that passes notificationId on to startActivity.
            case KIND_LINK:
                String url = data.getProcessedUrl();
                Intent intent = WebViewActivity.launchFromIntent(context, WebViewIntentExtras.newInstance(url, data.header, false, data.title));
                startActivity(context, intent, startMainOnBackPressed, notificationId);
                break;
            case KIND_INTERNAL:
            // Message is routed the same way as Internal, by data.target. The notification id is
            // not passed along on this path.
            case KIND_MESSAGE:
                openInternalIntent(context, data.target, data.parameters, startMainOnBackPressed);
                break;
            default:
                Log.w(TAG, "unsupported kind \"" + kind + "\".");
                break;
        }
    }
    public static void openInternalIntent(final Context context, String target, @NonNull InternalTargetParameters parameters) {
        openInternalIntent(context, target, parameters, false, NOTIFICATION_NO_ID);
    }

    private static void openInternalIntent(final Context context, String target, @NonNull InternalTargetParameters parameters, boolean startMainOnBackPressed) {
        openInternalIntent(context, target, parameters, startMainOnBackPressed, NOTIFICATION_NO_ID);
    }

    private static void openInternalIntent(final Context context, String target, @NonNull InternalTargetParameters parameters, boolean startMainOnBackPressed, int notificationId) {
        if (TextUtils.isEmpty(target)) {
            Log.w(TAG, "no target defined.");
            return;
        }

        // Targets are matched case-sensitively, and unknown ones are only logged.
        // BikeChargingGuide, Invitation and XiaoLeiFeng show a toast instead of opening a screen;
        // the last two do so only after the sign-in check.
        switch (target) {
            case "PhoneChargingGuide": {
                openPhoneChargingGuide(context, startMainOnBackPressed);
                break;
            }
            case "BikeChargingGuide": {
                ToastUtil.showToast(R.string.debug_toast_still_developing);
                break;
            }
            case "Home":
            case "Me": {
                // Home and Me open MainActivity directly, so startMainOnBackPressed and the
                // notification id have no effect for them.
                MainActivity.launchFrom(context);
                break;
            }
            case "LiandouTopUp": {
                openLiandouRecharge(context, startMainOnBackPressed);
                break;
            }
            case "Invitation": {
                openInvitation(context, startMainOnBackPressed);
                break;
            }
            case "UserFAQ": {
                openUserGuide(context, startMainOnBackPressed);
                break;
            }
            case "XiaoLeiFeng": {
                openXiaoLeiFeng(context, startMainOnBackPressed);
                break;
            }
            case "SeasonTickets": {
                openSeasonTickets(context, startMainOnBackPressed);
                break;
            }
            default: {
                Log.w(TAG, "unsupported target \"" + target + "\".");
                break;
            }
        }
    }

    private static void openPhoneChargingGuide(Context context, boolean startMainOnBackPressed) {
        Intent intent = new Intent(context, BatteryChargingForMobileActivity.class);
        startActivity(context, intent, startMainOnBackPressed);
    }

    private static void openLiandouRecharge(Context context, boolean startMainOnBackPressed) {
        // Recharge needs a signed-in user; otherwise the sign-in flow starts and no screen opens.
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }

        Intent intent = new Intent(context, LiandouRechargeActivity.class);
        startActivity(context, intent, startMainOnBackPressed);
    }

    private static void openInvitation(Context context, boolean startMainOnBackPressed) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }

        ToastUtil.showToast(R.string.debug_toast_still_developing);
    }

    private static void openUserGuide(Context context, boolean startMainOnBackPressed) {
        Intent intent = new Intent(context, UserGuideActivity.class);
        startActivity(context, intent, startMainOnBackPressed);
    }


    private static void openXiaoLeiFeng(Context context, boolean startMainOnBackPressed) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }

        ToastUtil.showToast(R.string.debug_toast_still_developing);
    }

    private static void openSeasonTickets(Context context, boolean startMainOnBackPressed) {
        // No sign-in is required here. A signed-out user, missing user info or a user without a
        // ticket all land on the purchase screen; only a signed-in user who has a ticket sees the
        // ticket screen.
        boolean hasSeasonTicket = LoginLibrary.getInstance().isUserSignedIn() && MainApplication.getApplication().getUserInfo() != null && MainApplication.getApplication().getUserInfo().hasSeasonTicket();
        Intent intent;
        if (hasSeasonTicket) {
            intent = new Intent(context, SeasonTicketActivity.class);
        } else {
            intent = new Intent(context, BuySeasonTicksActivity.class);
        }
        startActivity(context, intent, startMainOnBackPressed);
    }

    private static void startActivity(Context context, Intent intent, boolean startMainOnBackPressed) {
        startActivity(context, intent, startMainOnBackPressed, NOTIFICATION_NO_ID);
    }

    private static void startActivity(Context context, Intent intent, boolean startMainOnBackPressed, int notificationId) {
        // A null context or intent makes the call do nothing.
        if (intent != null && context != null) {
            // The extra is added only when true, so the receiving screen finds it absent rather
            // than false.
            if (startMainOnBackPressed) {
                intent.putExtra("start_main_on_back_pressed", startMainOnBackPressed);
            }

            if (notificationId > 0) {
                intent.putExtra("notification_id", notificationId);
            }

            // Starting an activity from a non-Activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK. An Activity context keeps the current task.
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }
}
