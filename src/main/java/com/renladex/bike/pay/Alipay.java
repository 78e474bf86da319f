package com.renladex.bike.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.renladex.bike.event.PayPalEvent;
import com.bratarel.loginlib.util.DebugLog;
import com.tencent.mm.sdk.modelbase.BaseResp;

import rx.Observable;
import rx.Subscriber;

//支付宝
public class Alipay {

    /**
     * Alipay's status for a completed payment.
     */
    public static final String RESULT_STATUS_SUCCESS = "9000";

    /**
     * Pays orderInfo (the order string the server signed) with Alipay. PayTask.pay blocks until the
     * user is done, so subscribe on a background thread. An empty orderInfo completes without a
     * result.
     */
    public static Observable<PayResult> createObservable(@NonNull final Activity activity, final String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            DebugLog.w("Alipay orderInfo cannot be null.");
            return Observable.empty();
        }
        return Observable.create(new Observable.OnSubscribe<PayResult>() {
            @Override
            public void call(Subscriber<? super PayResult> subscriber) {
                PayTask payTask = new PayTask(activity);
                String rawResult = payTask.pay(orderInfo, true);
                PayResult payResult = new PayResult(rawResult);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(payResult);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Outcome of a payment, whichever SDK made it (Alipay, WeChat or PayPal).
     */
    public static class PayResult {

        public boolean isPaySuccess;
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * Alipay's answer, e.g. "resultStatus={9000};memo={};result={...}". Status 9000 means paid;
         * a part that is missing stays null.
         */
        public PayResult(String rawResult) {
            if (!TextUtils.isEmpty(rawResult)) {
                for (String part : rawResult.split(";")) {
                    if (part.startsWith("resultStatus")) {
                        resultStatus = valueOf(part, "resultStatus");
                    } else if (part.startsWith("result")) {
                        result = valueOf(part, "result");
                    } else if (part.startsWith("memo")) {
                        memo = valueOf(part, "memo");
                    }
                }
            }
            isPaySuccess = RESULT_STATUS_SUCCESS.equals(resultStatus);
        }

        public PayResult(PayPalEvent event) {
            isPaySuccess = event.successed;
            result = event.message;
        }

        public PayResult(BaseResp baseResp) {
            isPaySuccess = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
            resultStatus = String.valueOf(baseResp.errCode);
        }

        /**
         * The text between the braces after "key=".
         */
        private static String valueOf(String part, String key) {
            String prefix = key + "={";
            if (!part.startsWith(prefix)) return null;
            int end = part.lastIndexOf("}");
            return end < prefix.length() ? null : part.substring(prefix.length(), end);
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getResult() {
            return result;
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }
    }
}
