package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's {@code PayTask} (Alipay payment SDK: billing through the Alipay app and
 * its maker's servers, not served by any registry here). No payment can be made here, so
 * {@link #pay} answers unpaid: Alipay's user-cancelled status 6001.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Returns the result string "resultStatus={status};memo={text};result={...}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
