/*
 * Robolectric tests that drive the app's background entry points and check what comes out: bus
 * events, started services, views, notifications, toasts and pay results. Each test gets a fresh
 * application from Device.setUp and registers one Events recorder on both EventBus and
 * SDKEventBus, and tearDown undoes both. When the app starts a service, runService pulls the
 * matching intent from the application's started-service queue and creates and starts that service
 * in the test thread. Static fields that outlive a test in the shared JVM are reset by reflection
 * through setStatic before they are relied on.
 */
package com.renladex.bike;

import static com.renladex.bike.Device.drainStarted;
import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.bratarel.loginlib.event.SDKEventBus;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.event.WechatEvent;
import com.renladex.bike.event.WifiStateChangedEvent;
import com.renladex.bike.jpush.SendNotificationIdService;
import com.renladex.bike.map.AMapLocationChangedEvent;
import com.renladex.bike.map.AMapLocationManager;
import com.renladex.bike.model.PayResultEntity;
import com.renladex.bike.pay.Alipay;
import com.renladex.bike.pay.WXPay;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.service.CleanCacheService;
import com.renladex.bike.service.JsPayService;
import com.renladex.bike.service.LocationService;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.temp.BasicMapActivity;
import com.renladex.bike.ui.temp.HelloWorldActivity;
import com.renladex.bike.ui.temp.TempFontActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.wxapi.WXEntryActivity;
import com.renladex.bike.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;
import standin.StandInServer;

/**
 * The app's background parts as the device delivers to them: push broadcasts, location fixes,
 * network and Wi-Fi broadcasts, WeChat's callbacks, the started services (which Robolectric does
 * not run, so the test runs them), and the developer screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Replaced in every setUp by the application Device.setUp returns, so no test sees an earlier
     * test's application.
     */
    private MainApplication app;
    /**
     * Set only by tests that open the home screen; tearDown closes it only when non-null.
     */
    private ActivityController<MainActivity> home;
    /**
     * One recorder per test instance; it is registered in setUp and unregistered in tearDown, so
     * events from other tests never land in its list.
     */
    private final Events events = new Events();

    /** What the app posts on its two buses while a test runs. */
    public static final class Events {
        /**
         * Events in the order the buses delivered them; events from both buses share this one
         * list.
         */
        final List<Object> posted = new ArrayList<>();

        /**
         * The greenrobot EventBus picks subscriber methods named onEvent by their parameter type,
         * so each of these four records only its own event type.
         */
        public void onEvent(OrderPushEvent event) {
            posted.add(event);
        }

        public void onEvent(AMapLocationChangedEvent event) {
            posted.add(event);
        }

        public void onEvent(LocationService.LocationUpdateEvent event) {
            posted.add(event);
        }

        public void onEvent(WechatEvent event) {
            posted.add(event);
        }

        <T> T last(Class<T> type) {
            // Scans from the end so the most recent match wins: with [A1, B, A2] posted,
            // last(A.class) returns A2.
            for (int i = posted.size() - 1; i >= 0; i--) {
                if (type.isInstance(posted.get(i))) {
                    return type.cast(posted.get(i));
                }
            }
            // Fails the test instead of returning null, so callers can dereference the result
            // directly.
            throw new AssertionError("no " + type.getSimpleName() + " posted");
        }
    }

    @Before
    public void setUp() throws Exception {
        // Must run before registering, since it replaces the application and the singletons this
        // test will use.
        app = Device.setUp();
        EventBus.getDefault().register(events);
        SDKEventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // The default buses are statics kept across tests; without unregistering, this recorder
        // would keep collecting events from later tests.
        EventBus.getDefault().unregister(events);
        SDKEventBus.getDefault().unregister(events);
        if (home != null) {
            // Lifecycle calls in the order Android makes them; a test that paused home must resume
            // it before it ends.
            home.pause().stop().destroy();
        }
    }

    @Test
    public void pushBindsTheMembersAliasAndHandsOnOrderAndSpeedZeroPushes() throws Exception {
        home = Device.signedInHome();
        // Runs main-looper tasks due within the next five seconds of looper time, so the alias
        // binding after sign-in has run before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(app.getMemberId());
        // boundAlias reads the alias JPushInterface holds, so this checks that the member id was
        // bound as the alias.
        assertEquals(app.getMemberId(), boundAlias());

        // A new registration id: the service keeps it and binds the member's alias again.
        setStatic(JPushInterface.class, "sAlias", null);
        // A unique id, so the wait below can only succeed once this broadcast's id has been
        // stored.
        String registrationId = "reg" + System.nanoTime();
        // The broadcast must lead to SendNotificationIdService being started, or runService fails
        // with "not started".
        app.sendBroadcast(push(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, registrationId));
        runService(SendNotificationIdService.class);
        // Polls because the service may store the id off the main thread.
        waitFor(() -> registrationId.equals(SendNotificationIdService.getsLatestNotificationID()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The alias was cleared at the start of this step, so an equal value here means it was
        // bound again.
        assertEquals(app.getMemberId(), boundAlias());

        // An order push posts its event and starts the ride's track upload for its bike.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the services started before
        }
        // The bikeId string "123" must arrive as the long 123 in the upload intent, and id "77" as
        // the event's order id.
        app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"kind\":\"Order\",\"data\":{\"id\":\"77\",\"bikeId\":\"123\",\"status\":\"Confirmed\",\"bikeLocked\":false}}"));
        idle();
        assertEquals("77", events.last(OrderPushEvent.class).getOrderPushData().id);
        // Services of other types started by the push are skipped and dropped.
        Intent upload = nextService(AMapLocationService.class);
        assertEquals("action_start_upload_track", upload.getAction());
        // The default 0 makes a missing extra fail the check rather than pass.
        assertEquals(123L, upload.getLongExtra("bike_id", 0));

        // A speed-zero notification is shown; opening it while the app is in the background brings
        // its screen back.
        home.pause().stop();
        // Clears earlier activity starts so the check after the tap sees only the one the
        // notification started.
        drainStarted(home.get());
        JPushInterface.deliverNotification("骑行提醒", "您的车辆已停止移动",
                "{\"kind\":\"Event\",\"data\":{\"orderId\":\"77\",\"eventCode\":\"RidingSpeedZero\"}}");
        idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification: a second speed-zero notification would also fail here.
        assertEquals(1, shown.size());
        assertEquals("骑行提醒", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Sends the notification's PendingIntent, as a tap on it would.
        shown.get(0).contentIntent.send();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // Returns home to resumed, so the pause in tearDown runs on a resumed activity.
        home.start().resume();
    }

    @Test
    public void deviceFixReachesTheAppsLocationListeners() throws Exception {
        // Both keep what they made for the first application of the JVM; this test's is new.
        setStatic(AMapLocationManager.class, "instance", null);
        setStatic(LocationService.class, "locationManager", null);
        // This only asks for the service to be started; runService then runs it so its location
        // client starts.
        AMapLocationService.startLocation(app);
        runService(AMapLocationService.class);
        // Registers LocationService's own listener, which posts LocationUpdateEvent.
        LocationService.handleTask(app);
        Device.moveTo(app, Device.HERE);
        idle();
        // The 1e-9 tolerance compares the doubles for what is in effect exact equality.
        assertEquals(Device.HERE.latitude, events.last(AMapLocationChangedEvent.class).aMapLocation.getLatitude(), 1e-9);
        assertEquals(Device.HERE.longitude, app.getAppLocation().getLongitude(), 1e-9);
        assertEquals(Device.HERE.latitude, events.last(LocationService.LocationUpdateEvent.class).location.getLatitude(), 1e-9);

        // With no location provider on, LocationService answers its default place.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network providers off, handleTask has no fix to report.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationService.handleTask(app);
        // The expected longitude is LocationService's fallback, not HERE's 120.163395, which shows
        // the fallback was used.
        assertEquals(121.558057, events.last(LocationService.LocationUpdateEvent.class).location.getLongitude(), 1e-9);
    }

    @Test
    public void clearingTheCacheFromSettingsEmptiesTheCaches() throws Exception {
        // A home screen with no member signed in is enough to reach the settings drawer.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity settings = Device.fromDrawer(home.get(), R.id.settings, SettingsActivity.class);
        File photo = new File(app.getCacheDir(), "photos/p1.jpg");
        File image = new File(DiskCacheUtil.getFrescoImageCache(app), "i1.cnt");
        for (File file : new File[]{photo, image}) {
            // Creates the photos and Fresco cache directories if they are missing, so the write
            // cannot fail on a missing parent.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[4096]);
        }
        // The click only starts CleanCacheService; the next line runs it.
        settings.findViewById(R.id.clear_cache).performClick();
        runService(CleanCacheService.class);
        // Polls because the service reports through a toast that may be posted after work off the
        // main thread.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Accepts any size in KB, such as 已清除缓存8.0KB, and the failure message shows the actual
        // toast text.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("已清除缓存[0-9.]+KB"));
        assertFalse(photo.exists());
        assertFalse(image.exists());
    }

    @Test
    public void networkAndWifiChangesReachTheHomeScreenAndTheBus() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        View disconnected = home.get().findViewById(R.id.tv_network_diconnect);
        // A null active network is what the receiver must read as disconnected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, disconnected.getVisibility());
        // A connected Wi-Fi network, which must hide the disconnected banner.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.GONE, disconnected.getVisibility());

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
        // Read as a sticky event, so the check depends on the app posting it with postSticky.
        WifiStateChangedEvent wifi = EventBus.getDefault().getStickyEvent(WifiStateChangedEvent.class);
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.wifiState);
        assertEquals(WifiManager.WIFI_STATE_ENABLED, wifi.previousWifiState);
    }

    @Test
    public void weChatCallbacksHandTheResponseOn() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        BaseResp shared = new BaseResp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(IWXAPI.EXTRA_RESP, shared)).setup().get();
        // Checks identity, not equality: the activity must pass the very response object it
        // received.
        assertSame(shared, events.last(WechatEvent.class).baseResp);
        assertTrue(entry.isFinishing());

        // A WeChat payment waits for its answer, which comes to the pay callback after a request.
        List<Alipay.PayResult> results = new ArrayList<>();
        // Results are collected in a list so the check can tell whether zero or more answers
        // arrived.
        WXPay.createObservable(home.get(), "{\"appid\":\"wx1\",\"prepayid\":\"p1\"}").subscribe(results::add);
        WebBridgeJobsTest.subscribersCallableAsOnDevice();
        // An intent with only a request must not complete the payment, as the next check asserts.
        ActivityController<WXPayEntryActivity> pay = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent().putExtra(IWXAPI.EXTRA_REQ, new BaseReq())).setup();
        assertTrue(results.isEmpty());
        BaseResp cancelled = new BaseResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The response arrives through onNewIntent; ERR_USER_CANCEL is -2, which the pay result
        // reports as the status "-2".
        pay.newIntent(new Intent().putExtra(IWXAPI.EXTRA_RESP, cancelled));
        assertEquals(1, results.size());
        assertFalse(results.get(0).isPaySuccess);
        assertEquals("-2", results.get(0).getResultStatus());
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void jsPayAnswersUnpaid() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        AtomicReference<Boolean> paid = new AtomicReference<>(false);
        String order = StandInServer.shared().payment("Alipay", "网页支付", 2.0, () -> paid.set(true));
        AtomicReference<PayResultEntity> result = new AtomicReference<>();
        JsPayService.startToPay(home.get(), JsPayService.ALI_PAYMENT, order, result::set);
        runService(JsPayService.class);
        waitFor(() -> result.get() != null);
        assertEquals(JsPayService.ALI_PAYMENT, result.get().payChannel);
        // Status 6001 together with paid still false shows no payment reached the server.
        assertEquals("6001", result.get().status);
        assertFalse(paid.get());
    }

    @Test
    public void developerScreensShowTheirContentWithTheAssetFont() {
        HelloWorldActivity hello = Robolectric.buildActivity(HelloWorldActivity.class).setup().get();
        // The click starts TempFontActivity; Device.open asserts it is the next started activity
        // and shows it.
        hello.findViewById(R.id.btn_font).performClick();
        TempFontActivity font = Device.open(hello, TempFontActivity.class);
        TextView first = (TextView) font.findViewById(R.id.textView1);
        assertEquals("自定义字体示例", first.getText().toString());
        // Differs from the default typeface only if the asset font was loaded.
        assertNotEquals(Typeface.DEFAULT, first.getTypeface());
        for (int id : new int[]{R.id.textView2, R.id.textView3}) {
            // All three text views must hold the same Typeface instance, not just equal ones.
            assertSame(first.getTypeface(), ((TextView) font.findViewById(id)).getTypeface());
        }
        hello.findViewById(R.id.btn_map).performClick();
        BasicMapActivity map = Device.open(hello, BasicMapActivity.class);
        // The map screen's content view must be the MapView itself.
        assertTrue(((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0) instanceof MapView);
    }

    private static Intent push(String action) {
        // Every push broadcast in these tests carries the app's package name as its category.
        return new Intent(action).addCategory("com.renladex.bike");
    }

    private static String boundAlias() throws Exception {
        // getDeclaredField looks only at JPushInterface itself; a null result means no alias is
        // bound.
        Field alias = JPushInterface.class.getDeclaredField("sAlias");
        alias.setAccessible(true);
        return (String) alias.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Throws NoSuchFieldException if name is not declared on type itself, because superclasses
        // are not searched; the null receiver works only for static fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The intent of the next service of type the app started, those of other types dropped. */
    private Intent nextService(Class<? extends Service> type) {
        // Idles first so services started by pending main-looper tasks are in the queue.
        idle();
        // Each intent read is removed from the queue, so non-matching ones are lost to later
        // calls.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Runs the next service of type the app started, as the system would. */
    private void runService(Class<? extends Service> type) {
        // Calls onCreate, then onStartCommand with flags 0 and start id 1, as the system would;
        // the service is never destroyed.
        Robolectric.buildService(type, nextService(type)).create().startCommand(0, 1);
        // Runs whatever the service posted to the main looper while it was starting.
        idle();
    }
}
