/*
 * Packs the session, sign-in flag, app version and channel into one JSON object and passes it to
 * the page's callback.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a getUserToken call with the current session and the app's version and channel.
 */
public class LLYJsCallbackGetUserTokenExecutor extends LLYJsCallbackExecutor {

    public LLYJsCallbackGetUserTokenExecutor(WebView webView, String callbackName) {
        super(webView, callbackName);
    }

    public void executeCallback(String sessionId, boolean isUserSignedIn, String appVersion, String channel) {
        try {
            // With org.json, putting a null value removes the key, so a null sessionId, appVersion
            // or channel leaves that key out of the object.
            JSONObject result = new JSONObject()
                    .put("sessionId", sessionId)
                    .put("isUserSignedIn", isUserSignedIn)
                    .put("appVersion", appVersion)
                    .put("channel", channel);
            executeCallbackWithArgument(result.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
