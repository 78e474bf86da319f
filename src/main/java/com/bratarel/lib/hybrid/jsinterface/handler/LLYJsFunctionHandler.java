package com.bratarel.lib.hybrid.jsinterface.handler;

import android.util.Log;
import android.webkit.WebView;

import com.bratarel.lib.hybrid.util.Logger;

import java.util.Map;

/**
 * Handles the JS function whose name it carries. LLYJavascriptInterface calls it on the main
 * thread with the call's parameters, and passes anything it throws to handleError.
 */
public abstract class LLYJsFunctionHandler {

    private final String mFunctionName;
    private WebView mWebView;

    public LLYJsFunctionHandler(String functionName) {
        mFunctionName = functionName;
    }

    public String getFunctionName() {
        return mFunctionName;
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    protected WebView getWebView() {
        return mWebView;
    }

    public abstract void handleJsFunction(Map<String, Object> functionParamMap) throws Throwable;

    public void handleError(String funName, Map<String, Object> functionParamMap, Throwable throwable) {
        Logger.w("ProxyBridge js function " + funName + functionParamMap + " failed: " + Log.getStackTraceString(throwable));
    }
}
