/*
 * Checks how BaseWebViewClient chooses between loading a URL in place and handing it to another
 * app. A Robolectric activity records started intents for later reading. An https address returns
 * false and starts nothing, while a tel: address returns true and starts an ACTION_VIEW intent
 * carrying the same URI.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.renladex.bike.webplugin.BaseWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Web pages stay in the app's WebView; other links (a phone number) go to the app that handles them. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebViewClientTest {

    @Test
    public void webPagesStayAndOtherLinksGoOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        BaseWebViewClient client = new BaseWebViewClient(activity);

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://127.0.0.1/page"));
        // getNextStartedActivity takes the oldest recorded intent off the list, so null means the
        // https load started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:4001234567"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tel:4001234567", started.getDataString());
    }
}
