package com.bratarel.lib.hybrid.jsinterface.jscallback;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a userLogin call with the session id of the member who signed in.
 */
public class LLYJsCallbackUserLoginExecutor extends LLYJsCallbackExecutor {

    public LLYJsCallbackUserLoginExecutor(WebView webView, String callbackName) {
        super(webView, callbackName);
    }

    public void executeCallback(String sessionId) {
        try {
            executeCallbackWithArgument(new JSONObject().put("sessionId", sessionId).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
