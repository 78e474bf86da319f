/*
 * The process-wide Application singleton, created before any activity, which holds session,
 * location, screen and order-check state for the app. onCreate stores the instance, restores
 * cached user info, then starts push, image loading, analytics, crash reporting and a shared BLE
 * client, and registers activity-lifecycle and screen-state listeners. The lifecycle callbacks
 * count started activities to track foreground state and the top activity. On each return to the
 * foreground they run checkOrderState, or set shouldCheckOrderAtMain when WelcomeActivity is what
 * started. The class also builds request parameter maps and appends query parameters to URLs,
 * re-reading the session id on every call.
 */
package com.renladex.bike;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.api.volleyresponse.RentalBillingRulesResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.jpush.SendNotificationIdService;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.WelcomeActivity;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.LocalFilePlayer;
import com.renladex.bike.util.ProcessUtil;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.renladex.bike.util.SnappyDBUtil;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.util.ChannelUtil;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.polidea.rxandroidble.RxBleClient;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import productflavor.MapSDKInitializer;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MainApplication extends MultiDexApplication {
    public static final boolean DEBUG_WEB_CONTENTS = false;
    public static final boolean ENABLE_LEAK_CANARY = false;
    public static final boolean ENABLE_STRICT_MODE = false;
    public static final boolean IS_VERSION_JAN_10 = true;
    public static final String WXAPP_ID = "YOUR_WXAPP_ID";

    @Deprecated
    public static final String BILLINGCODE_DAILY = "Day1";
    public static final String BILLINGCODE_SINGLE = "Time30";
    public static final String BILLINGCODE_SINGLEB = "Time30B";
    /**
     * Set in onCreate, so getApplication() returns null before the Application has been created.
     */
    private static MainApplication instance;
    /**
     * Built lazily by initUrlQueryParameters on the first non-empty appendExtraParams call; its
     * SessionId entry is overwritten on every call.
     */
    private Map<String, String> urlQueryParameter;

    /**
     * Static client created once in onCreate and shared by all callers.
     */
    public static RxBleClient bleClient;
    private String mMemberId;
    private UserInfo userInfo;
    private DisplayMetrics displayMetrics;
    private LocationInfo appLocation;

    private LocationInfo lastCityInfo;

    /**
     * Cached by getAppChannel after the first lookup; static, so it is shared across all callers.
     */
    private static String channelName = null;

    private RentalBillingRulesResponse rentalBillingRules;

    /**
     * Set when the app returns to the foreground and WelcomeActivity is the first activity
     * started; checkOrderState resets it, and other code can read it through
     * isShouldCheckOrderAtMain.
     */
    private boolean shouldCheckOrderAtMain = false;

    private boolean isAppForeground = false;

    /**
     * Starts true, so the first foreground check reads the stored order id; it becomes false once
     * the forget-lock dialog has been shown.
     */
    private boolean hasSpeedZeroOrder = true;

    /**
     * The last activity that received onActivityStarted; it is not cleared when activities stop.
     */
    private Activity mTopActivity;

    public static MainApplication getApplication() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the secondary dex files are loaded before onCreate touches
        // any class that may live in them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls, so code they reach through getApplication() or
        // getAppChannel() gets this instance instead of null.
        instance = this;
        LoginLibrary.getInstance().init(this, AppConstants.MEMBER_CREDENTIAL_KIND);
        // May set null when nothing is cached; getUserInfo is therefore nullable.
        setUserInfo(SnappyDBUtil.getUserInfoFromCache());
        MapSDKInitializer.init(this);
        initJPush();
        initFresco();
        initDebugWebContents();
        initStrictMode();
        initUmeng();
        initBugly();
        bleClient = RxBleClient.create(this);
        // The callbacks object is an instance field initializer, so it already exists when
        // onCreate registers it.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        // 注册一个监听屏幕关闭的广播
        IntentFilter screenStatusIF = new IntentFilter();
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
        screenStatusIF.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(new ScreenBroadcastReceiver(), screenStatusIF);
        BikeIconManager.getIns().initLocalIcons();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // Keeps only the most recent push notification in the status bar.
        JPushInterface.setLatestNotificationNumber(this, 1);
        // Below API 24 the push library's default notification builder and icon stay in effect.
        if (Build.VERSION.SDK_INT >= 24) {
            //适配Android 7.0
            BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
            builder.statusBarDrawable = R.drawable.jpush_notification_icon7;
            JPushInterface.setDefaultPushNotificationBuilder(builder);
        }

    }

    private void initFresco() {
        // Fresco's main disk cache goes in a "photos" folder under the directory that
        // DiskCacheUtil chooses.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig
                .newBuilder(this)
                .setBaseDirectoryPath(DiskCacheUtil.getFrescoImageCacheParrent(this))
                .setBaseDirectoryName("photos")
                .build();

        // Image downloads share this client, with 10-second connect, read and write timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
        ImagePipelineConfig imagePipelineConfig = OkHttpImagePipelineConfigFactory
                .newBuilder(this, okHttpClient)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                // Pooled image bytes on the Java heap: the native pool needs a library that a host
                // without Fresco's native code (Robolectric) cannot link.
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build();
        Fresco.initialize(this, imagePipelineConfig);
    }

    private void initDebugWebContents() {
    }

    private void initStrictMode() {
    }

    private void initUmeng() {
        // Analytics are tagged with the same distribution channel that getAppChannel reports.
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(this), MobclickAgent.EScenarioType.E_UM_NORMAL, true);
        MobclickAgent.startWithConfigure(config);
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setDebugMode(false);
    }

    private void initBugly() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = ProcessUtil.getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Only the main process uploads crash reports: for package "p", a process named "p:remote"
        // does not upload, and a null process name counts as the main process.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        // 初始化Bugly
        CrashReport.setIsDevelopmentDevice(context, false);
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    @Nullable
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(@Nullable UserInfo pUserInfo) {
        userInfo = pUserInfo;
    }

    @Nullable
    public LocationInfo getAppLocation() {
        return appLocation;
    }

    public void setAppLocation(@Nullable LocationInfo location) {
        this.appLocation = location;
    }

    @Nullable
    public LocationInfo getLastCityInfo() {
        // Built once from SharedPreferences on first read; later reads return the same object
        // until setLastCityInfo replaces it.
        if (lastCityInfo == null) {
            String lastCityName = SharedPreferencesUtil.getLastCityName(this);
            double lastCityLon = SharedPreferencesUtil.getLastCityLongitude(this);
            double lastCityLat = SharedPreferencesUtil.getLastCityLatitude(this);
            // The constructor takes latitude first, then longitude, then the name.
            lastCityInfo = new LocationInfo(lastCityLat, lastCityLon, lastCityName);
        }
        return lastCityInfo;
    }

    public void setLastCityInfo(LocationInfo locationInfo) {
        this.lastCityInfo = locationInfo;
    }

    /**
     * Returns a new map on each call, so callers may modify it.
     */
    public Map<String, Object> getAdsParamsMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("application", LoginLibrary.getInstance().sApplication);
        map.put("channel", getAppChannel());
        map.put("platform", "android");
        return map;
    }

    public Map<String, Object> getActivitiesParamsMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ApiVersion", "2.0");
        map.put("application", LoginLibrary.getInstance().sApplication);
        map.put("channel", getAppChannel());
        map.put("version", "2.7.0");
        // The session id is read at call time, so a map built before sign-in will not hold it.
        map.put("SessionId", LoginLibrary.getInstance().getSessionId());
        return map;
    }

    public static String getAppChannel() {
        // Needs the Application to have been created, because the lookup goes through
        // getApplication().
        if (channelName == null) {
            channelName = ChannelUtil.getChannel(getApplication());
        }
        return channelName;
    }

    private void initUrlQueryParameters() {
        urlQueryParameter = new HashMap<>();
        urlQueryParameter.put("App", LoginLibrary.getInstance().sApplication);
        urlQueryParameter.put("from", LoginLibrary.getInstance().sApplication);
        urlQueryParameter.put("AppVersion", "2.7.0");
        urlQueryParameter.put("OS", "Android");
        urlQueryParameter.put("OSVersion", Build.VERSION.RELEASE);
        urlQueryParameter.put("Channel", getAppChannel());
    }

    public String appendExtraParams(String url) {
        String parsedUri;
        if (TextUtils.isEmpty(url)) {
            parsedUri = "";
        } else {
            if (urlQueryParameter == null) {
                initUrlQueryParameters();
            }
            // Refreshed on each call because the session id changes on sign-in and sign-out.
            urlQueryParameter.put("SessionId", LoginLibrary.getInstance().getSessionId());
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (String key : urlQueryParameter.keySet()) {
                String value = urlQueryParameter.get(key);
                if (!TextUtils.isEmpty(value)) {
                    builder.appendQueryParameter(key, value);
                }
            }
            parsedUri = builder.toString();
        }
        return parsedUri;
    }

    public final String getMemberId() {
        return mMemberId;
    }

    private void setMemberId(String memberId) {
        mMemberId = memberId;
        // Every change, including null on sign-out, re-binds the push alias.
        SendNotificationIdService.bindAlias();
    }

    public void clearSession() {
        // Does nothing when no user is cached, so repeated calls are harmless.
        if (userInfo != null) {
            userInfo = null;
            SnappyDBUtil.clearCachedUserInfo();
            setMemberId(null);
        }
    }

    /**
     * The member id becomes a string only when it is positive: 12345 gives "12345", while 0, a
     * negative value or an exception while reading it leaves null and unbinds the alias.
     */
    public final void setJPushMember(SignedInEvent event) {
        String memberId = null;
        try {
            long memberIdi64 = event.signInResponseData.getMemberId();
            if (memberIdi64 > 0) {
                memberId = String.valueOf(memberIdi64);
            }
        } catch (Exception e) {
            DebugLog.e(e.getMessage());
        }
        setMemberId(memberId);
    }

    private DisplayMetrics getDisplayMetrics() {
        // Fetched once on first use and reused by the width and height getters.
        if (displayMetrics == null) {
            displayMetrics = getResources().getDisplayMetrics();
            DebugLog.d(displayMetrics.toString());
        }
        return displayMetrics;
    }

    public int getScreenWithPixels() {
        return getDisplayMetrics().widthPixels;
    }

    public int getScreenHeightPixels() {
        return getDisplayMetrics().heightPixels;
    }

    public boolean isShouldCheckOrderAtMain() {
        return shouldCheckOrderAtMain;
    }

    public void setHasSpeedZeroOrder(boolean has) {
        hasSpeedZeroOrder = has;

    }

    /**
     * Continues only when a speed-zero order may exist, the app is in the foreground and the user
     * is signed in. It then fetches that order and, if it is still Confirmed, prompts the user on
     * the top activity to lock the bike.
     */
    public void checkOrderState() {
        if (shouldCheckOrderAtMain) {
            // Cleared first because this call is the deferred check that the flag asked for.
            shouldCheckOrderAtMain = false;
        }
        if (!hasSpeedZeroOrder || !isAppForeground) {
            return;
        }
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            return;
        }
        String orderId = SharedPreferencesUtil.getRideSpeedZeroOrder(this);
        // An empty stored id means no ride was recorded as stopped at speed zero.
        if (TextUtils.isEmpty(orderId)) {
            DebugLog.i("there's no riding-speed-zero order");
            return;
        } else {
            DebugLog.i("there's a riding-speed-zero order[" + orderId + "]");
        }
        Order order = new Order();
        order.orderId = orderId;
        // The request is tagged with the top activity's toString, and its result is delivered on
        // the main thread for the dialog.
        ApiClient.requestGetOrder(mTopActivity.toString(), order)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetOrderResponse>() {
                    @Override
                    public void call(GetOrderResponse getOrderResponse) {
                        if (getOrderResponse.data.items != null && !getOrderResponse.data.items
                                .isEmpty()) {
                            // Only the first returned item is checked; a Confirmed order means the
                            // ride is still open.
                            if (getOrderResponse.data.items.get(0).status == OrderStatus.Confirmed) {
                                DialogUtil.showDialogOk(mTopActivity, mTopActivity.getString(R.string
                                                .tip_forget_lock_title),
                                        mTopActivity.getString(R.string.tip_forget_lock_content),
                                        mTopActivity.getString(R.string.i_konw), true, null);
                                // 检测到骑行中 且速度为0，弹框提示用户关锁。
                                // 把 速度为0的order 置空
                                SharedPreferencesUtil.saveRideSpeedZeroOrder(getApplication(), "");
                                // Clearing both the stored id and the flag stops the dialog from
                                // appearing again on the next foreground return.
                                setHasSpeedZeroOrder(false);

                            }
                        }
                    }
                }, new ErrorCodeAction(this));
    }

    public void bringAppToForeground() {
        DebugLog.i("bringAppToForeground");
        // There are three cases: already in the foreground, do nothing; a top activity is known,
        // start its class again; no top activity, start WelcomeActivity in a new task.
        if (isAppForeground) {
            DebugLog.i("process is in the foreground");
            return;
        }
        if (mTopActivity != null) {
            DebugLog.i("Bring activity [" + mTopActivity.getClass().getName() + "]to top.");
            Intent intent = new Intent(this, mTopActivity.getClass());
            Class cls = MainActivity.class;
            DebugLog.i(mTopActivity.getClass().getName());
            DebugLog.i(cls.getName());
            mTopActivity.startActivity(intent);
            return;
        }
        DebugLog.i("restart activity");
        Intent resultIntent = new Intent(this, WelcomeActivity.class);
        // NEW_TASK is required because the start comes from the Application context, not from an
        // activity.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(resultIntent);
    }

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application
            .ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        // Counts activities started but not yet stopped. A 0→1 change means the app came to the
        // foreground and 1→0 means it went to the background; for example, A starts (1), B starts
        // (2), A stops (1), so the app stays in the foreground.
        private int mStartCount = 0;

        @Override
        public void onActivityStarted(Activity activity) {
            mStartCount++;
            DebugLog.i("onActivityStarted: " + mStartCount);
            mTopActivity = activity;
            if (mStartCount == 1) {
                //从后台返回前台
                DebugLog.i("background ------>>>>>> foreground");
                isAppForeground = true;
                // When WelcomeActivity is first, the check is deferred through
                // shouldCheckOrderAtMain instead of running now.
                if (!(activity instanceof WelcomeActivity)) {
                    checkOrderState();
                } else {
                    shouldCheckOrderAtMain = true;
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartCount--;
            DebugLog.i("onActivityStopped: " + mStartCount);
            if (mStartCount == 0) {
                //从前台进入后台
                DebugLog.i("foreground ------>>>>>> background");
                isAppForeground = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public Activity getTopActivity() {
        return mTopActivity;
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // Only screen-off has an effect, where it stops local audio playback; screen-on and
            // unlock do nothing.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 开屏
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 锁屏
                // 停止播放
                LocalFilePlayer.getIns().stop();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // 解锁
            }
        }
    }
}
