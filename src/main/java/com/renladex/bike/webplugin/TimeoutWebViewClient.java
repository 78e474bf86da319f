/*
 * Reports a WebView's page start, success and error to a listener, and turns a load that runs too
 * long into a timeout error. setStartLoading arms a delayed timeout message, and onPageFinished or
 * onReceivedError cancels it. Each WebView callback posts a message to a handler after a short
 * fixed delay, and the handler calls the listener on the thread whose looper the handler was bound
 * to when the client was created. A flag set by any error, and cleared only by setStartLoading,
 * keeps a later onPageFinished from reporting success.
 */
package com.renladex.bike.webplugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratarel.loginlib.util.DebugLog;

import java.lang.ref.WeakReference;

public class TimeoutWebViewClient extends BaseWebViewClient {
    /**
     * 15 * 1000 = 15000 ms. This is used until setTimeoutMillis replaces it.
     */
    private static final long DEFAULT_TIMEOUT_MILLIS = 15 * 1000;
    /**
     * Delay in milliseconds between a WebView callback and the listener call that the handler
     * makes for it.
     */
    private static final int MINOR_DELAY = 16;

    private WebView mWebView;
    private long mTimeoutMillis;
    private WebViewTimeoutHandler mHandler;
    /**
     * Because only setStartLoading clears this, callers must call setStartLoading before each
     * load, or every later onPageFinished stays silent.
     */
    private boolean mIsOnReceivedErrorCalled;
    private OnWebViewLoadResultListener mListener;

    public TimeoutWebViewClient(Activity activity, WebView webView) {
        super(activity);
        if (webView == null) {
            throw new IllegalArgumentException("WebView must not be null.");
        }
        mWebView = webView;
        mHandler = new WebViewTimeoutHandler(this);
        mTimeoutMillis = DEFAULT_TIMEOUT_MILLIS;
    }

    /**
     * 开始加载，启动超时计时
     */
    public void setStartLoading() {
        mIsOnReceivedErrorCalled = false;
        // Dropping any pending timeout first leaves at most one armed. The timeout is read now, so
        // setTimeoutMillis only affects later calls.
        mHandler.removeMessages(WebViewTimeoutHandler.WHAT_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(WebViewTimeoutHandler.WHAT_TIMEOUT, mTimeoutMillis);
    }

    /**
     * @return 如果返回是true，则放弃这次加载
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = super.shouldOverrideUrlLoading(view, url);
        DebugLog.v("result = " + result + ", url = " + url);
        return result;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        DebugLog.v(url);
        // Two starts within 16 ms report only the later URL.
        mHandler.removeMessages(WebViewTimeoutHandler.WHAT_SET_STATE_START);
        Message msg = Message.obtain();
        msg.what = WebViewTimeoutHandler.WHAT_SET_STATE_START;
        msg.obj = url;
        mHandler.sendMessageDelayed(msg, MINOR_DELAY);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        DebugLog.d(url);
        //加载错误时不通知加载成功
        if (mIsOnReceivedErrorCalled) {
            return;
        }
        // Reached only without an error, so a finished page disarms the timeout. Removing the
        // pending success means rapid finishes report just the last URL.
        mHandler.removeMessages(WebViewTimeoutHandler.WHAT_TIMEOUT);
        mHandler.removeMessages(WebViewTimeoutHandler.WHAT_SET_STATE_NORMAL);
        Message msg = Message.obtain();
        msg.what = WebViewTimeoutHandler.WHAT_SET_STATE_NORMAL;
        msg.obj = url;
        mHandler.sendMessageDelayed(msg, MINOR_DELAY);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DebugLog.w("errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
        mIsOnReceivedErrorCalled = true;
        // Error messages are not removed before posting, so each error reaches the listener, but
        // the pending timeout is cancelled so it cannot add another one.
        mHandler.removeMessages(WebViewTimeoutHandler.WHAT_TIMEOUT);
        Message msg = Message.obtain();
        msg.what = WebViewTimeoutHandler.WHAT_SET_STATE_ERROR;
        msg.arg1 = errorCode;
        msg.obj = new Pair<>(description, failingUrl);
        mHandler.sendMessageDelayed(msg, MINOR_DELAY);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public long getTimeoutMillis() {
        return mTimeoutMillis;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.mTimeoutMillis = timeoutMillis;
    }

    public OnWebViewLoadResultListener getOnWebViewLoadResultListener() {
        return mListener;
    }

    public void setOnWebViewLoadResultListener(OnWebViewLoadResultListener listener) {
        this.mListener = listener;
    }

    public boolean isIsOnReceivedErrorCalled() {
        return mIsOnReceivedErrorCalled;
    }

    /**
     * Holds the client weakly. Message codes are 1 to 4: timeout, success, error and start.
     */
    static class WebViewTimeoutHandler extends Handler {
        static final int WHAT_TIMEOUT = 1;
        static final int WHAT_SET_STATE_NORMAL = WHAT_TIMEOUT + 1;
        static final int WHAT_SET_STATE_ERROR = WHAT_TIMEOUT + 2;
        static final int WHAT_SET_STATE_START = WHAT_TIMEOUT + 3;

        private WeakReference<TimeoutWebViewClient> weakReference;

        public WebViewTimeoutHandler(TimeoutWebViewClient webViewClient) {
            weakReference = new WeakReference<>(webViewClient);
        }

        @Override
        public void handleMessage(Message msg) {
            DebugLog.v(msg.toString());
            // Once the client is collected, pending messages are dropped.
            if (weakReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_TIMEOUT: {
                    WebView webView = weakReference.get().getWebView();
                    // The timeout goes through onReceivedError, so the flag is set and the
                    // listener gets ERROR_TIMEOUT with the WebView's current URL. stopLoading runs
                    // after the flag is set, so a finish that follows reports nothing.
                    weakReference.get().onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "Connection timed out.", webView.getUrl());
                    webView.stopLoading();
                    break;
                }

                case WHAT_SET_STATE_START: {
                    OnWebViewLoadResultListener listener = weakReference.get().getOnWebViewLoadResultListener();
                    if (listener != null) {
                        String url = (String) msg.obj;
                        listener.onWebViewLoadStart(url);
                    }
                    break;
                }

                case WHAT_SET_STATE_NORMAL: {
                    String url = (String) msg.obj;
                    OnWebViewLoadResultListener listener = weakReference.get().getOnWebViewLoadResultListener();
                    if (listener != null) {
                        listener.onWebViewLoadSuccess(url);
                    }
                    break;
                }
                case WHAT_SET_STATE_ERROR: {
                    int errorCode = msg.arg1;
                    // obj is the Pair of description and failing URL built in onReceivedError.
                    String description = ((Pair<String, String>) msg.obj).first;
                    String failingUrl = ((Pair<String, String>) msg.obj).second;
                    OnWebViewLoadResultListener listener = weakReference.get().getOnWebViewLoadResultListener();
                    if (listener != null) {
                        listener.onWebViewLoadError(errorCode, description, failingUrl);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Every method is called from the handler, at least MINOR_DELAY after the matching WebView
     * callback, and only while a listener is set.
     */
    public interface OnWebViewLoadResultListener {
        void onWebViewLoadStart(String url);

        void onWebViewLoadError(int errorCode, String description, String failingUrl);

        void onWebViewLoadSuccess(String url);
    }
}
