/*
 * Turns a PayPal checkout into a one-shot Observable of Alipay.PayResult. The order info JSON is
 * parsed for its approval URL when the Observable is built. On subscribe, the handler registers
 * itself on SDKEventBus and opens PayPalActivity on that URL. The first PayPalEvent it receives is
 * emitted as the result, after which the Observable completes and the handler unregisters.
 */
package com.renladex.bike.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renladex.bike.R;
import com.renladex.bike.event.PayPalEvent;
import com.renladex.bike.ui.pay.PayPalActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.google.gson.Gson;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;

import rx.Observable;
import rx.Subscriber;

//PayPal
public class PayPalPay {

    public static final class PayPal {
        public String ApprovalUrl;
    }

    public static Observable<Alipay.PayResult> createObservable(@NonNull final Activity activity, String orderInfo) {
        // Empty or null order info yields an Observable that completes with no result, so
        // subscribers see only onCompleted.
        if (TextUtils.isEmpty(orderInfo)) {
            DebugLog.w("Alipay orderInfo cannot be null.");
            //发送空事件告知监听方
            return Observable.empty();
        }
        final PayPal payPal = new Gson().fromJson(orderInfo, PayPal.class);
        return Observable.create(new Observable.OnSubscribe<Alipay.PayResult>() {

            // Set in call. There is one handler object per Observable, so a second subscription
            // replaces the first subscriber.
            private Subscriber<? super Alipay.PayResult> subscriber;

            public void onEvent(PayPalEvent event) {
                Alipay.PayResult payResult = new Alipay.PayResult(event);
                // Skips emitting if the subscriber has already unsubscribed, but still unregisters
                // below.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(payResult);
                    subscriber.onCompleted();
                }

                if (SDKEventBus.getDefault().isRegistered(this)) {
                    SDKEventBus.getDefault().unregister(this);
                }
            }

            @Override
            public void call(Subscriber<? super Alipay.PayResult> subscriber) {
                this.subscriber = subscriber;
                SDKEventBus.getDefault().register(this);
                //启动PayPal支付
                PayPalActivity.launchFrom(activity, WebViewIntentExtras.newInstance(payPal.ApprovalUrl, true,
                        false, activity.getString(R.string.P0_2_2_S1_1, false)));
            }
        });

    }

}
