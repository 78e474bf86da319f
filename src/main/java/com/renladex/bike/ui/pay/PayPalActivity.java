/*
 * Runs a PayPal page inside the shared WebViewActivity and posts a PayPalEvent on SDKEventBus each
 * time the screen finishes. The event is always marked successful with an empty message, whatever
 * happened in the page.
 */
package com.renladex.bike.ui.pay;

import android.content.Context;
import android.content.Intent;

import com.renladex.bike.event.PayPalEvent;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.bratarel.loginlib.event.SDKEventBus;

public class PayPalActivity extends WebViewActivity {

    /**
     * The extras go under WebViewIntentExtras.INTENT_KEY, the key defined by the extras type
     * itself.
     */
    public static void launchFrom(Context context, WebViewIntentExtras webViewIntentExtras) {
        Intent intent = new Intent(context, PayPalActivity.class);
        intent.putExtra(WebViewIntentExtras.INTENT_KEY, webViewIntentExtras);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // The event is posted after super.finish(), on every call to finish.
        super.finish();
        PayPalEvent paypalEvent = new PayPalEvent();
        paypalEvent.successed = true;
        paypalEvent.message = "";
        SDKEventBus.getDefault().post(paypalEvent);
    }

}
