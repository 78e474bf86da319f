/*
 * Applies one fixed set of WebView settings and declares openFileChooser callbacks with one, two
 * and three arguments for a chrome client to provide. setDefaultWebSettings enables JavaScript,
 * DOM storage and databases, and turns off caching and saved form data.
 */
package com.renladex.bike.webplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

public class WebViewUtils {
    @SuppressLint("SetJavaScriptEnabled")
    public static void setDefaultWebSettings(Context context, WebSettings webSettings) {
        // LOAD_NO_CACHE makes every page load come from the network instead of the local cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Mixed content mode exists only from API level 21, so older devices keep their default
        // behavior.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT < 19) {
            // Below API level 19 the database files go into an app-private directory named
            // database.
            webSettings.setDatabasePath(context.getDir("database", Context.MODE_PRIVATE).getPath());
        }
    }

    public interface WebChromeClientFileChooserHack {
        public void openFileChooser(ValueCallback<Uri> uploadMsg);

        public void openFileChooser(ValueCallback uploadMsg, String acceptType);

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
    }
}
