package com.bratarel.lib.hybrid.jsinterface.jscallback;

import android.text.TextUtils;
import android.webkit.WebView;

import com.bratarel.lib.hybrid.util.Logger;

/**
 * Answers one JS call: runs the page's function named by the call's "callback" parameter with
 * the result. LLYJsFunctionHandlerWithCallback builds the executor through the
 * (WebView, String) constructor.
 */
public abstract class LLYJsCallbackExecutor {

    private final WebView mWebView;
    private final String mCallbackName;

    public LLYJsCallbackExecutor(WebView webView, String callbackName) {
        mWebView = webView;
        mCallbackName = callbackName;
    }

    /** Does nothing when the call named no callback, or one that is not a function name. */
    protected void executeCallbackWithArgument(String argument) {
        if (mWebView == null || TextUtils.isEmpty(mCallbackName)) return;
        if (!mCallbackName.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) return;
        String script = "javascript:" + mCallbackName + "(" + argument + ")";
        Logger.d("ProxyBridge callback: " + script);
        mWebView.loadUrl(script);
    }
}
