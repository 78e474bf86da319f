/*
 * Request body for a payment described by kind, amount and payment method, with an optional reason
 * code.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class Deposit implements RequestModel {

    public Kind kind;
    /**
     * The amount travels as a string, so the caller formats the number.
     */
    public String amount;
    public PaymentMehod paymentMethod;
    public int reason;//充值原因

    /**
     * Leaves reason at its default 0; use the four-argument factory to send a reason.
     */
    public static Deposit newInstance(Kind kind, String amount, PaymentMehod paymentMehod) {
        Deposit body = new Deposit();
        body.kind = kind;
        body.amount = amount;
        body.paymentMethod = paymentMehod;
        return body;
    }

    public static Deposit newInstance(Kind kind, String amount, PaymentMehod paymentMehod, int reason) {
        Deposit body = new Deposit();
        body.kind = kind;
        body.amount = amount;
        body.paymentMethod = paymentMehod;
        body.reason = reason;
        return body;
    }

    public enum PaymentMehod {
        Alipay, WeChatApp, PayPal
    }

    public enum Kind  {
        Credit, Foregift, ParkingFine  //停车罚款
    }

}
