package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * Stand-in for Android-PullToRefresh's {@code PullToRefreshWebView} (library not served by any
 * registry here): a {@link PullToRefreshBase} around a WebView.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context, attrs);
        // Not the layout's id, which stays with this view.
        webView.setId(View.NO_ID);
        return webView;
    }
}
