/*
 * Answers the page's callback with the bare number 1 or 0.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

import android.webkit.WebView;

/**
 * Answers with 1 for success and 0 for failure.
 */
public class LLYJsCallbackResultIntegerExecutor extends LLYJsCallbackExecutor {

    public LLYJsCallbackResultIntegerExecutor(WebView webView, String callbackName) {
        super(webView, callbackName);
    }

    public void executeCallback(boolean success) {
        // For example, true runs "javascript:cb(1)" for a callback named cb.
        executeCallbackWithArgument(success ? "1" : "0");
    }
}
