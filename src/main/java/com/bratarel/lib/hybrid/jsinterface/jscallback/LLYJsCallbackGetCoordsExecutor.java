/*
 * Packs a longitude and latitude into a JSON object and passes it as the one argument of the
 * page's callback. LocationCallbackParam carries the pair from the handler to executeCallback.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a getCoords call with the device's location.
 */
public class LLYJsCallbackGetCoordsExecutor extends LLYJsCallbackExecutor {

    public LLYJsCallbackGetCoordsExecutor(WebView webView, String callbackName) {
        super(webView, callbackName);
    }

    public void executeCallback(LocationCallbackParam param) {
        try {
            // For example, longitude 116.4 and latitude 39.9 give the argument
            // {"longitude":116.4,"latitude":39.9}. org.json's put rejects NaN and infinite doubles
            // with a JSONException.
            JSONObject result = new JSONObject()
                    .put("longitude", param.longitude)
                    .put("latitude", param.latitude);
            executeCallbackWithArgument(result.toString());
        } catch (JSONException e) {
            // That checked failure is rethrown unchecked, so no script is run.
            throw new IllegalStateException(e);
        }
    }

    public static class LocationCallbackParam {
        public double longitude;
        public double latitude;

        /**
         * A convenience factory that keeps the order longitude first, then latitude.
         */
        public static LocationCallbackParam newInstance(double longitude, double latitude) {
            LocationCallbackParam param = new LocationCallbackParam();
            param.longitude = longitude;
            param.latitude = latitude;
            return param;
        }
    }
}
