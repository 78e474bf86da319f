package com.renladex.bike.webplugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratarel.loginlib.util.DebugLog;

/**
 * Keeps web pages (http and https) in the WebView and hands every other link (tel:, mailto:, app
 * schemes) to the app that handles it, started from the activity.
 */
public class BaseWebViewClient extends WebViewClient {

    private final Activity mActivity;

    public BaseWebViewClient(Activity activity) {
        mActivity = activity;
    }

    /**
     * @return true when the link went to another app (or nothing handles it), false when the
     * WebView loads it
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            DebugLog.w("No app for " + url);
        }
        return true;
    }
}
