/*
 * Answers the page's callback with a one-key JSON object holding the outcome as a boolean.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers with a JSON object {"result": true|false}.
 */
public class LLYJsCallbackResultJsonExecutor extends LLYJsCallbackExecutor {

    public LLYJsCallbackResultJsonExecutor(WebView webView, String callbackName) {
        super(webView, callbackName);
    }

    public void executeCallback(boolean success) {
        try {
            // For example, false gives the argument {"result":false}.
            executeCallbackWithArgument(new JSONObject().put("result", success).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
