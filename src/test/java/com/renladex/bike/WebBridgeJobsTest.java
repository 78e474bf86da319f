package com.renladex.bike;

import static com.renladex.bike.Device.drainStarted;
import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.service.LocationService;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.dialog.ShareDialog;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web page with the JS bridge, opened from the home screen's drawer: Robolectric's WebView runs
 * no JavaScript, so the test plays the WebView and the page. It fetches the page from the stand-in
 * server, reports it loaded, and makes each bridge call the page's script makes, on the JavaScript
 * interface the app registered; each answer is the callback the app loads into the WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeJobsTest {

    private static final Pattern BRIDGE_CALL = Pattern.compile("proxyBridge\\.(\\w+)\\((?:'(.*?)')?\\);");

    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        // LocationService keeps the first caller's LocationManager; this test's application has its own.
        Field manager = LocationService.class.getDeclaredField("locationManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @Test
    public void pageCallsEachBridgeFunctionAndGetsItsAnswer() throws Exception {
        Device.signIn();
        String session = LoginLibrary.getInstance().getSessionId();
        WebViewActivity page = openPhoneChargingPage();
        WebView webView = webView(page);
        ShadowWebView web = shadowOf(webView);
        assertEquals(ApiClient.MOBILE_CHARGE_URL, web.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        Map<String, String> calls = load(webView, web.getLastLoadedUrl());
        Object bridge = web.getJavascriptInterface("proxyBridge");

        // On load: the page's title, and the member's token with the app's version and channel.
        call(bridge, "configure", calls);
        assertEquals("javascript:onConfigured({\"result\":true})", web.getLastLoadedUrl());
        assertEquals("手机充电", ((TextView) page.findViewById(R.id.llloginsdk_nav_title)).getText().toString());
        call(bridge, "getUserToken", calls);
        assertEquals("javascript:onUserToken({\"sessionId\":\"" + session + "\",\"isUserSignedIn\":true,\"appVersion\":\"2.7.0\",\"channel\":\""
                + MainApplication.getAppChannel() + "\"})", web.getLastLoadedUrl());

        // Its buttons: the device's coordinates once it has a fix, the link copied, the share
        // (WeChat is not installed, so it fails).
        call(bridge, "getCoords", calls);
        Device.moveTo(app, Device.HERE);
        waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:onCoords"));
        assertEquals("javascript:onCoords({\"longitude\":120.163395,\"latitude\":30.27164})", web.getLastLoadedUrl());
        call(bridge, "addToClipBoard", calls);
        String link = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertEquals(standin.StandInServer.shared().url() + "/bike/main.html?adcode=PhoneCharing", link);
        assertEquals("javascript:onCopied(1)", web.getLastLoadedUrl());
        call(bridge, "doShare", calls);
        fragment(page, ShareDialog.class).getDialog().findViewById(R.id.wechat).performClick();
        assertEquals("分享失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:onShared(0)", web.getLastLoadedUrl());

        // The next page opens with the member's token in its link, and answers from its own host.
        drainStarted(page);
        call(bridge, "openPage", calls);
        WebViewActivity next = Device.open(page, WebViewActivity.class);
        assertEquals("如何停车", ((TextView) next.findViewById(R.id.llloginsdk_nav_title)).getText().toString());
        Map<String, String> nextCalls = load(webView(next), shadowOf(webView(next)).getLastLoadedUrl());
        assertTrue(nextCalls.get("getUserToken").contains("\"sessionId\":\"" + session + "\""));
        // That page hands back the token it holds: the app renews the session first, then answers.
        ShadowWebView nextWeb = shadowOf(webView(next));
        call(nextWeb.getJavascriptInterface("proxyBridge"), "getUserToken", nextCalls);
        waitFor(() -> nextWeb.getLastLoadedUrl().startsWith("javascript:onUserToken"));
        assertTrue(nextWeb.getLastLoadedUrl().contains("\"sessionId\":\"" + session + "\",\"isUserSignedIn\":true"));

        // Sign in: the sign-in screen opens, and the member who signs in there is answered.
        call(bridge, "userLogin", calls);
        Device.open(page, LoginEntryActivity.class);
        Device.signIn();
        assertEquals("javascript:onSignedIn({\"sessionId\":\"" + LoginLibrary.getInstance().getSessionId() + "\"})", web.getLastLoadedUrl());

        // A link leads to a page of another host: its script asks for the token too, and gets no answer.
        String answered = web.getLastLoadedUrl();
        shown(webView, "http://pages.elsewhere.example/bike/main.html");
        call(bridge, "getUserToken", calls);
        assertEquals(answered, web.getLastLoadedUrl());

        call(bridge, "back", calls);
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageThatDoesNotLoadInTimeShowsTheAppsError() {
        WebViewActivity page = openPhoneChargingPage();
        // The WebView reports the start and nothing more.
        webViewClientOf(page).onPageStarted(webView(page), shadowOf(webView(page)).getLastLoadedUrl(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(page.getString(R.string.unlock_time_out), ((TextView) error.findViewById(R.id.title)).getText().toString());
        error.findViewById(R.id.llloginsdk_ok).performClick();
        assertTrue(page.isFinishing());
    }

    private WebViewActivity openPhoneChargingPage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        drainStarted(home);
        home.findViewById(R.id.main_drawer_layout_drawer).findViewById(R.id.charge_my_phone).performClick();
        return Device.open(home, WebViewActivity.class);
    }

    /** The WebView's part in loading url: the page from its host, its start and finish reported; returns its bridge calls. */
    private static Map<String, String> load(WebView webView, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        String html;
        try (InputStream in = connection.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shown(webView, url);
        Map<String, String> calls = new LinkedHashMap<>();
        for (Matcher call = BRIDGE_CALL.matcher(html); call.find(); ) {
            calls.put(call.group(1), call.group(2));
        }
        return calls;
    }

    /** The WebView showing url: its entry in the history, its start and finish reported. */
    private static void shown(WebView webView, String url) {
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The page's script calling function on the bridge, as the WebView does, with the page's argument. */
    private static void call(Object bridge, String function, Map<String, String> calls) throws Exception {
        assertTrue(function, calls.containsKey(function));
        String json = calls.get(function);
        if (json == null) {
            bridge.getClass().getMethod(function).invoke(bridge);
        } else {
            bridge.getClass().getMethod(function, String.class).invoke(bridge, json);
        }
        idle();
        subscribersCallableAsOnDevice();
    }

    /**
     * The host's part for EventBus subscribers that are anonymous classes: Android lets EventBus
     * invoke their public onEvent methods, the JVM also checks the class's access, so the methods
     * EventBus has found are made accessible, as they are on a device.
     */
    @SuppressWarnings("unchecked")
    static void subscribersCallableAsOnDevice() throws Exception {
        Field cache = Class.forName("de.greenrobot.event.SubscriberMethodFinder").getDeclaredField("methodCache");
        Field method = Class.forName("de.greenrobot.event.SubscriberMethod").getDeclaredField("method");
        cache.setAccessible(true);
        method.setAccessible(true);
        Map<String, List<Object>> methods = (Map<String, List<Object>>) cache.get(null);
        synchronized (methods) {
            for (List<Object> found : methods.values()) {
                for (Object subscriberMethod : found) {
                    ((Method) method.get(subscriberMethod)).setAccessible(true);
                }
            }
        }
    }

    static WebView webView(WebViewActivity page) {
        return ((PullToRefreshWebView) page.findViewById(R.id.pull_to_refresh_web_view)).getRefreshableView();
    }

    private static android.webkit.WebViewClient webViewClientOf(WebViewActivity page) {
        return shadowOf(webView(page)).getWebViewClient();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
