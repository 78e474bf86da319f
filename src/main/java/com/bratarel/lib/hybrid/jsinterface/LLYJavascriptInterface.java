/*
 * Exposes one object's methods to JavaScript in a WebView and forwards each call to native
 * handlers on the main thread. Each bridge method reads its own name from the stack and turns its
 * arguments into a parameter map. A JSON string is parsed into a map, several plain arguments are
 * put under fixed keys, and no arguments gives a shared empty map. The map is then posted to the
 * main looper, where every registered handler whose function name equals the method name receives
 * it. Handlers are registered with addJsHandler, and addToWebView attaches the object to the
 * WebView.
 */
package com.bratarel.lib.hybrid.jsinterface;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionHandler;
import com.bratarel.lib.hybrid.util.JSONUtils;
import com.bratarel.lib.hybrid.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LLYJavascriptInterface {

    /**
     * @see #addToWebView()
     */
    public static final String JS_OBJECT_NAME = "proxyBridge";

    /**
     * This one instance is passed to calls with no arguments, a null JSON string or JSON that
     * fails to parse, so every handler in those cases receives the same map object.
     */
    private static final Map<String, Object> EMPTY_FUNCTION_PARAM_MAP = new HashMap<>();
    /**
     * JavaScript interface methods are invoked on a WebView background thread, so each call is
     * re-posted through this main-looper handler before any handler runs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WebView mWebView;
    /**
     * Created lazily by the first addJsHandler; while it is null, calls are dropped without
     * logging.
     */
    private ArrayList<LLYJsFunctionHandler> mJsHandlers;

    /**
     * Static, so it changes the shared Logger for every instance, not only this one.
     */
    public static void setLoggingEnabled(boolean enabled) {
        Logger.setDebuggable(enabled);
    }

    public LLYJavascriptInterface(@NonNull WebView webView) {
        this.mWebView = webView;
    }

    @JavascriptInterface
    public void back() {
        // Depth 1 is the direct caller of getCallingMethodName, so funName is "back"; a handler
        // must report exactly that name, and renaming any bridge method changes which handlers it
        // reaches.
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName);
    }

    @JavascriptInterface
    public void openPage(String urlJson) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, urlJson);
    }

    @JavascriptInterface
    public void showNativePage(String urlJson) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, urlJson);
    }

    @JavascriptInterface
    public void pay(String payJson) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, payJson);
    }

    @JavascriptInterface
    public void userLogin(String payJson) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, payJson);
    }

    @JavascriptInterface
    public void getUserToken(String payJson) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, payJson);
    }

    @JavascriptInterface
    public void addToClipBoard(String payJson) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, payJson);
    }

    @JavascriptInterface
    public void getCoords(String json) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);
    }

    @JavascriptInterface
    public void doShare(String shareUrlJson) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, shareUrlJson);
    }

    @JavascriptInterface
    public void configure(String json) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);
    }


    @JavascriptInterface
    public void setShareOptions(String json) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);
    }

    /**
     * @deprecated
     */
    @JavascriptInterface
    public void setRefreshDelegate(String json) {
        // The deprecated call is logged as a warning but still dispatched like any other.
        Logger.w("[Deprecated] " + json);
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);
    }

    /**
     * @deprecated
     */
    @JavascriptInterface
    public void endRefreshing(String json) {
        Logger.w("[Deprecated] " + json);
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);
    }

    @JavascriptInterface
    public void downapp(String url, String appId, String iconUrl) {
        String funName = getCallingMethodName(1);

        // Handlers read the three strings under the keys downloadUrl, appId and iconUrl, not under
        // the JavaScript argument names.
        Map<String, Object> params = new HashMap<>();
        params.put("downloadUrl", url);
        params.put("appId", appId);
        params.put("iconUrl", iconUrl);
        handleJsFunctionOnMainThread(funName, params);
    }

    @JavascriptInterface
    public void openAppDetail(String json) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);
    }

    /**
     * 显示wifi密码
     */
    @JavascriptInterface
    public void showWifiPassword() {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName);
    }

    @JavascriptInterface
    public void startApp(String json) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);
    }


    /**
     * 获取所有扫描到的wifi
     */
    @JavascriptInterface
    public void getScannedWifiList() {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName);
    }


    /**
     * 链接wifi
     */
    @JavascriptInterface
    public void connectWifi(int wifiId, String ssid, String password,String mac,int hotspotResource) {
        String funName = getCallingMethodName(1);
        // The int arguments are autoboxed, so handlers find Integer values under wifiId and
        // hotspotResource.
        Map<String, Object> params = new HashMap<>();
        params.put("wifiId", wifiId);
        params.put("ssid", ssid);
        params.put("password", password);
        params.put("mac", mac);
        params.put("hotspotResource", hotspotResource);
        handleJsFunctionOnMainThread(funName, params);
    }


    @JavascriptInterface
    public void switchWifi(int switchStatus) {
        String funName = getCallingMethodName(1);
        Map<String, Object> params = new HashMap<>();
        params.put("switchStatus",switchStatus);
        handleJsFunctionOnMainThread(funName,params);
    }


    @JavascriptInterface
    public void beginGet(int wifiId) {
        String funName = getCallingMethodName(1);
        Map<String, Object> params = new HashMap<>();
        params.put("wifiId", wifiId);
        handleJsFunctionOnMainThread(funName, params);
    }

    @JavascriptInterface
    public void wifiStatus() {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName);
    }

    @JavascriptInterface
    public void exitDrawLots() {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName);
    }

    @JavascriptInterface
    public void groupChat() {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName);
    }

    @JavascriptInterface
    public void viewAd(int type, String index) {
        String funName = getCallingMethodName(1);
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        // The string argument is stored under "target", not "index".
        params.put("target", index);
        handleJsFunctionOnMainThread(funName, params);
    }

    @JavascriptInterface
    public void sendTrackInfo(String json) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);
    }

    @JavascriptInterface
    public void getWifis(String json) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);
    }

    @JavascriptInterface
    public void checkWifi(String json) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);
    }

    @JavascriptInterface
    public void openWebView(String json) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);

    }

    @JavascriptInterface
    public void openView(String json) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);


    }

    @JavascriptInterface
    public void openHomePage(String json) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);

    }


    @JavascriptInterface
    public void loadFromCacheOrDownload(String json) {
        String funName = getCallingMethodName(1);
        handleJsFunctionOnMainThread(funName, json);
    }


    @SuppressLint("AddJavascriptInterface")
    public void addToWebView() {
        // Registers under JS_OBJECT_NAME, so page scripts call these methods as
        // proxyBridge.methodName(...); only methods annotated with @JavascriptInterface are
        // reachable.
        mWebView.addJavascriptInterface(this, JS_OBJECT_NAME);
    }

    protected WebView getWebView() {
        return mWebView;
    }

    private String getCallingMethodName(int depth) {
        // Index 0 is this method and index 1 its caller; a depth past the end is clamped to the
        // last frame so the array access stays in range.
        StackTraceElement[] list = new Throwable().getStackTrace();
        if (depth >= list.length) depth = list.length - 1;
        // The name comes from a second Throwable created in this same frame, so its stack has the
        // same frames as the one used for the clamp.
        return new Throwable().getStackTrace()[depth].getMethodName();
    }

    public void addJsHandler(LLYJsFunctionHandler h) {
        if (mJsHandlers == null) mJsHandlers = new ArrayList<>();
        // The handler gets the WebView before it is stored; a null handler is still added to the
        // list and is skipped during dispatch.
        if (h != null) h.setWebView(mWebView);
        mJsHandlers.add(h);
    }

    public void removeJsHandler(LLYJsFunctionHandler h) {
        if (mJsHandlers != null) {
            // Removes only the first entry equal to h, so a handler added twice stays registered
            // once.
            mJsHandlers.remove(h);
        }
    }

    public void clearJsHandlers() {
        if (mJsHandlers != null) {
            mJsHandlers.clear();
        }
    }


    private void handleJsFunctionOnMainThread(String funName) {
        // A call with no arguments reaches handlers with the shared empty map.
        handleJsFunctionOnMainThread(funName, EMPTY_FUNCTION_PARAM_MAP);
    }

    private void handleJsFunctionOnMainThread(String funName, String paramsJsonStr) {
        Logger.d("ProxyBridge js function called: " + funName + "(" + paramsJsonStr + ").");

        Map<String, Object> params;
        try {
            // A null string maps to the empty map. The text must be a JSON object: for example
            // "[1]" or "abc" makes the JSONObject constructor throw, and the catch below logs the
            // stack trace and dispatches with the empty map instead.
            params = paramsJsonStr == null ? EMPTY_FUNCTION_PARAM_MAP : JSONUtils.jsonToMap(new JSONObject(paramsJsonStr));
        } catch (Throwable throwable) {
            params = EMPTY_FUNCTION_PARAM_MAP;
            Logger.w(Log.getStackTraceString(throwable));
        }
        handleJsFunctionOnMainThread(funName, params);
    }


    private void handleJsFunctionOnMainThread(final String funName, @NonNull final Map<String, Object> params) {
        // post only queues the work, so the JavaScript call returns at once and no handler result
        // can flow back through this return value.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleJsFunction(funName, params);
            }
        });
    }

    private void handleJsFunction(String funName, @NonNull Map<String, Object> params) {
        if (mJsHandlers != null) {
            boolean isJsHandlerExist = false;
            for (LLYJsFunctionHandler handler : mJsHandlers) {
                // The loop does not stop at the first match, so every handler registered under the
                // same function name is invoked in list order.
                if (handler != null && handler.getFunctionName().equals(funName)) {
                    isJsHandlerExist = true;
                    try {
                        handler.handleJsFunction(params);
                    } catch (Throwable throwable) {
                        // A throw from one handler goes to that handler's own handleError, and the
                        // loop then continues with the remaining handlers.
                        handler.handleError(funName, params, throwable);
                    }
                }
            }
            // The warning appears only when handlers are registered but none matched; with no list
            // at all, nothing is logged.
            if (!isJsHandlerExist) {
                Logger.w("JsHandler with function name: " + funName + " has not be set.");
            }
        }
    }

}
