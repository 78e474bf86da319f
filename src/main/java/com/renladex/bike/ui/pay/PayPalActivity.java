package com.renladex.bike.ui.pay;

import com.renladex.bike.event.PayPalEvent;
import com.renladex.bike.webplugin.WebViewActivity;
import com.bratarel.loginlib.event.SDKEventBus;

/**
 * Web page screen whose closing is reported as a PayPal result.
 */
public class PayPalActivity extends WebViewActivity {

    @Override
    public void finish() {
        super.finish();
        PayPalEvent paypalEvent = new PayPalEvent();
        paypalEvent.successed = true;
        paypalEvent.message = "";
        SDKEventBus.getDefault().post(paypalEvent);
    }

}
