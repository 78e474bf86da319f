/*
 * Checks the JavaScript bridge end to end under Robolectric. A JSON argument passed to
 * addToClipBoard reaches the registered clipboard handler, which gets the content field. The
 * handler's executor then answers the page by loading a javascript: URL that calls the function
 * named in the callback field.
 */
package com.bratarel.lib.hybrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.bratarel.lib.hybrid.jsinterface.LLYJavascriptInterface;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionAddToClipBoardHandler;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackResultIntegerExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LLYJavascriptInterfaceTest {

    @Test
    public void jsCallReachesItsHandlerAndTheCallbackAnswersThePage() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        LLYJavascriptInterface bridge = new LLYJavascriptInterface(webView);
        // A one-element array, so the anonymous handler can hand the copied text back to the test.
        final String[] copied = new String[1];
        bridge.addJsHandler(new LLYJsFunctionAddToClipBoardHandler() {
            @Override
            protected void handleJsFunctionAddToClipBoard(String content, LLYJsCallbackResultIntegerExecutor executor) {
                copied[0] = content;
                // The assertion below expects this true to arrive in the page call as 1.
                executor.executeCallback(true);
            }
        });

        // What the page runs: proxyBridge.addToClipBoard(JSON.stringify({...}))
        bridge.addToClipBoard("{\"content\":\"ABC123\",\"callback\":\"onCopied\"}");
        // Runs the work the bridge queued on the main looper; the assertions come after this.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ABC123", copied[0]);
        // Robolectric records the last URL the WebView loaded, which here is the callback call.
        assertEquals("javascript:onCopied(1)", shadowOf(webView).getLastLoadedUrl());
    }
}
