package com.renladex.bike.pay;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInServer;

/**
 * Tests only: the Alipay stand-in answers unpaid; a test that needs a completed payment puts this
 * shadow on it (@Config(shadows = PaidPayTask.class)). It pays the order string: the stand-in
 * server hears of it as from the payment service, and the app gets Alipay's paid status.
 */
@Implements(PayTask.class)
public class PaidPayTask {

    @Implementation
    protected String pay(String orderInfo, boolean isShowPayLoading) throws Exception {
        StandInServer.shared().paid(orderInfo);
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }
}
