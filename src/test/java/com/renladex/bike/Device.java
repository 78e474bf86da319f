package com.renladex.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.android.volley.VolleyError;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.model.response.VeriCodesResponse;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.map.AMapLocationManager;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import standin.StandInServer;

/**
 * The device's and the user's part in the job tests, and nothing of the app's: location
 * permissions and fixes, the sticky network broadcast, the services Robolectric does not run,
 * the display's frames, a member who signed in, and waiting for answers from the stand-in server.
 */
public final class Device {

    /** 武林广场, a stand-in place with bikes and a station around it. */
    public static final LatLng HERE = new LatLng(30.271640, 120.163395);
    /** An ID card number with a right check code. */
    public static final String ID_CARD_NO = "11010519491231002X";

    private Device() {
    }

    /**
     * The device of a job test as a JUnit rule: {@link #setUp} before each test, and the home
     * screen the test opened closed after it, as the user leaves it (the app's singletons and
     * EventBus as they are when it closes).
     */
    public static final class Home extends ExternalResource {
        public MainApplication app;
        public ActivityController<MainActivity> controller;

        @Override
        protected void before() throws Throwable {
            app = setUp();
        }

        /** The home screen, shown. */
        public MainActivity start() {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            return controller.get();
        }

        /** The home screen, shown, with a member who signed in and whose info is loaded. */
        public MainActivity signedIn() throws Exception {
            controller = signedInHome();
            return controller.get();
        }

        @Override
        protected void after() {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * This test's application with the sign-in library started on it, location permitted and the
     * network up. Robolectric keeps one JVM and its statics for every test but gives each a new
     * application: the sign-in library, initialised once per process, would still hold an earlier
     * test's application, so it is dropped and initialised, as MainApplication does, on this one.
     * So are the app's location manager and bike manager, made once per process, which would still
     * hold an earlier test's location client and order, and the user info refresh that an earlier
     * test left waiting for its answer.
     */
    public static MainApplication setUp() throws Exception {
        StandInServer.shared();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        initSignInLibrary(app);
        for (Field instance : new Field[]{AMapLocationManager.class.getDeclaredField("instance"),
                BikeManager.class.getDeclaredField("mBikeManager")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field refreshing = UserInfoRequester.class.getDeclaredField("isRefreshing");
        refreshing.setAccessible(true);
        refreshing.set(null, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The network state broadcast is sticky on a device; the home screen loads its data on it.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return app;
    }

    static void initSignInLibrary(MainApplication app) throws Exception {
        // Its API client goes too: its queue and its requests waiting on a session recovery
        // belong to the earlier test, whose answers are not to reach this one.
        Field client = SDKApiClient.class.getDeclaredField("mApiClient");
        client.setAccessible(true);
        if (client.get(null) != null) {
            SDKApiClient.getInstance().getmRequestQueue().cancelAll(request -> true);
            SDKApiClient.getInstance().getmRequestQueue().stop();
        }
        for (Field instance : new Field[]{LoginLibrary.class.getDeclaredField("instance"),
                SDKApiClient.class.getDeclaredField("mApiClient")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
        LoginLibrary.getInstance().init(app, AppConstants.MEMBER_CREDENTIAL_KIND);
    }

    /** Members registered by {@link #signIn}, counted so that each gets a mobile of its own on the shared server. */
    private static final AtomicInteger SIGNED_IN = new AtomicInteger(1000);

    /**
     * A member who registered and signed in, as the sign-in screen leaves one: the session saved
     * and SignedInEvent posted. Returns the member's mobile.
     */
    public static String signIn() throws Exception {
        String mobile = "1370000" + SIGNED_IN.incrementAndGet();
        VeriCodes body = new VeriCodes();
        body.kind = MemberCredentialKind.Mobile;
        body.businessKind = MemberVeriCodeBusinessKind.Register;
        AtomicReference<Object> sent = new AtomicReference<>();
        SDKApiClient.getInstance().requestPostVeriCodes(mobile, body, callback(sent, VeriCodesResponse.class));
        waitFor(() -> sent.get() != null);
        String code = StandInServer.shared().membership.veriCode(mobile, "Register");
        AtomicReference<Object> signedIn = new AtomicReference<>();
        SDKApiClient.getInstance().requestPostMembers(mobile, "secret1", code, callback(signedIn, SignInResponse.class));
        waitFor(() -> signedIn.get() != null);
        assertEquals(SignInResponse.class, signedIn.get().getClass());
        SignInResponse.Data data = ((SignInResponse) signedIn.get()).getData();
        LoginLibrary.getInstance().saveSignInResponseData(data);
        SDKEventBus.getDefault().post(new SignedInEvent(data));
        idle();
        return mobile;
    }

    /** The home screen, shown, with a member who signed in and whose info is loaded. */
    public static ActivityController<MainActivity> signedInHome() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        signIn();
        memberLoaded();
        return home;
    }

    /**
     * Waits until the member's info is loaded and no refresh of it that began before is still on
     * its way (a later one is answered with what the server has then).
     */
    public static UserInfo memberLoaded() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> app.getUserInfo() != null && !refreshing());
        return app.getUserInfo();
    }

    private static boolean refreshing() {
        try {
            Field refreshing = UserInfoRequester.class.getDeclaredField("isRefreshing");
            refreshing.setAccessible(true);
            return refreshing.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The signed-in member's history before the test, by the app's own calls: the identity
     * verified (PUT /me with the name and a valid ID number, as the ID check sends them), then the
     * member's info refreshed until the app has it.
     */
    public static UserInfo verifiedMember() {
        memberLoaded();
        PutUserInfo identity = new PutUserInfo();
        identity.realName = "张三";
        identity.idCardNo = ID_CARD_NO;
        identity.isRealNameVerified = true;
        AtomicReference<Object> verified = new AtomicReference<>();
        ApiClient.modifyUserInfo(identity).subscribe(verified::set, verified::set);
        waitFor(() -> verified.get() != null);
        assertTrue(String.valueOf(verified.get()), verified.get() instanceof UserInfoResponse && ((UserInfoResponse) verified.get()).data.isRealNameVerified);
        return refreshed(member -> member.isRealNameVerified);
    }

    /**
     * As {@link #verifiedMember()}, and the deposit paid from screen with the deposit screen's
     * call (the test puts PaidPayTask on), then the member's info refreshed, as the deposit screen
     * does, until the app has it.
     */
    public static UserInfo verifiedMemberWithDeposit(Activity screen) {
        verifiedMember();
        AtomicReference<Object> paid = new AtomicReference<>();
        ApiClient.requestRecharhe(screen, Deposit.newInstance(Deposit.Kind.Foregift,
                String.valueOf(AppSettings.getInstance().getAppSettings().foregiftAmount), Deposit.PaymentMehod.Alipay))
                .subscribe(paid::set, paid::set);
        waitFor(() -> paid.get() != null);
        assertTrue("deposit paid (PaidPayTask on the test)", paid.get() instanceof ResponseModel && ((ResponseModel) paid.get()).success);
        return refreshed(member -> "99".equals(member.foregift));
    }

    /** Refreshes the member's info, as the app's screens do, until the app's copy is done. */
    private static UserInfo refreshed(Predicate<UserInfo> done) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> {
            if (done.test(app.getUserInfo())) {
                return !refreshing();
            }
            UserInfoRequester.refreshUserInfo();
            return false;
        });
        return app.getUserInfo();
    }

    /** The user opens the home screen's side drawer with the navigation bar's left button. */
    public static void openDrawer(MainActivity home) {
        ((ViewGroup) home.findViewById(R.id.llloginsdk_nav_left)).getChildAt(0).performClick();
        frames(home, 500);
    }

    /** Taps a drawer entry and opens the screen it starts. */
    public static <T extends Activity> T fromDrawer(MainActivity home, int entry, Class<T> screen) {
        drainStarted(home);
        home.findViewById(R.id.main_drawer_layout_drawer).findViewById(entry).performClick();
        return open(home, screen);
    }

    private static <T extends ResponseModel> ApiCallback<T> callback(AtomicReference<Object> result, Class<T> type) {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T response) {
                result.set(response);
            }

            @Override
            public void onError(VolleyError error, String errorMessage) {
                result.set("error: " + errorMessage);
            }
        };
    }

    /** Runs the location service the app started (Robolectric runs no started service), then gives a GPS fix. */
    public static void giveLocationFix(MainApplication app, LatLng where) {
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(AMapLocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AMapLocationService.class, service).create().startCommand(0, 1);
        moveTo(app, where);
    }

    /**
     * A GPS fix at where, stamped with the device's clock: the location manager refuses a fix
     * that comes sooner after the last one than its listener asked (let time pass in between).
     */
    public static void moveTo(Context app, LatLng where) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(where.latitude);
        location.setLongitude(where.longitude);
        location.setAccuracy(20f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
    }

    /** Drops the screens an activity started before. */
    public static void drainStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop the screens started before
        }
    }

    /** The screen that activity started last, asserted to be screen, created and shown. */
    public static <T extends Activity> T open(Activity activity, Class<T> screen) {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The next screen of type that the app starts, once it is started (other screens started
     * meanwhile, such as the identity check the home screen opens after a sign-in, are passed
     * over), created and shown.
     */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, startedIntent(from, type)).setup();
    }

    /** The intent of the next screen of type that the app starts, once it is started (others passed over). */
    public static Intent startedIntent(Activity from, Class<? extends Activity> type) {
        Intent[] started = new Intent[1];
        passUntil(() -> {
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && started[0] == null; next = shadowOf(from).getNextStartedActivity()) {
                started[0] = type.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** The camera of the scanner screen sees a QR code holding text. */
    public static void scanned(Activity scan, String text) {
        Result code = new Result();
        code.setContents(text);
        code.setBarcodeFormat(BarcodeFormat.QRCODE);
        find(scan.getWindow().getDecorView(), ZBarScannerView.class).deliverResult(code);
    }

    /**
     * The unlock screen that the scanner opens, once it reports the bike open, sends the rider
     * back to the home screen, which comes to the front with its intent; the unlock screen closes.
     */
    public static void unlocked(ActivityController<MainActivity> home) {
        ActivityController<UnlockBikeActivity> unlock = started(home.get(), UnlockBikeActivity.class);
        TextView title = unlock.get().findViewById(R.id.llloginsdk_nav_title);
        passUntil(() -> title.getText().toString().equals(unlock.get().getString(R.string.title_unlock_success)));
        Intent back = startedIntent(unlock.get(), MainActivity.class);
        home.pause().stop();
        home.newIntent(back).restart().resume();
        idle();
        unlock.pause().stop().destroy();
    }

    /** The texts under view, each followed by a line break. */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Whether a dialog on screen shows message. */
    public static boolean dialogShows(String message) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && text(d.getWindow().getDecorView()).contains(message));
    }

    /** The markers shown on map whose object is of type. */
    public static List<Marker> markersOf(AMap map, Class<?> type) {
        List<Marker> result = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible() && type.isInstance(marker.getObject())) {
                result.add(marker);
            }
        }
        return result;
    }

    /**
     * A part of the device's content providers (the media store, the gallery): by itself it holds
     * and answers nothing; a test's provider gives what its job asks of it.
     */
    public abstract static class Provider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /** The first view of type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The display's part: frames drawn while time passes, which move drawers and animations. */
    public static void frames(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Lets millis pass on the main looper's clock. */
    public static void passes(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets time pass on the main looper's clock, while answers come in, until condition holds (at most 30 s of wall time). */
    public static void passUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            passes(200);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while answers come in on other threads, for at most 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
