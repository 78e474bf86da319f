/*
 * Wraps a WeChat Pay request in a one-shot Observable of Alipay.PayResult. On subscribe it
 * registers on SDKEventBus, parses the order info JSON into OrderParams, copies those values into
 * a PayReq and sends it through the WeChat API. The first WechatEvent received becomes a result
 * built from its baseResp. That result is emitted, then the Observable completes and the handler
 * unregisters.
 */
package com.renladex.bike.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renladex.bike.event.WechatEvent;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import rx.Observable;
import rx.Subscriber;

public class WXPay {

    public static Observable<Alipay.PayResult> createObservable(@NonNull final Activity activity, final String orderInfo) {
        // Empty or null order info returns an Observable that only completes, and no request is
        // sent.
        if (TextUtils.isEmpty(orderInfo)) {
            DebugLog.w("Alipay orderInfo cannot be null.");
            //发送空事件告知监听方
            return Observable.empty();
        }
        return Observable.create(new Observable.OnSubscribe<Alipay.PayResult>() {

            private Subscriber<? super Alipay.PayResult> subscriber;

            public void onEvent(WechatEvent event) {
                Alipay.PayResult payResult = new Alipay.PayResult(event.baseResp);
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
                // Registration comes before sendReq, so the handler is listening before WeChat is
                // asked to pay.
                SDKEventBus.getDefault().register(this);
                this.subscriber = subscriber;
                // Parsing happens on each subscribe, not when the Observable is built.
                OrderParams orderParams = new Gson().fromJson(orderInfo, OrderParams.class);
                // 创建IWXAPI对象
                IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
                PayReq req = new PayReq();
                req.appId = orderParams.appid;
                req.partnerId = orderParams.partnerid;
                req.prepayId = orderParams.prepayid;
                req.packageValue = orderParams.packagename;
                req.nonceStr = orderParams.noncestr;
                req.timeStamp = orderParams.timestamp;
                req.sign = orderParams.sign;
                api.sendReq(req);
            }
        });
    }

    /**
     * Field names match the JSON keys of the order info, and each value is copied one-to-one into
     * the PayReq.
     */
    public static class OrderParams {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * The JSON key is package, which is a Java keyword, so the field takes another name and
         * this annotation maps it.
         */
        @SerializedName("package")
        public String packagename;
        public String noncestr;
        public String timestamp;
        public String sign;
    }

}
